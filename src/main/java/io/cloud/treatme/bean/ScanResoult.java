package io.cloud.treatme.bean;

public class ScanResoult {

	//用户ID_邀请码_等级
	//"userId": 用户ID，
	//"referrerCode": 邀请码，
    //"shopCode": 商店ID，
    //"ruleId": 规则ID，
    //"status": 使用状态，
    //"distance": 距离，
    //"code": 二维码内容，

	public String code; //内容
	
	
}
