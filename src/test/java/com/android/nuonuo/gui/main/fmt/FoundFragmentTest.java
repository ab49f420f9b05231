/*
 * Covers the discover page and the quick-follow dialog. The first test starts the page while
 * logged out, so it shows the network error first, then logs back in and retries. It checks the
 * groups, specials and masters lists, then clicks each shortcut and reads the intent it started.
 * The second test opens the skill-ring page for a new user, waits for the suggested-people dialog,
 * unticks one person and checks which follows the store recorded.
 */
package com.android.nuonuo.gui.main.fmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.dynamic.DynamicActivity;
import com.android.nuonuo.gui.main.dynamic.DynamicLabelActivity;
import com.android.nuonuo.gui.main.label.CareLabelActivity;
import com.android.nuonuo.gui.main.live.LiveMainActivity;
import com.android.nuonuo.gui.main.model.FoundActivity;
import com.android.nuonuo.gui.main.model.SkillRingActivity;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.main.user.UserActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** 发现页：达人、群、专题和各快捷入口；关注的人没有动态时弹出推荐关注。 */
@RunWith(RobolectricTestRunner.class)
public class FoundFragmentTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Returns the class name of the next activity started from the given one. It expects some
	 * activity to have been started.
	 */
	private static String started(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void discoverPageAndItsShortcuts() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021301", "发现者");
		// 会话失效时显示网络出错，重新登录后点重试
		synchronized (st) {
			Store.Group big = st.newGroup(me.id);
			big.name = "大群21";
			// Eight extra member ids make this group big enough to be listed first.
			for (long id = 100001; id <= 100008; id++) {
				big.members.add(id);
			}
			// Logging out after seeding means the page's first load hits the error layout.
			st.logout(me);
		}
		FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
		final View error = found.findViewById(R.id.net_error);
		TestSupport.waitFor("the error layout", () -> error.isShown());
		TestSupport.loginAs(context, "13900021301", "发现者");
		found.findViewById(R.id.net_error_btn).performClick();
		final ListView groups = (ListView) found.findViewById(R.id.group_listview);
		final GridView specials = (GridView) found.findViewById(R.id.specials_gridview);
		// Both adapters are set only once the retried request has answered.
		TestSupport.waitFor("the discover data", () -> groups.getAdapter() != null && specials.getAdapter() != null);
		assertTrue(!error.isShown());
		assertEquals("大群21", ((Group) groups.getAdapter().getItem(0)).getGroupName());
		assertEquals("摄影", ((Special) specials.getAdapter().getItem(0)).getTitle());
		GridView masters = (GridView) found.findViewById(R.id.master_viewpager).findViewById(R.id.master_gridView);
		assertEquals("林老师", ((UserBean) masters.getAdapter().getItem(0)).name);

		// Each click is followed by reading the started intent, so every shortcut is checked on
		// its own.
		masters.performItemClick(null, 0, 0);
		assertEquals(UserActivity.class.getName(), started(found));
		specials.performItemClick(null, 0, 0);
		Intent special = shadowOf(found).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), special.getComponent().getClassName());
		// The specials item opens the post feed with type 2, and the more-masters button opens the
		// people list with type 8.
		assertEquals("2", special.getStringExtra("type"));
		found.findViewById(R.id.more_master_btn).performClick();
		Intent experts = shadowOf(found).getNextStartedActivity();
		assertEquals(NearlyActivity.class.getName(), experts.getComponent().getClassName());
		assertEquals("8", experts.getStringExtra("type"));
		found.findViewById(R.id.tv_help).performClick();
		Intent help = shadowOf(found).getNextStartedActivity();
		assertEquals(DynamicLabelActivity.class.getName(), help.getComponent().getClassName());
		// The help shortcut opens a label feed keyed by the help string resource.
		assertEquals(found.getString(R.string.help), help.getStringExtra("key"));
		found.findViewById(R.id.tv_skill_hot).performClick();
		Intent hot = shadowOf(found).getNextStartedActivity();
		assertEquals(CareLabelActivity.class.getName(), hot.getComponent().getClassName());
		// The hot-skill shortcut opens the label list with its show flag set.
		assertTrue(hot.getBooleanExtra("show", false));
		found.findViewById(R.id.tv_live_hall).performClick();
		assertEquals(LiveMainActivity.class.getName(), started(found));
	}

	@Test
	public void quickFollowWhenTheFollowedFeedIsEmpty() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021302", "新来的");
		// A fresh user follows nobody, so the followed feed is empty and the quick-follow dialog
		// appears. The wait asks for at least two suggestions so one can be kept and one dropped.
		Robolectric.buildActivity(SkillRingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor("the quick-follow dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_found_peo)).getAdapter().getCount() >= 2);
		final Dialog dialog = ShadowDialog.getLatestDialog();
		ListView people = (ListView) dialog.findViewById(R.id.lv_found_peo);
		// 去掉第二个人的勾
		people.getAdapter().getView(1, null, people).performClick();
		// User ids are strings in the list and longs in the store, hence the Long.valueOf
		// conversions below.
		String kept = ((UserBean) people.getAdapter().getItem(0)).id;
		String dropped = ((UserBean) people.getAdapter().getItem(1)).id;
		dialog.findViewById(R.id.btn_quick_care).performClick();
		// The dialog closes once the follow request has gone through.
		TestSupport.waitFor("the follow", () -> !dialog.isShowing());
		synchronized (st) {
			assertTrue(me.follows.contains(Long.valueOf(kept)));
			assertTrue(!me.follows.contains(Long.valueOf(dropped)));
		}
	}
}
