/*
 * Tests that the profile screen shows the logged-in user's own profile. The server profile is set,
 * a session is stored, and SystemParams.searchUser fetches the profile. saveUserInfo stores it on
 * the device, and MineUserActivity is expected to show those fields.
 */
package com.android.nuonuo.gui.main;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.util.AnalyDataUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

/** 个人中心：显示登录用户自己的资料（取自服务器、存在本机的那份）。 */
@RunWith(RobolectricTestRunner.class)
public class MineUserActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void showsOwnProfile() throws Exception {
		Store st = TestSupport.server();
		Store.User me = st.register("13900025401", null, "小周");
		// The signature and vocation are set on the server before the profile is fetched, so the
		// screen can only show them through that fetch.
		me.sig = "爱弹琴";
		me.vocation = "老师";
		String auth = st.login(me);
		SystemParams params = SystemParams.getParams();
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(new JSONObject().put("uAuth", auth).put("uId", me.id),
				me.account, "", 0, params.getSp(context));
		// 如"我"页下拉刷新：取自己的资料并存下
		final AtomicReference<UserBean> got = new AtomicReference<UserBean>();
		// The handler runs on the main looper and keeps only messages with what 2, whose obj is
		// the UserBean.
		params.searchUser(null, auth, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 2) {
					got.set((UserBean) msg.obj);
				}
			}
		}, HttpLink.GET_USER_INFO_URL);
		TestSupport.waitFor("my profile", () -> got.get() != null);
		// The fetched profile must be saved before the activity is built, since the screen shows
		// the stored copy.
		params.saveUserInfo(got.get(), context);

		MineUserActivity activity = Robolectric.buildActivity(MineUserActivity.class).setup().get();
		assertEquals("小周", text(activity, R.id.user_name));
		assertEquals(String.valueOf(me.id), text(activity, R.id.nunu_id));
		assertEquals("爱弹琴", text(activity, R.id.user_signature));
		assertEquals("老师", text(activity, R.id.nunu_vocation));
		assertEquals(activity.getString(R.string.people_center), text(activity, R.id.tv_title));
	}

	private static String text(MineUserActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
