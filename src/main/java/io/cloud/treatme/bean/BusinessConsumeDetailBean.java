/*
 * Serializable record of one consumption at a merchant: the amount paid and its coin, ticket and
 * markup parts, the pay status, and the payer's cellphone and user id.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class BusinessConsumeDetailBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Unlike merchantId and userId, the record id is a String.
	 */
	public String id;
	public String payStatus;
	public float payAmount;
	public String type;
	public int merchantId;
	public String merchantName;
	public float coinAmount;
	public float ticketAmount;
	// 实际消费
	public float consumeAmount;
	public String cellphone;
	public Date createDate;
	public int userId;
	public String flowId;
	public Date lastUpdate;
	public float markupAmount;

}
