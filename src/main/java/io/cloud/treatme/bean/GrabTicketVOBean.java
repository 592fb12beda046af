/*
 * Outcome of a grab attempt: a result string plus the ticket item obtained.
 */
package io.cloud.treatme.bean;

public class GrabTicketVOBean {
	
	public String grabTicketResult; //成功抢到
	public TicketItemBean ticketItem;
}
