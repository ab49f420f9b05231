/*
 * Tests group chat, which NuoNuoChat shows for type 1, and answering join requests from an
 * applicant's chat. group() logs in as the owner, registers one member, creates the group in the
 * store with a given proven value and starts NuoNuoService, which tearDown destroys. Outgoing
 * messages are found in the member's pending queue on the server by aType: 22 after text and 19
 * after a photo. Incoming ones are injected with MessageSupport.call. In the second test two users
 * apply to join; the owner opens each request from the message list and allows one and refuses the
 * other. The test then checks the screen, the local database and the server's group.
 */
package com.android.nuonuo.gui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.main.group.GroupInfoActivity;
import com.android.nuonuo.gui.main.model.MessageActivity;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** 群聊（NuoNuoChat type 1），以及在聊天里同意或拒绝加群申请。 */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	private ServiceController<NuoNuoService> service;
	private Store.User me, gang;
	private Store.Group g;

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

	/** 我（群主）和小刚在一个群里 */
	private void group(String n, int proven) throws Exception {
		// n keeps the phone numbers apart between tests; for example, n "0" gives 13923000501 for
		// the owner and 13923000502 for the member.
		TestSupport.loginAs(app, "139230005" + n + "1", "小红");
		me = st.userByAccount("139230005" + n + "1");
		gang = MessageSupport.other("139230005" + n + "2", "小刚");
		synchronized (st) {
			g = st.newGroup(me.id);
			g.name = "周末爬山";
			// The second test passes 2, and with that value join applications wait for the owner's
			// answer.
			g.proven = proven;
			g.members.add(gang.id);
		}
		// The message service is created after login and after the group exists, and tearDown
		// destroys it.
		service = Robolectric.buildService(NuoNuoService.class).create();
	}

	private static ListView rows(Activity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.chat_ListView)).refreshableView;
		// A ListView creates row views only during layout, so the list is measured and laid out at
		// 480×4000 each time before getChildAt is used.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	private static ChatMessage msg(Activity a, int i) {
		return (ChatMessage) rows(a).getAdapter().getItem(i);
	}

	/** 服务器上给某人的某类消息 */
	private JsonObject pushed(Store.User to, int type) {
		// Returns the first message queued for this user with the given aType, or null if there is
		// none.
		for (JsonObject o : st.pending(to.id)) {
			if (o.get("aType").getAsInt() == type) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void groupMessagesGoToTheOtherMembersAndTheirAnswersShowWithTheirNames() throws Exception {
		group("0", 0);
		// type 1 marks the chat as a group; id is the group id, which comes back as aTo.
		Intent i = new Intent(app, NuoNuoChat.class).putExtra("name", g.name).putExtra("id", g.id).putExtra("type", 1)
				.putExtra("heardImgUrl", "");
		final NuoNuoChat a = Robolectric.buildActivity(NuoNuoChat.class, i).setup().get();
		NuoNuoChatTest.type(a, "明天八点集合");
		a.findViewById(R.id.chat_send).performClick();
		TestSupport.waitFor("the group message", () -> pushed(gang, 22) != null);
		JsonObject sent = pushed(gang, 22);
		assertEquals(g.id, sent.get("aTo").getAsString());
		// aMsg is a JSON string nested inside the push, and it carries the text together with the
		// group name.
		JsonObject text = JsonParser.parseString(sent.get("aMsg").getAsString()).getAsJsonObject();
		assertEquals("明天八点集合", text.get("msg").getAsString());
		assertEquals("周末爬山", text.get("name").getAsString());
		File photo = new File(app.getExternalFilesDir(null), "p.png");
		Files.write(photo.toPath(), new byte[] { 1, 2 });
		// Request code 4 with a file path is handled as a picked photo and shows up as aType 19.
		a.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("fileName", photo.getPath()));
		TestSupport.waitFor("the group photo", () -> pushed(gang, 19) != null);
		// Send state 0 on rows 0 and 1 means both the text and the photo went through.
		TestSupport.waitFor("both sent", () -> msg(a, 0).getSendState() == 0 && msg(a, 1).getSendState() == 0);

		// 小刚在群里的回答带着他的名字出现
		MessageSupport.call("j19", gang, "id", g.id, "msg", "好的");
		TestSupport.waitFor("the answer", () -> rows(a).getAdapter().getCount() == 3);
		// In a group chat, a row from another member shows that sender's nickname.
		TextView name = (TextView) rows(a).getChildAt(2).findViewById(R.id.nickname_textview);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("小刚", name.getText().toString());
		assertEquals(22, msg(a, 2).getType());

		// 标题右边的按钮是群资料
		a.findViewById(R.id.mx_topright).performClick();
		Intent info = shadowOf(a).getNextStartedActivity();
		assertEquals(GroupInfoActivity.class.getName(), info.getComponent().getClassName());

		// 被移出群后再发：提示不是群成员
		synchronized (st) {
			// Once the owner's id is out of members, the server refuses the next send.
			g.members.remove(me.id);
		}
		NuoNuoChatTest.type(a, "人呢");
		a.findViewById(R.id.chat_send).performClick();
		TestSupport.waitFor("the refusal", () -> app.getString(R.string.not_add_group).equals(ShadowToast.getTextOfLatestToast()));
		// The refused message is row 3 and ends with send state 1.
		TestSupport.waitFor("the failed state", () -> msg(a, 3).getSendState() == 1);
	}

	@Test
	public void aJoinRequestIsAllowedOrRefusedFromTheApplicantsChat() throws Exception {
		group("1", 2);
		Store.User li = MessageSupport.other("13923000513", "小李");
		Store.User wang = MessageSupport.other("13923000514", "小王");
		// Each application through j69 returns data 0.
		assertEquals(0, MessageSupport.call("j69", li, "id", g.id, "reason", "我也爱爬山").getInt("data"));
		assertEquals(0, MessageSupport.call("j69", wang, "id", g.id, "reason", "路过").getInt("data"));
		final DbSqlMessage db = DbSqlMessage.getDbMessageSql(app);
		// Each applicant becomes a separate conversation for the owner, so two last-message rows
		// mean both requests were stored locally.
		TestSupport.waitFor("the requests", () -> db.selectAllLastMessage(String.valueOf(me.id)).size() == 2);
		MessageActivity messages = Robolectric.buildActivity(MessageActivity.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.pull_down_view);
		for (int i = 0; i < 2; i++) {
			list.performItemClick(null, i, i);
			Intent open = shadowOf(messages).getNextStartedActivity();
			final NuoNuoChat a = Robolectric.buildActivity(NuoNuoChat.class, open).setup().get();
			// The started intent's id tells which applicant this chat belongs to, so the loop does
			// not depend on list order.
			boolean isLi = open.getStringExtra("id").equals(String.valueOf(li.id));
			// Row 0 is the request card, with its text and the allow and refuse buttons.
			View card = rows(a).getChildAt(0);
			assertEquals(View.VISIBLE, card.findViewById(R.id.relative_layout_group).getVisibility());
			assertEquals("申请加入「周末爬山」：" + (isLi ? "我也爱爬山" : "路过"),
					((TextView) card.findViewById(R.id.apply_textview)).getText().toString());
			card.findViewById(isLi ? R.id.allow_btn : R.id.refuse_btn).performClick();
			// messageState leaves 0 once the answer is accepted, and it is stored as 1 for allowed
			// and 2 for refused.
			TestSupport.waitFor("the answer to the request", () -> msg(a, 0).getMessageState() != 0);
			// Laying out again and idling the looper pushes the updated adapter into the row views
			// before they are read.
			rows(a);
			shadowOf(Looper.getMainLooper()).idle();
			TextView state = (TextView) rows(a).getChildAt(0).findViewById(R.id.state_textview);
			assertEquals(app.getString(isLi ? R.string.already_allow : R.string.already_refuse), state.getText().toString());
			assertEquals(View.GONE, rows(a).getChildAt(0).findViewById(R.id.btn_layout).getVisibility());
			List<ChatMessage> stored = db.selectChatMessage(String.valueOf(me.id), open.getStringExtra("id"), 0, 20, true);
			assertEquals(isLi ? 1 : 2, stored.get(0).getMessageState());
			// Back closes this chat before the next request is opened.
			a.findViewById(R.id.mx_topleft).performClick();
		}
		synchronized (st) {
			assertTrue(g.members.contains(li.id));
			assertFalse(g.members.contains(wang.id));
			// Both answers reached the server: the first applicant is a member, the second is not,
			// and no applications remain.
			assertTrue(g.applies.isEmpty());
		}
	}
}
