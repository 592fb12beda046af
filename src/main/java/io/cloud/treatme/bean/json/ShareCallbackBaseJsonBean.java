/*
 * Response with code, msg and status whose params carries a single str string.
 */
package io.cloud.treatme.bean.json;

public class ShareCallbackBaseJsonBean {
	public int code;
	public String msg;
	public String status;
	public ShareCall params;
	
	public class ShareCall{
		public String str;
	}

}
