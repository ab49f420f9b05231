/*
 * Tests CommonParams against the app's shared preferences. Each login goes through
 * AnalyDataUtil.analyLoginInfo as the app's does, and the tests then read the session, credentials
 * and per-account settings back. Each test starts from the empty preferences of the fresh
 * application Robolectric provides.
 */
package com.android.nuonuo.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.util.AnalyDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What the account accessors return around login and logout, and what is kept per account. */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final CommonParams params = new CommonParams();

	/** The login answer as SystemParams.verification hands it on (AnalyDataUtil.saveLoginParams). */
	private void login(String auth, long id) throws Exception {
		// The id is stored as a number here and read back as the string "1001".
		JSONObject data = new JSONObject().put("uAuth", auth).put("uId", id);
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(data, "13800000000", "secret", 0, params.getSp(context));
	}

	@Test
	public void loginStoresTheSessionAndLogoutClearsIt() throws Exception {
		// Before any login the session is absent and the auth is "" rather than null.
		assertFalse(params.isLogin(context));
		assertEquals("", params.getAuth(context));

		login("s-1", 1001L);
		assertTrue(params.isLogin(context));
		assertEquals("s-1", params.getAuth(context));
		assertEquals("1001", params.getID(context));
		assertEquals("13800000000", params.getAccount(context));
		assertEquals("secret", params.getPassword(context));
		assertEquals(0, params.getLoginType(context));

		// the keys Method.backAccount clears on logout
		SharedPreferences.Editor editor = params.getSp(context).edit();
		editor.putString("pwd", "");
		editor.putString("session_id", "");
		editor.putBoolean("isLogin", false);
		editor.commit();
		// Clearing those three keys logs the user out, but the id and account stay.
		assertFalse(params.isLogin(context));
		assertEquals("", params.getAuth(context));
		assertEquals("", params.getPassword(context));
		assertEquals("1001", params.getID(context));
		assertEquals("13800000000", params.getAccount(context));
	}

	@Test
	public void profileAndSettingsBelongToTheAccountLoggedIn() throws Exception {
		login("s-a", 1001L);
		UserBean me = new UserBean();
		me.name = "小明";
		me.heardImgUrl = "http://127.0.0.1/files/a.png";
		params.saveUserInfo(me, context);
		// The sound and group-prompt settings are written for the logged-in account 1001.
		params.setSound(context, true);
		params.setGroupPrompt(context, "77", 3);

		login("s-b", 1002L);
		// Another account sees no profile, sound off, and the default group prompt of 1 for group
		// 77.
		assertNull(params.getUserInfo(context));
		assertFalse(params.getSound(context, "1002"));
		assertFalse(params.isModifySound(context));
		assertEquals(1, params.getGroupPrompt(context, "77"));
		// Reading with an explicit id still finds account 1001's sound setting.
		assertTrue(params.getSound(context, "1001"));

		login("s-a2", 1001L);
		// Logging in again as 1001 with a new session brings back its profile and prompt, so these
		// settings are keyed by user id, not by session.
		assertEquals("小明", params.getUserInfo(context).name);
		assertEquals("小明", params.getNickName(context));
		assertEquals("http://127.0.0.1/files/a.png", params.getHeadImgUrl(context));
		assertEquals(3, params.getGroupPrompt(context, "77"));
	}
}
