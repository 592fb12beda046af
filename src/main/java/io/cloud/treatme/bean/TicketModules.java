package io.cloud.treatme.bean;

/**
 * 返回详细数据
 */
public class TicketModules {

	//接口返回 字段 发券数据 用户信息 
	
	public TicketExpand ticketEx;
	/**
	 * Holds the ticket, the user and the profile from a single response.
	 */
	public UserInfo user;
	public UserProfileBean userProfile;
}
