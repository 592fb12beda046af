/*
 * Parameters sent with a share request: consume detail or ticket id, address, status, merchant and
 * a count.
 */
package io.cloud.treatme.bean;

/**
 * 分享接口 参数
 */
public class ShareParmas {

    public String consumeDetailId;
    public String ticketId;
    public String address;
    public String status;
    public int merchantId;
    public int num;
}
