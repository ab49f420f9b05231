/*
 * Drives the label-follow screens under Robolectric against the Store returned by
 * TestSupport.server(), which the tests seed and inspect only while holding the Store's monitor.
 * Each test logs in its own account, so per-user state such as careLabels starts from what that
 * test sets. Screens are reached as a user would reach them: openFromLabelTab goes through
 * SkillRingActivity and replays the started intent into a newly built CareLabelActivity, and
 * toggle clicks a label's choose button by name. Server answers are awaited with
 * TestSupport.waitFor, and main-looper idling flushes posted UI work between steps.
 */
package com.android.nuonuo.gui.main.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Label;
import com.android.nuonuo.gui.main.dynamic.DynamicLabelActivity;
import com.android.nuonuo.gui.main.model.SkillRingActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 关注 / 取消关注标签：标签页的"推荐标签"多选后完成，标签动态页的关注按钮，发帖选标签。 */
@RunWith(RobolectricTestRunner.class)
public class CareLabelActivityTest {
	/**
	 * Application context, used to log in and to build intents for the screens under test.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** 从标签页（技能圈第二个标签）点"推荐标签"打开关注标签页 */
	private CareLabelActivity openFromLabelTab(final Store.User me) {
		// setup() takes the activity through create, start and resume, and the idle then runs work
		// it posted, so the tab buttons respond to the click that follows.
		SkillRingActivity ring = Robolectric.buildActivity(SkillRingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// The second idle lets the label tab add its views, so the lookups below can find them.
		ring.findViewById(R.id.rb_item1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// 等这次的回答（进页面时先按上次留下的标签画一遍）
		final GridView care = (GridView) ring.findViewById(R.id.gv_carelabel);
		// Several tab pages may sit under layout_content; the loop keeps the child that holds
		// gv_carelabel, so the load_layout found next belongs to this tab. If no child matches,
		// tab stays as layout_content itself.
		android.view.ViewGroup content = (android.view.ViewGroup) ring.findViewById(R.id.layout_content);
		View tab = content;
		for (int i = 0; i < content.getChildCount(); i++) {
			tab = content.getChildAt(i).findViewById(R.id.gv_carelabel) != null ? content.getChildAt(i) : tab;
		}
		final View loading = tab.findViewById(R.id.load_layout);
		// isShown is true only if the view and all its ancestors are visible, so this also
		// requires the label tab to be on screen.
		TestSupport.waitFor("the followed labels", () -> !loading.isShown() && care.isShown());
		// The grid holds one cell per followed label; in the first test that is 1, for the
		// pre-added label.
		assertEquals(me.careLabels.size(), care.getAdapter().getCount());
		ring.findViewById(R.id.btn_recommend_label).performClick();
		// getNextStartedActivity removes and returns the intent the button started, and building
		// from it gives CareLabelActivity the same extras.
		Intent intent = shadowOf(ring).getNextStartedActivity();
		return Robolectric.buildActivity(CareLabelActivity.class, intent).setup().get();
	}

	/** 点网格里某个标签的选择按钮 */
	private static void toggle(CareLabelActivity activity, String name) {
		// Matches by getLabelName in adapter order and stops at the first match.
		GridView grid = (GridView) activity.findViewById(R.id.label_gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((Label) grid.getAdapter().getItem(i)).getLabelName().equals(name)) {
				// getView with a null convertView builds a fresh row, so the click reaches the
				// row's listener even if that row is not laid out on screen.
				grid.getAdapter().getView(i, null, grid).findViewById(R.id.label_choose_btn).performClick();
				// Idling lets posted UI updates and toasts from the click happen before the caller
				// asserts.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An unknown name fails the test here rather than silently clicking nothing.
		throw new AssertionError("no label " + name);
	}

	@Test
	public void followsAndUnfollowsLabelsFromTheLabelTab() throws Exception {
		Store st = TestSupport.server();
		final Store.User me = TestSupport.loginAs(context, "13900021101", "选标签");
		synchronized (st) {
			// Pre-following this label means it starts selected, so the later toggle unfollows it.
			me.careLabels.add("吉他");
		}
		final CareLabelActivity activity = openFromLabelTab(me);
		// 搜索框：空的不搜，有词就打开那个标签的动态页
		EditText search = (EditText) activity.findViewById(R.id.search_label_edittext);
		// With the box still empty, searching only shows the search_not_null toast.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(activity.getString(R.string.search_not_null), ShadowToast.getTextOfLatestToast());
		search.setText("摄影");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The typed word travels to the started label page as the key extra.
		assertEquals("摄影", shadowOf(activity).getNextStartedActivity().getStringExtra("key"));
		// 什么都没改
		activity.findViewById(R.id.finish_btn).performClick();
		// With no selection changed, finishing shows care_label_prompt instead of uploading.
		assertEquals(activity.getString(R.string.care_label_prompt), ShadowToast.getTextOfLatestToast());

		// Trace: followed set starts as {吉他}; this toggle removes it and the next adds 美食, so the
		// upload should leave exactly [美食].
		toggle(activity, "吉他");
		toggle(activity, "美食");
		activity.findViewById(R.id.finish_btn).performClick();
		// The screen finishes only after the server answers the upload, so this waits for that
		// answer.
		TestSupport.waitFor("the upload", () -> activity.isFinishing());
		assertEquals(activity.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			// Copying into an ArrayList makes equals compare content and order against a List
			// whatever collection type careLabels is.
			assertEquals(Arrays.asList("美食"), new ArrayList<String>(me.careLabels));
		}
	}

	@Test
	public void followLimitOfTheAppAndOfTheServer() throws Exception {
		Store st = TestSupport.server();
		final Store.User me = TestSupport.loginAs(context, "13900021102", "贪心");
		List<String> names = new ArrayList<String>();
		synchronized (st) {
			// Registers eleven labels named 上限21-1 to 上限21-11 so the grid lists them; subList(0,
			// 9) follows the first nine (indices 0 to 8).
			for (int i = 1; i <= 11; i++) {
				Store.Label l = new Store.Label();
				l.name = "上限21-" + i;
				st.labels.put(l.name, l);
				names.add(l.name);
			}
			me.careLabels.addAll(names.subList(0, 9));
		}
		final CareLabelActivity activity = openFromLabelTab(me);
		// 已关注 9 个：再选第 10 个可以，第 11 个不行
		toggle(activity, names.get(9));
		toggle(activity, names.get(10));
		assertEquals(activity.getString(R.string.max_care_label_num), ShadowToast.getTextOfLatestToast());
		// 其间别处多关注了一个，服务器答 -18
		synchronized (st) {
			// Following the eleventh label server-side means the account already has ten, so
			// uploading the screen's ten selections goes over the server's limit.
			me.careLabels.add(names.get(10));
		}
		activity.findViewById(R.id.finish_btn).performClick();
		// The client-side refusal already left max_care_label_num as the latest toast, so
		// shownToastCount() >= 2 is what proves a second toast, from the server's answer, has
		// appeared.
		TestSupport.waitFor("the server's answer", () -> activity.getString(R.string.max_care_label_num).equals(ShadowToast.getTextOfLatestToast())
				&& ShadowToast.shownToastCount() >= 2);
		synchronized (st) {
			// The refused upload must not have added the tenth label.
			assertTrue(!me.careLabels.contains(names.get(9)));
		}
	}

	@Test
	public void careButtonOnALabelPage() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021103", "路过");
		Intent intent = new Intent(context, DynamicLabelActivity.class).putExtra("key", "读书").putExtra("type", "");
		final DynamicLabelActivity page = Robolectric.buildActivity(DynamicLabelActivity.class, intent).setup().get();
		final TextView careBtn = (TextView) page.findViewById(R.id.care_btn);
		// The button shows only after the label info has loaded.
		TestSupport.waitFor("the label info", () -> careBtn.isShown());
		assertEquals(page.getString(R.string.care), careBtn.getText().toString());
		careBtn.performClick();
		// The text flips to already_attention only after the follow request succeeds, and only
		// then is the Store checked.
		TestSupport.waitFor("followed", () -> careBtn.getText().toString().equals(page.getString(R.string.already_attention)));
		synchronized (st) {
			assertTrue(me.careLabels.contains("读书"));
		}
		// 取消关注要先确认
		careBtn.performClick();
		// query_btn confirms the unfollow dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("unfollowed", () -> careBtn.getText().toString().equals(page.getString(R.string.care)));
		synchronized (st) {
			assertTrue(!me.careLabels.contains("读书"));
		}

		// 标签超过 20 个 GBK 字节不能关注
		synchronized (st) {
			// The post makes the label exist for the page. Worked number: the name is 11 Chinese
			// characters at 2 GBK bytes each, 22 bytes, over the 20-byte limit.
			st.newPost(me.id).content = "#一二三四五六七八九十一# 长标签";
			Store.Label l = new Store.Label();
			l.name = "一二三四五六七八九十一";
			st.labels.put(l.name, l);
		}
		intent = new Intent(context, DynamicLabelActivity.class).putExtra("key", "一二三四五六七八九十一").putExtra("type", "");
		final DynamicLabelActivity longPage = Robolectric.buildActivity(DynamicLabelActivity.class, intent).setup().get();
		final TextView longBtn = (TextView) longPage.findViewById(R.id.care_btn);
		TestSupport.waitFor("the long label's info", () -> longBtn.isShown());
		longBtn.performClick();
		// Asserted right after the click with no wait, so the length check and its toast come
		// before any server reply.
		assertEquals(longPage.getString(R.string.label_length_prompt), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void picksALabelForAPost() throws Exception {
		TestSupport.loginAs(context, "13900021104", "发帖人");
		ChooseLabelActivity activity = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.label_listview);
		// The list fills only after the labels arrive, so this waits for at least one row.
		TestSupport.waitFor("the labels to choose", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		String first = ((Label) list.getAdapter().getItem(0)).getLabelName();
		list.performItemClick(null, 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// A picked label comes back wrapped in #, for example name X becomes "#X#", with
		// RESULT_OK.
		assertEquals("#" + first + "#", shadowOf(activity).getResultIntent().getStringExtra("label"));

		// A new screen is built for the custom-label path; pressing DONE in custom_label_edit
		// returns the typed text wrapped the same way.
		activity = Robolectric.buildActivity(ChooseLabelActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.custom_label_edit)).setText("自定义");
		((EditText) activity.findViewById(R.id.custom_label_edit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("#自定义#", shadowOf(activity).getResultIntent().getStringExtra("label"));
	}
}
