/*
 * Reward limits for the food and supplement cases, as float low and high amounts and int min and
 * max bounds, bundled with an AccountBean.
 */
package io.cloud.treatme.bean;

public class TicketRuleBean {

	//是否允许奖励表情会根据自己的付款卡余额是否达到税收金额，來判斷是按比例打赏男方的钻石或者补充金币给女士(图标显示的是钻石，如果是补充金额则需要显示基金相关图标) 
	//"foodLow":餐厅红包打赏金额下限,
	//"foodHigh":餐厅红包打赏金额上限,
	//"foodMin":餐厅红包下限,
	//"foodMax":餐厅红包上限,
	//"supplementLow":补充基金红包打赏金额下限,
	//"supplementHigh":补充基金红包打赏金额上限,
	//"supplementMin":金额下限,
	//"supplementMax":金额上限,
	//"userId":用户ID
	
	public float foodLow;
	public float foodHigh;
	public int foodMin;
	public int foodMax;
	
	public float supplementLow;
	public float supplementHigh;
	public int supplementMin;
	public int supplementMax;
	
	/**
	 * Lets the balance be read together with the limits from a single object.
	 */
	public AccountBean account;
}
