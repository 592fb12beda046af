/*
 * Response with code, msg and status whose params lists TicketRecordBean entries under the key
 * ticketVOs.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.TicketRecordBean;

import java.util.ArrayList;

public class TicketRecordJsonBean {

	public int code;

	public String msg;

	public String status;

	public TicketList params;

	public class TicketList {
		public ArrayList<TicketRecordBean> ticketVOs;
	}
}
