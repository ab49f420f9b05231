/*
 * Exercises group screens against the test server with a logged-in user and a second user who owns
 * the groups. Each test calls users with its own digit, so accounts stay apart across tests. The
 * tests join, leave and search groups, check the verification, closed and full cases, list all
 * groups, and change the message prompt mode with the message service running. The final test
 * covers a manager whose id contains the user's id as a prefix. Pull-to-refresh lists are measured
 * and laid out before they are read, so their rows exist.
 */
package com.android.nuonuo.gui.main.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.Group;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.activity.SearchAty;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.gui.main.user.UserListActivity;
import com.android.nuonuo.gui.widget.CustomApplyDialog;
import com.android.nuonuo.gui.widget.CustomCheckDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomShieldDialog;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 群：我的群和全部群、搜索群，打开群资料，写理由申请加入，进入群聊，退群，设置群消息提示方式。 */
@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {
	/**
	 * Shared state: each test sets the store in setUp and me and gang through users. service is
	 * set only by the prompt-mode test.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	private ServiceController<NuoNuoService> service;
	private Store.User me, gang;

	/**
	 * Each test gets a fresh server and message setup before it logs anyone in.
	 */
	@Before
	public void setUp() {
		st = TestSupport.server();
		MessageSupport.device();
	}

	@After
	public void tearDown() {
		// Only the prompt-mode test starts the service, so the null check covers the other tests.
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * The digit n goes into both account numbers, so each test uses its own pair. me is read back
	 * from the store after login to get the stored user.
	 */
	private void users(String n) throws Exception {
		TestSupport.loginAs(app, "139230007" + n + "1", "小红");
		me = st.userByAccount("139230007" + n + "1");
		gang = MessageSupport.other("139230007" + n + "2", "小刚");
	}

	/** 小刚建的群 */
	private Store.Group group(String name, int proven) {
		synchronized (st) {
			Store.Group g = st.newGroup(gang.id);
			g.name = name;
			g.say = "周末一起去爬山";
			g.label = "运动";
			g.proven = proven;
			return g;
		}
	}

	/**
	 * Measuring at 480 wide by 4000 tall, then laying out, makes the list create its child rows,
	 * so getChildAt and row lookups work.
	 */
	private static ListView list(Activity a, int id) {
		ListView list = ((PullToRefreshListView) a.findViewById(id)).refreshableView;
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/**
	 * Toasts are reset first so one from an earlier step cannot end the wait. The wait ends on a
	 * filled title or on any toast, which covers the failure case.
	 */
	private GroupInfoActivity info(String id) {
		ShadowToast.reset();
		Intent i = new Intent(app, GroupInfoActivity.class).putExtra("id", id);
		final GroupInfoActivity a = Robolectric.buildActivity(GroupInfoActivity.class, i).setup().get();
		TestSupport.waitFor("the group info", () -> ((TextView) a.findViewById(R.id.tv_title)).getText().length() > 0
				|| ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	/**
	 * Returns the visibility constant, so callers compare it with View.VISIBLE or View.GONE.
	 */
	private static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void aGroupFoundBySearchIsJoinedWithAReasonItsChatEnteredAndLeft() throws Exception {
		users("0");
		Store.User li = MessageSupport.other("13923000703", "小李");
		final Store.Group g = group("爬山群0703", 0);
		synchronized (st) {
			g.members.add(li.id);
		}
		// “我”页面的我的群：还没有
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.group_btn).performClick();
		Intent mineGroups = shadowOf(mine).getNextStartedActivity();
		// The mine page opens the group list with type 1, the user's own groups. Type 2, used
		// further down, lists all groups.
		assertEquals(1, mineGroups.getIntExtra("type", 0));
		final GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, mineGroups).setup().get();
		// The wait needs no error layout and zero rows, which shows the user has no groups yet.
		TestSupport.waitFor("my groups", () -> shown(groups, R.id.net_error) == View.GONE
				&& list(groups, R.id.pull_down_view).getAdapter().getCount() == 0);

		// 搜索找到这个群
		groups.findViewById(R.id.mx_topright).performClick();
		Intent search = shadowOf(groups).getNextStartedActivity();
		assertEquals(SearchAty.class.getName(), search.getComponent().getClassName());
		final SearchAty s = Robolectric.buildActivity(SearchAty.class, search).setup().get();
		((EditText) s.findViewById(R.id.search_bar)).setText("爬山群0703");
		s.findViewById(R.id.ll_search).performClick();
		// Idling lets the work posted by the search click run before the result list is polled.
		shadowOf(Looper.getMainLooper()).idle();
		TestSupport.waitFor("the search result", () -> list(s, R.id.ptrLV_groupList).getAdapter().getCount() >= 1
				&& list(s, R.id.ptrLV_groupList).getAdapter().getItem(0) != null);
		ListView found = list(s, R.id.ptrLV_groupList);
		assertEquals("爬山群0703", ((Group) found.getAdapter().getItem(0)).getGroupName());
		found.performItemClick(null, 0, 0);
		Intent open = shadowOf(s).getNextStartedActivity();
		assertEquals(g.id, open.getStringExtra("id"));

		// 群资料：还不是成员
		final GroupInfoActivity a = info(open.getStringExtra("id"));
		// The count is members over the limit: the owner and the added member make 2, and joining
		// raises it to 3.
		assertEquals("2/50", ((TextView) a.findViewById(R.id.group_peo_size_textview)).getText().toString());
		assertEquals("周末一起去爬山", ((TextView) a.findViewById(R.id.group_explain_textview)).getText().toString());
		assertEquals(View.VISIBLE, shown(a, R.id.add_group_btn));
		assertEquals(View.GONE, shown(a, R.id.enter_group_btn));
		// 写理由申请加入
		a.findViewById(R.id.add_group_btn).performClick();
		CustomCheckDialog check = (CustomCheckDialog) ShadowDialog.getLatestDialog();
		((EditText) check.findViewById(R.id.reason_edittext)).setText("我也爱爬山");
		check.findViewById(R.id.query_btn).performClick();
		// The group was made with proven 0, so the application adds the user at once and the enter
		// button appears.
		TestSupport.waitFor("the membership", () -> shown(a, R.id.enter_group_btn) == View.VISIBLE);
		synchronized (st) {
			assertTrue(g.members.contains(me.id));
		}
		assertEquals("3/50", ((TextView) a.findViewById(R.id.group_peo_size_textview)).getText().toString());
		assertEquals(View.GONE, shown(a, R.id.add_group_btn));
		assertEquals(View.VISIBLE, shown(a, R.id.back_group_btn));
		// 进入群聊
		a.findViewById(R.id.enter_group_btn).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(NuoNuoChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(g.id, chat.getStringExtra("id"));
		// The chat is opened with type 1 and the group's id and name.
		assertEquals(1, chat.getIntExtra("type", 0));
		assertEquals("爬山群0703", chat.getStringExtra("name"));
		// 我的群里有它了
		final GroupActivity again = Robolectric.buildActivity(GroupActivity.class, mineGroups).setup().get();
		TestSupport.waitFor("my groups", () -> list(again, R.id.pull_down_view).getAdapter().getItem(0) instanceof Group);
		assertEquals(g.id, ((Group) list(again, R.id.pull_down_view).getAdapter().getItem(0)).getGroupID());
		// 退群：先确认
		a.findViewById(R.id.back_group_btn).performClick();
		// Leaving asks for confirmation with the back-group prompt before anything changes.
		CustomHintDialog confirm = (CustomHintDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.is_back_group), ((TextView) confirm.findViewById(R.id.hint_text)).getText().toString());
		confirm.findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("leaving", () -> shown(a, R.id.add_group_btn) == View.VISIBLE);
		synchronized (st) {
			assertFalse(g.members.contains(me.id));
		}
	}

	@Test
	public void aVerifiedGroupTakesAnApplicationAClosedOrFullOneDoesNotAndAllGroupsAreListed() throws Exception {
		users("1");
		Store.Group verified = group("摄影群0713", 2), closed = group("英语角0713", 1), full = group("满员群0713", 0);
		synchronized (st) {
			// A limit of 1 is already filled by the owner, so any application to this group fails.
			full.most = 1;
		}
		// 需要验证：没写理由也可以申请，等群主审核
		final GroupInfoActivity a = info(verified.id);
		a.findViewById(R.id.add_group_btn).performClick();
		((CustomCheckDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the pending notice", () -> ShadowDialog.getLatestDialog() instanceof CustomApplyDialog);
		synchronized (st) {
			// An application with no reason is stored under the user's id with the not-string
			// text. The user stays out of the members until approved.
			assertEquals(app.getString(R.string.not), verified.applies.get(me.id));
			assertFalse(verified.members.contains(me.id));
		}
		// The add button stays visible while the application is pending.
		assertEquals(View.VISIBLE, shown(a, R.id.add_group_btn));
		// 不接受新成员：按钮不能点
		GroupInfoActivity b = info(closed.id);
		Button add = (Button) b.findViewById(R.id.add_group_btn);
		assertFalse(add.isEnabled());
		assertEquals(app.getString(R.string.refuse_add), add.getText().toString());
		// 满员
		GroupInfoActivity c = info(full.id);
		c.findViewById(R.id.add_group_btn).performClick();
		((CustomCheckDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the full group", () -> app.getString(R.string.member_full).equals(ShadowToast.getTextOfLatestToast()));
		// 群不存在
		info("899999");
		assertEquals(app.getString(R.string.get_group_info_fail), ShadowToast.getTextOfLatestToast());

		// 发现页的全部群：按人数排，第一页 20 个
		Intent all = new Intent(app, GroupActivity.class).putExtra("type", 2);
		final GroupActivity groups = Robolectric.buildActivity(GroupActivity.class, all).setup().get();
		final int n;
		synchronized (st) {
			// The expected count is the first page of at most 20, read under the store lock. The
			// list adapter is a header wrapper, so the count is taken from the wrapped adapter.
			n = Math.min(20, st.groups.size());
		}
		TestSupport.waitFor("all groups", () -> ((HeaderViewListAdapter) list(groups, R.id.pull_down_view).getAdapter())
				.getWrappedAdapter().getCount() == n);
	}

	@Test
	public void thePromptModeIsKeptAndDecidesWhetherAGroupMessageRingsOrArrivesAtAll() throws Exception {
		users("2");
		final Store.Group g = group("读书会0723", 0);
		synchronized (st) {
			g.members.add(me.id);
		}
		// Vibration is turned on globally, so only the group's prompt mode decides whether a
		// message vibrates.
		SystemParams.getParams().setVibration(app, true); // 主界面默认打开震动
		// The service is created so incoming group messages are received and saved. tearDown
		// destroys it.
		service = Robolectric.buildService(NuoNuoService.class).create();
		final GroupInfoActivity a = info(g.id);
		final TextView mode = (TextView) a.findViewById(R.id.shield_textview);
		assertEquals(app.getString(R.string.receive_and_prompt), mode.getText().toString());
		final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		final DbSqlMessage db = DbSqlMessage.getDbMessageSql(app);
		final String mine = String.valueOf(me.id);

		// 接收不提示：消息照收，不震动
		choose(a, R.id.not_prompt_btn);
		assertEquals(app.getString(R.string.receive_not_prompt), mode.getText().toString());
		// The chosen mode is saved in SystemParams under the group id.
		assertEquals(2, SystemParams.getParams().getGroupPrompt(app, g.id));
		// The owner sends a group message through the server. In this mode it is saved locally
		// without vibration.
		MessageSupport.call("j19", gang, "id", g.id, "msg", "这周读什么");
		TestSupport.waitFor("the message", () -> db.selectChatMessage(mine, g.id, 0, 20, true).size() == 1);
		assertFalse(shadowOf(vibrator).isVibrating());

		// 屏蔽：服务器不再推送这个群的消息
		choose(a, R.id.shield_btn);
		TestSupport.waitFor("the shield", () -> app.getString(R.string.shield_group_message).equals(mode.getText().toString()));
		synchronized (st) {
			assertTrue(g.shielded.contains(me.id));
		}
		MessageSupport.call("j19", gang, "id", g.id, "msg", "有人吗");
		synchronized (st) {
			// While shielded, nothing is queued for the user, so the message never reaches the
			// device.
			assertTrue(st.pending(me.id).isEmpty());
		}

		// 接收并提示：取消屏蔽，新消息震动
		choose(a, R.id.prompt_btn);
		TestSupport.waitFor("the prompt mode", () -> app.getString(R.string.receive_and_prompt).equals(mode.getText().toString()));
		synchronized (st) {
			assertFalse(g.shielded.contains(me.id));
		}
		MessageSupport.call("j19", gang, "id", g.id, "msg", "读《活着》");
		// Two messages are stored, not three, because the shielded one was never delivered.
		TestSupport.waitFor("the ringing message", () -> db.selectChatMessage(mine, g.id, 0, 20, true).size() == 2);
		TestSupport.waitFor("the vibration", () -> shadowOf(vibrator).isVibrating());
	}

	@Test
	public void aMemberWhoseIdIsPartOfAManagersIdIsStillAPlainMember() throws Exception {
		users("3");
		Store.User li = MessageSupport.other("13923000733", "小李");
		final Store.Group g = group("篮球群0733", 0);
		synchronized (st) {
			// 管理员小李的号把我的号包在里面（如我 100012，他 1000120）
			st.users.remove(li.id);
			// The manager's id is the user's id times ten, so its digits start with the user's id.
			// The map entry is moved so its key matches the new id.
			li.id = me.id * 10;
			st.users.put(li.id, li);
			g.members.add(li.id);
			g.admins.add(li.id);
			g.members.add(me.id);
		}
		// 群资料：我只是普通成员，没有管理入口，可以退群
		final GroupInfoActivity a = info(g.id);
		assertEquals(View.GONE, shown(a, R.id.group_manage_textview));
		assertEquals(View.VISIBLE, shown(a, R.id.back_group_btn));
		// 点头像看成员：我那一行没有“移出”按钮
		((GridView) a.findViewById(R.id.group_header_gridview)).performItemClick(null, 0, 0);
		final UserListActivity members = Robolectric.buildActivity(UserListActivity.class, shadowOf(a).getNextStartedActivity())
				.setup().get();
		TestSupport.waitFor("the members", () -> list(members, R.id.pull_down_view).getAdapter().getCount() >= 3);
		ListView rows = list(members, R.id.pull_down_view);
		// The loop returns as soon as it finds the user's row. Falling through means that row was
		// not among the laid-out children.
		for (int i = 0; i < rows.getChildCount(); i++) {
			Object item = rows.getItemAtPosition(i);
			if (item instanceof UserBean && ((UserBean) item).id.equals(String.valueOf(me.id))) {
				// The remove button hidden on the user's own row shows the page did not treat the
				// user as a manager.
				assertEquals(View.GONE, rows.getChildAt(i).findViewById(R.id.member_remove_btn).getVisibility());
				return;
			}
		}
		throw new AssertionError("I am not listed");
	}

	/**
	 * Opens the prompt-mode dialog, checks its type, clicks the given option, then idles the main
	 * looper so the choice is applied before the caller checks it.
	 */
	private static void choose(GroupInfoActivity a, int button) {
		a.findViewById(R.id.disturb_layout).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomShieldDialog);
		d.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
