package io.cloud.treatme.bean;

import java.util.Date;

public class UserPicUrlsBean {

	// "id": 自增长ID,
	// "albumId":相册ID,
	// "type":类型(0为头像，1为封面),
	// "picUrl":图片URL,
	// "createDate": 创建时间,
	// "lastUpdate": 最后一次更新时间
	// "remark": 备注

	public int id;
	public int  albumId;
	/**
	 * type is a String such as "0" or "1", not an int.
	 */
	public String type;
	public String picUrl;
	public Date createDate;
	public Date lastUpdate;
	public String remark;
	
}
