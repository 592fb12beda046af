package io.cloud.treatme.bean;

import java.util.Date;

public class TicketItemBean {

	// "zoneX":x坐标,
	// "zoneY":y坐标,
	// "zoneZ":z坐标,
	// "amount":券金额,
	// "status":使用状态(0初始1已使用),
	// "type":类型(0固定、1随机),
	// "ticketId":券ID,
	// "id":自增长ID,
	// "createDate":创建时间,
	// "lastUpdate":最后一次更新时间

	public double zoneX;
	public double zoneY;
	public double zoneZ;
	public double amount;
	/**
	 * status is a String such as "0" or "1" while type is an int, so compare each in its own form.
	 */
	public String status;
	public int type;
	public int ticketId;
	public int id;
	public Date lastUpdate;
	public Date createDate;

}
