package com.android.nuonuo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TabHost;

import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start screen checks for an update on the stub server, then routes to the guide, the entry or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		TestSupport.server();
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("nuonuo", 0);
	}

	private Intent start() {
		final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		TestSupport.waitFor("the start screen to move on", () -> start.isFinishing());
		return shadowOf(start).getNextStartedActivity();
	}

	@Test
	public void firstLaunchShowsTheGuide() {
		assertEquals(InitActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void nobodyLoggedInShowsTheEntryScreen() {
		sp.edit().putBoolean("first_launch", true).commit();
		assertEquals(EnterActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserReachesTheMainScreenWithItsFiveTabs() throws Exception {
		sp.edit().putBoolean("first_launch", true).commit();
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "13800000001", "小明");
		Intent next = start();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		// the five tabs: skill ring, skill library, discover, messages, me
		for (String tag : new String[] { "0", "1", "2", "3", "4" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertNull(shadowOf(tabs).getSpecByTag("5"));
	}
}
