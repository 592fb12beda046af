/*
 * Response with code, msg and status whose params lists TicketPublicCommentDTO entries under the
 * capitalised key TicketPublicComments.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.TicketPublicCommentDTO;

import java.util.ArrayList;

public class TicketPublicCommentJsonBean {

	public int code;

	public String msg;

	public String status;

	public TicketPublicComment params;

	public class TicketPublicComment {

		public ArrayList<TicketPublicCommentDTO> TicketPublicComments;
	}

}
