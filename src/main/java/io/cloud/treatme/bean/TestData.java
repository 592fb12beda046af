/*
 * Generates random sample data. Each string getter picks a uniformly random element of a fixed
 * array using the shared static Random. getLonlat builds a new table of fixed coordinate pairs on
 * every call. getUserinfo fills a UserProfileBean with a random name and a random love point. No
 * method reads outside state, so only the random picks differ between calls.
 */
package io.cloud.treatme.bean;

import java.util.Random;

/**
 * 只是test数据
 */

//TODO 要注释掉
public class TestData {
	/**
	 * Shared by every string getter; getUserinfo builds its own Random instead.
	 */
	public static final Random random = new Random();

	/**
	 * Returns a new 11-by-2 array on each call, so a caller can change it without affecting later
	 * calls; index 0 of each row holds the value near 22.5 and index 1 the value near 114.
	 */
	public static double[][] getLonlat() {

		// Eleven rows, matching the indices 0 to 10 assigned below; an extra assignment at index
		// 11 would throw ArrayIndexOutOfBoundsException.
		double lonlat[][] = new double[11][2];

		lonlat[0][0] = 22.547927;
		lonlat[0][1] = 114.126790;

		lonlat[1][0] = 22.545741;
		lonlat[1][1] = 114.131453;

		lonlat[2][0] = 22.552266;
		lonlat[2][1] = 114.131210;

		lonlat[3][0] = 22.543538;
		lonlat[3][1] = 114.126332;

		lonlat[4][0] = 22.558591;
		lonlat[4][1] = 114.118715;

		lonlat[5][0] = 22.553685;
		lonlat[5][1] = 114.099706;

		lonlat[6][0] = 22.555287;
		lonlat[6][1] = 114.136501;

		lonlat[7][0] = 22.610831;
		lonlat[7][1] = 114.123691;

		lonlat[8][0] = 22.551699;
		lonlat[8][1] = 113.970108;

		lonlat[9][0] = 22.552300;
		lonlat[9][1] = 114.143517;
		
		lonlat[10][0] = 22.559976;
		lonlat[10][1] = 114.097020;
		
		return lonlat;

	}

	private static String[] nameArray = { "飘在广州", "summer猫", "荒岛爱人", "夏续宝宝", "爱呢安安", "咩咩有个小豆包",
			"PPYY", "猫咪^ω^", "晒单叶子媚", "测试用户" };

	public static String getName() {

		// nextInt(length) returns 0 to length-1, here 0 to 9 for the ten names, so every entry can
		// be picked and the index never runs past the end.
		return nameArray[random.nextInt(nameArray.length)];
	}

	private static String[] contentArray = { "希望可以帮助有需要的人士，传递爱心！", "有需要的人来拿吧！", "阿弥陀佛",
			"积德行善必有后福", "来来来....土豪分享粮票时间到",
			"有钱就是任性" };

	public static String getContent() {
		return contentArray[random.nextInt(contentArray.length)];
	}
	
	//接受消息
	private static String[] array = { "你好啊","hello","我不知道你在说什么","你是屌丝吗","你得头像真丑","土豪求带","根本停不下来啊","。。。", "~~","不说了，拜拜","你在哪来","=_=", "→_→"};
	public static String getMessage(){
		
		// Same pattern over the thirteen replies, each equally likely.
		return array[random.nextInt(array.length)];
	}

	public static UserProfileBean getUserinfo()
	{
		UserProfileBean userInfo = new UserProfileBean();
		// Only firstName, userHead and lovePoint are set; every other profile field keeps its
		// default of null or zero.
		userInfo.firstName = TestData.getName();
		userInfo.userHead = 0;
		
		// Yields 0 to 11 inclusive, drawn from a fresh Random rather than the shared one.
		userInfo.lovePoint = new Random().nextInt(12);
		
		return userInfo;
		
	}
	
	
	//商家测试
	
	private static String[] name = {"请我咖啡屋","韩国料理","沙县小吃","易陌生活超市","正兴湘菜馆","时光倒流休闲会所","星巴克罗湖分店"};
	
	public static String getBusinessname()
	{
		// Same uniform pick over the seven merchant names.
		return name[random.nextInt(name.length)];
	}
	
	//分享测试
	private static String[] conedtion = {"发一次价值¥20的粮票","发过总值¥200的粮票","分享一次","分享10次","抢了一张粮票","邀请一个好友","每日登陆"};
	
	public static String getConedition()
	{
		
		return conedtion[random.nextInt(conedtion.length)];
	}

	private static String[] prize = {"金币10","经验20","经验100","经验100,充电宝一个","经验10，金币10","金币100","经验1000，金币100"};
	
	public static String getprize()
	{
		return prize[random.nextInt(prize.length)];
	}
	
	
	private static String[] taskTitle = {"日行一善","肚子饿了","好心人","有福同享，有难同当","有福同享","金币100","大发慈悲"};
	public static String getTaskTitle()
	{
		return taskTitle[random.nextInt(taskTitle.length)];
	}
}
