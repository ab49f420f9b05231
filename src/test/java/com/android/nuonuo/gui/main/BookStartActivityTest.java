/*
 * Tests making a booking: BookStartActivity is opened with the extras a skill page would pass,
 * then a date, start and end times and a note are picked through its dialogs and sent. The test
 * then checks the one booking the server stored for the learner, its fields and state 0, and looks
 * for a pending aType 13 notice mentioning the skill for the teacher.
 */
package com.android.nuonuo.gui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** 约课：选日期、起止时间，写留言，发出预约；技能的主人收到预约通知。 */
@RunWith(RobolectricTestRunner.class)
public class BookStartActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void booksALessonOfSomeonesSkill() throws Exception {
		Store st = TestSupport.server();
		Store.User teacher = st.register("13900025101", null, "王老师");
		Store.Skill guitar = st.addSkill(teacher, 1, "吉他");
		// The server skill gets a location matching the service_place extra passed to the activity
		// below.
		guitar.loc = "人民公园";
		Store.User me = st.register("13900025102", null, "小李");
		JSONObject answer = new JSONObject().put("uAuth", st.login(me)).put("uId", me.id);
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(answer, "13900025102", "", 0, SystemParams.getParams().getSp(context));

		// 技能详情页带来的参数
		Intent intent = new Intent(context, BookStartActivity.class)
				.putExtra("service_id", guitar.id)
				.putExtra("service_content", "吉他")
				.putExtra("service_place", "人民公园")
				.putExtra("user_id", String.valueOf(teacher.id))
				.putExtra("user_name", "王老师");
		// setup() runs the activity through create, start and resume, so the description view is
		// filled before the assertion.
		final BookStartActivity activity = Robolectric.buildActivity(BookStartActivity.class, intent).setup().get();
		assertTrue(text(activity, R.id.service_description).contains("吉他"));

		// Tomorrow's date, so the chosen day is in the future; it is also the date expected on the
		// server.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		activity.findViewById(R.id.book_date).performClick();
		// The date dialog is an AlertDialog holding a DatePicker, and its neutral button confirms
		// the choice.
		AlertDialog dateDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) dateDialog.findViewById(R.id.datepicker)).updateDate(tomorrow.get(Calendar.YEAR),
				tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DAY_OF_MONTH));
		dateDialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling the main looper runs any messages posted by the click before the next field is
		// picked.
		shadowOf(Looper.getMainLooper()).idle();
		// Picks 10:00 to 11:30; the labels show "10:0" and "11:30", while the server is expected
		// to store "10:00:00" and "11:30:00".
		pickTime(activity, R.id.start_time, 10, 0);
		pickTime(activity, R.id.end_time, 11, 30);
		((EditText) activity.findViewById(R.id.book_description)).setText("想学入门");

		activity.findViewById(R.id.btn_book).performClick();
		// The activity finishes only after the booking request has been answered.
		TestSupport.waitFor("the booking answer", () -> activity.isFinishing());
		assertEquals(activity.getString(R.string.book_success), ShadowToast.getTextOfLatestToast());

		List<BookCalls.Booking> mine = new ArrayList<BookCalls.Booking>();
		for (BookCalls.Booking b : BookCalls.bookings(st)) {
			if (b.from == me.id) {
				mine.add(b);
			}
		}
		// Exactly one booking from this learner must exist, so a duplicate send would fail here.
		assertEquals(1, mine.size());
		BookCalls.Booking b = mine.get(0);
		assertEquals(teacher.id, b.to);
		assertEquals(guitar.id, b.skill);
		// The server keeps the date as yyyy-MM-dd, so tomorrow is formatted the same way for
		// comparison.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), b.date);
		assertEquals("10:00:00", b.begin);
		assertEquals("11:30:00", b.end);
		assertEquals("想学入门", b.note);
		assertEquals(0, b.state);
		boolean told = false;
		for (JsonObject item : st.pending(teacher.id)) {
			// Only an aType 13 notice whose message names the skill counts as the teacher being
			// told.
			told |= item.get("aType").getAsInt() == 13 && item.get("aMsg").getAsString().contains("吉他");
		}
		assertTrue(told);
	}

	/**
	 * Clicks the time field, sets the TimePickerDialog, confirms with the positive button and
	 * idles the looper so the label is updated. The label is compared with hour + ":" + minute,
	 * without padding: 10, 0 gives "10:0".
	 */
	private static void pickTime(BookStartActivity activity, int id, int hour, int minute) {
		activity.findViewById(id).performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(hour + ":" + minute, text(activity, id));
	}

	private static String text(BookStartActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
