/*
 * Tests where StartActivity sends the user: to the guide when first_launch is not set, to the
 * entry screen when it is set and nobody is logged in, and to MainActivity with five tabs after a
 * login. start() waits until the start screen finishes and returns the intent it started.
 * offerUpdate sets the Store's update versions and URL, waits for the update dialog and presses
 * one of its buttons. In a finally block it puts both versions back to "0", so the next call or
 * test sees no update offered.
 */
package com.android.nuonuo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.TabHost;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.DownLoadService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start screen checks for an update on the stub server, then routes to the guide, the entry or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
	private SharedPreferences sp;

	@Before
	public void setUp() {
		// Only the stub server has to be running for these routing tests; the Store itself is not
		// needed here.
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
		// first_launch set to true means the guide has already been seen, and with no login the
		// route is the entry screen.
		sp.edit().putBoolean("first_launch", true).commit();
		assertEquals(EnterActivity.class.getName(), start().getComponent().getClassName());
	}

	@Test
	public void aLoggedInUserReachesTheMainScreenWithItsFiveTabs() throws Exception {
		sp.edit().putBoolean("first_launch", true).commit();
		// loginAs saves a login for this account, which is what makes the start screen choose
		// MainActivity.
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "13800000001", "小明");
		Intent next = start();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// MainActivity is built from the intent the start screen produced, so it gets the same
		// extras.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		TabHost tabs = (TabHost) main.get().findViewById(android.R.id.tabhost);
		// the five tabs: skill ring, skill library, discover, messages, me
		for (String tag : new String[] { "0", "1", "2", "3", "4" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		// Tags "0" to "4" exist and "5" does not, so the host has exactly those five tabs.
		assertNull(shadowOf(tabs).getSpecByTag("5"));
	}

	/** 服务器给出 max/min 版本，等更新对话框出现后点 update 或 back，返回启动页 */
	private Activity offerUpdate(String max, String min, int button) {
		Store store = TestSupport.server();
		sp.edit().putBoolean("first_launch", true).commit();
		synchronized (store) {
			store.updateMax = max;
			store.updateMin = min;
			store.updateUrl = "/files/nuonuo.apk";
		}
		try {
			ShadowDialog.reset();
			final Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
			// The dialog appears only after the version check comes back from the server, so its
			// arrival is awaited.
			TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() != null);
			((Button) ShadowDialog.getLatestDialog().findViewById(button)).performClick();
			// The condition is already true, so this only passes control through
			// TestSupport.waitFor after the button click.
			TestSupport.waitFor("the looper", () -> true);
			return start;
		} finally {
			synchronized (store) {
				store.updateMax = "0";
				store.updateMin = "0";
			}
		}
	}

	@Test
	public void anOfferedUpdateDownloadsOrIsSkippedAndADeclinedForcedOneLeavesTheApp() {
		// A max of "9.0" with a min of "0" is an optional update. Declining it continues to the
		// entry screen, because first_launch is set and nobody is logged in.
		Activity later = offerUpdate("9.0", "0", R.id.back_btn);
		assertEquals(EnterActivity.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());

		// Accepting starts DownLoadService and still moves on to the entry screen.
		Activity update = offerUpdate("9.0", "0", R.id.query_btn);
		assertEquals(DownLoadService.class.getName(), shadowOf(update).getNextStartedService().getComponent().getClassName());
		assertEquals(EnterActivity.class.getName(), shadowOf(update).getNextStartedActivity().getComponent().getClassName());

		// With min equal to max at "9.0", declining finishes the start screen and starts nothing.
		Activity forced = offerUpdate("9.0", "9.0", R.id.back_btn);
		assertTrue(forced.isFinishing());
		assertNull(shadowOf(forced).getNextStartedActivity());
	}
}
