package io.cloud.treatme.bean;

public class RankResultVOs {

	// "userId":用户ID,
	// "nickName":昵称,
	// "cellphone":手机号,
	// "portraitUrl":头像URL,
	// "gender":性别,
	// "rowNo":排名,
	// "totalAmount":抢卖总额(已支付)}]}

	public String userId; // 用户ID,
	public String nickName; // 昵称,
	public String cellphone; // 手机号,
	public int rowNo; // 排名,
	public float totalAmount;// 抢卖总额(已支付)
	public String portraitUrl;
	public String gender;

}
