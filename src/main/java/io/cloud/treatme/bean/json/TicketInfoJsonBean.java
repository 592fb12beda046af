/*
 * Response whose params holds the totalCount and robbedCount ints alongside a list of TicketInfoVO
 * entries.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.TicketInfoVO;

import java.util.ArrayList;

public class TicketInfoJsonBean {
	public int code;
	public String msg;
	public String status;
	public MyTicketInfoVO params;
	
	public class MyTicketInfoVO{
		public int totalCount;
		public int robbedCount;
		public ArrayList<TicketInfoVO>  ticketInfoVOs ;
	}
	
	
}
