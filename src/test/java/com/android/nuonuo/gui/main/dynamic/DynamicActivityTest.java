/*
 * Drives the screen that lists one user's posts, opened through Posts.feed with type "6" and the
 * user's id, against the server store. Posts are created directly in the store under its lock. The
 * tests then act on the list with touch swipes, row buttons and the long-click listener. They
 * check the list contents, dialogs, toasts, started intents and the store. Rows are located by
 * their text through Posts.contents rather than by fixed positions.
 */
package com.android.nuonuo.gui.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 某人的帖子页：翻页，列表行上的点赞、评论，长按复制、删除自己的帖子。 */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 手指在列表上往上划 */
	private static void swipeUp(ListView v) {
		// Ten moves of 40 pixels take the finger from y 400 to y 0 over 200 ms, which scrolls the
		// list far enough to load the next page.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 400, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 400 - i * 40, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 0, 0));
	}

	private static View row(ListView list, String content) {
		int i = Posts.contents(list).indexOf(content);
		// Child views exist only for visible rows, so the content's adapter index is shifted by
		// the first visible position to get the child index.
		return list.getChildAt(i - list.getFirstVisiblePosition());
	}

	private static void longClick(ListView list, String content) {
		int i = Posts.contents(list).indexOf(content);
		// Calls the long-click listener directly, with the content's index as both position and
		// id, so no touch handling is involved.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, content), i, i);
	}

	@Test
	public void pagesThroughOneUsersPosts() throws Exception {
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020011", "阿十一");
		Store.User other = st.register("13900020012", null, "阿十二");
		synchronized (st) {
			// The other user gets 25 posts, numbered 1 to 25 in creation order.
			for (int i = 1; i <= 25; i++) {
				st.newPost(other.id).content = "第" + i + "条";
			}
		}
		final ListView list = Posts.list(Posts.feed(context, "6", String.valueOf(other.id), "第25条"));
		// The first page holds 20 posts, with one footer for loading more.
		assertEquals(20, Posts.contents(list).size());
		assertEquals(1, list.getFooterViewsCount());
		// At most 30 swipes, stopping as soon as all 25 posts are listed.
		for (int i = 0; i < 30 && Posts.contents(list).size() < 25; i++) {
			swipeUp(list);
			TestSupport.waitFor("the scroll", () -> true);
		}
		assertEquals(25, Posts.contents(list).size());
		// Newest first, so post 1 sits last, at index 24.
		assertEquals("第1条", Posts.contents(list).get(24));
		// The footer is removed once every post is loaded.
		assertEquals(0, list.getFooterViewsCount());

		// 没发过帖子的人：显示提示
		Store.User quiet = st.register("13900020018", null, "阿十八");
		// Opens the screen directly with the type and key extras.
		Intent intent = new Intent(context, DynamicActivity.class).putExtra("type", "6").putExtra("key", String.valueOf(quiet.id));
		DynamicActivity empty = Robolectric.buildActivity(DynamicActivity.class, intent).setup().get();
		TestSupport.waitFor("the prompt", () -> empty.findViewById(R.id.not_content).isShown());
		assertEquals(empty.getString(R.string.not_dynamic), ((TextView) empty.findViewById(R.id.not_content_text)).getText().toString());
	}

	@Test
	public void praisesAndCommentsFromARow() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020013", "阿十三");
		Store.User other = st.register("13900020014", null, "阿十四");
		Store.Post p;
		synchronized (st) {
			p = st.newPost(other.id);
			p.content = "来点个赞";
		}
		DynamicActivity feed = Posts.feed(context, "6", String.valueOf(other.id), "来点个赞");
		final ListView list = Posts.list(feed);
		row(list, "来点个赞").findViewById(R.id.praise_btn).performClick();
		// The praise button shows the count, which goes from nothing to "1".
		TestSupport.waitFor("the praise", () -> ((Button) row(list, "来点个赞").findViewById(R.id.praise_btn)).getText().toString().equals("1"));
		synchronized (st) {
			assertTrue(p.praises.contains(me.id));
		}
		row(list, "来点个赞").findViewById(R.id.praise_btn).performClick();
		// The repeat praise is refused, and the toast is asserted without any wait.
		assertEquals(feed.getString(R.string.already_praise), ShadowToast.getTextOfLatestToast());

		// 评论按钮：打开详情，直接进入评论
		row(list, "来点个赞").findViewById(R.id.comment_btn).performClick();
		Intent next = shadowOf(feed).getNextStartedActivity();
		assertEquals(DynamicDetails.class.getName(), next.getComponent().getClassName());
		// isComment true sends the details screen straight into commenting.
		assertTrue(next.getBooleanExtra("isComment", false));
	}

	@Test
	public void longPressCopiesAPostAndDeletesOwnOnly() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020015", "阿十五");
		Store.Post mine;
		synchronized (st) {
			mine = st.newPost(me.id);
			mine.content = "我的第一条";
			st.newPost(me.id).content = "我的第二条";
		}
		DynamicActivity feed = Posts.feed(context, "6", String.valueOf(me.id), "我的第一条");
		final ListView list = Posts.list(feed);
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		longClick(list, "我的第二条");
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_btn).performClick();
		// The copy button in the long-press dialog puts the post text on the clipboard.
		TestSupport.waitFor("the copy", () -> "我的第二条".equals(String.valueOf(clip.getText())));

		longClick(list, "我的第一条");
		// My own post shows the delete button in the dialog.
		assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).getVisibility());
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
		// Deletion needs a confirmation, and query_btn gives it.
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the deletion", () -> !Posts.contents(list).contains("我的第一条"));
		// Only the second post remains in the list.
		assertEquals(1, Posts.contents(list).size());
		synchronized (st) {
			assertNull(st.post(mine.id));
		}

		// 别人的帖子不能删
		Store.User other = st.register("13900020016", null, "阿十六");
		synchronized (st) {
			st.newPost(other.id).content = "别人的帖子";
		}
		ListView others = Posts.list(Posts.feed(context, "6", String.valueOf(other.id), "别人的帖子"));
		longClick(others, "别人的帖子");
		// On another user's post the delete button is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).getVisibility());
	}

	@Test
	public void aPostDeletedInItsDetailsLeavesTheFeed() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020017", "阿十七");
		synchronized (st) {
			st.newPost(me.id).content = "留着的";
			st.newPost(me.id).content = "删掉的";
		}
		DynamicActivity feed = Posts.feed(context, "6", String.valueOf(me.id), "删掉的");
		ListView list = Posts.list(feed);
		int i = Posts.contents(list).indexOf("删掉的");
		// Clicking a row starts the details screen, which is built from that started intent on the
		// next line.
		list.performItemClick(list.getChildAt(i), i, i);
		ActivityController<DynamicDetails> details = Robolectric.buildActivity(DynamicDetails.class, shadowOf(feed).getNextStartedActivity()).setup();
		details.get().findViewById(R.id.mx_topright).performClick();
		// The top-right button opens a popup window; its delete button, once confirmed, deletes
		// the post and finishes the details screen.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the deletion", () -> details.get().isFinishing());
		// The details screen goes through the rest of its lifecycle before the feed is checked for
		// the change.
		details.pause().stop().destroy();
		TestSupport.waitFor("the feed", () -> !Posts.contents(list).contains("删掉的"));
		// The kept post is still listed.
		assertFalse(Posts.contents(list).isEmpty());
	}
}
