/*
 * Response whose params carries an array of startImg strings and a separate prefixUrl string.
 */
package io.cloud.treatme.bean.json;

public class FlushJsonBean {

	public int code;

	public String msg;

	public String status;

	public FlushBean params;

	public class FlushBean {
		public String[] startImg;
		public String prefixUrl;
	}

}
