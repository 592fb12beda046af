package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class TicketInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps older serialized copies readable.
	 */
	public static final long serialVersionUID = 1L;
	//"address": 发券地址,
	//"reliefAmount": 单个券折现,
	//"date": 发券时间,
	//"ticketType": 券类型(0随机,1定点),
	//"reliefNumber": 发券数量,
	//"ticketTitle": 发券标题,
	//"payPassword": 支付密码,
	//"payType": 支付方式,
	//"payStatus": 是否支付
	//"userId": 用户ID
	
	public String address;
	public float reliefAmount; //每张券折现
	public Date date; //发券时间
	public int ticketType;//0随机 1定点
	public int reliefNumber; //券数量
	public String ticketTitle;
	public String payPassword; //暂时不需要
	public String payType; //支付方式
	public String payStatus; //是否支付
	public long userId;
	public boolean isPaySuccess; //是否支付成功
	
	/**
	 * Private, with no accessors here, so only reflection-based mappers can read or write them.
	 */
	private double zoneX; //地址
	private double zoneY;
	
}
