/*
 * Drives the settings screen's exit dialog against the test server in two ways. The logout path
 * first gets a message-service poll in flight, destroys the service, and lets that poll be
 * answered. It then clicks logout and follows the restart intent through StartActivity to
 * EnterActivity, checking stored login values and poll counts at the end. The quit path checks
 * that closing from the dialog also finishes an already built MainActivity. Every read of the
 * store's fields happens while holding the store's monitor.
 */
package com.android.nuonuo.gui.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.EnterActivity;
import com.android.nuonuo.gui.StartActivity;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** 设置页退出登录：服务器上的会话结束，本地登录信息清掉，消息服务不再取推送，重新启动后到入口页；关闭则关掉所有页面。 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void logOutEndsTheSessionAndTheNextStartShowsTheEntryScreen() throws Exception {
		final Store store = TestSupport.server();
		// Example: a nanoTime ending in 12345678901234 leaves 78901234 after the modulo, padded to
		// eight digits, so the account is 13378901234, eleven digits and unlikely to repeat
		// between runs.
		String account = "133" + String.format("%08d", System.nanoTime() % 100000000L);
		final Store.User u = TestSupport.loginAs(RuntimeEnvironment.getApplication(), account, "要走了");
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("nuonuo", 0);
		sp.edit().putBoolean("first_launch", true).commit();
		// 消息服务在取推送时被销毁（退出登录时的样子）：这次请求带着一条消息回来后，不再去取
		ServiceController<NuoNuoService> service = Robolectric.buildService(NuoNuoService.class).create();
		final String auth = u.auth;
		TestSupport.waitFor("the first poll", () -> {
			synchronized (store) {
				return store.polls.containsKey(auth);
			}
		});
		// Destroyed while its first poll is still open, so the message pushed next answers that
		// request and the test can later see whether the service asks again.
		service.destroy();
		store.push(u.id, store.item(2, u, String.valueOf(u.id), "再见"));
		TestSupport.waitFor("the poll to answer", () -> store.pending(u.id).isEmpty());
		// The count under the empty key is read once the poll has answered, so the last assertion
		// can check that logging out added nothing there.
		Integer emptyPolls;
		synchronized (store) {
			emptyPolls = store.polls.get("");
		}

		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		// back_btn is the logout choice; the wait below watches the server clear the user's auth.
		ShadowDialog.getLatestDialog().findViewById(R.id.back_btn).performClick();
		TestSupport.waitFor("the session to end", () -> {
			synchronized (store) {
				return u.auth == null;
			}
		});
		TestSupport.waitFor("the app to start again", () -> shadowOf(setting).peekNextStartedActivity() != null);
		Intent restart = shadowOf(setting).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(setting.isFinishing());
		// Login flag, session and password are wiped, but the account name must stay stored.
		assertFalse(sp.getBoolean("isLogin", true));
		assertEquals("", sp.getString("session_id", null));
		assertEquals("", sp.getString("pwd", null));
		assertEquals(account, sp.getString("user", ""));

		final Activity start = Robolectric.buildActivity(StartActivity.class, restart).setup().get();
		TestSupport.waitFor("the start screen to move on", () -> start.isFinishing());
		assertEquals(EnterActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// Gives the destroyed service time to poll again if it were going to; afterwards the old
		// auth must still show exactly one poll and the empty key must be unchanged.
		Thread.sleep(2500);
		synchronized (store) {
			assertEquals(Integer.valueOf(1), store.polls.get(auth));
			assertEquals(emptyPolls, store.polls.get(""));
		}
	}

	@Test
	public void quitClosesTheSettingsAndTheMainScreen() throws Exception {
		TestSupport.loginAs(RuntimeEnvironment.getApplication(), "133" + String.format("%08d", System.nanoTime() % 100000000L), "要关了");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.btn_exit).performClick();
		// close_btn is the quit choice, and it must finish the MainActivity built above, not only
		// this screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.close_btn).performClick();
		TestSupport.waitFor("the settings to close", () -> setting.isFinishing());
		assertTrue(main.isFinishing());
	}
}
