package io.cloud.treatme.bean;

import java.util.Date;

/**
 *
 * 分享内容 bean
 */
public class ShareContentBean {

    //"id":分享ID
    //"title":标题
    //"content":内容
    //"type":分享地址
    //"sharePicUrl":分享图片地址
    //"readCount":阅读次数
    //"shareUrl":分享链接
    //"thumbsUp":点赞数
    //"createDate":创建日期,
    //"lastUpdate":最后更新

    public int id;
    public String title;
    public String content;
    public String type;
    public String sharePicUrl;
    /**
     * readCount and thumbsUp are ints that default to 0; the dates stay null until set.
     */
    public int readCount;
    public String shareUrl;
    public int thumbsUp;
    public Date createDate;
    public Date lastUpdate;
}
