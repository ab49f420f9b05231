/*
 * Tests the session handling of the push service started by MainActivity. setUp registers a user
 * with a hashed password and logs in through LoginActivity. It builds MainActivity from the intent
 * that login started and creates NuoNuoService from the intent MainActivity started. The tests
 * then expire the session or log the same user in again on the server, and watch the stored
 * session, the offline dialog and which activity comes next. tearDown destroys the service and
 * clears the forced-exit flag on the SystemParams instance, which later tests would otherwise
 * still see.
 */
package com.android.nuonuo.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.LoginActivity;
import com.android.nuonuo.gui.StartActivity;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.main.model.MessageActivity;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/**
 * 推送里的会话消息：会话失效（aType -3）时后台用保存的账号密码重新登录；账号在别处登录（aType -2）时
 * 主页面弹出下线通知，确定后退出登录回到启动页（再登录后照常收消息），取消则关闭程序。
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedOfflineTest {
	private Store store;
	private Store.User me;
	private SharedPreferences sp;
	private MainActivity main;
	private ServiceController<NuoNuoService> service;

	@Before
	public void setUp() {
		store = TestSupport.server();
		// Builds an 11-character account from the last eight digits of nanoTime, zero-padded: a
		// remainder of 4567 gives "13100004567".
		String account = "131" + String.format("%08d", System.nanoTime() % 100000000L);
		// Every change or read of store state in this class happens inside synchronized (store).
		synchronized (store) {
			// The server keeps the MD5 hex of "secret1", while the login form below is given the
			// plain password.
			me = store.register(account, DigestUtils.md5Hex("secret1"), "在线");
		}
		// The app's "nuonuo" preferences hold the session_id and isLogin values the tests read.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("nuonuo", 0);
		logIn();
	}

	/** 在登录页登录这个账号，打开主页面，运行它启动的推送服务 */
	private void logIn() {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_EditText)).setText(me.account);
		((EditText) login.findViewById(R.id.password_EditText)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor("the login", () -> login.isFinishing());

		// MainActivity is built from the intent LoginActivity started, so it runs with the session
		// just stored.
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// MainActivity must start NuoNuoService; the service is then only created, not started,
		// from that intent.
		Intent push = shadowOf(main).getNextStartedService();
		assertNotNull("the message service", push);
		assertEquals(NuoNuoService.class.getName(), push.getComponent().getClassName());
		service = Robolectric.buildService(NuoNuoService.class, push).create();
	}

	@After
	public void tearDown() {
		service.destroy();
		SystemParams.getParams().setCompulsoryExit(false);
	}

	/** 在别处登录同一账号，等主页面弹出下线通知 */
	private Dialog loggedInElsewhere() {
		// Clearing the shadow dialogs makes the next dialog found the offline notice alone.
		ShadowDialog.reset();
		synchronized (store) {
			// A second server login for the same user replaces the session this device holds.
			store.login(me);
		}
		TestSupport.waitFor("the offline notice", () -> ShadowDialog.getLatestDialog() != null);
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.compulsory_exit), ((TextView) notice.findViewById(R.id.hint_text)).getText().toString());
		assertTrue(SystemParams.getParams().isCompulsoryExit());
		// The service itself must start MainActivity so the notice can be shown.
		assertEquals(MainActivity.class.getName(), shadowOf(service.get()).getNextStartedActivity().getComponent().getClassName());
		return notice;
	}

	@Test
	public void anExpiredSessionLogsInAgainSilentlyAndALoginElsewhereForcesTheUserOff() {
		// The session saved at login, used below to tell a fresh session from the old one.
		final String first = sp.getString("session_id", "");
		synchronized (store) {
			// Logging the user out on the server expires the device's session.
			store.logout(me);
		}
		// The wait passes only when the server holds a new session that differs from the first and
		// matches the one saved on the device.
		TestSupport.waitFor("a new session", () -> {
			synchronized (store) {
				return me.auth != null && !me.auth.equals(first) && me.auth.equals(sp.getString("session_id", ""));
			}
		});
		assertTrue(sp.getBoolean("isLogin", false));

		// query_btn confirms the notice.
		loggedInElsewhere().findViewById(R.id.query_btn).performClick();
		assertTrue(main.isFinishing());
		assertFalse(sp.getBoolean("isLogin", true));
		// The stored session becomes the empty string and isLogin false.
		assertEquals("", sp.getString("session_id", null));
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 再登录：主页面又启动消息服务，新消息到达会话列表
		service.destroy();
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		MessageSupport.device();
		logIn();
		// A second user built with the same numbering scheme, using prefix 132.
		Store.User friend = MessageSupport.other("132" + String.format("%08d", System.nanoTime() % 100000000L), "朋友");
		final ListView conversations = (ListView) Robolectric.buildActivity(MessageActivity.class).setup().get().findViewById(R.id.pull_down_view);
		// The friend sends a message to this user with the j46 call; it must reach the
		// conversation list through the new service.
		MessageSupport.call("j46", friend, "id", me.id, "msg", "回来啦");
		TestSupport.waitFor("the conversation", () -> conversations.getAdapter().getCount() == 1);
		assertEquals("回来啦", ((LastMessage) conversations.getAdapter().getItem(0)).getLastMessageText());
	}

	@Test
	public void cancellingTheOfflineNoticeClosesTheApp() {
		// back_btn closes the app: MainActivity finishes and no other activity is started.
		loggedInElsewhere().findViewById(R.id.back_btn).performClick();
		assertTrue(main.isFinishing());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
