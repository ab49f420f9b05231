/*
 * Runs the post feed screen against the test server with one followed user and one stranger. The
 * care tab is shown first and must list only posts from followed users. Switching to the newest
 * tab must list everyone's posts newest first, and a pull must load a post added afterwards. The
 * visible page is looked up each time through shown, because the tabs are sibling views whose
 * visibility changes.
 */
package com.android.nuonuo.gui.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.dynamic.Posts;
import com.android.nuonuo.gui.main.dynamic.PublishDynamic;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 帖子圈：关注的人的帖子、最新的帖子，下拉刷新，发帖按钮。 */
@RunWith(RobolectricTestRunner.class)
public class SkillRingActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 当前显示的那一页的下拉列表 */
	private static PullToRefreshListView shown(SkillRingActivity activity) {
		// Returns the list inside the first visible child of layout_content, or null while no page
		// is visible yet.
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_content);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (PullToRefreshListView) content.getChildAt(i).findViewById(R.id.dynamic_listview);
			}
		}
		return null;
	}

	/** 在列表顶部往下拉再松手 */
	private static void pull(View v) {
		// Drags from y 10 through 60 to 1000 and releases at 1000, with the events 10 ms apart
		// from one start time.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 1000, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 1000, 0));
	}

	@Test
	public void showsTheCareAndNewestFeedsAndRefreshesOnPull() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020001", "阿一");
		Store.User friend = st.register("13900020002", null, "阿二");
		Store.User stranger = st.register("13900020003", null, "阿三");
		// The friend's post is created before the stranger's, so in the newest feed the stranger's
		// post sits directly above it.
		synchronized (st) {
			me.follows.add(friend.id);
			st.newPost(friend.id).content = "好友的帖子";
			st.newPost(stranger.id).content = "路人的帖子";
		}
		final SkillRingActivity activity = Robolectric.buildActivity(SkillRingActivity.class).setup().get();
		// Waits for a page to become visible before reading its list.
		TestSupport.waitFor("the care tab", () -> shown(activity) != null);
		final ListView care = shown(activity).refreshableView;
		TestSupport.waitFor("the care feed", () -> Posts.contents(care).contains("好友的帖子"));
		assertFalse(Posts.contents(care).contains("路人的帖子"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.label_public_btn).getVisibility());

		activity.findViewById(R.id.rb_item2).performClick();
		// Compares against care's inner list to tell when the newest page is the one now visible.
		TestSupport.waitFor("the newest tab", () -> shown(activity).refreshableView != care);
		final PullToRefreshListView newest = shown(activity);
		TestSupport.waitFor("the newest feed", () -> Posts.contents(newest.refreshableView).contains("好友的帖子"));
		// 新的在前
		assertEquals(Posts.contents(newest.refreshableView).indexOf("路人的帖子") + 1, Posts.contents(newest.refreshableView).indexOf("好友的帖子"));

		synchronized (st) {
			st.newPost(stranger.id).content = "刚发的帖子";
		}
		// The new post exists only on the server until this pull reloads the feed.
		pull(newest);
		TestSupport.waitFor("the refreshed feed", () -> Posts.contents(newest.refreshableView).contains("刚发的帖子"));
		assertEquals(Posts.contents(newest.refreshableView).indexOf("刚发的帖子") + 1, Posts.contents(newest.refreshableView).indexOf("路人的帖子"));
		// The refresh must also finish, not only deliver the post.
		assertFalse(newest.isRefreshing());

		// 发帖按钮
		newest.getRootView().findViewById(R.id.label_public_btn).performClick();
		// The publish button is expected to open PublishDynamic.
		assertEquals(PublishDynamic.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
