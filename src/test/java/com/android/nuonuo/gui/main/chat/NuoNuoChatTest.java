/*
 * Drives the one-to-one chat screen under Robolectric against the server store from
 * TestSupport.server(), with MessageSupport making calls on the other user's behalf. Each test
 * gets its own pair of accounts through users and opens the chat with open. It then acts through
 * the real views, using typing, clicks, touch events and delivered activity results. Outcomes are
 * read from three places that must agree: the laid-out list rows through rows and msg, the
 * messages the server holds for the other user through toOther and sent, and the local message
 * database. Asynchronous work is awaited with TestSupport.waitFor conditions, while the voice
 * steps advance the main looper clock by a set time.
 */
package com.android.nuonuo.gui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.main.common.CommonSoundActivity;
import com.android.nuonuo.gui.main.model.MessageActivity;
import com.android.nuonuo.gui.main.photo.PhotoAlbumActivity;
import com.android.nuonuo.gui.main.video.ChooseVideoActivity;
import com.android.nuonuo.gui.main.video.RecorderActivity;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.chatPull.PullToRefreshListView;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** 一对一聊天：文字和表情、图片、语音、视频、文件；失败的消息可重发；草稿保留；被屏蔽或被禁言时照应用的方式提示。 */
@RunWith(RobolectricTestRunner.class)
public class NuoNuoChatTest {
	/**
	 * The application context, used for logins, resources, the message database and file paths.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	/**
	 * Only tests that create NuoNuoService set this; JUnit makes a new test instance for each
	 * test, so it is null otherwise and tearDown skips the destroy.
	 */
	private ServiceController<NuoNuoService> service;
	private Store.User me, other;

	@Before
	public void setUp() {
		st = TestSupport.server();
		MessageSupport.device();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * Logs in as the first account of a pair and registers the second as the chat partner. The
	 * digit n sits inside both account numbers, so each test that passes its own digit works with
	 * accounts no other test touches.
	 */
	private void users(String n) throws Exception {
		TestSupport.loginAs(app, "139230004" + n + "1", "小红");
		me = st.userByAccount("139230004" + n + "1");
		other = MessageSupport.other("139230004" + n + "2", "小刚");
	}

	/** 打开与 other 的聊天（如会话列表和通知所做） */
	private ActivityController<NuoNuoChat> open() {
		// The partner's id goes in as a string, not a number, with an empty avatar URL.
		Intent i = new Intent(app, NuoNuoChat.class).putExtra("name", other.name).putExtra("id", String.valueOf(other.id))
				.putExtra("heardImgUrl", "");
		// setup() takes the activity through create, start and resume, so the views are ready when
		// this returns.
		return Robolectric.buildActivity(NuoNuoChat.class, i).setup();
	}

	private static ListView rows(NuoNuoChat a) {
		// The pull-to-refresh wrapper exposes the inner ListView through its refreshableView
		// field, and the chat rows live there.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.chat_ListView)).refreshableView;
		// A ListView only creates row views during layout, so getChildAt would find nothing
		// without this measure and layout; the 4000-pixel height leaves room for every row these
		// tests add.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static ChatMessage msg(NuoNuoChat a, int i) {
		// Reads the adapter's data item, not a row view, so it does not depend on the row layout.
		return (ChatMessage) rows(a).getAdapter().getItem(i);
	}

	/** 在输入框里打字（光标在末尾） */
	static void type(NuoNuoChat a, String text) {
		EditText edit = (EditText) a.findViewById(R.id.chat_editmessage);
		edit.setText(text);
		// The cursor must be at the end because the emoji grid inserts at the selection: after
		// "你好", the first emoji lands behind both characters.
		edit.setSelection(text.length());
	}

	/** 第一个这种类型的子视图 */
	static <T extends View> T find(View v, Class<T> cls) {
		// Searches depth-first, checking the view itself before its children, so the first match
		// in child order wins; returns null when nothing matches.
		if (cls.isInstance(v)) {
			return cls.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), cls);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** 服务器上还没被对方取走的消息 */
	private List<JsonObject> toOther() {
		// Each pending message is a JSON object read through its aType and aMsg fields.
		return st.pending(other.id);
	}

	@Test
	public void aTextWithEmojiIsSentAndTheAnswerAppearsInTheOpenChat() throws Exception {
		users("0");
		// The service is created here because the partner's answers reach the open chat through
		// it.
		service = Robolectric.buildService(NuoNuoService.class).create();
		ActivityController<NuoNuoChat> c = open();
		final NuoNuoChat a = c.get();
		type(a, "你好");
		a.findViewById(R.id.addExpression).performClick();
		TestSupport.waitFor("the emoji keyboard", () -> a.findViewById(R.id.emojicons).getVisibility() == View.VISIBLE);
		GridView emoji = find(a.findViewById(R.id.emojicons), GridView.class);
		// A null view is enough: the grid's item listener is called for position 0, the first
		// emoji.
		emoji.performItemClick(null, 0, 0);
		assertEquals("你好\uD83D\uDE00", ((EditText) a.findViewById(R.id.chat_editmessage)).getText().toString());
		a.findViewById(R.id.chat_send).performClick();
		// State 0 marks a sent message; the later tests use 1 for failed and 2 for sending.
		TestSupport.waitFor("the message to be sent", () -> rows(a).getAdapter().getCount() == 1 && msg(a, 0).getSendState() == 0);
		assertEquals(1, toOther().size());
		// Text travels with aType 2 and the raw text, emoji included, in aMsg.
		assertEquals(2, toOther().get(0).get("aType").getAsInt());
		assertEquals("你好\uD83D\uDE00", toOther().get(0).get("aMsg").getAsString());
		DbSqlMessage db = DbSqlMessage.getDbMessageSql(app);
		String mine = String.valueOf(me.id), his = String.valueOf(other.id);
		// The newest stored record for this pair is also in state 0, so the list and the database
		// agree.
		assertEquals(0, db.selectChatMessage(mine, his, 0, 20, true).get(0).getSendState());
		assertEquals("", ((EditText) a.findViewById(R.id.chat_editmessage)).getText().toString());

		// 对方的回答直接出现在打开的聊天里，不算未读
		MessageSupport.call("j46", other, "id", me.id, "msg", "收到");
		TestSupport.waitFor("the answer", () -> rows(a).getAdapter().getCount() == 2);
		assertEquals("收到", msg(a, 1).getChatContent());
		assertEquals("收到", ((TextView) rows(a).getChildAt(1).findViewById(R.id.tv_chatcontent)).getText().toString());
		// The answer arrives while this chat is open, so nothing is counted as unread for the
		// partner.
		assertEquals(0, CachMsg.getInstance().getCount(his));
		// 对方没有头像：他的下一条回答也出现
		MessageSupport.call("j46", other, "id", me.id, "msg", "好的");
		TestSupport.waitFor("the second answer", () -> rows(a).getAdapter().getCount() == 3);
		assertEquals("好的", msg(a, 2).getChatContent());

		// 返回：会话列表记下最后一条
		a.findViewById(R.id.mx_topleft).performClick();
		// Back finishes the chat, and the last message text and the partner's nickname are written
		// to the session list on the way out.
		assertTrue(a.isFinishing());
		List<LastMessage> last = db.selectAllLastMessage(mine);
		assertEquals(1, last.size());
		assertEquals("好的", last.get(0).getLastMessageText());
		assertEquals("小刚", last.get(0).getOtherNickName());
	}

	/** 服务器上给对方的某类消息的内容 */
	private JsonObject sent(int type) {
		// Returns the first pending message of the given aType, with its aMsg parsed as JSON,
		// because media messages carry a JSON string there. Returns null until such a message
		// exists, which is the condition the waitFor calls poll.
		for (JsonObject o : toOther()) {
			if (o.get("aType").getAsInt() == type) {
				return JsonParser.parseString(o.get("aMsg").getAsString()).getAsJsonObject();
			}
		}
		return null;
	}

	/** 更多功能里的第 i 个工具 */
	private static Intent tool(NuoNuoChat a, int i) {
		// Clicks the toggle only when the panel is hidden; the next assertion fails if the panel
		// did not open.
		if (a.findViewById(R.id.more_Layout).getVisibility() != View.VISIBLE) {
			a.findViewById(R.id.chat_more_btn).performClick();
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.more_Layout).getVisibility());
		GridView tools = (GridView) a.findViewById(R.id.more_gridView);
		tools.performItemClick(null, i, i);
		// The tool must have started an activity for result. Reading it removes that entry, so
		// each call returns the activity started by its own click.
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	private File file(String name, byte[] data) throws Exception {
		// Writing the same name again overwrites the earlier file.
		File f = new File(app.getExternalFilesDir(null), name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** 麦克风把录下的声音写进录音机的输出文件 */
	private static void microphone(NuoNuoChat a, int bytes) throws Exception {
		// The chat is read as a CommonSoundActivity here, and its private recorder field lyAmr is
		// opened by reflection.
		Field f = CommonSoundActivity.class.getDeclaredField("lyAmr");
		f.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) f.get(a));
		// Fails unless the press on the record button started a recording.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		// The shadow recorder writes nothing, so the test fills the output path with the given
		// number of zero bytes; the 50 in the voice message's fSize comes from this file.
		Files.write(new File(recorder.getOutputPath()).toPath(), new byte[bytes]);
	}

	private static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are equal, and the touch lands at (10,10) inside the view.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
	}

	@Test
	public void aPhotoAVideoAVoiceAndAFileAreUploadedToTheOtherUser() throws Exception {
		users("1");
		final NuoNuoChat a = open().get();
		// 相册选的照片（选图页面返回压缩后的文件）
		Intent album = tool(a, 1);
		assertEquals(PhotoAlbumActivity.class.getName(), album.getComponent().getClassName());
		// The test only checks that the album request carries type extra 4.
		assertEquals(4, album.getIntExtra("type", 0));
		File photo = file("p.png", new byte[] { 1, 2, 3, 4 });
		// receiveResult routes the result back to the request that opened the album, with the
		// photo's full path in fileName.
		shadowOf(a).receiveResult(album, Activity.RESULT_OK, new Intent().putExtra("fileName", photo.getPath()));
		TestSupport.waitFor("the photo", () -> sent(4) != null);
		// The photo message's msg holds only the file name, not the path; the byte comparison
		// checks every character.
		assertTrue(Arrays.equals(photo.getName().getBytes(), sent(4).get("msg").getAsString().getBytes()));
		// The server keeps the uploaded data under the fFile path, all 4 bytes of it.
		assertEquals(4, st.files.get(sent(4).get("fFile").getAsString()).length);

		// 拍的视频（录像页面返回文件）
		Intent recorder = tool(a, 2);
		assertEquals(RecorderActivity.class.getName(), recorder.getComponent().getClassName());
		File video = file("v.mp4", new byte[300]);
		shadowOf(a).receiveResult(recorder, Activity.RESULT_OK, new Intent().putExtra("fileName", "v.mp4")
				.putExtra("filePath", video.getPath()).putExtra("fileSize", 300L));
		TestSupport.waitFor("the video", () -> sent(15) != null);
		assertEquals(300, sent(15).get("fSize").getAsInt());
		// Only checks which screen tool 3 opens; no result is delivered for it.
		assertEquals(ChooseVideoActivity.class.getName(), tool(a, 3).getComponent().getClassName());

		// 按住说话三秒，松开即发送语音
		a.findViewById(R.id.add_sound_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.sound_layout).getVisibility());
		View record = a.findViewById(R.id.record_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		// Advancing the main looper clock 3.6 seconds between press and release gives a voice that
		// the server message reports as fTime "3" and the database as sound time 3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600));
		microphone(a, 50);
		touch(record, MotionEvent.ACTION_UP);
		TestSupport.waitFor("the voice", () -> sent(14) != null);
		assertEquals("3", sent(14).get("fTime").getAsString());
		assertEquals(50, sent(14).get("fSize").getAsInt());

		// 本地文件（文件页面返回的文件）
		File doc = file("课表.txt", "周一 吉他".getBytes("UTF-8"));
		// Request code 5 is delivered straight to onActivityResult, with no started activity
		// behind it.
		a.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra("fileName", doc.getName())
				.putExtra("filePath", doc.getPath()).putExtra("fileSize", doc.length()));
		TestSupport.waitFor("the file", () -> sent(8) != null);
		assertEquals("课表.txt", sent(8).get("msg").getAsString());

		// The four rows are the photo, video, voice and file, and every one must reach state 0.
		TestSupport.waitFor("all sent", () -> {
			for (int i = 0; i < 4; i++) {
				if (msg(a, i).getSendState() != 0) {
					return false;
				}
			}
			return true;
		});
		List<ChatMessage> stored = DbSqlMessage.getDbMessageSql(app).selectChatMessage(String.valueOf(me.id), String.valueOf(other.id), 0, 20, true);
		assertEquals(4, stored.size());
		// Index 2 holds the voice, so the stored order follows the sending order.
		assertEquals(3, stored.get(2).getSoundTime());
	}

	@Test
	public void blankTextAndShortVoiceAreNotSentBlockedAndMutedAnswersAreShownAndAFailedMessageIsResent() throws Exception {
		users("2");
		final NuoNuoChat a = open().get();
		// 空白不发
		type(a, "   ");
		a.findViewById(R.id.chat_send).performClick();
		// 不到一秒的语音不发
		a.findViewById(R.id.add_sound_btn).performClick();
		View record = a.findViewById(R.id.record_btn);
		touch(record, MotionEvent.ACTION_DOWN);
		// 800 ms is under one second, so the release shows the not_Lessthan_one toast and sends
		// nothing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		touch(record, MotionEvent.ACTION_UP);
		assertEquals(app.getString(R.string.not_Lessthan_one), ShadowToast.getTextOfLatestToast());
		// Switches back from the voice panel before the text steps that follow.
		a.findViewById(R.id.add_sound_btn).performClick();
		// Neither the blank text nor the short voice created a row.
		assertEquals(0, rows(a).getAdapter().getCount());

		// 对方屏蔽了我：文字和图片都发不出去，提示被屏蔽，消息标为失败
		MessageSupport.call("j61", other, "id", me.id);
		type(a, "在吗");
		a.findViewById(R.id.chat_send).performClick();
		// The prompt formats the partner's name wrapped in single quotes.
		String blocked = app.getString(R.string.shield_msg_prompt, "'小刚'");
		TestSupport.waitFor("the blocked answer", () -> blocked.equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor("the failed state", () -> msg(a, 0).getSendState() == 1);
		// Clears the toasts so the next wait cannot match the prompt already shown for the text.
		ShadowToast.reset();
		// Request code 4 with a one-byte file in fileName sends a photo, which becomes row 1.
		a.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("fileName", file("p.png", new byte[] { 1 }).getPath()));
		TestSupport.waitFor("the blocked photo", () -> blocked.equals(ShadowToast.getTextOfLatestToast()) && msg(a, 1).getSendState() == 1);
		// Neither refused message reached the server.
		assertEquals(0, toOther().size());

		// 对方取消屏蔽后，点失败图标重发
		MessageSupport.call("j62", other, "id", me.id);
		// Row 0 is the failed text; its function_img is the visible failure icon.
		View alert = rows(a).getChildAt(0).findViewById(R.id.function_img);
		assertEquals(View.VISIBLE, alert.getVisibility());
		alert.performClick();
		CustomHintDialog dialog = (CustomHintDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.is_repeat), ((TextView) dialog.findViewById(R.id.hint_text)).getText().toString());
		// The store's monitor is held across the click, the idle and the assertion, so state 2 is
		// checked inside the block before the wait below looks for state 0.
		synchronized (st) { // 服务器稍后才回答：界面先显示“正在发送”
			dialog.findViewById(R.id.query_btn).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, msg(a, 0).getSendState());
		}
		TestSupport.waitFor("the message sent again", () -> msg(a, 0).getSendState() == 0);
		// Only the resent text is pending; the failed photo was not sent again.
		assertEquals("在吗", toOther().get(0).get("aMsg").getAsString());
		assertEquals(0, DbSqlMessage.getDbMessageSql(app).selectChatMessage(String.valueOf(me.id), String.valueOf(other.id), 0, 20, true).get(0).getSendState());

		// 被禁言：提示禁言说明
		synchronized (st) {
			// Changed under the store's lock, like the other store changes in these tests.
			me.gag = "7天";
		}
		type(a, "还在吗");
		a.findViewById(R.id.chat_send).performClick();
		// The muted toast is gag_explain followed directly by the gag duration.
		String gag = app.getString(R.string.gag_explain) + "7天";
		TestSupport.waitFor("the muted answer", () -> gag.equals(ShadowToast.getTextOfLatestToast()));
		// Row 2 is this third message, and it fails the same way the blocked ones did.
		TestSupport.waitFor("the failed state", () -> msg(a, 2).getSendState() == 1);
	}

	@Test
	public void theDraftIsKeptWhenLeavingShownInTheListAndDroppedWhenCleared() throws Exception {
		users("3");
		NuoNuoChat a = open().get();
		type(a, "周末见");
		// Leaving with text in the input keeps that text as a draft.
		a.findViewById(R.id.mx_topleft).performClick();
		// 会话列表里有这个草稿
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.pull_down_view);
		// The list is measured and laid out so that getChildAt has row views to return.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("周末见", ((TextView) list.getChildAt(0).findViewById(R.id.msgc)).getText().toString());
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.draft_icon).getVisibility());
		// 再打开聊天，草稿还在输入框里
		NuoNuoChat again = open().get();
		assertEquals("周末见", ((EditText) again.findViewById(R.id.chat_editmessage)).getText().toString());
		// 清空后离开：草稿和只有草稿的会话都没了
		type(again, "");
		again.findViewById(R.id.mx_topleft).performClick();
		// Idling lets the still-open session list refresh, so the same list object now reports 0
		// rows.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DbSqlMessage.getDbMessageSql(app).selectAllLastMessage(String.valueOf(me.id)).size());
		assertEquals("", open().get().<EditText>findViewById(R.id.chat_editmessage).getText().toString());

		// 草稿还没发，通知打开了与另一人的聊天：前一个人的草稿仍保留
		ActivityController<NuoNuoChat> c = open();
		type(c.get(), "明天见");
		Store.User third = MessageSupport.other("13923000433", "小明");
		// newIntent switches the open chat to a third user, and the draft typed for the first
		// partner must be kept across that switch.
		c.newIntent(new Intent(app, NuoNuoChat.class).putExtra("name", third.name).putExtra("id", String.valueOf(third.id))
				.putExtra("heardImgUrl", ""));
		assertEquals("明天见", open().get().<EditText>findViewById(R.id.chat_editmessage).getText().toString());
	}

	@Test
	public void aReceivedFileGoneFromTheServerShowsTheDownloadFailure() throws Exception {
		users("4");
		// The service is created here to receive the pushed file message.
		service = Robolectric.buildService(NuoNuoService.class).create();
		final NuoNuoChat a = open().get();
		// 对方发来的文件，服务器上已经没有了
		JsonObject f = new JsonObject();
		// Both paths point under /files/gone, where the server has no file, so the download fails.
		f.addProperty("fFile", "/files/gone/课表.txt");
		f.addProperty("fIco", "/files/gone/课表.txt");
		f.addProperty("msg", "课表.txt");
		f.addProperty("fSize", 12);
		// Pushes a type 8 message, the file type the upload test also checks, from the partner to
		// me, with the JSON above as its body.
		st.push(me.id, st.item(8, other, String.valueOf(me.id), f.toString()));
		TestSupport.waitFor("the file", () -> rows(a).getAdapter().getCount() == 1);
		rows(a).getChildAt(0).findViewById(R.id.relative_layout_file).performClick();
		// Waits for any toast, then idles so the pending main-thread work finishes before the
		// latest toast is read.
		TestSupport.waitFor("the download to end", () -> ShadowToast.shownToastCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.file_download_fail), ShadowToast.getTextOfLatestToast());
	}
}
