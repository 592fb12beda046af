/*
 * Response with code, msg and status whose params pairs an OrderInfo with a
 * BusinessConsumeDetailBean from the same reply.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.BusinessConsumeDetailBean;
import io.cloud.treatme.bean.OrderInfo;

public class ConsumeResoultJsonBean {

	public int code;

	public String msg;

	public String status;

	public PayResoult params;

	public class PayResoult {
		public OrderInfo order;
		public BusinessConsumeDetailBean consumeDetail;
	}

}
