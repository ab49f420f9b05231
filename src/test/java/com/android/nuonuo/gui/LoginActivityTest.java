/*
 * Tests the login screen against the stub Store and what a successful login leaves behind: the
 * saved own profile shown on the "me" screen, login state and session in the "nuonuo" preferences,
 * StartActivity routing to the main screen, and the fields filled in on the next login screen. The
 * type helper fills both fields and clicks login. toastAfterLogin also clears earlier toasts and
 * waits for a new one. Refusals are checked for an empty account, a short password, a wrong
 * password and the three third-party buttons.
 */
package com.android.nuonuo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.server.Store;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 登录：账号密码登录并取回自己的资料、输入检查与服务器的密码错误；第三方登录按钮只到授权失败。 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private Store store;
	private SharedPreferences sp;
	private LoginActivity login;

	@Before
	public void setUp() {
		store = TestSupport.server();
		// Mode 0 is MODE_PRIVATE. This file is where the assertions find isLogin, user and
		// session_id after a login.
		sp = RuntimeEnvironment.getApplication().getSharedPreferences("nuonuo", 0);
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(String account, String pwd) {
		((EditText) login.findViewById(R.id.username_EditText)).setText(account);
		((EditText) login.findViewById(R.id.password_EditText)).setText(pwd);
		login.findViewById(R.id.login_btn).performClick();
	}

	private String toastAfterLogin(String account, String pwd) {
		ShadowToast.reset();
		type(account, pwd);
		TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void loginIsRememberedAndTheNextStartGoesToTheMainScreen() {
		String account = "139" + String.format("%08d", System.nanoTime() % 100000000L);
		synchronized (store) {
			Store.User u = store.register(account, DigestUtils.md5Hex("secret1"), "登录者");
			// The signature and skill are set before the login, so the profile fetched during
			// login already carries them.
			u.sig = "天天向上";
			store.addSkill(u, 1, "围棋");
		}
		type(account, "secret1");
		TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertTrue(login.isFinishing());
		// 登录后已取回并保存自己的资料："我"页不用下拉就显示
		UserBean me = SystemParams.getParams().getUserInfo(login);
		assertEquals("登录者", me.name);
		assertEquals("围棋", me.services.get(0).getContent());
		// A freshly built MineActivity reads the profile saved during login, so its name and
		// signature views show the server's data.
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		assertEquals("登录者", ((TextView) mine.findViewById(R.id.user_name)).getText().toString());
		assertEquals("天天向上", ((TextView) mine.findViewById(R.id.user_signature)).getText().toString());
		assertTrue(sp.getBoolean("isLogin", false));
		assertEquals(account, sp.getString("user", ""));
		synchronized (store) {
			// The saved session must be exactly the auth token the Store issued for this account
			// at login.
			assertEquals(store.userByAccount(account).auth, sp.getString("session_id", ""));
		}

		// Marking first_launch tells StartActivity the guide has been seen, so it routes by login
		// state, which must now lead to MainActivity.
		sp.edit().putBoolean("first_launch", true).commit();
		final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		TestSupport.waitFor("the start screen to move on", () -> start.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());

		// 下次打开登录页，账号密码已填好
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(account, ((EditText) again.findViewById(R.id.username_EditText)).getText().toString());
		assertEquals("secret1", ((EditText) again.findViewById(R.id.password_EditText)).getText().toString());
	}

	@Test
	public void emptyAccountShortPasswordAndWrongPasswordAreRefused() {
		String account = "138" + String.format("%08d", System.nanoTime() % 100000000L);
		store.register(account, DigestUtils.md5Hex("secret1"), "登录者");
		ShadowToast.reset();
		// No wait follows these two clicks: the toasts for an empty account and for a
		// five-character password are read at once, so these checks finish before any request is
		// sent.
		type("", "secret1");
		assertEquals(login.getString(R.string.please_write_login_account), ShadowToast.getTextOfLatestToast());
		type(account, "12345");
		assertEquals(login.getString(R.string.pwd_not_Less_than_six), ShadowToast.getTextOfLatestToast());
		// A wrong password does reach the server, so its login_fail toast has to be awaited.
		assertEquals(login.getString(R.string.login_fail), toastAfterLogin(account, "secret2"));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void thirdPartyButtonsNeverSignIn() {
		// Each of the three buttons is tried on its own and must raise the auth-failed toast right
		// after its click.
		for (int id : new int[] { R.id.qq_btn, R.id.wx_btn, R.id.xl_btn }) {
			ShadowToast.reset();
			login.findViewById(id).performClick();
			assertEquals(login.getString(R.string.weibosdk_demo_toast_auth_failed), ShadowToast.getTextOfLatestToast());
		}
		// The condition is already true, so this call only passes control through
		// TestSupport.waitFor before the checks that nothing was started.
		TestSupport.waitFor("the looper", () -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
