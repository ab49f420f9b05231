/*
 * Tests the comment screen for a post. The post and one comment by its author are made in the
 * store, and CommentAty is opened with the extras the video skill page uses. The test then adds a
 * comment with an emoji, replies to the author, and deletes its own comment, checking both the
 * list and the store each time. Leaving the screen must return RESULT_OK with a newComment count.
 */
package com.android.nuonuo.gui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Dynamic;
import com.android.nuonuo.gui.bean.DynamicComment;
import com.android.nuonuo.gui.main.dynamic.Posts;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** 评论页（视频技能的评论按钮打开）：看评论、带表情评论、回复、删自己的评论，返回时带回新评论数。 */
@RunWith(RobolectricTestRunner.class)
public class CommentAtyTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Collects the text of DynamicComment items only, skipping any other item types in the
	 * adapter.
	 */
	private static List<String> comments(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) instanceof DynamicComment) {
				out.add(((DynamicComment) list.getAdapter().getItem(i)).getContent());
			}
		}
		return out;
	}

	@Test
	public void commentsRepliesDeletesAndReportsTheNewComments() throws Exception {
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020071", "阿七一");
		Store.User author = st.register("13900020072", null, "阿七二");
		Store.Post p;
		synchronized (st) {
			p = st.newPost(author.id);
			p.content = "教你弹吉他";
			p.fType = 18;
			st.newComment(p.id, author.id).content = "有问题留言";
		}
		// Reads the author's post back through the feed, so the activity gets the same Dynamic
		// object the app passes.
		ListView feed = Posts.list(Posts.feed(context, "6", String.valueOf(author.id), "教你弹吉他"));
		Dynamic video = (Dynamic) feed.getAdapter().getItem(0);
		// 同 VideoSkillDetailAty 的评论按钮
		Intent intent = new Intent(context, CommentAty.class).putExtra("dynamic", video).putExtra("isComment", true)
				.putExtra("isCollect", false);
		CommentAty aty = Robolectric.buildActivity(CommentAty.class, intent).setup().get();
		final ListView list = (ListView) aty.findViewById(R.id.comment_listview);
		TestSupport.waitFor("the comments", () -> comments(list).contains("有问题留言"));

		EditText input = (EditText) aty.findViewById(R.id.comment_editmessage);
		input.setText("学会了");
		// The cursor is put at the end so the emoji is added after the text.
		input.setSelection(input.length());
		aty.findViewById(R.id.addExpression).performClick();
		TestSupport.waitFor("the emoji", () -> aty.findViewById(R.id.emojicons).isShown());
		// Clicking the first emoji in the grid adds its characters to the input, which the
		// expected comment text includes.
		Posts.find(aty.findViewById(R.id.emojicons), GridView.class).performItemClick(null, 0, 0);
		aty.findViewById(R.id.comment_send).performClick();
		TestSupport.waitFor("the comment", () -> comments(list).contains("学会了\uD83D\uDE00"));

		// 回复作者的评论
		int i = comments(list).indexOf("有问题留言");
		// Clicking the author's comment switches the input to reply mode, and the hint must read
		// the reply word followed by the author's name.
		list.performItemClick(null, i, i);
		assertEquals(aty.getString(R.string.reply) + "阿七二", input.getHint().toString());
		input.setText("第三个和弦怎么按");
		aty.findViewById(R.id.comment_send).performClick();
		TestSupport.waitFor("the reply", () -> comments(list).contains("第三个和弦怎么按"));
		synchronized (st) {
			// The store now holds three comments in order: the author's, the new one and the
			// reply, so index 2 is the reply, addressed to the author.
			assertEquals(Long.valueOf(author.id), st.commentsOf(p.id).get(2).toUid);
		}

		// 删掉自己的第一条评论
		i = comments(list).indexOf("学会了\uD83D\uDE00");
		// A long click opens a dialog; delete_btn asks for confirmation and query_btn confirms.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
		ShadowDialog.getLatestDialog().findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the deletion", () -> !comments(list).contains("学会了\uD83D\uDE00"));
		synchronized (st) {
			// Two comments remain in the store: the author's and the reply.
			assertEquals(2, st.commentsOf(p.id).size());
		}

		aty.findViewById(R.id.mx_topleft).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(aty).getResultCode());
		// The result's newComment is 2, the same number of comments the store now holds for the
		// post.
		assertEquals(2, shadowOf(aty).getResultIntent().getIntExtra("newComment", 0));
	}
}
