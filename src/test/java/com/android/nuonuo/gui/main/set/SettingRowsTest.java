/*
 * Exercises three rows of the settings screen, each reached through real clicks. settings() opens
 * it from the me page, open() follows a row's started intent into the next screen, and pickTime()
 * answers the latest time picker. The do-not-disturb test checks the defaults, the refusal of an
 * end before the start, and that choices persist in preferences and on reopening. The cache test
 * writes a file into the image folder and checks that only confirming removes it. The about test
 * covers the version text, the two web pages, both update-check outcomes, and the toast shown when
 * no market app resolves.
 */
package com.android.nuonuo.gui.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.NWebActivity;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.gui.widget.CustomUpdateDialog;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 设置：免打扰时段、清除图片缓存、关于（帮助、协议、版本、检查更新）。 */
@RunWith(RobolectricTestRunner.class)
public class SettingRowsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 从"我"页进设置 */
	private SettingActivity settings(String phone) throws Exception {
		// Logs in first so the me page and settings load as that user, then builds SettingActivity
		// from the intent the set button started rather than building it directly.
		TestSupport.loginAs(context, phone, "设置人");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.set_btn).performClick();
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
	}

	/** 点设置里的一行，打开它的界面 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
		// The started intent's target is asserted before building, so a row wired to the wrong
		// screen fails here; building from that intent passes its extras along.
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void pickTime(int hour, int minute) {
		// The latest dialog must be a TimePickerDialog, so call this only right after clicking a
		// time field.
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		// Pressing the positive button runs the listener the screen set, as a user's confirm
		// would.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void doNotDisturbKeepsItsSwitchAndAStartBeforeTheEnd() throws Exception {
		SettingActivity settings = settings("13924000301");
		SettingDisturbanceActivity screen = open(settings, R.id.setting_disturbance, SettingDisturbanceActivity.class);
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.setting_disturbance).findViewById(R.id.switchtest);
		// Defaults: switch off, time row hidden, and the whole day from 00:00 to 23:59.
		assertFalse(toggle.isChecked());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.time).getVisibility());
		assertEquals("00:00", text(screen, R.id.start_time));
		assertEquals("23:59", text(screen, R.id.end_time));

		toggle.performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.time).getVisibility());
		screen.findViewById(R.id.start_time).performClick();
		pickTime(22, 30);
		assertEquals("22:30", text(screen, R.id.start_time));
		// 结束不能早于开始
		screen.findViewById(R.id.end_time).performClick();
		// 07:00 is earlier than the 22:30 start, so it is refused with a toast and the end keeps
		// 23:59.
		pickTime(7, 0);
		assertEquals(context.getString(R.string.finish_greater_than_start), ShadowToast.getTextOfLatestToast());
		assertEquals("23:59", text(screen, R.id.end_time));
		screen.findViewById(R.id.end_time).performClick();
		pickTime(23, 45);
		assertEquals("23:45", text(screen, R.id.end_time));

		// The choices live in this exact preference file name, capitalisation included, and
		// reopening below must read them back.
		SharedPreferences sp = context.getSharedPreferences("NuoNUo_notification", 0);
		assertTrue(sp.getBoolean("disturbance_mode", false));
		assertEquals("22:30", sp.getString("start_time", null));
		assertEquals("23:45", sp.getString("end_time", null));
		screen.finish();
		// Reopened through the same settings row, so the new screen has to load its state from
		// preferences.
		SettingDisturbanceActivity again = open(settings, R.id.setting_disturbance, SettingDisturbanceActivity.class);
		assertTrue(((ToggleButton) again.findViewById(R.id.setting_disturbance).findViewById(R.id.switchtest)).isChecked());
		assertEquals("22:30", text(again, R.id.start_time));
		assertEquals("23:45", text(again, R.id.end_time));
	}

	@Test
	public void clearingTheCacheAsksFirstThenEmptiesTheImageFolder() throws Exception {
		SettingActivity settings = settings("13924000302");
		final File cached = new File(Method.createImgDir(), "cached_img");
		FileOutputStream out = new FileOutputStream(cached);
		out.write(new byte[100]);
		out.close();

		settings.findViewById(R.id.clear_cache).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.is_clear_cache), ((TextView) ask.findViewById(R.id.hint_text)).getText().toString());
		// Cancelling must leave the file in place.
		ask.findViewById(R.id.back_btn).performClick();
		assertTrue(cached.exists());

		settings.findViewById(R.id.clear_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		// Deletion is waited for rather than asserted at once, since it may finish after the click
		// returns.
		TestSupport.waitFor("the cache to be emptied", () -> !cached.exists());
		// The folder must end up empty, not merely without this one file.
		assertEquals(0, Method.createImgDir().listFiles().length);
	}

	@Test
	public void aboutShowsTheVersionTheHelpAndAgreementPagesAndChecksForUpdates() throws Exception {
		Store st = TestSupport.server();
		SettingActivity settings = settings("13924000303");
		SettingAboutActivity about = open(settings, R.id.about_nuonuo, SettingAboutActivity.class);
		// Version label is the localised prefix followed by 1.0.
		assertEquals(context.getString(R.string.version) + "1.0", text(about, R.id.about_version));

		NWebActivity help = open(about, R.id.about_help, NWebActivity.class);
		assertEquals(context.getString(R.string.user_help), text(help, R.id.tv_title));
		String url = shadowOf((WebView) help.findViewById(R.id.web_show)).getLastLoadedUrl();
		// The url doubles as the failure message; the second check ties the page to one the test
		// server holds.
		assertTrue(url, url.endsWith("/help.html") && st.pages.containsKey("help.html"));
		NWebActivity treaty = open(about, R.id.about_protocol, NWebActivity.class);
		assertEquals(context.getString(R.string.user_agreement), text(treaty, R.id.tv_title));
		assertTrue(shadowOf((WebView) treaty.findViewById(R.id.web_show)).getLastLoadedUrl().endsWith("/treaty.html"));

		// 没有新版本
		about.findViewById(R.id.about_update).performClick();
		TestSupport.waitFor("no update", () -> context.getString(R.string.not_update).equals(ShadowToast.getTextOfLatestToast()));
		// 有新版本：提示框显示新版本号和说明；不更新就留在这里
		ShadowToast.reset();
		synchronized (st) {
			st.updateMax = "1.1";
			st.updateMsg = "修复闪退;新增分享";
		}
		// The finally block restores the no-update values even if the dialog never appears, so
		// later tests on the shared server see no update.
		try {
			about.findViewById(R.id.about_update).performClick();
			TestSupport.waitFor("the update dialog", () -> ShadowDialog.getLatestDialog() instanceof CustomUpdateDialog);
		} finally {
			synchronized (st) {
				st.updateMax = "0";
				st.updateMsg = "";
			}
		}
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.verson_update) + "1.1", ((TextView) update.findViewById(R.id.title)).getText().toString());
		// The semicolon-separated message becomes one line per part, each ending in a newline:
		// 修复闪退;新增分享 becomes 修复闪退\n新增分享\n.
		assertEquals("修复闪退\n新增分享\n", ((TextView) update.findViewById(R.id.hint_text)).getText().toString());
		update.findViewById(R.id.back_btn).performClick();
		// Runs work posted to the main looper so a toast raised after dismissing is shown before
		// it is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(context.getString(R.string.not_update), ShadowToast.getTextOfLatestToast());
		// Declining keeps the user on the about screen.
		assertFalse(about.isFinishing());

		// 没有应用市场
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// Activity checking was just turned on, so Robolectric throws when no activity resolves an
		// intent; rating the app finds no market and must show this toast instead.
		about.findViewById(R.id.about_appraise).performClick();
		assertEquals(context.getString(R.string.not_check_market), ShadowToast.getTextOfLatestToast());
	}
}
