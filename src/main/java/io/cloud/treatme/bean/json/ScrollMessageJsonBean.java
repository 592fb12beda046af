/*
 * Response whose params holds a money amount, a ticketAmount, the user's level data before and
 * after, and a ScrollMessageBean list.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.LevelBean;
import io.cloud.treatme.bean.ScrollMessageBean;
import io.cloud.treatme.bean.UserLevelBean;

import java.util.ArrayList;

public class ScrollMessageJsonBean {
	public int code;
	public String msg;
	public String status;
	public MessageResoult params;
	
	public class MessageResoult{
		/**
		 * amount is a double while ticketAmount is a float, so any arithmetic mixing the two is
		 * done in double.
		 */
		public double amount;
		public float ticketAmount;
		public UserLevelBean userLevel;
		public LevelBean level;
		public LevelBean afterLevel;
		public ArrayList<ScrollMessageBean> ticketInfoVOs;
	}

}
