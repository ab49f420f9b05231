/*
 * Shared helpers for post tests running under Robolectric. They read post texts out of a list
 * adapter, start the post feed page with a type and key and wait until a given text appears, click
 * a post to start its details page, and search a view tree for the first view of a class. Both
 * feed and open go through list and contents, so they expect the feed layout to hold a
 * pull-to-refresh list whose inner list is refreshableView.
 */
package com.android.nuonuo.gui.main.dynamic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** 帖子测试共用：列表里的帖子、打开某人的帖子页、从列表点开详情。 */
public final class Posts {
	/**
	 * Only static helpers live here, so the class cannot be instantiated.
	 */
	private Posts() {
	}

	/** 列表里各帖子的文字 */
	public static List<String> contents(ListView list) {
		List<String> out = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// The null check covers a list whose adapter is not set yet, which gives an empty result.
		// Rows that are not Dynamic, such as headers, are skipped, so an index in the result can
		// differ from the adapter position.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Dynamic) {
				out.add(((Dynamic) adapter.getItem(i)).getContent());
			}
		}
		return out;
	}

	/** 帖子页（DynamicActivity）里的列表 */
	public static ListView list(Activity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.dynamic_listview)).refreshableView;
	}

	/** 打开帖子页（type "6" 某人的帖子，"5" 我的收藏），等第一页到来 */
	public static DynamicActivity feed(Context context, String type, String key, final String expected) {
		Intent intent = new Intent(context, DynamicActivity.class).putExtra("type", type).putExtra("key", key);
		DynamicActivity feed = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
		final ListView list = list(feed);
		TestSupport.waitFor("the post " + expected, () -> contents(list).contains(expected));
		return feed;
	}

	/** 在列表里点开这条帖子的详情 */
	public static DynamicDetails open(Activity feed, String content) {
		ListView list = list(feed);
		// The index in the text list is used as both the adapter position and the child index.
		// This expects the wanted post to come before any non-post row. indexOf gives -1 when the
		// text is absent.
		int i = contents(list).indexOf(content);
		list.performItemClick(list.getChildAt(i), i, i);
		// The click is expected to start the details page. Its intent is taken from the shadow and
		// used to build that activity.
		Intent next = shadowOf(feed).getNextStartedActivity();
		return Robolectric.buildActivity(DynamicDetails.class, next).setup().get();
	}

	/** 找出 root 下第一个这种类型的 View */
	public static <T> T find(View root, Class<T> type) {
		// The search is depth-first and checks the root before its children, so the first match in
		// pre-order wins. It returns null when nothing matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
