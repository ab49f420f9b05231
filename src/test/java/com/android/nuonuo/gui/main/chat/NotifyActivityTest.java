/*
 * Checks the notification page of system account 10000. The test signs in, calls j30 with the
 * other user's id, posts, and lets that user reply with j54 plus pid and post with j54 alone, and
 * NuoNuoService stores each resulting notice in DbSqlMessage. The page is opened from the message
 * list. The test checks row order and text, where each tap leads, and that leaving updates the
 * conversation row. Then 20 more posts test paging: 20 rows first, more after scrolling to the
 * end, and the newest back on top after newIntent. list() measures and lays out the list at
 * 480×1600 so its rows exist.
 */
package com.android.nuonuo.gui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.main.dynamic.DynamicActivity;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.main.model.MessageActivity;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/** 通知：新粉丝、评论回复、关注的人发了新动态，都在系统号 10000 的通知页里，最新的在上面。 */
@RunWith(RobolectricTestRunner.class)
public class NotifyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	private ServiceController<NuoNuoService> service;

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

	private static ListView list(NotifyActivity a) {
		ListView list = (ListView) a.findViewById(R.id.notify_listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static ChatMessage item(ListView list, int i) {
		return (ChatMessage) list.getAdapter().getItem(i);
	}

	@Test
	public void repliesAndNewPostsOfFollowedUsersAreListedNewestFirstAndOpenThePost() throws Exception {
		TestSupport.loginAs(app, "13923000301", "小红");
		final Store.User me = st.userByAccount("13923000301");
		Store.User gang = MessageSupport.other("13923000302", "小刚");
		service = Robolectric.buildService(NuoNuoService.class).create();
		// j30 is called with the other user's id; from then on, that user's posts reach this
		// account as new-post notices.
		MessageSupport.call("j30", me, "id", gang.id);
		MessageSupport.call("j54", me, "content", "今天学会了和弦");
		final int post;
		synchronized (st) {
			// Index 0 of postsOf is the post just made, the only one this account has.
			post = st.postsOf(me.id).get(0).id;
		}
		// With pid, j54 comments on that post, and a notice goes to the post's author.
		MessageSupport.call("j54", gang, "pid", post, "content", "厉害");
		final DbSqlMessage db = DbSqlMessage.getDbMessageSql(app);
		// Waits until the reply notice is stored as the one conversation row before the other user
		// posts.
		TestSupport.waitFor("the reply notice", () -> db.selectAllLastMessage(String.valueOf(me.id)).size() == 1);
		MessageSupport.call("j54", gang, "content", "周末去爬山");

		// 从消息列表点开通知
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView rows = (ListView) messages.findViewById(R.id.pull_down_view);
		// Row 0 is the only conversation, the thread of account 10000.
		rows.performItemClick(null, 0, 0);
		Intent open = shadowOf(messages).getNextStartedActivity();
		assertEquals(NotifyActivity.class.getName(), open.getComponent().getClassName());
		NotifyActivity a = Robolectric.buildActivity(NotifyActivity.class, open).setup().get();
		final ListView list = list(a);
		// 新帖通知在页面打开后才到：加在最上面
		TestSupport.waitFor("the new post notice", () -> list.getAdapter().getCount() >= 2 && item(list, 0).getType() == 12);
		list(a);
		// Opening the page clears the unread count cached for 10000.
		assertEquals(0, CachMsg.getInstance().getCount("10000"));
		// After the second layout, child 0 is the new-post notice and child 1 is the reply.
		View postRow = list.getChildAt(0), replyRow = list.getChildAt(1);
		assertEquals("小刚", text(postRow, R.id.user_name));
		assertEquals(app.getString(R.string.public_new_dynamic), text(postRow, R.id.notify_msg));
		assertEquals("周末去爬山", text(postRow, R.id.notify_content));
		assertEquals("小刚", text(replyRow, R.id.user_name));
		assertEquals("厉害", text(replyRow, R.id.notify_msg));
		assertEquals("今天学会了和弦", text(replyRow, R.id.notify_content));

		// 点回复：打开那条动态，并记为已读
		list.performItemClick(replyRow, 1, 1);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicDetails.class.getName(), details.getComponent().getClassName());
		// The post id is passed in the extra named user_id.
		assertEquals(String.valueOf(post), details.getStringExtra("user_id"));
		// In the stored order, index 1 is the reply, and tapping it has marked it read.
		assertTrue(db.selectChatMessage(String.valueOf(me.id), "10000", 0, 20, false).get(1).isRead());
		// 点新帖通知：打开那个人的动态
		list.performItemClick(postRow, 0, 0);
		Intent posts = shadowOf(a).getNextStartedActivity();
		assertEquals(DynamicActivity.class.getName(), posts.getComponent().getClassName());
		// For a new-post notice, the key extra carries the poster's id.
		assertEquals(String.valueOf(gang.id), posts.getStringExtra("key"));

		// 返回：会话列表的通知一行是最新的那条
		a.findViewById(R.id.mx_topleft).performClick();
		// After leaving, the conversation's last message is the newest notice, type 12.
		assertEquals(12, db.selectAllLastMessage(String.valueOf(me.id)).get(0).getType());

		// 又来了 20 条新帖通知：翻到底加载更多后，再从通知打开，最新的仍在最上面
		for (int i = 1; i <= 20; i++) {
			MessageSupport.call("j54", gang, "content", "第" + i + "条");
		}
		// 22 stored notices: the reply, the first new-post notice and the 20 new ones.
		TestSupport.waitFor("the new notices", () -> db.selectChatMessage(String.valueOf(me.id), "10000", 0, 30, false).size() == 22);
		ActivityController<NotifyActivity> again = Robolectric.buildActivity(NotifyActivity.class, open).setup();
		final ListView more = list(again.get());
		// The first page holds 20 notices; footer views are left out of the count.
		assertEquals(20, more.getAdapter().getCount() - more.getFooterViewsCount());
		// 滑到底停下
		int n = more.getAdapter().getCount();
		// First visible n-1 with total n tells the screen the last row is on view, and going idle
		// then loads the next page until the adapter count reaches 22.
		again.get().onScroll(more, n - 1, 1, n);
		again.get().onScrollStateChanged(more, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		TestSupport.waitFor("the next page", () -> more.getAdapter().getCount() == 22);
		// Delivering the same intent again through newIntent reloads the page, and the top row is
		// the latest notice, "第20条".
		again.newIntent(open);
		assertEquals("第20条", text(list(again.get()).getChildAt(0), R.id.notify_content));
	}
}
