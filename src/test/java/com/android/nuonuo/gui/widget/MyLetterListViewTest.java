/*
 * Checks how MyLetterListView maps a touch height to an index letter and when it calls its
 * listener. setUp lays the view out at 20 by 270 pixels, so each of the 27 cells is 10 pixels
 * high. The tests feed down, move and up events, and the listener records every letter reported,
 * in order.
 */
package com.android.nuonuo.gui.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 字母索引条：触摸的高度对应哪个字母（# A-Z 共 27 格，这里每格 10 像素）
 */
@RunWith(RobolectricTestRunner.class)
public class MyLetterListViewTest {

	private MyLetterListView letterView;
	private List<String> letters = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		letterView = new MyLetterListView(activity, null);
		letterView.setOnTouchingLetterChangedListener(new MyLetterListView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});
		// Layout follows measure so the view has its final height before the first touch is
		// dispatched.
		letterView.measure(View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(270, View.MeasureSpec.EXACTLY));
		letterView.layout(0, 0, 20, 270);
	}

	private void touch(int action, float y) {
		// Only y picks the letter. x stays at 10, inside the 20-pixel-wide bar.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		letterView.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void touchAndSlideReportTheLetterUnderTheFinger() {
		touch(MotionEvent.ACTION_DOWN, 5);
		touch(MotionEvent.ACTION_MOVE, 15);
		touch(MotionEvent.ACTION_MOVE, 35);
		touch(MotionEvent.ACTION_MOVE, 265);
		// y 5 is cell 0 (#), 15 is cell 1 (A), 35 is cell 3 (C), and 265 is cell 26 (Z).
		assertEquals(Arrays.asList("#", "A", "C", "Z"), letters);
	}

	@Test
	public void sameLetterOnceAndNothingOutsideTheBar() {
		touch(MotionEvent.ACTION_DOWN, 12);
		touch(MotionEvent.ACTION_MOVE, 18);
		touch(MotionEvent.ACTION_MOVE, -5);
		touch(MotionEvent.ACTION_MOVE, 300);
		// Heights 12 and 18 both fall in cell 1, so A is reported once. Heights -5 and 300 lie
		// above and below the bar and report nothing.
		assertEquals(Arrays.asList("A"), letters);
	}

	@Test
	public void afterReleaseTheSameLetterIsReportedAgain() {
		touch(MotionEvent.ACTION_DOWN, 12);
		touch(MotionEvent.ACTION_UP, 12);
		touch(MotionEvent.ACTION_DOWN, 12);
		// Lifting the finger clears the last letter, so touching A again reports it a second time.
		assertEquals(Arrays.asList("A", "A"), letters);
	}
}
