/*
 * Serializable account record tying a user id to a float balance, a double frozen amount, a
 * status, a currency code and timestamps.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class AccountBean implements Serializable {

	/**
	 * Fixed serialization version; changing it stops previously serialized instances from being
	 * read back.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public float amount;
	public String status;
	public Date lastUpdate;
	public Date createDate;
	public String standardCurrencyCode;
	public int userId;
	public double frozenAmount;
}
