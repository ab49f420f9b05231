/*
 * Seeds two piano topics, each with one video, in the test server and opens SkillLib. It then
 * narrows the topic list with the category popup and reorders it with the order popup. Results are
 * read from the pull-to-refresh list's inner ListView. After each choice the test waits for the
 * list to change, because reloading happens in the background. Finally, clicking a topic must
 * start the video detail screen with that topic's title.
 */
package com.android.nuonuo.gui.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.VideoTopic;
import com.android.nuonuo.gui.main.activity.VideoSkillDetailAty;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 技能库：按分类筛话题，再按最新 / 最热排，点话题进它的视频页。 */
@RunWith(RobolectricTestRunner.class)
public class SkillLibTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Skips adapter items that are not VideoTopicData, and returns an empty list while the adapter
	 * is still null.
	 */
	private static List<String> topics(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof VideoTopic.VideoTopicData) {
				names.add(((VideoTopic.VideoTopicData) a.getItem(i)).getTopic());
			}
		}
		return names;
	}

	/** 点筛选条上的一项，在弹出的第 one 个列表里点第 index 行 */
	private static void pick(SkillLib lib, int bar, int one, int index) {
		lib.findViewById(bar).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(one)).performItemClick(null, index, index);
		// Runs the main-looper work posted by the click before the caller goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Seeds a post with fType 18, the given title, play count pv and one file pair; the title
	 * matches a topic title, which ties the video to that topic.
	 */
	private static Store.Post video(Store st, long uid, String title, int pv) {
		Store.Post p = st.newPost(uid);
		p.fType = 18;
		p.title = title;
		p.pv = pv;
		p.content = title + " 的视频";
		p.files.add(new Store.PostFile("/files/seed/v21.mp4", "/files/seed/topic.png"));
		return p;
	}

	@Test
	public void filtersTopicsByCategoryAndOrder() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021501", "学琴");
		synchronized (st) {
			// Both topics carry the labels 音乐,钢琴, so the piano filter should keep them.
			for (String title : new String[] {"钢琴21慢", "钢琴21快"}) {
				Store.Topic t = new Store.Topic();
				t.title = title;
				t.labels = "音乐,钢琴";
				st.topics.add(t);
			}
			// 慢 is created first with pv 9 and 快 second with pv 1, so newest order puts 快 first
			// and hottest order puts 慢 first.
			video(st, me.id, "钢琴21慢", 9);
			video(st, me.id, "钢琴21快", 1);
		}
		SkillLib lib = Robolectric.buildActivity(SkillLib.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final ListView list = ((PullToRefreshListView) lib.findViewById(R.id.ptrLV_skilllib)).refreshableView;
		// 吉他入门 is not added here; waiting for it shows the unfiltered list has loaded, and its
		// later absence shows the filter took effect.
		TestSupport.waitFor("the topics", () -> topics(list).contains("吉他入门"));

		// 音乐 → 钢琴
		pick(lib, R.id.video_type_layout, R.id.listview_one, 1);
		// Row 1 of the first list and then row 1 of the second list are expected to be 音乐 and then
		// 钢琴.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview_two)).performItemClick(null, 1, 1);
		TestSupport.waitFor("the piano topics", () -> !topics(list).contains("吉他入门") && topics(list).contains("钢琴21快"));
		for (String t : topics(list)) {
			assertTrue(t, t.contains("钢琴"));
		}
		List<String> latest = topics(list);
		assertTrue(latest.indexOf("钢琴21快") < latest.indexOf("钢琴21慢"));
		// 最热
		pick(lib, R.id.video_play_layout, R.id.listview_one, 1);
		// Row 1 of the order popup is expected to be hottest, which moves 慢 to index 0.
		TestSupport.waitFor("the hottest first", () -> topics(list).indexOf("钢琴21慢") == 0);

		// The topic's index among the collected names is used as its list position.
		int row = topics(list).indexOf("钢琴21快");
		list.performItemClick(null, row, row);
		Intent intent = shadowOf(lib).getNextStartedActivity();
		assertEquals(VideoSkillDetailAty.class.getName(), intent.getComponent().getClassName());
		assertEquals("钢琴21快", intent.getStringExtra("title"));
	}
}
