/*
 * Checks the message tab's conversation list against the test server. Messages sent through
 * MessageSupport.call create or update conversation rows, and the test reads the screen back
 * through the ListView's adapter and its laid-out child rows. Each test logs in, creates the other
 * users, starts NuoNuoService and then opens MessageActivity. The service controller is kept in a
 * field so tearDown can destroy it. The list helper has to run again after the data changes,
 * because rows only exist as children after measure and layout.
 */
package com.android.nuonuo.gui.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.main.chat.NotifyActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** 消息标签：会话列表按最新排在前面，带未读数；长按可删除一个会话；点开进入聊天、群聊或通知。 */
@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	/**
	 * Set only when a test starts the service and null otherwise, which is why tearDown checks it
	 * before destroying.
	 */
	private ServiceController<NuoNuoService> service;

	@Before
	public void setUp() {
		// The Store returned here is the server's live data, so the tests lock on it before
		// changing it.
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
	 * Measures and lays the list out at a fixed 480 by 800 so that getChildAt returns real rows;
	 * without a layout pass the ListView has no children and row would fail on null.
	 */
	private ListView list(MessageActivity a) {
		ListView list = (ListView) a.findViewById(R.id.pull_down_view);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list;
	}

	/** 第 i 行：名字、预览、未读数（隐藏时为空） */
	private static String row(ListView list, int i) {
		// For 小刚 after two unread messages the result is "小刚:三:2"; a hidden unread badge leaves
		// the last part empty, as in "name:text:".
		View v = list.getChildAt(i);
		TextView num = (TextView) v.findViewById(R.id.newmsg);
		return ((TextView) v.findViewById(R.id.user_name)).getText() + ":"
				+ ((TextView) v.findViewById(R.id.msgc)).getText() + ":"
				+ (num.getVisibility() == View.VISIBLE ? num.getText() : "");
	}

	private static LastMessage item(ListView list, int i) {
		return (LastMessage) list.getAdapter().getItem(i);
	}

	@Test
	public void conversationsComeNewestFirstWithUnreadCountsAndOneCanBeDeleted() throws Exception {
		TestSupport.loginAs(app, "13923000201", "小红");
		Store.User me = st.userByAccount("13923000201");
		Store.User gang = MessageSupport.other("13923000202", "小刚");
		Store.User li = MessageSupport.other("13923000203", "小李");
		service = Robolectric.buildService(NuoNuoService.class).create();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = list(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.no_chat_layout).getVisibility());

		// The senders come in the order 小刚, 小李, 小刚, so the third message moves 小刚 back to the top
		// and raises its unread count to 2 while 小李 stays at 1.
		MessageSupport.call("j46", gang, "id", me.id, "msg", "一");
		TestSupport.waitFor("小刚's conversation", () -> list.getAdapter().getCount() == 1);
		MessageSupport.call("j46", li, "id", me.id, "msg", "二");
		TestSupport.waitFor("小李's conversation", () -> list.getAdapter().getCount() == 2);
		MessageSupport.call("j46", gang, "id", me.id, "msg", "三");
		// Waits on the text of item 0 rather than on the count, because the count is already 2 and
		// only the order and the preview change.
		TestSupport.waitFor("小刚's second message", () -> "三".equals(item(list, 0).getLastMessageText()));
		// Lays the list out again so the child rows reflect the reordered adapter before row reads
		// them.
		list(a);
		assertEquals("小刚:三:2", row(list, 0));
		assertEquals("小李:二:1", row(list, 1));

		// 重新打开：从数据库读出，同样的顺序和未读数
		MessageActivity again = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// A second activity loads the conversations from the database, so the same strings show
		// that their order and unread counts were stored.
		ListView list2 = list(again);
		assertEquals("小刚:三:2", row(list2, 0));
		assertEquals("小李:二:1", row(list2, 1));

		// 长按小刚的会话，删除
		list2.getOnItemLongClickListener().onItemLongClick(list2, list2.getChildAt(0), 0, 0);
		// The long press is expected to show a popup whose delete button removes that
		// conversation.
		PopupWindow pop = shadowOf(app).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.delete_btn).performClick();
		// Runs the main-looper work queued by the delete before the adapter is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list2.getAdapter().getCount());
		assertEquals("小李", item(list2, 0).getOtherNickName());
		// The deletion has to reach the database and clear 小刚's cached unread count, not only the
		// adapter.
		List<LastMessage> stored = DbSqlMessage.getDbMessageSql(app).selectAllLastMessage(String.valueOf(me.id));
		assertEquals(1, stored.size());
		assertEquals(String.valueOf(li.id), stored.get(0).getOtherID());
		assertEquals(0, CachMsg.getInstance().getCount(String.valueOf(gang.id)));

		// 点开小李的会话进入聊天
		list(again);
		// Laid out again just before this, so child 0 is now 小李's row after the deletion.
		list2.performItemClick(list2.getChildAt(0), 0, 0);
		Intent chat = shadowOf(again).getNextStartedActivity();
		assertEquals(NuoNuoChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(li.id), chat.getStringExtra("id"));
	}

	@Test
	public void groupAndNoticeConversationsOpenTheGroupChatAndTheInbox() throws Exception {
		TestSupport.loginAs(app, "13923000211", "小红");
		Store.User me = st.userByAccount("13923000211");
		Store.User gang = MessageSupport.other("13923000212", "小刚");
		Store.Group g;
		// Locks the shared Store while the group is built, because the server reads it from other
		// threads.
		synchronized (st) {
			g = st.newGroup(gang.id);
			g.name = "周末爬山";
			g.members.add(me.id);
		}
		service = Robolectric.buildService(NuoNuoService.class).create();
		MessageActivity a = Robolectric.buildActivity(MessageActivity.class).setup().get();
		final ListView list = list(a);
		// One call goes to the group's id and one goes to me; together they are expected to yield
		// two rows, a group conversation and a notice.
		MessageSupport.call("j19", gang, "id", g.id, "msg", "明天几点");
		MessageSupport.call("j30", gang, "id", me.id);
		TestSupport.waitFor("the group and the notice", () -> list.getAdapter().getCount() == 2);
		list(a);
		// The row order is not assumed: each row is identified by its other ID, and the row whose
		// other ID is "10000" must open NotifyActivity.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(i), i, i);
			Intent next = shadowOf(a).getNextStartedActivity();
			if (item(list, i).getOtherID().equals("10000")) {
				assertEquals(NotifyActivity.class.getName(), next.getComponent().getClassName());
			} else {
				assertEquals(NuoNuoChat.class.getName(), next.getComponent().getClassName());
				assertEquals(g.id, next.getStringExtra("id"));
				// The group chat opens with type 1 and the group id, and its preview is prefixed
				// with the sender's nickname.
				assertEquals(1, next.getIntExtra("type", 0));
				assertEquals("小刚:明天几点", ((TextView) list.getChildAt(i).findViewById(R.id.msgc)).getText().toString());
			}
		}
	}
}
