/*
 * Covers the specials list reached from the discover page and its paging. One test seeds a tagged
 * post, opens the travel special and checks that every post in DynamicActivity carries the tag,
 * then checks that a logged-out session makes a fresh list fail with a toast. The other pads the
 * store to 25 specials, makes the next-page request fail by logging out, and shows the same scroll
 * to the end loads page two after logging back in. scrollToEnd() drives the activity's scroll
 * callbacks directly, and titles() and contents() read only Special or Dynamic items.
 */
package com.android.nuonuo.gui.main.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.Special;
import com.android.nuonuo.gui.main.dynamic.DynamicActivity;
import com.android.nuonuo.gui.main.model.FoundActivity;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 专题：发现页的"更多专题"进来，点一个专题看它的帖子。 */
@RunWith(RobolectricTestRunner.class)
public class SpecialActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void opensASpecialsPosts() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021401", "看专题");
		synchronized (st) {
			// Content tagged #旅行#, which the special's feed must include; every post in that feed
			// must carry the tag.
			st.newPost(me.id).content = "#旅行# 海边一日 21";
		}
		FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
		found.findViewById(R.id.more_specials_btn).performClick();
		Intent intent = shadowOf(found).getNextStartedActivity();
		SpecialActivity activity = Robolectric.buildActivity(SpecialActivity.class, intent).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.special_lv)).refreshableView;
		TestSupport.waitFor("the specials", () -> list.getAdapter().getCount() > 1);
		int travel = -1;
		// Stops at the first special titled 旅行; items that don't match reset travel to -1, so the
		// loop keeps going.
		for (int i = 0; i < list.getAdapter().getCount() && travel < 0; i++) {
			Object o = list.getAdapter().getItem(i);
			travel = o instanceof Special && ((Special) o).getTitle().equals("旅行") ? i : -1;
		}
		// Clicks by adapter position, and the key extra must carry the special's title to the post
		// list.
		list.performItemClick(null, travel, 0);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals("旅行", open.getStringExtra("key"));

		DynamicActivity posts = Robolectric.buildActivity(DynamicActivity.class, open).setup().get();
		assertEquals("旅行", ((TextView) posts.findViewById(R.id.tv_title)).getText().toString());
		final ListView feed = ((PullToRefreshListView) posts.findViewById(R.id.dynamic_listview)).refreshableView;
		TestSupport.waitFor("the special's posts", () -> contents(feed).contains("#旅行# 海边一日 21"));
		for (String c : contents(feed)) {
			assertTrue(c.contains("#旅行#"));
		}

		// 服务器不答应（会话失效）
		synchronized (st) {
			// Ending the session makes the next request be refused, so a newly built list shows
			// get_data_fail.
			st.logout(me);
		}
		Robolectric.buildActivity(SpecialActivity.class).setup();
		TestSupport.waitFor("the failure", () -> context.getString(R.string.get_data_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loadsTheNextPageAfterAFailure() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021402", "翻专题");
		// 一共 25 个专题：第一页 20 个，第二页 5 个
		final int seeded;
		synchronized (st) {
			// Counts the store's existing specials so the finally block removes only those added
			// here.
			seeded = st.specials.size();
			while (st.specials.size() < 25) {
				Store.Special sp = new Store.Special();
				// Each title uses the size before adding, so the 25th special is named 专题24 when
				// fewer than 25 were seeded.
				sp.title = "专题" + st.specials.size();
				st.specials.add(sp);
			}
		}
		try {
			SpecialActivity activity = Robolectric.buildActivity(SpecialActivity.class).setup().get();
			final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.special_lv)).refreshableView;
			// titles counts only Special items, so 20 means exactly the first page.
			TestSupport.waitFor("the first page", () -> titles(list).size() == 20);

			// 翻下一页时服务器不答应（会话失效）
			synchronized (st) {
				st.logout(me);
			}
			// The refused page must not stop later paging: after logging in again, the same scroll
			// has to fetch the second page.
			scrollToEnd(activity, list);
			TestSupport.waitFor("the failure", () -> context.getString(R.string.get_data_fail).equals(ShadowToast.getTextOfLatestToast()));

			// 重新登录后再滑到底，还能翻到第二页
			TestSupport.loginAs(context, "13900021402", "翻专题");
			scrollToEnd(activity, list);
			TestSupport.waitFor("the next page", () -> titles(list).size() == 25);
			assertTrue(titles(list).contains("专题24"));
		} finally {
			synchronized (st) {
				// Trims the shared store back to its seeded size even when a wait fails.
				st.specials.subList(seeded, st.specials.size()).clear();
			}
		}
	}

	private static void scrollToEnd(SpecialActivity activity, ListView list) {
		// For n items it reports row n-1 as first visible, one row visible out of n; 20 items
		// gives onScroll(list, 19, 1, 20), then the idle state after which the next page is
		// expected to load.
		int n = list.getAdapter().getCount();
		activity.onScroll(list, n - 1, 1, n);
		activity.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static List<String> titles(ListView list) {
		// A null adapter gives an empty list, and non-Special items are skipped.
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Special) {
				names.add(((Special) a.getItem(i)).getTitle());
			}
		}
		return names;
	}

	private static List<String> contents(ListView list) {
		// Same walk as titles, but it collects post contents from Dynamic items.
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Dynamic) {
				names.add(((Dynamic) a.getItem(i)).getContent());
			}
		}
		return names;
	}
}
