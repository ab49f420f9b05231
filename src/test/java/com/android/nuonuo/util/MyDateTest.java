/*
 * Checks MyDate's labels against times built from the current clock. Expected strings are
 * formatted with SimpleDateFormat in the default zone rather than fixed. getDynamicTime gives
 * today, yesterday and the day before as words plus HH:mm, getChatTime gives the clock time for
 * today, and getLiveTime gives the distance from now to a later time.
 */
package com.android.nuonuo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The time labels of the chat, conversation and post lists. */
@RunWith(RobolectricTestRunner.class)
public class MyDateTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void dynamicTimeLabelsTodayYesterdayAndTheDayBefore() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 9);
		c.set(Calendar.MINUTE, 5);
		// Today at 9:05 gives the word for today followed by the zero-padded 09:05.
		assertEquals("今天 09:05", MyDate.getDynamicTime(c.getTimeInMillis(), context));
		Calendar now = Calendar.getInstance();
		// yesterday and the day before fall in last year on January 1 and 2: then the full format is meant
		if (now.get(Calendar.DAY_OF_YEAR) > 2) {
			c.add(Calendar.DATE, -1);
			assertEquals("昨天 09:05", MyDate.getDynamicTime(c.getTimeInMillis(), context));
			c.add(Calendar.DATE, -1);
			assertEquals("前天 09:05", MyDate.getDynamicTime(c.getTimeInMillis(), context));
		}
		// A year back is outside the range of the words and gets the full date and time.
		c.add(Calendar.YEAR, -1);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(c.getTime()),
				MyDate.getDynamicTime(c.getTimeInMillis(), context));
	}

	@Test
	public void chatTimeShowsTheClockTodayAndTheFullDateBeforeThisWeek() {
		long now = System.currentTimeMillis();
		assertEquals(new SimpleDateFormat("HH:mm").format(now), MyDate.getChatTime(now, context));
		// Eight days back always lies before the current week, so the full date and time are
		// expected.
		long old = now - 8L * 24 * 3600 * 1000;
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(old), MyDate.getChatTime(old, context));
		// getTime of the same instant gives only the date part.
		assertTrue(MyDate.getTime(old, context).matches("\\d{4}-\\d{2}-\\d{2}"));
	}

	@Test
	public void liveTimeCountsDaysHoursAndRoundsMinutesUp() {
		long now = 1000000L;
		// 25 hours is one whole day, and days take precedence over the leftover hour.
		assertEquals("1天后", MyDate.getLiveTime(now + 25L * 3600 * 1000, now, context));
		// 23 hours 59 minutes stays in hours, with the leftover minutes dropped.
		assertEquals("23小时后", MyDate.getLiveTime(now + 23L * 3600 * 1000 + 59 * 60 * 1000, now, context));
		// 90 seconds is 1.5 minutes, rounded up to 2.
		assertEquals("2分钟后", MyDate.getLiveTime(now + 90 * 1000, now, context));
	}
}
