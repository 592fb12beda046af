/*
 * Response whose params gathers one user's UserInfo, level and afterLevel, profile, account,
 * counts, totals, picture list and interest list.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.AccountBean;
import io.cloud.treatme.bean.InterestBean;
import io.cloud.treatme.bean.LevelBean;
import io.cloud.treatme.bean.UserInfo;
import io.cloud.treatme.bean.UserPicUrlsBean;
import io.cloud.treatme.bean.UserProfileBean;

import java.util.ArrayList;

public class UserJsonBean {

	public int code;

	public String msg;

	public String status;

	public User params;

	public class User {
		public UserInfo user;
		public LevelBean level;
		public LevelBean afterLevel;
		public UserProfileBean userProfile;
		/**
		 * The counts here are ints while the two totals are floats.
		 */
		public int donorNum;
		public int getNum;
		public float getTotalAmount;
		public float sentTotalAmount;
		public int sentNum;
		public int fansNum;
		public String nickname;
		public AccountBean account;
		/**
		 * Capitalised key UserPicUrls, spelled the same as the field in PhotoJsonBean.
		 */
		public ArrayList<UserPicUrlsBean> UserPicUrls;
		public ArrayList<InterestBean> userInterestAssos;

	}

}
