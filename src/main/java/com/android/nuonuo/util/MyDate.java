/*
 * Formats millisecond timestamps into the labels the app shows, and parses one fixed text pattern
 * back into milliseconds. Each label method compares the timestamp with the current clock in the
 * default time zone and picks the shortest form that is still clear: the clock time for today, a
 * weekday name inside the current week (which starts on Monday), or a full date otherwise. Weekday
 * and relative-day words come from Android string resources, so callers must pass a Context. All
 * methods share the static formatters.
 */
package com.android.nuonuo.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.android.nuonuo.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MyDate {
	/**
	 * Milliseconds per day, hour and minute. 86,400,000 still fits in an int, and getLiveTime
	 * divides long differences by these values.
	 */
	private final static int day = 24 * 3600 * 1000;
	private final static int hour = 3600 * 1000;
	private final static int minutes = 60 * 1000;
	/**
	 * Shared patterns: a day key for same-day tests, clock time, the full timestamp (the only
	 * pattern changeDate accepts), the year alone, and month-day with clock time.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat format = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");
	private static SimpleDateFormat monthFormat = new SimpleDateFormat(
			"MM-dd HH:mm");

	/**
	 * Current time as a full timestamp, built with a new formatter on each call rather than the
	 * shared sdf.
	 */
	public static String getDateEN() {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format1.format(new Date(System.currentTimeMillis()));
	}

	public static String getYMD() {
		return dateFormat.format(System.currentTimeMillis());
	}

	public static String getDateEN(long time) {
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format1.format(time);
	}

	/**
	 * The same-day test compares yyyy-MM-dd strings, so the boundary is local midnight and not 24
	 * hours. For example, 23:50 yesterday and 00:05 today count as different days.
	 */
	public static String getTime(long time, Context context){
		String getStrTime = "";
		String nowToday = dateFormat.format(System.currentTimeMillis());
		String today = dateFormat.format(time);
		if (today.equals(nowToday)) {
			getStrTime = format.format(time);
		} else {
			Calendar calendar = Calendar.getInstance();
			// 周一为一周第一天，周日记为7。
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (day_of_week == 0) {
				day_of_week = 7;
			}
			// Steps back to this week's Monday. On Wednesday DAY_OF_WEEK is 4, which gives 3 and a
			// shift of -2 days. On Sunday 1 becomes 0, is remapped to 7, and shifts -6. Hour,
			// minute and second are then set to zero.
			calendar.add(Calendar.DATE, -day_of_week + 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			// Anything from Monday 00:00:00 onward, later days included, gets a weekday name.
			// Calendar's Sunday=1 becomes case 0 after the subtraction.
			if (time >= calendar.getTimeInMillis()) {
				calendar.setTimeInMillis(time);
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				switch (dayOfWeek) {
				case 0:
					getStrTime =context.getResources().getString(R.string.sunday);
					break;
				case 1:
					getStrTime =context.getResources().getString(R.string.monday);
					break;
				case 2:
					getStrTime =context.getResources().getString(R.string.tuesday);
					break;
				case 3:
					getStrTime =context.getResources().getString(R.string.wednesday);
					break;
				case 4:
					getStrTime =context.getResources().getString(R.string.thursday);
					break;
				case 5:
					getStrTime =context.getResources().getString(R.string.friday);
					break;
				case 6:
					getStrTime =context.getResources().getString(R.string.saturday);
					break;
				default:
					break;
				}
			} else {
				// Before this week's Monday: the date only.
				getStrTime = dateFormat.format(time);
			}
		}
		return getStrTime;
	}
	
	/**
	 * Makes the same decisions as getTime, but every branch keeps the clock time: weekday plus
	 * HH:mm within the week, and the full timestamp before it.
	 */
	public static String getChatTime(long time, Context context){
		String getStrTime = "";
		String nowToday = dateFormat.format(System.currentTimeMillis());
		String today = dateFormat.format(time);
		if (today.equals(nowToday)) {
			getStrTime = format.format(time);
		} else {
			Calendar calendar = Calendar.getInstance();
			// 周一为一周第一天，周日记为7。
			int day_of_week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (day_of_week == 0) {
				day_of_week = 7;
			}
			calendar.add(Calendar.DATE, -day_of_week + 1);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			if (time >= calendar.getTimeInMillis()) {
				calendar.setTimeInMillis(time);
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
				switch (dayOfWeek) {
				case 0:
					getStrTime =context.getResources().getString(R.string.sunday)+" "+format.format(time);
					break;
				case 1:
					getStrTime =context.getResources().getString(R.string.monday)+" "+format.format(time);
					break;
				case 2:
					getStrTime =context.getResources().getString(R.string.tuesday)+" "+format.format(time);
					break;
				case 3:
					getStrTime =context.getResources().getString(R.string.wednesday)+" "+format.format(time);
					break;
				case 4:
					getStrTime =context.getResources().getString(R.string.thursday)+" "+format.format(time);
					break;
				case 5:
					getStrTime =context.getResources().getString(R.string.friday)+" "+format.format(time);
					break;
				case 6:
					getStrTime =context.getResources().getString(R.string.saturday)+" "+format.format(time);
					break;
				default:
					break;
				}
			} else {
				getStrTime = sdf.format(time);
			}
		}
		return getStrTime;
	}
	
	/**
	 * Parses yyyy-MM-dd HH:mm:ss. Any failure, including null input, is logged and the current
	 * time is returned instead, so a result equal to now may also mean the text did not parse.
	 */
	public static long changeDate(String time){
		long showTime=System.currentTimeMillis();
		try {
			Date dt = sdf.parse(time);
			showTime=dt.getTime();
		} catch (Exception e) {
         e.printStackTrace();
		}
		return showTime;
	}
	
	
	/**
	 * Today gets the today resource prefix plus HH:mm. Within the current year, the two previous
	 * calendar days get their own prefixes and other dates show MM-dd HH:mm. Any other year shows
	 * the full timestamp.
	 */
	public static String getDynamicTime(long time, Context context){
		String nowToday = dateFormat.format(System.currentTimeMillis());
		String date = dateFormat.format(time);
		String getStrTime;
		if (date.equals(nowToday)) {
			getStrTime = context.getString(R.string.today) + format.format(time);
		} else {
			String year = yearFormat.format(time);
			String nowYear = yearFormat.format(System.currentTimeMillis());
			// The year test runs before the yesterday test, so a December 31 timestamp viewed on
			// January 1 takes the full-timestamp branch and never the yesterday label.
			if(year.equals(nowYear)){
				Calendar calendar = Calendar.getInstance();
				int nowDate = calendar.get(Calendar.DATE);
				// Calendar is lenient by default, so setting the day to nowDate - 1 on the 1st
				// rolls into the previous month.
				calendar.set(Calendar.DATE, nowDate - 1);
				String yesterday = dateFormat.format(calendar.getTime());
				calendar.set(Calendar.DATE, nowDate - 2);
				String beforeYesterday = dateFormat.format(calendar.getTime());
				if (date.equals(yesterday)) {
					getStrTime = context.getString(R.string.yesterday) + format.format(time);
				} else if (date.equals(beforeYesterday)) {
					getStrTime = context.getString(R.string.before_yesterday) + format.format(time);
				} else {
					getStrTime = monthFormat.format(time);
				}
			}else{
				getStrTime = sdf.format(time);
			}
		}
		return getStrTime;
	}
	
	/**
	 * Countdown to a start time: whole days while at least one day remains, otherwise whole hours,
	 * otherwise minutes. For example, 26 h left gives 1 day, 90 min gives 1 hour, and 30 min 20 s
	 * gives 31 minutes.
	 */
	public static String getLiveTime(long startTime, long nowTime, Context context){
		String getStrTime;
		long d = (startTime - nowTime) / day;
		if(d>0){
			getStrTime = d + context.getString(R.string.days_later);
		}else{
			long h = (startTime - nowTime) / hour;
			// The +1 is added after truncation, so the shown count is one above the whole minutes
			// left. Exactly 30 min shows 31. This value is only used when h is not positive.
			long m = ((startTime - nowTime) % hour) / minutes+1;
			if(h>0){
				getStrTime = h + context.getString(R.string.hour_later);
			}else{
				getStrTime = m + context.getString(R.string.minutes_later);
			}
		}
		return getStrTime;
	}
}
