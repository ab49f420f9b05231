/*
 * Tests the daily sign-in and skill-category loading done when MainActivity starts. signedBefore
 * stores a session and sets the user's streak and last sign date on the server. signDialog waits
 * until the app records today as its sign date, then returns the latest dialog, which the tests
 * compare by identity to tell whether a new one appeared. settle lets background requests finish
 * when nothing is expected to change.
 */
package com.android.nuonuo.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Category;
import com.android.nuonuo.gui.bean.FenBean;
import com.android.nuonuo.gui.widget.CustomFenDialog;
import com.android.nuonuo.gui.widget.CustomTFenDialog;
import com.android.nuonuo.gui.widget.popup.CustomSearchSkillPopup;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.util.MyDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 主界面：每天第一次回到主界面时签到（j92）并弹出签到框；技能分类（n09）只取一次，带拼音供搜索。 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * SystemParams is one shared object, so sign dates and categories stored by one test are still
	 * there in the next.
	 */
	private final SystemParams params = SystemParams.getParams();

	/** 服务器上这个用户已连续签到 days 天，最后一次在 daysAgo 天前 */
	private Store.User signedBefore(String phone, int days, int daysAgo) throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, phone, "签到人");
		synchronized (st) {
			me.signDays = days;
			// The last sign date is daysAgo whole days back: days 3 and daysAgo 1 mean a three-day
			// streak ending yesterday.
			me.signDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L));
		}
		return me;
	}

	/**
	 * Returns the latest dialog even when no new one was shown, so assertSame can check that no
	 * dialog appeared.
	 */
	private Dialog signDialog() {
		TestSupport.waitFor("the sign-in to be kept", () -> MyDate.getYMD().equals(params.getSignTime(context)));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void theFirstResumeOfTheDaySignsInAndShowsTheWeek() throws Exception {
		// A three-day streak ending yesterday grows to four today: the dialog shows 4 days and 4
		// gold, and the server adds 4 gold.
		Store.User me = signedBefore("13924000101", 3, 1);
		int gold = me.gold;
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog d = signDialog();
		assertTrue(d instanceof CustomFenDialog);
		assertTrue(d.isShowing());
		assertEquals(context.getString(R.string.continuous_landing, "4"), text(d, R.id.tv_login_day));
		assertEquals("4", text(d, R.id.tv_gold_num));
		// 七天的表：前四天已得
		List<FenBean> week = new ArrayList<FenBean>();
		for (int id : new int[] { R.id.gv_top, R.id.gv_bottom }) {
			GridView grid = (GridView) d.findViewById(id);
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				week.add((FenBean) grid.getAdapter().getItem(i));
			}
		}
		assertEquals(7, week.size());
		for (FenBean day : week) {
			// In the seven-day table, days 1 to 4 are marked as earned and days 5 to 7 are not.
			assertEquals(day.getDay() <= 4, day.isSelect());
		}
		assertEquals(gold + 4, me.gold);
		d.findViewById(R.id.btn_continue).performClick();
		assertFalse(d.isShowing());

		// 同一天再回到主界面：本机记着今天已签，不再去签（服务器这时若被问到会再签一次）
		synchronized (TestSupport.server()) {
			// Moving the server date back means a new sign request would succeed and add gold
			// again, so unchanged gold proves none was sent.
			me.signDate = "2000-01-01";
		}
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertSame(d, ShadowDialog.getLatestDialog());
		assertEquals(gold + 4, me.gold);
	}

	/** 让后台请求有时间回来 */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 10; i++) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	@Test
	public void aLongStreakShowsTheShortDialogAndADaySignedElsewhereShowsNone() throws Exception {
		// A streak of 8 grows to 9, which shows the short dialog with 7 gold rather than 9.
		signedBefore("13924000102", 8, 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		Dialog d = signDialog();
		assertTrue(d instanceof CustomTFenDialog);
		assertEquals(context.getString(R.string.continuous_landing, "9"), text(d, R.id.tv_login_day));
		assertEquals("7", text(d, R.id.tv_gold_num));
		d.dismiss();

		// 今天已在别处签过（服务器答 signs "0"）：记下日期，不弹框
		signedBefore("13924000103", 2, 0);
		Robolectric.buildActivity(MainActivity.class).setup();
		// assertSame passes because the latest dialog is still the one dismissed above.
		assertSame(d, signDialog());
	}

	@Test
	public void skillCategoriesAreLoadedOnceWithPinyinForTheSkillSearch() throws Exception {
		TestSupport.loginAs(context, "13924000104", "找技能");
		// Clearing the cached categories forces MainActivity to fetch them.
		params.setCategories(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		// The wait ends only when the list is present and 吉他 already has its pinyin "jita".
		TestSupport.waitFor("the categories with pinyin", () -> params.getCategories() != null
				&& "jita".equals(find(params.getCategories(), "吉他").getPinYin()));
		assertEquals(TestSupport.server().categories.size(), params.getCategories().size());
		assertEquals("jt", find(params.getCategories(), "吉他").getFristPinYin());
		List<Category> loaded = params.getCategories();
		// A second MainActivity must not reload: the list stays the same instance.
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertSame(loaded, params.getCategories());

		// 按技能找人的搜索框（ContactActivity 的搜索按钮打开它；那个界面的分页在这里起不来）：输入拼音首字母得到分类名
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The popup needs a window, so it is built on a plain Activity.
		PopupWindow popup = new CustomSearchSkillPopup(host.getWindow().getDecorView(), host);
		((EditText) popup.getContentView().findViewById(R.id.search_bar)).setText("jt");
		ListView list = (ListView) popup.getContentView().findViewById(R.id.search_listview);
		// Typing the initials "jt" leaves one match, the category name itself.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("吉他", list.getAdapter().getItem(0));
	}

	/**
	 * Throws an AssertionError naming the category, so a missing category fails the test with its
	 * name.
	 */
	private static Category find(List<Category> list, String name) {
		for (Category c : list) {
			if (name.equals(c.getName())) {
				return c;
			}
		}
		throw new AssertionError(name);
	}
}
