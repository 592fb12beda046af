/*
 * Response whose params holds a TicketRuleBean plus the float values supplementCoefficient and
 * supplementMinAmount.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.TicketRuleBean;

public class TicketRuleJsonBean {
	
	public int code;

	public String msg;

	public String status;

	public TicketRule params;

	public class TicketRule {
		public TicketRuleBean ticketRuleVO;
		public float supplementCoefficient;
		public float supplementMinAmount;
	}

}
