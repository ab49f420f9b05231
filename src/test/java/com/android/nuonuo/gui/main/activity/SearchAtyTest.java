/*
 * Drives the search screen end to end: it seeds the test server with a topic, a group, a tagged
 * post and a user that all contain one search term, then opens the search screen through the
 * intent the skill library's top-right button starts. It runs the search and checks that each
 * results tab finds its own item. Because replies arrive asynchronously, every check polls shown
 * through TestSupport.waitFor. shown reads the rows of whichever page is visible, and firstList
 * finds the list inside that page. The test then searches for a term that matches nothing, and
 * finally leaves the screen while a group search is still pending.
 */
package com.android.nuonuo.gui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.bean.VideoTopic;
import com.android.nuonuo.gui.main.model.SkillLib;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** 搜索：从技能库的搜索按钮进来（视频），再换到群组、标签、用户，同一个词各搜一次。 */
@RunWith(RobolectricTestRunner.class)
public class SearchAtyTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 正在显示的那一页的列表里每一行的名字 */
	private static List<String> shown(SearchAty activity) {
		// Each row becomes one string chosen by its bean type: topic for videos, group name, post
		// content or user name. Rows of any other type are skipped, so the result can be shorter
		// than the adapter's count.
		List<String> names = new ArrayList<String>();
		ViewGroup content = (ViewGroup) activity.findViewById(R.id.layout_content);
		for (int c = 0; c < content.getChildCount(); c++) {
			View page = content.getChildAt(c);
			// Hidden pages are skipped, so only the tab now on screen counts, even though all
			// pages sit side by side under layout_content.
			if (page.getVisibility() != View.VISIBLE) {
				continue;
			}
			ListView list = firstList(page);
			// A page without a list, or a list with no adapter yet, adds nothing, so shown returns
			// an empty list instead of throwing before results arrive.
			ListAdapter a = list == null ? null : list.getAdapter();
			for (int i = 0; a != null && i < a.getCount(); i++) {
				Object o = a.getItem(i);
				if (o instanceof VideoTopic.VideoTopicData) {
					names.add(((VideoTopic.VideoTopicData) o).getTopic());
				} else if (o instanceof Group) {
					names.add(((Group) o).getGroupName());
				} else if (o instanceof Dynamic) {
					names.add(((Dynamic) o).getContent());
				} else if (o instanceof UserBean) {
					names.add(((UserBean) o).name);
				}
			}
		}
		return names;
	}

	/**
	 * Depth-first walk that returns the first ListView met in child order, or null if the subtree
	 * holds none.
	 */
	private static ListView firstList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstList(((ViewGroup) v).getChildAt(i));
				if (l != null) {
					return l;
				}
			}
		}
		return null;
	}

	@Test
	public void searchesVideosGroupsLabelsAndUsers() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021201", "爱搜索");
		// The seed data is written while holding the store's monitor, so code that locks the same
		// object never sees it half written.
		synchronized (st) {
			Store.Topic t = new Store.Topic();
			t.title = "尤克里里21教学";
			t.labels = "音乐";
			st.topics.add(t);
			st.newGroup(me.id).name = "尤克里里21群";
			st.newPost(me.id).content = "#尤克里里21# 第一次弹";
			// This user's name also carries the term, while the searcher's own name does not, so
			// the users tab should match exactly one account.
			st.register("13900021202", null, "尤克里里21手");
		}
		SkillLib lib = Robolectric.buildActivity(SkillLib.class).setup().get();
		lib.findViewById(R.id.mx_topright).performClick();
		Intent intent = shadowOf(lib).getNextStartedActivity();
		ActivityController<SearchAty> controller = Robolectric.buildActivity(SearchAty.class, intent).setup();
		final SearchAty activity = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		EditText bar = (EditText) activity.findViewById(R.id.search_bar);
		bar.setText("尤克里里21");
		// The search keyboard action starts the first search, and no tab is clicked before the
		// video title is awaited, so this search has to fill the video page.
		bar.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitFor("the videos", () -> shown(activity).contains("尤克里里21教学"));

		// The awaited results show the tab order: rb_item0 is groups, rb_item1 label posts,
		// rb_item2 videos and rb_item3 users.
		activity.findViewById(R.id.rb_item0).performClick();
		TestSupport.waitFor("the groups", () -> shown(activity).contains("尤克里里21群"));
		activity.findViewById(R.id.rb_item1).performClick();
		TestSupport.waitFor("the label's posts", () -> shown(activity).contains("#尤克里里21# 第一次弹"));
		activity.findViewById(R.id.rb_item3).performClick();
		TestSupport.waitFor("the users", () -> shown(activity).contains("尤克里里21手"));
		// Exactly one row shows that the users search matched only the name that contains the
		// term.
		assertEquals(1, shown(activity).size());

		// 换个词再搜，当前页跟着换
		bar.setText("没有这样的21");
		// ll_search re-runs the search with the new text on the current users tab. The switch to
		// videos must also come up empty, so the new term reaches other tabs as well.
		activity.findViewById(R.id.ll_search).performClick();
		TestSupport.waitFor("no users", () -> shown(activity).isEmpty());
		activity.findViewById(R.id.rb_item2).performClick();
		TestSupport.waitFor("no videos", () -> shown(activity).isEmpty());
		assertTrue(!activity.isFinishing());

		// 群组还没搜回来就离开：回来的结果不再碰已离开的页面
		activity.findViewById(R.id.rb_item0).performClick();
		bar.setText("还是没有21");
		activity.findViewById(R.id.ll_search).performClick();
		// The screen is paused, stopped and destroyed before the group reply can come back, so the
		// reply lands after the page is gone.
		controller.pause().stop().destroy();
		// Waits until no running thread is an HttpPostCallBack, which means the request started by
		// the last search has finished.
		TestSupport.waitFor("the reply", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof HttpPostCallBack));
		// Running the main looper delivers whatever the finished request posted, against a screen
		// that is already destroyed.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
