/*
 * Drives the "me" page against the test server. The test fills the Store under its lock, pulls the
 * page down, and waits until the fetched profile is shown. A second pull after more changes must
 * update the counts. A pull after logout must only show a failure toast and leave the old values
 * on screen.
 */
package com.android.nuonuo.gui.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.main.user.NearlyActivityTest;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** "我"页：下拉从服务器取回自己的资料并保存，显示帖子、关注、粉丝、群组数与提示点。 */
@RunWith(RobolectricTestRunner.class)
public class MineActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void pullDownShowsTheOwnProfileWithItsCounts() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022301", "小何");
		Store.User a, b;
		synchronized (st) {
			me.sig = "好好学习";
			a = st.register("13900022302", null, "甲");
			b = st.register("13900022303", null, "乙");
			me.follows.add(a.id);
			a.follows.add(me.id);
			b.follows.add(me.id);
			st.newPost(me.id).content = "一";
			st.newPost(me.id).content = "二";
			st.newGroup(me.id).name = "读书会";
		}
		final Activity activity = Robolectric.buildActivity(MineActivity.class).setup().get();
		final View page = activity.findViewById(R.id.pull_refresh_scrollview);
		NearlyActivityTest.pull(page);
		// Only the name is waited for; the other fields are asserted right after without waiting
		// again.
		TestSupport.waitFor("the profile", () -> text(activity, R.id.user_name).equals("小何"));
		assertEquals("好好学习", text(activity, R.id.user_signature));
		assertEquals("2", text(activity, R.id.dynamic_text));
		assertEquals("1", text(activity, R.id.care_text));
		assertEquals("2", text(activity, R.id.fans_text));
		assertEquals("1", text(activity, R.id.group_text));
		// 还没有技能：技能提示点亮；手机号已绑定：绑定提示不亮
		assertTrue(activity.findViewById(R.id.skill_prompt).getVisibility() == View.VISIBLE);
		assertFalse(activity.findViewById(R.id.binding_prompt).getVisibility() == View.VISIBLE);
		// The fetched profile must also be saved into SystemParams.
		assertEquals("小何", SystemParams.getParams().getUserInfo(activity).name);

		// 又多了一个粉丝、一门技能：再拉一次就更新
		synchronized (st) {
			// A third follower, 丙, and a first skill are added, so fans should become 3 and the
			// skill prompt should turn off.
			st.register("13900022304", null, "丙").follows.add(me.id);
			st.addSkill(me, 1, "围棋");
		}
		NearlyActivityTest.pull(page);
		TestSupport.waitFor("the new count", () -> text(activity, R.id.fans_text).equals("3"));
		assertFalse(activity.findViewById(R.id.skill_prompt).getVisibility() == View.VISIBLE);

		// 会话失效时取不到资料，页面照旧
		synchronized (st) {
			// Ending the server session makes the next fetch fail.
			st.logout(me);
		}
		NearlyActivityTest.pull(page);
		TestSupport.waitFor("the failure", () -> activity.getString(R.string.get_user_fail).equals(ShadowToast.getTextOfLatestToast()));
		// The failed fetch leaves the previous count on screen.
		assertEquals("3", text(activity, R.id.fans_text));
	}
}
