/*
 * Robolectric tests for changing the login password. setUp registers a fresh account whose server
 * password is the MD5 hex of "secret1", logs in through the login screen, and opens the change
 * screen from settings. submit fills the three fields, clicks the button and returns the toast
 * shown. The tests check the error toast for each kind of bad input, the server refusing a stale
 * old password, and that a success updates both the server hash and the locally saved password.
 */
package com.android.nuonuo.gui.main.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.LoginActivity;
import com.android.nuonuo.server.Store;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 设置里改登录密码：旧密码、新密码、重复新密码。 */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {
	private Store store;
	private String account;
	private ModifyPwdActivity modify;

	/** 在登录页用 secret1 登录一个新账号，再从设置页打开改密码页 */
	@Before
	public void setUp() {
		store = TestSupport.server();
		// "134" plus eight digits from nanoTime, zero-padded (e.g. 42 becomes 00000042), gives an
		// 11-digit account that is new on each run.
		account = "134" + String.format("%08d", System.nanoTime() % 100000000L);
		synchronized (store) {
			// The server stores the password as an MD5 hex digest, not as plain text.
			store.register(account, DigestUtils.md5Hex("secret1"), "改密码");
		}
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_EditText)).setText(account);
		((EditText) login.findViewById(R.id.password_EditText)).setText("secret1");
		login.findViewById(R.id.login_btn).performClick();
		// The login page finishes only after a successful login, so the later screens run as that
		// user.
		TestSupport.waitFor("the login", () -> login.isFinishing());

		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_password).performClick();
		Intent next = shadowOf(setting).getNextStartedActivity();
		assertEquals(ModifyPwdActivity.class.getName(), next.getComponent().getClassName());
		modify = Robolectric.buildActivity(ModifyPwdActivity.class, next).setup().get();
	}

	private String submit(String old, String pwd, String repeat) {
		((EditText) modify.findViewById(R.id.user_password)).setText(old);
		((EditText) modify.findViewById(R.id.user_password2)).setText(pwd);
		((EditText) modify.findViewById(R.id.user_password3)).setText(repeat);
		// Clearing old toasts makes the wait below see only the toast from this click; otherwise
		// an earlier toast would end it at once.
		ShadowToast.reset();
		modify.findViewById(R.id.setting_modifypwd_btn).performClick();
		TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void changeThePassword() {
		assertEquals(modify.getString(R.string.modify_pwd_success), submit("secret1", "secret2", "secret2"));
		assertTrue(modify.isFinishing());
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("nuonuo", 0);
		// After success, the "pwd" entry in the "nuonuo" preferences holds the new password in
		// plain text.
		assertEquals("secret2", sp.getString("pwd", ""));
		synchronized (store) {
			assertEquals(DigestUtils.md5Hex("secret2"), store.userByAccount(account).pwd);
		}
	}

	@Test
	public void emptyWrongShortOrMismatchedPasswordsAndAServerRefusalFail() {
		assertEquals(modify.getString(R.string.old_pwd_not_null), submit("", "secret2", "secret2"));
		assertEquals(modify.getString(R.string.old_pwd_error), submit("secret9", "secret2", "secret2"));
		assertEquals(modify.getString(R.string.write_new_pwd_not_null), submit("secret1", "", "secret2"));
		assertEquals(modify.getString(R.string.repeat_write_new_pwd_not_null), submit("secret1", "secret2", ""));
		// "sec" has 3 characters, under the minimum of six.
		assertEquals(modify.getString(R.string.pwd_less_than_six), submit("secret1", "sec", "sec"));
		assertEquals(modify.getString(R.string.pwd_inconsistent), submit("secret1", "secret2", "secret3"));
		// 密码已在别处改过：服务器不认旧密码
		synchronized (store) {
			// Changing the stored hash behind the app's back means the client-side checks pass but
			// the server refuses the old password.
			store.userByAccount(account).pwd = DigestUtils.md5Hex("elsewhere");
		}
		assertEquals(modify.getString(R.string.modify_pwd_fail), submit("secret1", "secret2", "secret2"));
		// On refusal the page stays open and the server hash is left as it was.
		assertFalse(modify.isFinishing());
		synchronized (store) {
			assertEquals(DigestUtils.md5Hex("elsewhere"), store.userByAccount(account).pwd);
		}
	}
}
