/*
 * Tests the forgotten-password screen against the stub server. A registered account asks for a
 * code, the test reads that code back from the shared Store and types it with a new password, and
 * then a login with the new password must reach the main screen. Before each test, setUp gets the
 * Store and a live activity. One helper clicks a button and waits for the toast that follows;
 * another asks for a code and waits for the reset form to appear. Every direct Store access here
 * holds the Store's monitor.
 */
package com.android.nuonuo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.server.Store;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 忘记密码：验证码重设密码，再用新密码登录。 */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
	private Store store;
	private ForgetPwdActivity forget;

	@Before
	public void setUp() {
		store = TestSupport.server();
		forget = Robolectric.buildActivity(ForgetPwdActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((EditText) forget.findViewById(id)).setText(text);
	}

	private String toastAfterClick(int id) {
		// Clearing the last toast first means the wait below can only succeed on a toast raised by
		// this click, not one left over from an earlier step.
		ShadowToast.reset();
		forget.findViewById(id).performClick();
		// The toast may come only after the server answers, so the helper polls instead of reading
		// it right after the click.
		TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 填账号要验证码，等到改密码的按钮出现，返回服务器发出的验证码 */
	private String requestCode(String account) {
		type(R.id.username_EditText, account);
		forget.findViewById(R.id.get_pwd_btn).performClick();
		// The new-password form turns visible only after the server has accepted the account, so
		// the code can be read safely once this wait is over.
		TestSupport.waitFor("the new password form", () -> forget.findViewById(R.id.modify_pwd_btn).getVisibility() == View.VISIBLE);
		synchronized (store) {
			return store.lastCode(account);
		}
	}

	private String registered() {
		// The account is "136" plus the last eight digits of nanoTime, zero-padded. For example,
		// 1234567890123 % 100000000 = 67890123 gives "13667890123", an 11-digit number that
		// differs from run to run.
		String account = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		synchronized (store) {
			// The Store keeps the MD5 hex of the password, which is the same form the refusal test
			// compares against afterwards.
			store.register(account, DigestUtils.md5Hex("oldpwd1"), "健忘");
		}
		return account;
	}

	@Test
	public void resetWithACodeThenLogInWithTheNewPassword() {
		String account = registered();
		type(R.id.code_edit, requestCode(account));
		type(R.id.new_pwd, "newpwd1");
		type(R.id.query_pwd, "newpwd1");
		assertEquals(forget.getString(R.string.modify_pwd_success), toastAfterClick(R.id.modify_pwd_btn));
		assertTrue(forget.isFinishing());

		// A fresh login screen that reaches MainActivity with "newpwd1" proves that the server
		// really stored the new password.
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_EditText)).setText(account);
		((EditText) login.findViewById(R.id.password_EditText)).setText("newpwd1");
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void badOrUnknownAccountEmptyShortOrMismatchedPasswordsAndAWrongCodeAreRefused() {
		type(R.id.username_EditText, "abc");
		assertEquals(forget.getString(R.string.phone_email_error), toastAfterClick(R.id.get_pwd_btn));
		// This is a well-formed number that was never registered, so the refusal comes from the
		// server's not_register answer rather than the format check.
		type(R.id.username_EditText, "135" + String.format("%08d", System.nanoTime() % 100000000L));
		assertEquals(forget.getString(R.string.not_register), toastAfterClick(R.id.get_pwd_btn));

		String account = registered();
		String code = requestCode(account);
		// The code field is still empty, and that is refused before any password rule is looked
		// at.
		assertEquals(forget.getString(R.string.code_not_null), toastAfterClick(R.id.modify_pwd_btn));
		type(R.id.code_edit, code);
		type(R.id.new_pwd, "newpwd1");
		// Only the first password field is filled, so the empty confirmation field triggers
		// pwd_not_null.
		assertEquals(forget.getString(R.string.pwd_not_null), toastAfterClick(R.id.modify_pwd_btn));
		type(R.id.query_pwd, "newpw");
		// "newpw" has five characters, one short of the six-character minimum.
		assertEquals(forget.getString(R.string.pwd_less_than_six), toastAfterClick(R.id.modify_pwd_btn));
		type(R.id.query_pwd, "newpwd2");
		assertEquals(forget.getString(R.string.pwd_not_equals), toastAfterClick(R.id.modify_pwd_btn));
		type(R.id.query_pwd, "newpwd1");
		// This yields a code that is wrong whatever the server issued: "1111" if the real code is
		// "0000", otherwise "0000".
		type(R.id.code_edit, code.equals("0000") ? "1111" : "0000");
		assertEquals(forget.getString(R.string.modify_pwd_fail), toastAfterClick(R.id.modify_pwd_btn));
		synchronized (store) {
			// After the refused reset, the stored hash must still be the one for "oldpwd1".
			assertEquals(DigestUtils.md5Hex("oldpwd1"), store.userByAccount(account).pwd);
		}
	}
}
