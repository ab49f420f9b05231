/*
 * Tests registering fresh accounts on RegisterActivity and then skipping or completing the profile
 * on RegisterTwoActivity, checking both the stub Store and the saved local profile. requestCode
 * takes the get-code button becoming unclickable as the sign that a code was issued, then reads
 * that code from the Store. registerNew builds on requestCode: it fills the code, nickname and
 * password, expects register_success, and builds the second screen from the intent the first one
 * started. The profile test goes through the avatar flow by feeding results back from the album
 * and crop screens, then sets sex, nickname and signature. The last test steps through each
 * validation toast and checks that a wrong code creates no user.
 */
package com.android.nuonuo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.gui.main.crop.CropActivity;
import com.android.nuonuo.gui.main.photo.PhotoAlbumActivity;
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

import java.io.File;
import java.io.FileOutputStream;

/** 注册：取验证码、填昵称和密码注册，然后完善资料或跳过。 */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
	private Store store;
	private RegisterActivity register;

	@Before
	public void setUp() {
		store = TestSupport.server();
		register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	static String freshPhone() {
		// The number is "137" plus the last eight digits of nanoTime, zero-padded, so nanoTime %
		// 100000000 = 42 gives "13700000042".
		return "137" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private String toastAfterClick(int id) {
		ShadowToast.reset();
		register.findViewById(id).performClick();
		TestSupport.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** 填账号、取验证码，返回服务器发出的验证码 */
	private String requestCode(String account) {
		type(register, R.id.username_EditText, account);
		register.findViewById(R.id.get_code_btn).performClick();
		// Once the code is sent the button counts down and is not clickable, which is the sign the
		// server has stored the code.
		TestSupport.waitFor("the code countdown", () -> !((Button) register.findViewById(R.id.get_code_btn)).isClickable());
		synchronized (store) {
			return store.lastCode(account);
		}
	}

	/** 注册一个新账号，返回第二步页面 */
	private RegisterTwoActivity registerNew(String account) {
		String code = requestCode(account);
		type(register, R.id.code_edit, code);
		type(register, R.id.nick_name_edit, "新人");
		type(register, R.id.new_pwd, "secret1");
		assertEquals(register.getString(R.string.register_success), toastAfterClick(R.id.register_btn));
		Intent next = shadowOf(register).getNextStartedActivity();
		assertEquals(RegisterTwoActivity.class.getName(), next.getComponent().getClassName());
		// Building the second screen from the captured intent passes on whatever the first screen
		// put in it; the nickname check in the skip test depends on that.
		return Robolectric.buildActivity(RegisterTwoActivity.class, next).setup().get();
	}

	private static void waitForMain(Activity a) {
		TestSupport.waitFor("the main screen", () -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void registerThenSkipTheProfile() {
		String account = freshPhone();
		RegisterTwoActivity two = registerNew(account);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("nuonuo", 0);
		// A successful registration also logs the user in, with the Store's auth token saved as
		// session_id.
		assertTrue(sp.getBoolean("isLogin", false));
		assertEquals("新人", ((EditText) two.findViewById(R.id.nick_name_edit)).getText().toString());
		synchronized (store) {
			Store.User u = store.userByAccount(account);
			assertEquals(DigestUtils.md5Hex("secret1"), u.pwd);
			assertEquals("新人", u.name);
			assertEquals(u.auth, sp.getString("session_id", ""));
		}
		two.findViewById(R.id.skip_btn).performClick();
		waitForMain(two);
		// The locally saved profile's cell number is the registered account.
		assertEquals(account, com.android.nuonuo.comm.SystemParams.getParams().getUserInfo(two).cell);
	}

	@Test
	public void registerThenCompleteTheProfile() throws Exception {
		String account = freshPhone();
		RegisterTwoActivity two = registerNew(account);
		ShadowToast.reset();
		two.findViewById(R.id.start_btn).performClick();
		// Pressing start with no avatar yet is refused at once, so the avatar has to be set before
		// the sex check is reached.
		assertEquals(two.getString(R.string.upload_user_head), ShadowToast.getTextOfLatestToast());

		// 头像：相册选图，再裁剪
		File head = new File(RuntimeEnvironment.getApplication().getCacheDir(), "head.png");
		// An 8x8 PNG in the cache directory gives the album and crop results a real image file
		// path to hand back.
		try (FileOutputStream out = new FileOutputStream(head)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		two.findViewById(R.id.register_head_btn).performClick();
		// The head button opens a dialog, and its photo button starts the album screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
		Intent album = shadowOf(two).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		// Returning RESULT_OK with a fileName from the album makes the screen start CropActivity,
		// which is checked next.
		shadowOf(two).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("fileName", head.getPath()));
		Intent crop = shadowOf(two).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		// The crop result names the same file, which then becomes the avatar for upload.
		shadowOf(two).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("fileName", head.getPath()));

		two.findViewById(R.id.start_btn).performClick();
		// With the avatar set, the next field start asks for is sex.
		assertEquals(two.getString(R.string.choose_sex), ShadowToast.getTextOfLatestToast());
		two.findViewById(R.id.sex_btn).performClick();
		// The woman button is stored on the server as sex "F".
		ShadowDialog.getLatestDialog().findViewById(R.id.woman_btn).performClick();
		type(two, R.id.nick_name_edit, "小红");
		type(two, R.id.sign_edit, "爱画画");
		two.findViewById(R.id.start_btn).performClick();
		waitForMain(two);
		synchronized (store) {
			Store.User u = store.userByAccount(account);
			assertEquals("小红", u.name);
			assertEquals("F", u.sex);
			assertEquals("爱画画", u.sig);
			// The user's avatar key is present among the Store's files, so the cropped image was
			// uploaded.
			assertTrue(store.files.containsKey(u.avatar));
		}
		assertEquals("小红", com.android.nuonuo.comm.SystemParams.getParams().getUserInfo(two).name);
	}

	@Test
	public void badAccountTakenAccountEmptyFieldsAndAWrongCodeAreRefused() {
		type(register, R.id.username_EditText, "12345");
		// "12345" is neither a phone number nor an email, so the format check refuses it before
		// any request.
		assertEquals(register.getString(R.string.phone_email_error), toastAfterClick(R.id.get_code_btn));
		String taken = freshPhone();
		synchronized (store) {
			store.register(taken, DigestUtils.md5Hex("secret1"), "老用户");
		}
		type(register, R.id.username_EditText, taken);
		// An account that already exists is refused with already_register instead of being sent a
		// code.
		assertEquals(register.getString(R.string.already_register), toastAfterClick(R.id.get_code_btn));

		String account = freshPhone();
		String code = requestCode(account);
		assertEquals(register.getString(R.string.code_not_null), toastAfterClick(R.id.register_btn));
		type(register, R.id.code_edit, code);
		assertEquals(register.getString(R.string.nick_name_not_null), toastAfterClick(R.id.register_btn));
		type(register, R.id.nick_name_edit, "新人");
		assertEquals(register.getString(R.string.pwd_not_null), toastAfterClick(R.id.register_btn));
		type(register, R.id.new_pwd, "12345");
		assertEquals(register.getString(R.string.pwd_less_than_six), toastAfterClick(R.id.register_btn));
		type(register, R.id.new_pwd, "secret1");
		// The code is swapped for one that cannot match: "1111" if the real code is "0000",
		// otherwise "0000". All other fields are valid, so only the code is wrong.
		type(register, R.id.code_edit, code.equals("0000") ? "1111" : "0000");
		assertEquals(register.getString(R.string.register_error), toastAfterClick(R.id.register_btn));
		// A refused registration starts no next screen and leaves no user in the Store.
		assertNull(shadowOf(register).getNextStartedActivity());
		synchronized (store) {
			assertNull(store.userByAccount(account));
		}
	}
}
