package io.cloud.treatme.bean;

import java.util.Date;

public class TicketInfoVO {

	// "amount":抢到金额,
	// "portraitUrl":头像,
	// "num":剩余券数量,
	// "totalAmount":券总金额,
	// "ticketId":券Id,
	// "nickName":昵称,
	// "createDate":抢券时间,
	// "isLucky":是否运气最佳"
	
	public String portraitUrl;
	public int num;
	public String nickName;
	public int ticketId;
	public Date createDate;
	/**
	 * amount and totalAmount are doubles, and isLucky defaults to false.
	 */
	public double amount;   //抢到金额
	public double totalAmount; //总金额
	public boolean isLucky;  //是否运气最好
}
