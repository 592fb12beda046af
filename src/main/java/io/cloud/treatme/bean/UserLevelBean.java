package io.cloud.treatme.bean;

import java.util.Date;

public class UserLevelBean {

	// "id": 法力值ID,
	// "level": 等级,
	// "num": 发券总数量,
	// "userId":用户ID,
	// "remainderNum":发券剩余数量,
	// "grabRate": 抢券比率,
	// "createDate": 创建时间,
	// "lastUpdate": 最后一次更新时间

	public double grabRate;
	public int level;
	public int num;
	public int id;
	public int  userId;
	public int remainderNum;
	public Date createDate;
	public Date lastUpdate;
}
