/*
 * Serializable summary of a finished merchant payment: the paid, gold, super-sub and ticket values
 * as doubles, with order id, payer, merchant name and phone.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class BusinessPayResoultBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Date date;
	public double payValue;
	public String orderId;
	public double goldValue;
	public double superSubValue;
	public double ticketValue;
	public String payUserName;
	public String businessPhone;
	public String businessName;

}
