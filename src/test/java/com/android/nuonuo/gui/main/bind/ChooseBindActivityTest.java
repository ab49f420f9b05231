/*
 * Tests the account-binding screen for an account registered by email. setUp logs in with a fresh
 * email and pulls to refresh on the Mine screen until the profile is cached in SystemParams. It
 * then follows the binding button, and the screen it reaches starts with the email shown and no
 * phone. bindPhone opens the phone dialog, confirms a number and returns the toast that follows.
 * One test shows that a new number is saved on screen, on the server and in the cache. The other
 * shows that a malformed or taken number, the email button and the three third-party buttons are
 * all refused.
 */
package com.android.nuonuo.gui.main.bind;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.server.Store;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 账号绑定：从“我”页进入，给邮箱注册的账号绑定手机号（j23）；第三方账号只到授权失败。 */
@RunWith(RobolectricTestRunner.class)
public class ChooseBindActivityTest {
	private Store store;
	private Store.User me;
	private ChooseBindActivity bind;

	/** 用邮箱账号登录，在“我”页下拉刷新取到自己的资料，再点“账号绑定” */
	@Before
	public void setUp() throws Exception {
		store = TestSupport.server();
		// nanoTime makes the email new on each run, so the account starts with no phone.
		String email = "b" + System.nanoTime() + "@example.com";
		me = TestSupport.loginAs(RuntimeEnvironment.getApplication(), email, "绑定者");
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		View pull = mine.findViewById(R.id.pull_refresh_scrollview);
		// A down, a move 390 px down and an up on the pull-to-refresh view trigger the refresh
		// that loads the user's profile.
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 400, 0));
		// The binding button is used only once the profile is cached, because the binding screen
		// shows the email from it.
		TestSupport.waitFor("my profile", () -> SystemParams.getParams().getUserInfo(mine) != null);
		mine.findViewById(R.id.binding_btn).performClick();
		Intent next = shadowOf(mine).getNextStartedActivity();
		assertEquals(ChooseBindActivity.class.getName(), next.getComponent().getClassName());
		bind = Robolectric.buildActivity(ChooseBindActivity.class, next).setup().get();
		assertEquals(email, text(R.id.email_text));
		assertEquals("", text(R.id.phone_text));
	}

	private String text(int id) {
		return ((TextView) bind.findViewById(id)).getText().toString();
	}

	private String bindPhone(String phone) {
		// Clearing toasts first means the awaited toast is the reply to this attempt, not a
		// leftover.
		ShadowToast.reset();
		bind.findViewById(R.id.binding_phone_btn).performClick();
		// The dialog's root is reached through one of its views, so its phone field and confirm
		// button can be found.
		View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.binding_btn).getRootView();
		((EditText) dialog.findViewById(R.id.phone_email_edit)).setText(phone);
		dialog.findViewById(R.id.binding_btn).performClick();
		TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String freshPhone() {
		// "132" plus the last 8 digits of nanoTime, zero-padded, gives 11 digits. For example,
		// 123456789012 % 100000000 = 56789012, which gives 13256789012.
		return "132" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	@Test
	public void bindAPhone() {
		String phone = freshPhone();
		assertEquals(bind.getString(R.string.binding_success), bindPhone(phone));
		assertEquals(phone, text(R.id.phone_text));
		synchronized (store) {
			assertEquals(phone, me.cell);
		}
		// The cached profile must carry the new phone as well.
		assertEquals(phone, SystemParams.getParams().getUserInfo(bind).cell);
	}

	@Test
	public void aBadOrTakenPhoneABoundEmailAndThirdPartyAccountsAreRefused() {
		// "12345" has only five digits and is refused as a malformed phone.
		assertEquals(bind.getString(R.string.phone_error), bindPhone("12345"));
		String taken = freshPhone();
		synchronized (store) {
			// Registering the number to another account first makes it already taken.
			store.register(taken, DigestUtils.md5Hex("secret1"), "先来的");
		}
		assertEquals(bind.getString(R.string.already_bind_phone), bindPhone(taken));
		// A refused bind leaves both the screen and the server's copy of the phone empty.
		assertEquals("", text(R.id.phone_text));
		synchronized (store) {
			assertEquals("", me.cell);
		}
		// The email button reports that the email is already bound; the other three buttons end in
		// the auth-failed toast.
		for (int id : new int[] { R.id.binding_email_btn, R.id.binding_qq_btn, R.id.binding_wx_btn, R.id.binding_blog_btn }) {
			ShadowToast.reset();
			bind.findViewById(id).performClick();
			assertEquals(bind.getString(id == R.id.binding_email_btn ? R.string.already_binding
					: R.string.weibosdk_demo_toast_auth_failed), ShadowToast.getTextOfLatestToast());
		}
	}
}
