package io.cloud.treatme.bean;

public class ScrollMessageBean {

	//"result":是否登录成功,
	//nickName":昵称,
	//"ticketType":类型,
	//"ticketId":券ID
	
	public String type; //type 0 空派，1 红包，2、传送门，
	/**
	 * A primitive double, so it reads as 0 when absent; the same holds for ticketId.
	 */
	public double amount; //金额
	public String nickName;
	public int ticketId ;
}
