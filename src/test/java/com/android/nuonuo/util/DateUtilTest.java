package com.android.nuonuo.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The do-not-disturb and booking screens refuse a start time that is not before the end time,
 * and a booking that does not start in the future. Pickers give times such as "9:5".
 */
public class DateUtilTest {

	@Test
	public void startNotBeforeEndIsRefused() {
		assertFalse(DateUtil.compareTime("08:00", "23:59"));
		assertFalse(DateUtil.compareTime("9:5", "9:30"));
		assertFalse(DateUtil.compareTime("0:0", "0:1"));
		assertTrue(DateUtil.compareTime("22:30", "7:00"));
		assertTrue(DateUtil.compareTime("12:00", "12:00"));
		assertTrue(DateUtil.compareTime("10:5", "9:59"));
		assertTrue(DateUtil.compareTime("", "12:00"));
	}

	@Test
	public void bookingStartMustBeLaterThanNow() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d H:m");
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MINUTE, 10);
		assertTrue(DateUtil.isAfterNowTime(format.format(c.getTime())));
		c.add(Calendar.MINUTE, -20);
		assertFalse(DateUtil.isAfterNowTime(format.format(c.getTime())));
		c.add(Calendar.DATE, 400);
		assertTrue(DateUtil.isAfterNowTime(format.format(c.getTime())));
		assertFalse(DateUtil.isAfterNowTime("2015-6-1 9:5"));
		assertFalse(DateUtil.isAfterNowTime("not a time"));
	}
}
