/*
 * Flat holder of eight String fields, among them appid, prepayid, noncestr, sign, and a timestamp
 * and total_fee that are also kept as strings.
 */
package io.cloud.treatme.bean.json;

public class WxPayJsonBean {

	public String appid;

	public String partnerid;

	public String prepayid;

	public String noncestr;

	public String timestamp;

	public String sign;

	public String total_fee;

	public String out_trade_no;
}
