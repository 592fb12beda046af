/*
 * Response whose params holds sysNoticeStatus and sysNotice, both kept as strings.
 */
package io.cloud.treatme.bean.json;

public class SystemJsonBean {

	public int code;

	public String msg;

	public String status;

	public SystemBean params;

	public class SystemBean {
		public String sysNoticeStatus;
		public String sysNotice;
	}
}
