/*
 * Exercises the live-room screens. openRoom walks from FoundActivity to the live hall, waits until
 * a room with the given title is listed, clicks it and builds LiveDetailsActivity from the started
 * intent. Rooms and comments are seeded straight into the Store with live and newComment, and the
 * tests check both the rendered list, read back through comments and row, and the Store's own
 * comment records. The main looper is advanced with idleFor to fire the timed refresh and to time
 * the press-to-talk recording.
 */
package com.android.nuonuo.gui.main.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.main.model.FoundActivity;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 直播大厅与直播间：评论每 10 秒刷新，发文字评论、回复、删自己的评论，按住说话发语音评论。 */
@RunWith(RobolectricTestRunner.class)
public class LiveMainActivityTest {
	/**
	 * Application context used to log in.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Collects getContent of each DynamicComment in adapter order and skips items of other types;
	 * a null adapter gives an empty list.
	 */
	private static List<String> comments(ListView list) {
		List<String> texts = new ArrayList<String>();
		ListAdapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			if (a.getItem(i) instanceof DynamicComment) {
				texts.add(((DynamicComment) a.getItem(i)).getContent());
			}
		}
		return texts;
	}

	/**
	 * Returns -1 when absent. The index counts only DynamicComment items, so it equals the adapter
	 * position passed to item clicks only while every earlier item is a DynamicComment.
	 */
	private static int row(ListView list, String content) {
		return comments(list).indexOf(content);
	}

	/** 从发现页进直播大厅，点开标题为 title 的直播间 */
	private LiveDetailsActivity openRoom(String title) {
		FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
		found.findViewById(R.id.tv_live_hall).performClick();
		LiveMainActivity hall = Robolectric.buildActivity(LiveMainActivity.class, shadowOf(found).getNextStartedActivity()).setup().get();
		// refreshableView is the ListView inside the pull-to-refresh wrapper; its adapter holds
		// the listed rooms.
		final ListView lives = ((PullToRefreshListView) hall.findViewById(R.id.pull_down_view)).refreshableView;
		// A one-element array lets the lambda record the position; if several rooms share the
		// title, the last one wins.
		final int[] at = {-1};
		TestSupport.waitFor("the live hall", () -> {
			for (int i = 0; lives.getAdapter() != null && i < lives.getAdapter().getCount(); i++) {
				Object o = lives.getAdapter().getItem(i);
				if (o instanceof Dynamic && title.equals(((Dynamic) o).getTitle())) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		lives.performItemClick(null, at[0], at[0]);
		Intent intent = shadowOf(hall).getNextStartedActivity();
		return Robolectric.buildActivity(LiveDetailsActivity.class, intent).setup().get();
	}

	/**
	 * Marks the post live with a one-hour window from now (3600000 ms) and one banner file, so the
	 * hall lists it with the given title.
	 */
	private static Store.Post live(Store st, long uid, String title) {
		Store.Post p = st.newPost(uid);
		p.live = true;
		p.title = title;
		p.content = title + "，欢迎提问";
		p.begin = System.currentTimeMillis();
		p.end = p.begin + 3600000;
		p.files.add(new Store.PostFile("/files/seed/banner.png", "/files/seed/banner.png"));
		return p;
	}

	@Test
	public void commentsInALiveRoom() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900021701", "观众");
		Store.User host = st.register("13900021702", null, "主播");
		Store.Post room;
		synchronized (st) {
			room = live(st, host.id, "直播21文字");
			// The host's opening comment gives the list a row to wait for and later to reply to.
			st.newComment(room.id, host.id).content = "大家好";
		}
		final LiveDetailsActivity activity = openRoom("直播21文字");
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_down_view)).refreshableView;
		TestSupport.waitFor("the comments", () -> comments(list).contains("大家好"));
		EditText input = (EditText) activity.findViewById(R.id.et_comment);

		// 空白不发
		input.setText("   ");
		// Whitespace-only text is not sent; the count of 2 below (opening comment plus 老师好) shows
		// it never reached the Store.
		activity.findViewById(R.id.btn_send_comment).performClick();
		input.setText("老师好");
		activity.findViewById(R.id.btn_send_comment).performClick();
		TestSupport.waitFor("my comment", () -> comments(list).contains("老师好"));
		assertEquals(activity.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertEquals(2, st.commentsOf(room.id).size());
		}

		// 回复主播
		list.performItemClick(null, row(list, "大家好"), 0);
		assertEquals(activity.getString(R.string.reply) + "主播", input.getHint().toString());
		input.setText("请讲讲和弦");
		activity.findViewById(R.id.btn_send_comment).performClick();
		TestSupport.waitFor("the reply", () -> comments(list).contains("请讲讲和弦"));
		synchronized (st) {
			List<Store.Comment> all = st.commentsOf(room.id);
			// The newest Store comment is the reply, and its toUid must be the host.
			assertEquals(Long.valueOf(host.id), all.get(all.size() - 1).toUid);
		}

		// 别人的评论在 10 秒的刷新里出现
		synchronized (st) {
			st.newComment(room.id, host.id).content = "好的，马上讲";
		}
		// Advancing the looper clock by 10 seconds lets the periodic refresh fire; waitFor then
		// covers the network round trip.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TestSupport.waitFor("the poll", () -> comments(list).contains("好的，马上讲"));

		// 删除自己的评论
		int mine = row(list, "老师好");
		// The long-click listener is called directly; delete_btn opens the confirmation and
		// query_btn confirms it.
		list.getOnItemLongClickListener().onItemLongClick(list, null, mine, mine);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the delete", () -> !comments(list).contains("老师好"));

		// 被禁言
		synchronized (st) {
			// With gag set on the account, the next send is refused and the toast is gag_explain
			// followed by the gag text.
			me.gag = "到明天";
		}
		input.setText("还能说吗");
		activity.findViewById(R.id.btn_send_comment).performClick();
		TestSupport.waitFor("the gag", () -> (activity.getString(R.string.gag_explain) + "到明天").equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void voiceCommentInALiveRoom() throws Exception {
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900021703", "说话的人");
		Store.Post room;
		synchronized (st) {
			room = live(st, st.register("13900021704", null, "主讲").id, "直播21语音");
		}
		// 装有存储卡的手机
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		LiveDetailsActivity activity = openRoom("直播21语音");
		activity.findViewById(R.id.btn_sound).performClick();
		// 不到一秒的不发，两秒的发出去
		record(activity, 0);
		assertEquals(activity.getString(R.string.not_Lessthan_one), ShadowToast.getTextOfLatestToast());
		record(activity, 2);
		final int pid = room.id;
		TestSupport.waitFor("the voice comment", () -> {
			synchronized (st) {
				List<Store.Comment> all = st.commentsOf(pid);
				// Exactly one comment proves the short press sent nothing.
				return all.size() == 1 && all.get(0).type == 28;
			}
		});
		synchronized (st) {
			Store.Comment c = st.commentsOf(pid).get(0);
			// 2.6 seconds held is stored as "2".
			assertEquals("2", c.voiceTime);
			// The uploaded file is the 9 bytes record wrote into amrFile.
			assertTrue(st.files.get(c.files.get(0).file).length == 9);
		}
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pull_down_view)).refreshableView;
		// The voice comment must also appear as the first row of the list.
		TestSupport.waitFor("the voice in the list", () -> list.getAdapter().getCount() > 0
				&& ((DynamicComment) list.getAdapter().getItem(0)).getType() == 28);
	}

	/** 按住说话 seconds 秒（麦克风的声音写进录音文件：录音机的替身不写文件）再松开 */
	private static void record(LiveDetailsActivity activity, int seconds) throws Exception {
		android.view.View button = activity.findViewById(R.id.record_btn);
		// Event times come from uptimeMillis, the clock the main looper advances in idleFor.
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The 600 ms idle lets the down press be handled before amrFile is read, so the field
		// points at the file for this press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// amrFile is read by reflection, and the test writes the nine bytes itself before the hold
		// continues.
		File amr = ReflectionHelpers.getField(activity, "amrFile");
		FileOutputStream out = new FileOutputStream(amr);
		out.write(new byte[] {'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});
		out.close();
		// Holding for seconds more makes the total press 600 ms plus seconds before the up event
		// ends it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}
}
