/*
 * Two static timers shared by all callers and guarded by the class lock: one throttles repeated
 * actions per key, the other logs the time between countStart and countEnd for a tag.
 */
package io.cloud.treatme.utils;

import java.util.HashMap;

/**
 * 计时：防止重复点击，和记录耗时
 */
public class CountTime {

	private static HashMap<String, Long> lastTimes = new HashMap<String, Long>();
	private static HashMap<String, Long> startTimes = new HashMap<String, Long>();

	/** 距离该key上次被放行已过ms毫秒（或从未放行）时返回true并记下这次 */
	public static synchronized boolean isBeyoundTime(String key, int ms) {
		long now = System.currentTimeMillis();
		Long last = lastTimes.get(key);
		// A rejected call doesn't update the time, so the window counts from the last accepted
		// call: with ms 1000, calls at 0, 500 and 1200 give true, false, true.
		if (last != null && now - last < ms) {
			return false;
		}
		lastTimes.put(key, now);
		return true;
	}

	public static synchronized void countStart(String tag) {
		startTimes.put(tag, System.currentTimeMillis());
	}

	public static synchronized void countEnd(String tag) {
		// Removing the start means a second countEnd logs nothing, while a countStart with no end
		// stays in the map.
		Long start = startTimes.remove(tag);
		if (start != null) {
			LogUtils.logTime(tag + "耗时：" + (System.currentTimeMillis() - start) + "ms");
		}
	}
}
