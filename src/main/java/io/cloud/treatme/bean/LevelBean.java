package io.cloud.treatme.bean;

import java.util.Date;

public class LevelBean {

	// "createDate":创建时间,
	// "benefit":等级权益,
	// "id":等级ID,
	// "levelCode":等级Code,
	// "levelName":等级名称,
	// "lovePoint":所需爱心点,
	// "type":类型,
	// "lastUpdate":最后更新,
	// "remark":子描述,
	// "level":等级

	public int id;
	public String type;
	public int level;
	/**
	 * An int here, while codes in MerchantType and ZoneBean are strings.
	 */
	public int levelCode;
	public String levelName;
	public int lovePoint;
	public String remark;
	public String benefit;
	public Date createDate;
	public Date lastUpdate;

}
