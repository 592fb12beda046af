package io.cloud.treatme.bean;

import java.util.Date;

public class InterestBean {

//	"id": 兴趣id,
//	"interestId": 兴趣类别（兴趣id），
//	"userId":用户ID,
//	"createDate": 创建时间,
//	"lastUpdate": 最后一次更新时间
	
	public int id;
	public int interestId;
	/**
	 * An int here, whereas UserInfo.id is a Long; values above Integer.MAX_VALUE will not fit.
	 */
	public int  userId;
	public Date createDate;
	public Date lastUpdate;
}
