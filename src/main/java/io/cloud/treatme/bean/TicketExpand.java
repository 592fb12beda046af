/*
 * Serializable record of an issued ticket batch: issuer and rule ids, total amount, status, title,
 * three zone coordinates, count, distance and a virtual flag.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * 派糯米券
 */
public class TicketExpand  implements Serializable{

	private static final long serialVersionUID = 1L;
	public int id;
	public int userId;
	public int ruleId;
	public Date createDate;
	public Date lastUpdate;
	public double totalAmount;
	public String status;
	public double zoneX;
	public double zoneY;
	public double zoneZ;
	public String title;
	
	public boolean virtual;
	public int num;
	public double distance;
	
	public int type;//0 随机券 1定点开券
	
}
