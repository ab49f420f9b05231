/*
 * Tests the booking list from both sides, against the in-process test server. aBooking registers a
 * teacher, a skill and a learner, then books a lesson through the app's own HTTP call. It keeps
 * the resulting server-side booking object in the shared field. Each test then stores one user's
 * session with logIn and opens BookListActivity. It clicks the single row into the detail or
 * refuse screen and checks the booking's state on that same server object afterwards. aBooking
 * must run before logIn, because logIn reads the store it sets up.
 */
package com.android.nuonuo.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.Book;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.server.BookCalls;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.util.AnalyDataUtil;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** 我的预约：收到的预约可以接受（或拒绝），自己发出的可以取消。 */
@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private Store st;
	private Store.User teacher, learner;
	private Store.Skill guitar;
	private BookCalls.Booking booking;

	/** 小李用应用自己的请求约了王老师的吉他课 */
	private void aBooking(String n) throws Exception {
		// Each call gets a fresh store handle, and the digit n keeps accounts apart between tests:
		// n "1" gives "13900025211" for the teacher and "13900025212" for the learner.
		st = TestSupport.server();
		teacher = st.register("139000252" + n + "1", null, "王老师");
		guitar = st.addSkill(teacher, 1, "吉他");
		learner = st.register("139000252" + n + "2", null, "小李");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", st.login(learner));
		map.put("id", guitar.id);
		map.put("date", "2099-1-2");
		map.put("from", "10:0");
		map.put("to", "11:0");
		map.put("note", "请多指教");
		// Holds the reply from the callback so the polling wait below can see when the call has
		// completed.
		final AtomicReference<String> answer = new AtomicReference<String>();
		HttpPostCallBack.call(HttpLink.HOST_10 + ":5818/nunu/im?j33", map, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				// String.valueOf turns a null reply into the text "null", so the wait still ends
				// and the JSON parse below fails instead of hanging.
				answer.set(String.valueOf(jsonResult));
			}
		});
		TestSupport.waitFor("the booking", () -> answer.get() != null);
		// The request must report result 1 before the server's booking list is searched.
		assertEquals(1, new JSONObject(answer.get()).getInt("result"));
		// Picks the learner's booking from the server list; if several match the last one wins,
		// and if none match booking stays null.
		for (BookCalls.Booking b : BookCalls.bookings(st)) {
			if (b.from == learner.id) {
				booking = b;
			}
		}
	}

	private void logIn(Store.User u) throws Exception {
		// Builds a login reply with a new session from the store, and analyLoginInfo keeps it in
		// the app's preferences so the activities act as this user.
		JSONObject answer = new JSONObject().put("uAuth", st.login(u)).put("uId", u.id);
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(answer, u.account, "", 0, SystemParams.getParams().getSp(context));
	}

	private static boolean shows(ListView list, String user) {
		// True only when the adapter exists and holds exactly one row whose user name matches, so
		// a list that is still empty or has extra rows keeps the wait going.
		return list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& ((Book) list.getAdapter().getItem(0)).getUserName().equals(user);
	}

	@Test
	public void ownerAcceptsABookingOfHisSkill() throws Exception {
		aBooking("1");
		logIn(teacher);
		BookListActivity activity = Robolectric.buildActivity(BookListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.book_list_view);
		// The list first loads the user's own outgoing bookings, which must arrive before
		// switching tabs.
		TestSupport.waitFor("my own bookings", () -> list.getAdapter() != null);

		// get_book_btn switches to the bookings that others made with this user, where the
		// learner's request appears.
		activity.findViewById(R.id.get_book_btn).performClick();
		TestSupport.waitFor("the bookings of me", () -> shows(list, "小李"));
		assertEquals("吉他", ((Book) list.getAdapter().getItem(0)).getServiceName());
		// For the skill owner, a click on the row must start BookDetailActivity; the shadow
		// records that intent instead of launching it.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), next.getComponent().getClassName());

		final BookDetailActivity detail = Robolectric.buildActivity(BookDetailActivity.class, next).setup().get();
		String shown = ((TextView) detail.findViewById(R.id.service_description)).getText().toString();
		assertTrue(shown, shown.contains("小李") && shown.contains("吉他") && shown.contains("请多指教"));
		detail.findViewById(R.id.btn_commit).performClick();
		// The detail screen finishes only once the server has answered the accept request.
		TestSupport.waitFor("the answer", () -> detail.isFinishing());
		// booking is the store's own object, so its state reflects the accept directly; the test
		// expects 100.
		assertEquals(100, booking.state);
		boolean told = false;
		for (JsonObject item : st.pending(learner.id)) {
			// |= keeps told true once any pending item for the learner has aType 13.
			told |= item.get("aType").getAsInt() == 13;
		}
		assertTrue(told);
	}

	@Test
	public void learnerCancelsHisBooking() throws Exception {
		aBooking("2");
		logIn(learner);
		BookListActivity activity = Robolectric.buildActivity(BookListActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.book_list_view);
		// The learner's outgoing booking lists the teacher's name, not the learner's own.
		TestSupport.waitFor("my bookings", () -> shows(list, "王老师"));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		// A booking the user made opens RefuseActivity rather than the detail screen used by the
		// owner.
		assertEquals(RefuseActivity.class.getName(), next.getComponent().getClassName());

		final RefuseActivity refuse = Robolectric.buildActivity(RefuseActivity.class, next).setup().get();
		TextView cancel = (TextView) refuse.findViewById(R.id.btn_cancel);
		assertEquals("取消预约", cancel.getText().toString());
		cancel.performClick();
		TestSupport.waitFor("the cancel", () -> refuse.isFinishing());
		// After the cancel the same server object is expected to hold state 104.
		assertEquals(104, booking.state);
	}
}
