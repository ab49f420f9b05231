/*
 * Tests the guide screen: swipes move its page layout one page width each way, and its button
 * leads on to the entry screen, whose login and register buttons open their screens. The swipe
 * helper sends a down, two moves and an up at the given x positions. It then lets the main looper
 * run for two seconds and calls computeScroll, so getScrollX reads the settled offset.
 */
package com.android.nuonuo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import com.android.nuonuo.R;
import com.android.nuonuo.gui.widget.InitScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** 引导页：左右滑动翻页，按钮进入登录/注册入口。 */
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	private static void swipe(InitScrollLayout pages, float fromX, float toX) {
		// All four events share the down time t, and their event times rise by 50, 100 and 120 ms,
		// so the layout receives one gesture in time order.
		long t = SystemClock.uptimeMillis();
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, toX, 100, 0));
		// Advancing the looper clock lets any delayed work the layout posted during the gesture
		// run before the offset is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		pages.computeScroll();
	}

	@Test
	public void swipingTurnsThePagesAndTheButtonLeadsToTheEntryScreen() {
		InitActivity init = Robolectric.buildActivity(InitActivity.class).setup().get();
		InitScrollLayout pages = (InitScrollLayout) init.findViewById(R.id.ScrollLayout);
		int width = pages.getWidth();
		assertTrue(width > 0);
		// Dragging from 80% to 10% of the width moves left, which turns to the next page. With a
		// width of 480 the drag goes from x=384 to x=48, and scrollX must then be 480.
		swipe(pages, width * 0.8f, width * 0.1f);
		assertEquals(width, pages.getScrollX());
		swipe(pages, width * 0.8f, width * 0.1f);
		assertEquals(2 * width, pages.getScrollX());
		// Dragging the other way, from 10% to 80%, goes back exactly one page, from 2*width to
		// width.
		swipe(pages, width * 0.1f, width * 0.8f);
		assertEquals(width, pages.getScrollX());

		init.findViewById(R.id.btn_welcome).performClick();
		assertEquals(EnterActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
		// Leaving the guide sets the "init" flag in the default preferences.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(init).getBoolean("init", false));

		EnterActivity enter = Robolectric.buildActivity(EnterActivity.class).setup().get();
		enter.findViewById(R.id.login_btn).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
		enter.findViewById(R.id.register_btn).performClick();
		assertEquals(RegisterActivity.class.getName(), shadowOf(enter).getNextStartedActivity().getComponent().getClassName());
	}
}
