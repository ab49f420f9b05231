/*
 * Robolectric tests for UserListActivity, the group member list, reached from GroupInfoActivity.
 * setUp takes the store and calls MessageSupport.device() before each test. group(n) logs in the
 * owner and adds three members, putting n into every account number so the two tests use distinct
 * users, and allows one admin. Row buttons are found by laying out the list at a fixed size and
 * matching each row's UserBean id. act() clicks a row's button, checks the confirmation text and
 * confirms, and toast() waits for an expected toast and then clears it so a stale toast can't
 * satisfy the next wait.
 */
package com.android.nuonuo.gui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.group.GroupInfoActivity;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomShareDialog;
import com.android.nuonuo.gui.widget.pull.PullToRefreshListView;
import com.android.nuonuo.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 群成员与管理：群主移出成员、任命和撤销管理员（名额有限），邀请好友入群。 */
@RunWith(RobolectricTestRunner.class)
public class UserListActivityTest {
	/**
	 * The Robolectric application, used to log in, build intents and look up strings.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	/**
	 * Users and group are filled by group() at the start of each test.
	 */
	private Store.User me, gang, li, wang;
	private Store.Group g;

	@Before
	public void setUp() {
		st = TestSupport.server();
		MessageSupport.device();
	}

	/** 我是群主，小刚、小李、小王是成员 */
	private void group(String n) throws Exception {
		// Accounts follow "139230008" + n + a digit from 1 to 4, so n keeps the two tests' users
		// apart.
		TestSupport.loginAs(app, "139230008" + n + "1", "小红");
		me = st.userByAccount("139230008" + n + "1");
		gang = MessageSupport.other("139230008" + n + "2", "小刚");
		li = MessageSupport.other("139230008" + n + "3", "小李");
		wang = MessageSupport.other("139230008" + n + "4", "小王");
		synchronized (st) {
			g = st.newGroup(me.id);
			g.name = "吉他班" + n;
			// Allowing only one admin makes a second appointment fail.
			g.maxAdmins = 1;
			g.members.add(gang.id);
			g.members.add(li.id);
			g.members.add(wang.id);
		}
	}

	private GroupInfoActivity info() {
		Intent i = new Intent(app, GroupInfoActivity.class).putExtra("id", g.id);
		final GroupInfoActivity a = Robolectric.buildActivity(GroupInfoActivity.class, i).setup().get();
		// Group info loads later; a non-empty title means it arrived.
		TestSupport.waitFor("the group info", () -> ((TextView) a.findViewById(R.id.tv_title)).getText().length() > 0);
		return a;
	}

	private static ListView list(Activity a) {
		// The list is measured and laid out at 480×4000 pixels so its rows exist as child views;
		// without a layout getChildCount would stay 0.
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_down_view)).refreshableView;
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	/** 这个人那一行的按钮 */
	private static Button button(Activity a, Store.User u, int id) {
		ListView list = list(a);
		// Child i is paired with the item at position i; items that aren't UserBean are skipped.
		for (int i = 0; i < list.getChildCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof UserBean && ((UserBean) item).id.equals(String.valueOf(u.id))) {
				return (Button) list.getChildAt(i).findViewById(id);
			}
		}
		// A member missing from the list fails the test, naming the person.
		throw new AssertionError(u.name + " is not listed");
	}

	/** 设置弹窗里选“移出”或“授权” */
	private static void mode(UserListActivity a, int item) {
		// finish_btn opens the settings popup, whose items switch the rows between remove and
		// authorize mode.
		a.findViewById(R.id.finish_btn).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(item).performClick();
	}

	/** 点某人的按钮并确认 */
	private void act(UserListActivity a, Store.User u, int confirmText) {
		// One button per row serves remove, appoint and dismiss; its label and the confirm text
		// change with the mode and the person's role.
		button(a, u, R.id.member_remove_btn).performClick();
		CustomHintDialog d = (CustomHintDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(confirmText), ((TextView) d.findViewById(R.id.hint_text)).getText().toString());
		d.findViewById(R.id.query_btn).performClick();
	}

	private void toast(int text) {
		TestSupport.waitFor(app.getString(text), () -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
		// Clearing after each match keeps the next call from seeing this toast.
		ShadowToast.reset();
	}

	@Test
	public void theOwnerRemovesAMemberAndAppointsAndCancelsAManagerWithinTheLimit() throws Exception {
		group("0");
		GroupInfoActivity info = info();
		// The owner sees the manage entry, which opens the list with isRemove set.
		assertEquals(View.VISIBLE, info.findViewById(R.id.group_manage_textview).getVisibility());
		info.findViewById(R.id.group_manage_textview).performClick();
		Intent members = shadowOf(info).getNextStartedActivity();
		assertTrue(members.getBooleanExtra("isRemove", false));
		final UserListActivity a = Robolectric.buildActivity(UserListActivity.class, members).setup().get();
		// Four rows are the owner plus the three members.
		TestSupport.waitFor("the members", () -> list(a).getAdapter().getCount() == 4);
		assertEquals(app.getString(R.string.the_main_group), button(a, me, R.id.member_remove_btn).getText().toString());

		// 移出小刚
		mode(a, R.id.tv_remove);
		assertEquals(app.getString(R.string.remove), button(a, gang, R.id.member_remove_btn).getText().toString());
		act(a, gang, R.string.is_remove_member);
		toast(R.string.move_user_success);
		// After the removal the list holds three rows and gang is gone from the store.
		assertEquals(3, list(a).getAdapter().getCount());
		synchronized (st) {
			assertFalse(g.members.contains(gang.id));
		}

		// 任命小李为管理员；名额只有一个，再任命小王不行
		mode(a, R.id.tv_authorization);
		assertEquals(app.getString(R.string.auth), button(a, li, R.id.member_remove_btn).getText().toString());
		act(a, li, R.string.is_appointment_administrator);
		toast(R.string.auth_success);
		// Running the main looper's pending tasks lets the list redraw so li's button reads
		// cancel_auth.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.cancel_auth), button(a, li, R.id.member_remove_btn).getText().toString());
		// The single admin slot is taken, so appointing wang answers full_auth_fail and leaves him
		// out of the admins.
		act(a, wang, R.string.is_appointment_administrator);
		toast(R.string.full_auth_fail);
		synchronized (st) {
			assertTrue(g.admins.contains(li.id));
			assertFalse(g.admins.contains(wang.id));
		}
		// 撤销小李
		act(a, li, R.string.is_cancel_administrator);
		toast(R.string.cancel_auth_success);
		synchronized (st) {
			assertFalse(g.admins.contains(li.id));
		}
		// 已不在群里的人：操作失败
		synchronized (st) {
			// Wang leaves only on the server and is still listed, so removing him answers
			// move_user_fail.
			g.members.remove(wang.id);
		}
		mode(a, R.id.tv_remove);
		act(a, wang, R.string.is_remove_member);
		toast(R.string.move_user_fail);
	}

	@Test
	public void friendsAreInvitedIntoTheGroupFromItsShareDialog() throws Exception {
		group("1");
		Store.User zhao = MessageSupport.other("13923000815", "小赵");
		// These two "j30" calls run in both directions, me and zhao; afterwards the invite list is
		// expected to hold zhao as its only entry.
		MessageSupport.call("j30", me, "id", zhao.id);
		MessageSupport.call("j30", zhao, "id", me.id);
		GroupInfoActivity info = info();
		info.findViewById(R.id.group_invite_textview).performClick();
		CustomShareDialog share = (CustomShareDialog) ShadowDialog.getLatestDialog();
		((GridView) share.findViewById(R.id.share_gridview)).performItemClick(null, 0, 0);
		Intent invite = shadowOf(info).getNextStartedActivity();
		assertTrue(invite.getBooleanExtra("isSearch", false));
		final UserListActivity a = Robolectric.buildActivity(UserListActivity.class, invite).setup().get();
		assertEquals(app.getString(R.string.invite), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		// The wait ends once the first item is a UserBean, meaning the friend list has loaded.
		TestSupport.waitFor("my friends", () -> list(a).getAdapter().getItem(0) instanceof UserBean);
		assertEquals(1, list(a).getAdapter().getCount());
		// 没选人
		a.findViewById(R.id.finish_btn).performClick();
		assertEquals(app.getString(R.string.please_choose_invite_friend), ShadowToast.getTextOfLatestToast());
		// 选小赵，邀请
		button(a, zhao, R.id.member_invite_btn).performClick();
		a.findViewById(R.id.finish_btn).performClick();
		toast(R.string.invite_success);
		assertTrue(a.isFinishing());
		synchronized (st) {
			assertTrue(g.invited.contains(zhao.id));
			// Zhao is in the group's invited set, and the newest pending entry for him has aType
			// 27.
			assertEquals(27, st.pending(zhao.id).get(st.pending(zhao.id).size() - 1).get("aType").getAsInt());
		}
	}
}
