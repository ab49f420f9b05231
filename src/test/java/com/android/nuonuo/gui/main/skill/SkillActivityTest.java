/*
 * Seeds three users with one skill, saves Beijing as the current city, and searches that skill
 * from the contact page's top-right popup, following the started intent into SkillActivity. The
 * result list is then narrowed through popup filters for teach or learn and for district. Each
 * change is waited on because results arrive asynchronously. names() reads only UserBean items
 * from the adapter, and sorted() makes the checks independent of the server's order.
 */
package com.android.nuonuo.gui.main.skill;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.module.ContactActivity;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** 按技能找人：在"找人"页搜技能词，再按教/学和所在城市的地区筛选。 */
@RunWith(RobolectricTestRunner.class)
public class SkillActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Skips adapter items that are not UserBean and treats a missing adapter as an empty list.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UserBean) {
				names.add(((UserBean) adapter.getItem(i)).name);
			}
		}
		return names;
	}

	/** 点筛选条上的一项，在弹出的列表里选第 row 行 */
	private static void filter(SkillActivity activity, int button, int row) {
		activity.findViewById(button).performClick();
		// The popup is taken as the application's latest one, so this must run straight after the
		// filter button's click.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.listview_one)).performItemClick(null, row, row);
	}

	@Test
	public void findsTeachersAndLearnersOfASkillByArea() throws Exception {
		Store st = TestSupport.server();
		synchronized (st) {
			// Type 1 entries are the ones the teach filter keeps below and type 0 is the learner;
			// the loc values decide the district filter.
			st.addSkill(st.register("13900025601", null, "陈老师"), 1, "陶笛").loc = "北京 海淀";
			st.addSkill(st.register("13900025602", null, "小赵"), 0, "陶笛").loc = "北京 朝阳";
			st.addSkill(st.register("13900025604", null, "钱老师"), 1, "陶笛").loc = "北京 朝阳";
		}
		TestSupport.loginAs(context, "13900025603", "小孙");
		// Stores Beijing as the current city, and the area filter's rows are built for it.
		SystemParams.getParams().savePosition(context, 39.9, 116.4, "北京");

		// 找人页右上角的搜索：空词不搜，输入技能词后打开技能筛选页
		TestSupport.allowEmbeddedActivities();
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		contact.findViewById(R.id.mx_topright).performClick();
		PopupWindow search = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText box = (EditText) search.getContentView().findViewById(R.id.search_bar);
		// With the box empty, the search must only raise the toast and start nothing.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(contact.getString(R.string.search_not_null), ShadowToast.getTextOfLatestToast());
		box.setText("陶笛");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent intent = shadowOf(contact).getNextStartedActivity();
		assertEquals(SkillActivity.class.getName(), intent.getComponent().getClassName());

		SkillActivity activity = Robolectric.buildActivity(SkillActivity.class, intent).setup().get();
		assertEquals("陶笛", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_down_view)).refreshableView;
		TestSupport.waitFor("everyone with the skill", () -> names(list).size() == 3);
		assertEquals(Arrays.asList("小赵", "钱老师", "陈老师"), sorted(names(list)));

		// Row 1 of the teach filter relabels the button and keeps only the two type 1 users.
		filter(activity, R.id.nunu_teach, 1);
		assertEquals(activity.getString(R.string.teach), ((TextView) activity.findViewById(R.id.nunu_teach)).getText().toString());
		TestSupport.waitFor("the teachers", () -> names(list).size() == 2);
		assertEquals(Arrays.asList("钱老师", "陈老师"), sorted(names(list)));

		// 地区：全国、所在城市，然后是服务器给的该城市的各区（朝阳是第 4 行）
		filter(activity, R.id.nunu_area, 4);
		assertEquals("朝阳", ((TextView) activity.findViewById(R.id.nunu_area)).getText().toString());
		TestSupport.waitFor("the teachers in the area", () -> names(list).size() == 1);
		// 钱老师 is the only user who both teaches and is in 朝阳.
		assertEquals(Arrays.asList("钱老师"), names(list));

		// Row 2 switches to learners while the district stays 朝阳, which leaves only 小赵.
		filter(activity, R.id.nunu_teach, 2);
		TestSupport.waitFor("the learners in the area", () -> names(list).equals(Arrays.asList("小赵")));
	}

	private static List<String> sorted(List<String> names) {
		// Sorts the given list in place and returns that same list.
		Collections.sort(names);
		return names;
	}
}
