/*
 * Single-field holder for a float ticket amount.
 */
package io.cloud.treatme.bean;

public class TicketCount {

	public float ticketAmount;
}
