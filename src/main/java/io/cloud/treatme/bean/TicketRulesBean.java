/*
 * Turns a dash-separated rule string into a ticket id, a split flag, a comma-separated pair of
 * counts and a change value; any parse failure gives null.
 */
package io.cloud.treatme.bean;

public class TicketRulesBean {

	//"ticketId":券ID-
	//"isChai":是否可以拆券（0/1）-
	//"notChaiNumber":未拆卷总额_混合（比例）-
	//"chaiNumber":拆卷总额_混合（比例）-
	//"subAddValue":金额变化值
	public String ticketId;
	public boolean isChai;
	public int notChaiNumber;

	public int chaiNumber;
	public float subAddValue;
	
	/**
	 * Example: "12-1-3,7-0.5" gives ticketId 12, isChai true, notChaiNumber 3, chaiNumber 7 and
	 * subAddValue 0.5.
	 */
	public static TicketRulesBean getTicketRules(String vouRule)
	{
		TicketRulesBean bean = null;
		// Null input, fewer than four parts, a missing comma or a non-numeric number all throw
		// inside this block and end as a null return, so callers must check for null.
		try {
			String[] rules = vouRule.split("-");
			 bean = new TicketRulesBean();
			bean.ticketId = rules[0];
			// Only the exact text 1 counts as true; 0, true or anything else gives false.
			bean.isChai = "1".equals(rules[1]);
			String[] number = rules[2].split(",");
			bean.notChaiNumber = Integer.parseInt(number[0]);
			bean.chaiNumber    = Integer.parseInt(number[1]);
			
			bean.subAddValue = Float.parseFloat(rules[3]);
			
		} catch (Exception e) {

			e.printStackTrace();
			bean = null;
		}
		
		return bean;
	}
	
	
	@Override
	public String toString() {
		
		return " [ticketId=" + ticketId + ", isChai=" + isChai
				+ ", notChaiNumber=" + notChaiNumber + ", chaiNumber="
				+ chaiNumber + ", subAddValue=" + subAddValue + "]";
		
	}
}
