/*
 * Tests the label tab of the skill-ring page and the per-label feed it opens. The first test seeds
 * a followed label and three tagged posts, waits for the followed and hot label grids, then
 * follows the click into the label feed. There it checks hot and newest ordering, the pinned post,
 * the label info header and the label passed to the publish page. The second test logs out first
 * so the tab shows its error layout, then logs back in and retries.
 */
package com.android.nuonuo.gui.main.fmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.main.dynamic.DynamicLabelActivity;
import com.android.nuonuo.gui.main.dynamic.PublishDynamic;
import com.android.nuonuo.gui.main.model.SkillRingActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 标签页：关注的标签与热门标签，点开一个标签的动态页（热门 / 最新、置顶、标签信息、带标签发帖）。 */
@RunWith(RobolectricTestRunner.class)
public class FM_labelTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every item is cast to Label, so the grid's adapter is expected to hold only labels. A
	 * missing adapter gives an empty list.
	 */
	static List<String> labelNames(GridView grid) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = grid.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			names.add(((Label) a.getItem(i)).getLabelName());
		}
		return names;
	}

	/**
	 * Only Dynamic items are kept, so header rows of the label feed do not show up in the result.
	 */
	static List<String> contents(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof Dynamic) {
				names.add(((Dynamic) a.getItem(i)).getContent());
			}
		}
		return names;
	}

	/** 技能圈里标签页的根（关注页也在 layout_content 里，也有"网络出错"） */
	static android.view.View labelTab(SkillRingActivity ring) {
		android.view.ViewGroup content = (android.view.ViewGroup) ring.findViewById(R.id.layout_content);
		android.view.View tab = null;
		// All children are scanned and the last one holding the hot-label grid is kept. The result
		// is null when none matches.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i).findViewById(R.id.gv_label) != null) {
				tab = content.getChildAt(i);
			}
		}
		return tab;
	}

	@Test
	public void browsesLabelsAndOpensALabelFeed() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021001", "标签迷");
		Store.User other = st.register("13900021002", null, "弹琴的人");
		synchronized (st) {
			me.careLabels.add("吉他");
			Store.Post liked = st.newPost(other.id);
			liked.content = "#吉他# 新学的扫弦 21a";
			liked.praises.add(me.id);
			st.newPost(other.id).content = "#吉他# 换了新弦 21a";
			Store.Post top = st.newPost(other.id);
			top.content = "#吉他# 置顶：入门指南 21a";
			top.top = true;
		}
		SkillRingActivity ring = Robolectric.buildActivity(SkillRingActivity.class).setup().get();
		// Idling the main looper runs posted work from setup before the second tab button is
		// clicked, and again after it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ring.findViewById(R.id.rb_item1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final GridView care = (GridView) ring.findViewById(R.id.gv_carelabel);
		final GridView hot = (GridView) ring.findViewById(R.id.gv_label);
		// 等这次的回答（进页面时先按上次留下的标签画一遍）
		final android.view.View loading = labelTab(ring).findViewById(R.id.load_layout);
		// Waiting for the loading view to hide, not just for a filled grid, skips the first
		// drawing built from cached labels.
		TestSupport.waitFor("the labels", () -> !loading.isShown() && !labelNames(care).isEmpty());
		assertEquals("[吉他]", labelNames(care).toString());
		assertTrue(labelNames(hot).contains("摄影"));
		// The hot grid leaves out a label already followed and shows at most 6 labels.
		assertTrue(!labelNames(hot).contains("吉他") && labelNames(hot).size() <= 6);

		care.performItemClick(null, 0, 0);
		Intent feed = shadowOf(ring).getNextStartedActivity();
		assertEquals(DynamicLabelActivity.class.getName(), feed.getComponent().getClassName());
		assertEquals("吉他", feed.getStringExtra("key"));

		DynamicLabelActivity page = Robolectric.buildActivity(DynamicLabelActivity.class, feed).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.dynamic_listview);
		// The wait ends once the liked post is listed, which means the hot list has arrived.
		TestSupport.waitFor("the label's posts", () -> contents(list).contains("#吉他# 新学的扫弦 21a"));
		// 热门：赞多的在前；置顶的帖子在表头的置顶列表里
		List<String> hotList = contents(list);
		// In the hot list, the post with a praise comes before the one without.
		assertTrue(hotList.indexOf("#吉他# 新学的扫弦 21a") < hotList.indexOf("#吉他# 换了新弦 21a"));
		assertTrue(!hotList.contains("#吉他# 置顶：入门指南 21a"));
		// The label info lives in the list's header, so it is looked up through the list rather
		// than the page.
		final TextView people = (TextView) list.findViewById(R.id.peo_total_text);
		TestSupport.waitFor("the label info", () -> people.isShown());
		// The shown follower count must equal what the store reports for this label.
		assertEquals(String.valueOf(st.labelCare("吉他")), people.getText().toString());
		assertEquals(page.getString(R.string.already_attention), ((TextView) list.findViewById(R.id.care_btn)).getText().toString());

		// 最新：新帖在前，置顶的留在列表里
		page.findViewById(R.id.right_btn).performClick();
		TestSupport.waitFor("the newest posts", () -> contents(list).contains("#吉他# 置顶：入门指南 21a"));
		List<String> newList = contents(list);
		// The post created later in the seed block comes first.
		assertTrue(newList.indexOf("#吉他# 换了新弦 21a") < newList.indexOf("#吉他# 新学的扫弦 21a"));

		page.findViewById(R.id.label_public_btn).performClick();
		Intent publish = shadowOf(page).getNextStartedActivity();
		assertEquals(PublishDynamic.class.getName(), publish.getComponent().getClassName());
		// The label reaches the publish page wrapped in # signs with a trailing newline, the same
		// form used to prefill text there.
		assertEquals("#吉他#\n", publish.getStringExtra("label"));
	}

	@Test
	public void labelTabShowsTheErrorAndRetries() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021003", "断线");
		synchronized (st) {
			// Ending the session makes the tab's first request fail, which brings up the error
			// layout.
			st.logout(me);
		}
		SkillRingActivity ring = Robolectric.buildActivity(SkillRingActivity.class).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ring.findViewById(R.id.rb_item1).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		final android.view.View error = labelTab(ring).findViewById(R.id.net_error);
		TestSupport.waitFor("the error layout", () -> error.isShown());
		// Logging in again before the retry lets the second request succeed.
		TestSupport.loginAs(context, "13900021003", "断线");
		error.findViewById(R.id.net_error_btn).performClick();
		final GridView hot = (GridView) ring.findViewById(R.id.gv_label);
		TestSupport.waitFor("the labels", () -> !error.isShown() && hot.isShown() && labelNames(hot).contains("摄影"));
	}
}
