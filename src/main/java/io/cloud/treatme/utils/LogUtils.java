package io.cloud.treatme.utils;

/**
 * 控制日志
 *
 */
public class LogUtils {

	//文件
	public static void logFile(Object obj){
	}
	//地图
	public static void logMap(Object string){
	}
	
	//界面
	public static void logView(String string){
	}
	
	//网络
	public static void logNetwork(String string){
	}
	
	//个人账户
	public static void logUser(String string){
	}
	
	//关于时间
	public static void logTime(String string){
	}
	
	//关于支付
	public static void logPay(String string){
	}
	
	//关于分享
	public static void logShare(Object obj){
	}
	
	//关于图片
	public static void logImg(String uri){
	}
	

	//关于业务
	public static void logBusiness(Object obj){
	}

	/**
	 * 关于排行榜
	 */
	public static void logRank(Object s) {
	}
	

}
