/*
 * Parses short time strings with a new SimpleDateFormat on each call, so no formatter is shared
 * between threads, and compares them with each other or with the current time.
 */
package com.android.nuonuo.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间比较
 */
@SuppressLint("SimpleDateFormat")
public class DateUtil {

	/**
	 * 比较一天中的两个时间（"HH:mm"，小时、分钟可为一位数，如"9:5"）
	 * @param startTime 开始时间
	 * @param endTime 结束时间
	 * @return true：开始时间不早于结束时间（不合法）；时间无法解析时也返回true
	 */
	public static boolean compareTime(String startTime, String endTime) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("HH:mm");
			// Both strings parse to the same calendar day, so only hour and minute decide, and
			// equal times return true.
			Date start = format.parse(startTime);
			Date end = format.parse(endTime);
			return !start.before(end);
		} catch (ParseException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * 时间（"yyyy-MM-dd HH:mm"，月、日、时、分可为一位数）是否晚于现在
	 * @param time
	 * @return 无法解析时返回false
	 */
	public static boolean isAfterNowTime(String time) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			// Parsed in the default time zone and compared in milliseconds with now, so a time
			// within the current minute is already not after now.
			return format.parse(time).getTime() > System.currentTimeMillis();
		} catch (ParseException e) {
			e.printStackTrace();
			return false;
		}
	}
}
