/*
 * Plain record for a business center, linked to its zone by zoneId, with name variants, a code,
 * timestamps and a useNow flag string.
 */
package io.cloud.treatme.bean;

import java.util.Date;

public class BusinessCenterBean {

	public long id;

	public String name;

	public String fullName;

	public String englishName;

	public String firstWord;

	public long zoneId;

	public String code;

	public Date createDate;

	public Date lastUpdate;

	public String useNow;
}
