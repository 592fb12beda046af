/*
 * Map entry data ordered by remaining time: compareTo sorts ascending on intSurplus, so the entry
 * with the least time left comes first.
 */
package io.cloud.treatme.bean;

import java.util.Random;

/**
 * 可扩展 比如一些其他数据 如标识等级什么的... (没这个需求 = =)
 */
public class MapDataBean implements Comparable {

	// 还剩时间
	public int intSurplus;
	/**
	 * 用户名
	 */
	public String strUserName;
	// 内容
	public String strContent;
	public int intUserHead;
	public int value;

	public long longTime;

	@Override
	public int compareTo(Object o) {
		MapDataBean mapBean = (MapDataBean) o;

		// Casting null succeeds, so a null argument reaches this branch and yields a random value
		// from 0 to 9.
		if (mapBean == null) {

			return new Random().nextInt(10);
		} else {

			// Example: 3 against 7 gives a negative result, so the entry with 3 left sorts first.
			return Integer.compare(intSurplus, mapBean.intSurplus);

		}
	}

}
