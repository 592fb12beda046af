/*
 * Response with code, msg and status whose params wraps one ShareContentBean under shareContent.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.ShareContentBean;

public class ShareJsonBean {
	public int code;
	public String msg;
	public String status;
	public Share params;
	
	public class Share{
		public ShareContentBean shareContent;
	}

}
