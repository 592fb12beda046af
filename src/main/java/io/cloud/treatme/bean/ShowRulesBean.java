package io.cloud.treatme.bean;

public class ShowRulesBean {

	public boolean autoRefresh;
	
	//抢卖基础率
	public int grabBaseRate;
	
	
	//刷新时间(秒)
	public int refreshTime;
	
	//红包出现概率 例：10/100 为10%
	public double grabRate;
	
	//普通红包数目
	public String commonRule[];

	//虚拟红包数目
	public int virtualTicketNum;

    //红包出现几率
    public int realProbability;
	//高价值红包数目
	public String splitShowNum[];
}
