/*
 * Response whose params holds two TicketModules lists, foodTickets and supplementTicketModules,
 * and one ShowRulesBean.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.ShowRulesBean;
import io.cloud.treatme.bean.TicketModules;

import java.util.ArrayList;

public class TicketSelectJsonBean {
	
	public int code;
	
	public String msg;

	public String status;

	public TicketSelect params;

	public class TicketSelect {
		public ArrayList<TicketModules> foodTickets;
		public ShowRulesBean showRule;
		/**
		 * Shares its element type with foodTickets, so both lists are read into the same
		 * TicketModules shape.
		 */
		public ArrayList<TicketModules> supplementTicketModules;;
	}

}
