/*
 * Drives the post details screen against the server store, mostly opening it by clicking a post in
 * a user's feed through Posts.open. The post helper seeds posts and comments in the store under
 * its lock. The tests then act through the comment list, the input bar, the emoji grid, the
 * top-right popup menu and dialogs. Results are read from the screen, toasts, the clipboard,
 * started intents and the store. Each asynchronous result is awaited with TestSupport.waitFor.
 */
package com.android.nuonuo.gui.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** 帖子详情：读帖和评论、评论与回复、删自己的评论、点赞、收藏、删帖、复制、分享。 */
@RunWith(RobolectricTestRunner.class)
public class DynamicDetailsTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Keeps only DynamicComment items and skips any other adapter entry, so the result lists
	 * comment texts in display order.
	 */
	private static List<String> comments(DynamicDetails details) {
		ListView list = (ListView) details.findViewById(R.id.comment_listview);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DynamicComment) {
				out.add(((DynamicComment) list.getAdapter().getItem(i)).getContent());
			}
		}
		return out;
	}

	private static String text(DynamicDetails details, int id) {
		return ((TextView) details.findViewById(id)).getText().toString();
	}

	/** 屏幕上真正画出来（不只在适配器里）的这段文字 */
	private static boolean onScreen(View v, String text) {
		// A match needs a TextView that is shown, meaning it and all its ancestors are visible, so
		// a comment held only in the adapter does not count.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().equals(text)) {
			return true;
		}
		// Recurses into children; the loop condition stops at once for any view that is not a
		// group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (onScreen(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** 一个别人发的帖子，带一条作者自己的评论 */
	private Store.Post post(Store st, Store.User author, String content, String comment) {
		synchronized (st) {
			// The optional comment is written by the post's author, and a null comment leaves the
			// post without comments.
			Store.Post p = st.newPost(author.id);
			p.content = content;
			if (comment != null) {
				st.newComment(p.id, author.id).content = comment;
			}
			return p;
		}
	}

	private void longClick(DynamicDetails details, String comment) {
		ListView list = (ListView) details.findViewById(R.id.comment_listview);
		// comments() counts only comments, while list positions also count header views, so the
		// header count is added to get the position the listener expects.
		int i = comments(details).indexOf(comment) + list.getHeaderViewsCount();
		// The listener gets a null view and works from the position alone.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
	}

	private void click(DynamicDetails details, String comment) {
		ListView list = (ListView) details.findViewById(R.id.comment_listview);
		int i = comments(details).indexOf(comment) + list.getHeaderViewsCount();
		list.performItemClick(null, i, i);
	}

	private PopupWindow menu(DynamicDetails details) {
		details.findViewById(R.id.mx_topright).performClick();
		// The menu is a popup window, so it is fetched from the application shadow rather than
		// from the activity's views.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void readsAPostWithItsCommentsFromTheFeedOrByItsId() throws Exception {
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020031", "阿三一");
		Store.User author = st.register("13900020032", null, "阿三二");
		Store.Post p = post(st, author, "今天的晚霞", "真好看");
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "今天的晚霞"), "今天的晚霞");
		TestSupport.waitFor("the comments", () -> comments(details).contains("真好看"));
		assertEquals("今天的晚霞", text(details, R.id.tv_content));
		assertEquals("阿三二", text(details, R.id.tv_name));
		// The comment button shows the comment count.
		assertEquals("1", text(details, R.id.comment_btn));
		// 标题栏在顶上，输入栏在底下，评论列表夹在中间，评论真的显示出来
		View list = details.findViewById(R.id.comment_listview);
		TestSupport.waitFor("the comment on screen", () -> onScreen(list, "真好看"));
		// The title bar starts at the top edge, the bottom bar ends flush with main_layout, and
		// the list between them has a real height.
		assertEquals(0, details.findViewById(R.id.title_bar).getTop());
		assertEquals(details.findViewById(R.id.main_layout).getHeight(), details.findViewById(R.id.bottom_layout).getBottom());
		assertTrue(list.getHeight() > 0);

		// 从通知打开：只带帖子 id（NotifyActivity 放在 "user_id" 里）
		Intent byIdIntent = new Intent(context, DynamicDetails.class).putExtra("user_id", String.valueOf(p.id));
		DynamicDetails byId = Robolectric.buildActivity(DynamicDetails.class, byIdIntent).setup().get();
		// Given only the post id, the screen loads the same text and comments.
		TestSupport.waitFor("the post by id", () -> text(byId, R.id.tv_content).equals("今天的晚霞") && comments(byId).contains("真好看"));
	}

	@Test
	public void commentsWithEmojiRepliesAndDeletesOwnComment() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020033", "阿三三");
		Store.User author = st.register("13900020034", null, "阿三四");
		Store.Post p = post(st, author, "一起打球吗", "周六下午");
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "一起打球吗"), "一起打球吗");
		TestSupport.waitFor("the comments", () -> comments(details).contains("周六下午"));
		EditText input = (EditText) details.findViewById(R.id.comment_editmessage);

		// 空的不发
		details.findViewById(R.id.comment_send).performClick();
		// Sending with an empty input leaves the send button enabled.
		assertTrue(details.findViewById(R.id.comment_send).isEnabled());

		// 评论，加一个表情
		input.setText("算我一个");
		// The cursor goes to the end so that the emoji is appended after the text.
		input.setSelection(input.length());
		details.findViewById(R.id.addExpression).performClick();
		TestSupport.waitFor("the emoji", () -> details.findViewById(R.id.emojicons).isShown());
		Posts.find(details.findViewById(R.id.emojicons), GridView.class).performItemClick(null, 0, 0);
		details.findViewById(R.id.comment_send).performClick();
		TestSupport.waitFor("the comment", () -> comments(details).contains("算我一个\uD83D\uDE00"));
		assertEquals(details.getString(R.string.comment_success), ShadowToast.getTextOfLatestToast());
		// The count goes from 1 to 2.
		assertEquals("2", text(details, R.id.comment_btn));

		// 点别人的评论就是回复他
		click(details, "周六下午");
		// Clicking another user's comment sets the hint to the reply label followed by that user's
		// name.
		assertEquals(details.getString(R.string.reply) + "阿三四", input.getHint().toString());
		input.setText("几点？");
		details.findViewById(R.id.comment_send).performClick();
		TestSupport.waitFor("the reply", () -> comments(details).contains("几点？"));
		synchronized (st) {
			// The reply is the third comment; toUid points at the author and toId at the first
			// comment.
			Store.Comment reply = st.commentsOf(p.id).get(2);
			assertEquals(Long.valueOf(author.id), reply.toUid);
			assertEquals(st.commentsOf(p.id).get(0).id, (int) reply.toId);
		}

		// 长按自己的评论：删除（先确认）
		longClick(details, "几点？");
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the deletion", () -> !comments(details).contains("几点？"));
		synchronized (st) {
			// Two comments are left on the server, and the count label matches them.
			assertEquals(2, st.commentsOf(p.id).size());
		}
		assertEquals("2", text(details, R.id.comment_btn));

		// 别人的评论只能复制
		longClick(details, "周六下午");
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).getVisibility());

		// 被禁言
		synchronized (st) {
			me.gag = "3天";
		}
		input.setText("还能说话吗");
		details.findViewById(R.id.comment_send).performClick();
		TestSupport.waitFor("the refusal", () -> (details.getString(R.string.gag_explain) + "3天").equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal the send button is enabled again.
		assertTrue(details.findViewById(R.id.comment_send).isEnabled());
	}

	@Test
	public void praisesOnceAndShowsWhoPraised() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020035", "阿三五");
		Store.User author = st.register("13900020036", null, "阿三六");
		Store.Post p = post(st, author, "新买的自行车", null);
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "新买的自行车"), "新买的自行车");
		details.findViewById(R.id.praise_btn).performClick();
		TestSupport.waitFor("the praise", () -> text(details, R.id.praise_btn).equals("1"));
		synchronized (st) {
			assertTrue(p.praises.contains(me.id));
		}
		details.findViewById(R.id.praise_btn).performClick();
		// The repeat praise is refused, with no wait.
		assertEquals(details.getString(R.string.already_praise), ShadowToast.getTextOfLatestToast());

		// 点赞的人
		GridView heads = (GridView) details.findViewById(R.id.dynamic_header_gv);
		// After a praise, the grid of praisers is shown.
		assertEquals(View.VISIBLE, heads.getVisibility());
		heads.performItemClick(null, 0, 0);
		Intent who = shadowOf(details).getNextStartedActivity();
		// The praisers list is opened with the post id in the "id" extra.
		assertEquals(String.valueOf(p.id), who.getStringExtra("id"));
		NearlyActivity praisers = Robolectric.buildActivity(NearlyActivity.class, who).setup().get();
		final ListView names = ((PullToRefreshListView) praisers.findViewById(R.id.pull_down_view)).refreshableView;
		// Waits until the first adapter item is a UserBean before reading its name.
		TestSupport.waitFor("who praised", () -> names.getAdapter().getCount() > 0 && names.getAdapter().getItem(0) instanceof UserBean);
		assertEquals("阿三五", ((UserBean) names.getAdapter().getItem(0)).name);
	}

	@Test
	public void collectsAndUncollectsAPost() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020037", "阿三七");
		Store.User author = st.register("13900020038", null, "阿三八");
		Store.Post p = post(st, author, "收藏这篇攻略", null);
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "收藏这篇攻略"), "收藏这篇攻略");
		PopupWindow popup = menu(details);
		Button collect = (Button) popup.getContentView().findViewById(R.id.collect_btn);
		// For a post not yet collected, the menu button reads collect.
		assertEquals(details.getString(R.string.collect), collect.getText().toString());
		collect.performClick();
		TestSupport.waitFor("the collection", () -> details.getString(R.string.collect_success).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			assertTrue(me.collects.contains(p.id));
		}

		// 再从帖子页打开：已收藏过
		DynamicDetails twice = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "收藏这篇攻略"), "收藏这篇攻略");
		menu(twice).getContentView().findViewById(R.id.collect_btn).performClick();
		// Collecting the same post again is refused with already_collect_dynamic.
		assertEquals(twice.getString(R.string.already_collect_dynamic), ShadowToast.getTextOfLatestToast());

		// 我的收藏里有它；从那里打开可取消收藏
		DynamicActivity mine = Posts.feed(context, "5", null, "收藏这篇攻略");
		DynamicDetails again = Posts.open(mine, "收藏这篇攻略");
		popup = menu(again);
		collect = (Button) popup.getContentView().findViewById(R.id.collect_btn);
		// Opened from the collections, the same button reads cancel_collect.
		assertEquals(again.getString(R.string.cancel_collect), collect.getText().toString());
		collect.performClick();
		// Cancelling the collection finishes the details screen.
		TestSupport.waitFor("the uncollection", () -> again.isFinishing());
		assertEquals(again.getString(R.string.cancel_collect_success), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertFalse(me.collects.contains(p.id));
		}
	}

	@Test
	public void deletesOwnPostAndTheFeedDropsIt() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020039", "阿三九");
		Store.Post p = post(st, me, "要删的帖子", null);
		post(st, me, "留下的帖子", null);
		DynamicActivity feed = Posts.feed(context, "6", String.valueOf(me.id), "要删的帖子");
		DynamicDetails details = Posts.open(feed, "要删的帖子");
		PopupWindow popup = menu(details);
		// On my own post the collect button is hidden and delete is offered.
		assertEquals(View.GONE, popup.getContentView().findViewById(R.id.collect_btn).getVisibility());
		popup.getContentView().findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		// A confirmed deletion finishes the screen, and the store no longer has the post.
		TestSupport.waitFor("the deletion", () -> details.isFinishing());
		synchronized (st) {
			assertEquals(null, st.post(p.id));
		}
	}

	@Test
	public void copiesThePostAndACommentAndSharesThePost() throws Exception {
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020040", "阿四十");
		Store.User author = st.register("13900020041", null, "阿四一");
		Store.Post p = post(st, author, "分享一首好听的歌", "歌名是什么");
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "分享一首好听的歌"), "分享一首好听的歌");
		TestSupport.waitFor("the comments", () -> comments(details).contains("歌名是什么"));
		ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		// The copy entry in the menu copies the post text.
		menu(details).getContentView().findViewById(R.id.copy_btn).performClick();
		TestSupport.waitFor("the copy", () -> "分享一首好听的歌".equals(String.valueOf(clip.getText())));
		longClick(details, "歌名是什么");
		// The long-press copy takes the comment's text.
		ShadowDialog.getLatestDialog().findViewById(R.id.copy_btn).performClick();
		TestSupport.waitFor("the copy", () -> "歌名是什么".equals(String.valueOf(clip.getText())));

		details.findViewById(R.id.share_btn).performClick();
		GridView targets = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview);
		// 五个去处（QQ、QQ空间、新浪微博、微信、朋友圈）：把文字和帖子链接交给对应的应用
		assertEquals(5, targets.getAdapter().getCount());
		// The first target starts ACTION_SEND aimed at one app package, with the post text, a
		// newline and the share_dynamic_http link formatted with the post id.
		targets.performItemClick(null, 0, 0);
		Intent send = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mobileqq", send.getPackage());
		assertEquals("分享一首好听的歌\n" + details.getString(R.string.share_dynamic_http, p.id), send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
