/*
 * Holds app-wide constants: a debug output switch, directory and cache key names, the charset name
 * used for text, a cache flag key for pull-to-refresh, and a fallback latitude and longitude pair
 * used as the default location.
 */
package io.cloud.treatme.prop;

/**
 * 程序配置参数
 * 
 */
public interface Properties {
	
	static boolean IS_SHOW_DEBUG = false;// 是否显示系统输出
	static String properties_dir = "properties";
	static String app_dir = "treatwo";
	static String list_business_cache = "list_business_cache_key";
	static String list_searchhistory_cache = "list_searchhistory_cache_key";
	
	static String cache_user_center = "user_center_page";
	static String cache_wellcome_started = "cache_wellcome_started";
	static String take_photo_dir = "take_photo";
	static String IMG_CASH_DIR = "img";

	static String CHAR_SET_NAME = "utf-8";
	
	//下拉更新是否刷新抵用券和红包
	static String flush_cache_list = "flush_cache_list";
	
	//地理位置默认坐标
	static double DEFAULT_LOCATIUON_LAT = 22.547182;
	static double DEFAULT_LOCATIUON_LNG = 114.127843;
}
