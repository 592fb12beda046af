/*
 * Formats a date picked as year, month from 0 and day through StaticMethod.getDateYYMMDD.
 */
package io.cloud.treatme.utils;

import java.util.Calendar;

/**
 * 日期格式化
 */
public class TimeFormatUtils {

	/** 年月日（月从0开始，同DatePicker）格式化为 yyyy年MM月dd日 */
	public static CharSequence formatYYMMDD(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		// clear drops the current time of day, so only the given date is set.
		cal.clear();
		cal.set(year, month, day);
		return StaticMethod.getDateYYMMDD(cal.getTime());
	}
}
