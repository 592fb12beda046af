/*
 * Response whose params holds the rankResultVOs list, a separate myRankResultVOs list of the same
 * type, a RankUserBean and a UserProfileBean.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.RankResultVOs;
import io.cloud.treatme.bean.UserProfileBean;

import java.util.ArrayList;

public class RankListJsonBean {
	public int code;
	public String msg;
	public String status;
	public RankArray params;
	
	public class RankArray{
		public ArrayList<RankResultVOs> rankResultVOs;
		public RankUserBean user;
		public UserProfileBean userProfile;
		public ArrayList<RankResultVOs> myRankResultVOs;
	}
}
