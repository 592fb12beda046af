/*
 * Zone record linked to its city by cityId, with name variants, a code, timestamps and a useNow
 * flag string.
 */
package io.cloud.treatme.bean;

import java.util.Date;

public class ZoneBean {

	public long id;

	public String name;

	public String fullName;

	public String englishName;

	public String firstWord;

	public long cityId;

	public String code;

	public Date createDate;

	public Date lastUpdate;

	public String useNow;
}
