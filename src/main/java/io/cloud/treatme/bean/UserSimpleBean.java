/*
 * One grab entry: amount got, remaining count, ticket id, total, time, and the grabber's portrait,
 * nickname and cellphone; TicketRecordBean uses it as its list item type.
 */
package io.cloud.treatme.bean;

import java.util.Date;

public class UserSimpleBean {
	//"amount":抢到金额,
	//"portraitUrl":头像,
	//"num":剩余券数量,
	//"totalAmount":券总金额,
	//"ticketId":券Id,
	//"nickName":昵称,
	//"createDate":抢券时间,
	
	public double amount;
	public int num;
	public int ticketId;
	public Date createDate;
	public double totalAmount;
	public String portraitUrl;
	public String nickName;
	public String cellPhone; 
}
