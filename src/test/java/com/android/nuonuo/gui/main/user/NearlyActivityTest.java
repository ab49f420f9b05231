/*
 * Tests the people lists NearlyActivity shows. The nearby test embeds it in ContactActivity and
 * checks the nearer user comes first. It then pulls to refresh while Robolectric's location
 * manager reports a new spot, waits for the server and preferences to hold the new longitude, and
 * pulls again to see the order flip. Another test opens following and fans from the me page and
 * the blocked list from settings, and checks mutual follows through UserListActivity. The last
 * shows that a refused load brings up the error view and that its retry fills the list after
 * logging in again.
 */
package com.android.nuonuo.gui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.gui.main.module.ContactActivity;
import com.android.nuonuo.gui.main.set.SettingActivity;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** 附近的人（按远近排序，下拉时重新定位并上传位置）与好友、粉丝、关注、屏蔽名单。 */
@RunWith(RobolectricTestRunner.class)
public class NearlyActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Not private, so it can be used from elsewhere in this package; non-UserBean items are
	 * skipped and a null adapter gives an empty list.
	 */
	static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UserBean) {
				names.add(((UserBean) adapter.getItem(i)).name);
			}
		}
		return names;
	}

	/** 手指在列表顶部往下拉再松开 */
	public static void pull(View view) {
		// A press at y=10, ten moves from y=60 to y=960 in steps of 100, and a release at y=1000,
		// all at x=100 and one timestamp: a long downward drag starting at the top of the list.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 1000; y += 100) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1000, 0));
	}

	private NearlyActivity open(String type) {
		// The type extra decides which list NearlyActivity loads.
		Intent intent = new Intent(context, NearlyActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(NearlyActivity.class, intent).setup().get();
	}

	private static ListView list(NearlyActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.pull_down_view)).refreshableView;
	}

	@Test
	public void nearbyUsersComeNearestFirstAndAPullSendsTheNewPosition() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022101", "小周");
		Store.User far, near;
		synchronized (st) {
			far = st.register("13900022102", null, "远邻");
			far.lat = -33.0;
			far.lon = -70.2;
			near = st.register("13900022103", null, "近邻");
			near.lat = -33.0;
			near.lon = -70.01;
		}
		SystemParams.getParams().savePosition(context, -33.0, -70.0, "");

		// 找人页的"附近"一页
		TestSupport.allowEmbeddedActivities();
		ContactActivity contact = Robolectric.buildActivity(ContactActivity.class).setup().get();
		contact.findViewById(R.id.right_btn).performClick();
		// The nearby page is the embedded activity with id B in ContactActivity's private manager
		// field, reached by reflection.
		NearlyActivity activity = (NearlyActivity) ((LocalActivityManager) ReflectionHelpers.getField(contact, "manager")).getActivity("B");
		final ListView list = list(activity);
		TestSupport.waitFor("the nearby users", () -> names(list).contains("远邻"));
		assertTrue(names(list).indexOf("近邻") < names(list).indexOf("远邻"));

		// 我走到了远邻身边：下拉刷新时重新定位并把位置告诉服务器
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		// Location access is granted and the existing proxy destroyed before the pull, so the
		// refresh's location request is made with permission in place.
		LocationManagerProxy.getInstance(context).destroy();
		pull(activity.findViewById(R.id.pull_down_view));
		// A network-provider fix at longitude -70.21, stamped with the current time.
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(-33.0);
		here.setLongitude(-70.21);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TestSupport.waitFor("the new position on the server", () -> {
			synchronized (st) {
				// me.lon is boxed, so it is checked for null before the comparison unboxes it.
				return me.lon != null && me.lon == -70.21;
			}
		});
		// The new position must also be saved locally, as the string -70.21.
		assertEquals("-70.21", SystemParams.getParams().getLongitude(context));

		// 再拉一次，列表按新位置排
		pull(activity.findViewById(R.id.pull_down_view));
		// From -70.21, 远邻 at -70.2 is 0.01 away and 近邻 at -70.01 is 0.2 away, so the order flips.
		// 远邻 must be found first, since indexOf returns -1 for a missing name and that would pass
		// the comparison.
		TestSupport.waitFor("the list sorted anew", () -> names(list).indexOf("远邻") >= 0
				&& names(list).indexOf("远邻") < names(list).indexOf("近邻"));
	}

	private NearlyActivity openFrom(Activity from, int button) {
		// Follows the intent the button started, asserts it targets NearlyActivity, and builds
		// from it so the list's extras arrive.
		from.findViewById(button).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(NearlyActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(NearlyActivity.class, next).setup().get();
	}

	@Test
	public void followingFansFriendsAndBlockedListsFromTheMeAndSettingPages() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022111", "小吴");
		Store.User idol, fan, friend, pest;
		synchronized (st) {
			idol = st.register("13900022112", null, "偶像");
			fan = st.register("13900022113", null, "粉丝甲");
			friend = st.register("13900022114", null, "老友");
			pest = st.register("13900022115", null, "烦人精");
			me.follows.add(idol.id);
			me.follows.add(friend.id);
			fan.follows.add(me.id);
			friend.follows.add(me.id);
			me.shields.add(pest.id);
		}
		Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		final ListView care = list(openFrom(mine, R.id.care_btn));
		TestSupport.waitFor("my following", () -> !names(care).isEmpty());
		assertEquals(Arrays.asList("偶像", "老友"), names(care));
		final ListView fans = list(openFrom(mine, R.id.fans_btn));
		TestSupport.waitFor("my fans", () -> !names(fans).isEmpty());
		assertEquals(Arrays.asList("粉丝甲", "老友"), names(fans));
		Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final ListView blocked = list(openFrom(setting, R.id.shield_list));
		TestSupport.waitFor("my blocked list", () -> !names(blocked).isEmpty());
		assertEquals(Arrays.asList("烦人精"), names(blocked));

		// 好友：邀请进群时列出的互相关注的人
		Intent intent = new Intent(context, UserListActivity.class).putExtra("groupID", "1").putExtra("type", "1")
				.putExtra("isSearch", true);
		// Opened as for inviting to group 1, with type 1 and search turned on, which is where the
		// friend list appears.
		UserListActivity invite = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
		final ListView friends = ((PullToRefreshListView) invite.findViewById(R.id.pull_down_view)).refreshableView;
		TestSupport.waitFor("my friends", () -> !names(friends).isEmpty());
		assertEquals(Arrays.asList("老友"), names(friends));
	}

	@Test
	public void aRefusedListShowsTheRetryButton() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022121", "小郑");
		Store.User fan;
		synchronized (st) {
			fan = st.register("13900022122", null, "粉丝乙");
			fan.follows.add(me.id);
			// The session ends before the screen opens, so the first load is refused.
			st.logout(me);
		}
		// Type 2 is the list the test expects to contain 粉丝乙 once the retry succeeds.
		NearlyActivity activity = open("2");
		TestSupport.waitFor("the error view", () -> activity.findViewById(R.id.net_error).isShown());
		assertEquals(activity.getString(R.string.load_data_fail), ShadowToast.getTextOfLatestToast());

		TestSupport.loginAs(context, "13900022121", "小郑");
		// Retrying after logging back in must replace the error view with the loaded list.
		activity.findViewById(R.id.net_error_btn).performClick();
		final ListView list = list(activity);
		TestSupport.waitFor("the list after the retry", () -> names(list).contains("粉丝乙"));
		assertTrue(list.isShown());
	}
}
