/*
 * Response with code, msg and status whose params carries a single payStr string.
 */
package io.cloud.treatme.bean.json;

public class PayJsonBean {

	public int code;

	public String msg;

	public String status;

	public PayResoult params;

	public class PayResoult {
		public String payStr;
	}

}
