/*
 * User message record holding a type, title, content, an action string and a string read flag.
 */
package io.cloud.treatme.bean;

import java.util.Date;

public class MessageInfo {

	public int id;
	public long userId;
	public String type;
	public String title;
	public String content;
	public String action;
	public String isRead;
	public Date createDate;
	public Date lastUpdate;
}
