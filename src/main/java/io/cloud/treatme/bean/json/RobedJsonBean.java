/*
 * Response with code, msg and status whose params wraps one GrabTicketVOBean under grabTicketVO.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.GrabTicketVOBean;

public class RobedJsonBean {
	public int code;
	public String msg;
	public String status;
	public RobBean params;
	
	public class RobBean{
		public GrabTicketVOBean grabTicketVO;
	}

}
