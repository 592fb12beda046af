/*
 * Response with code, msg and status whose params lists UserTicketAsso entries under the key
 * userTicketAssoExVOs.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.UserTicketAsso;

import java.util.ArrayList;

public class TicketManagerJsonBean {

	public int code;

	public String msg;

	public String status;

	public TicketManager params;

	public class TicketManager {

		public ArrayList<UserTicketAsso> userTicketAssoExVOs;
	}

}
