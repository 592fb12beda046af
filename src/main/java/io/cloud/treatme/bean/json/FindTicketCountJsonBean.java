/*
 * Response whose params is a TicketCount directly, with no wrapper class around it.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.TicketCount;

public class FindTicketCountJsonBean {

	public int code;

	public String msg;

	public String status;

	public TicketCount params;

}
