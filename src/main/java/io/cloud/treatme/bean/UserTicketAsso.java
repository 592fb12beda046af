package io.cloud.treatme.bean;

import java.util.Date;

public class UserTicketAsso {

//	"id": 自增长ID,
//	"userId": 用户ID,
//	"ticketItemId": 券详细ID,
//	"status":状态(初始0，已领取1）,
//	"ticketId": 券ID,
//	"amount": 用户领取金额,
//	"createDate": 创建时间,
//	"lastUpdate": 最后一次更新时间

	public int id;
	public int  userId;
	public int ticketItemId;
	/**
	 * status is a String, and isPaySuccess defaults to false.
	 */
	public String status;
	public int ticketId;
	public float amount;
	public Date createDate;
	public Date lastUpdate;
	public boolean isPaySuccess; //是否支付成功
}
