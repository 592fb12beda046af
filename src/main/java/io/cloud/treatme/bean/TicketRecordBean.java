/*
 * One sent ticket record with title, time, count, total and type, plus its entries as a list of
 * UserSimpleBean under ticketInfoVOs.
 */
package io.cloud.treatme.bean;

import java.util.ArrayList;
import java.util.Date;

public class TicketRecordBean {

//	"id":,券Id,
//	"title":标题,
//	"createDate":发送时间,
//	"totalAmount":总金额,
//	"type":类型(0固定、1随机),
//	"num":总数量}]}}
	
	public int id;
	public String title;
	public Date  createDate;
	public int num;
	public double totalAmount;
	public int type;
	public ArrayList<UserSimpleBean> ticketInfoVOs;
}
