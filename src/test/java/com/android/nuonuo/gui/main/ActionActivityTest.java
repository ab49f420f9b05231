/*
 * Sets up an accepted booking through the app's own HTTP request class against the stub server,
 * then drives ActionActivity. The current list shows the teacher's booking, and clicking it opens
 * RefuseActivity, whose button stops the booking. The history list then shows it with state 102
 * and the stop label, and HistoryDetailsActivity repeats that label together with the skill name.
 * post sends one legacy call and blocks until its callback answers; shows checks that a list holds
 * exactly one booking from the given user.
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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** 我的活动：已接受的预约是当前活动，可以中止；中止后在历史活动里，详情写明原因。 */
@RunWith(RobolectricTestRunner.class)
public class ActionActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 用应用自己的请求发一个旧式调用，返回回答 */
	private static JSONObject post(String call, Map<String, Object> map) throws Exception {
		final AtomicReference<String> answer = new AtomicReference<String>();
		// The URL is the app's HOST with port 5818, path /nunu/im, and the call name as the query.
		// String.valueOf turns a null reply into the text "null", so the wait still ends and the
		// JSON parse below fails instead.
		HttpPostCallBack.call(HttpLink.HOST + ":5818/nunu/im?" + call, map, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				answer.set(String.valueOf(jsonResult));
			}
		});
		TestSupport.waitFor(call, () -> answer.get() != null);
		return new JSONObject(answer.get());
	}

	private static boolean shows(ListView list, String user) {
		// A list with no adapter yet, or with anything other than exactly one row, does not count
		// as showing the user.
		return list.getAdapter() != null && list.getAdapter().getCount() == 1
				&& ((Book) list.getAdapter().getItem(0)).getUserName().equals(user);
	}

	@Test
	public void stopsACurrentActivityAndFindsItInHistory() throws Exception {
		Store st = TestSupport.server();
		// The teacher never logs in through a screen, only through st.login, so no password is
		// set.
		Store.User teacher = st.register("13900025301", null, "王老师");
		Store.Skill guitar = st.addSkill(teacher, 1, "吉他");
		Store.User me = st.register("13900025302", null, "小李");
		// st.login returns the auth token that the legacy calls expect in their "auth" field.
		String myAuth = st.login(me);
		// 小李约课，王老师接受
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", myAuth);
		map.put("id", guitar.id);
		map.put("date", "2099-1-2");
		map.put("from", "10:0");
		map.put("to", "11:0");
		map.put("note", "");
		// Call j33 books the teacher's guitar skill for 2099-1-2 from 10:0 to 11:0 and answers
		// with result 1 when it succeeds.
		assertEquals(1, post("j33", map).getInt("result"));
		BookCalls.Booking booking = null;
		// The loop keeps the last booking made by 小李; the teacher's id is then needed to accept
		// it.
		for (BookCalls.Booking b : BookCalls.bookings(st)) {
			if (b.from == me.id) {
				booking = b;
			}
		}
		map.clear();
		map.put("auth", st.login(teacher));
		map.put("id", booking.id);
		// Call j38, sent with the teacher's auth and this booking's id, accepts the booking and
		// must answer with c equal to 1.
		assertEquals(1, post("j38", map).getInt("c"));

		JSONObject login = new JSONObject().put("uAuth", myAuth).put("uId", me.id);
		// Saving 小李's auth and id as the login info makes ActionActivity request the bookings as
		// 小李.
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(login, me.account, "", 0, SystemParams.getParams().getSp(context));
		ActionActivity activity = Robolectric.buildActivity(ActionActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.activity_list_view);
		TestSupport.waitFor("the current activities", () -> shows(list, "王老师"));
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(RefuseActivity.class.getName(), next.getComponent().getClassName());

		final RefuseActivity stop = Robolectric.buildActivity(RefuseActivity.class, next).setup().get();
		TextView stopBtn = (TextView) stop.findViewById(R.id.btn_cancel);
		assertEquals("中止预约", stopBtn.getText().toString());
		stopBtn.performClick();
		TestSupport.waitFor("the stop", () -> stop.isFinishing());
		// The booking object taken from BookCalls.bookings is the one the server updates, so its
		// state can be checked right after the stop.
		assertEquals(102, booking.state);

		activity.findViewById(R.id.history_activity_btn).performClick();
		TestSupport.waitFor("the past activities", () -> shows(list, "王老师")
				&& ((Book) list.getAdapter().getItem(0)).getState() == 102);
		// A fresh row is built from the adapter to read the text shown for the stopped state.
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.book_content_type);
		assertEquals(activity.getString(R.string.stop), state.getText().toString());
		list.performItemClick(null, 0, 0);
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryDetailsActivity.class.getName(), next.getComponent().getClassName());
		HistoryDetailsActivity details = Robolectric.buildActivity(HistoryDetailsActivity.class, next).setup().get();
		String shown = ((TextView) details.findViewById(R.id.book_description)).getText().toString();
		// The shown text is passed as the assertion message, so a failure prints what the details
		// screen displayed.
		assertTrue(shown, shown.contains("吉他") && shown.contains(activity.getString(R.string.stop)));
	}
}
