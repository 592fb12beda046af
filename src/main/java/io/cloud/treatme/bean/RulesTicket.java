package io.cloud.treatme.bean;

/**
 * 随机券 规则
 */
public class RulesTicket {

	//宝箱类型
	//0 普通
	//1 高价值
	public int showNum;
	
	//返现比例
	public int upRange;
	
	//mod 基数
	public int mod;
}
