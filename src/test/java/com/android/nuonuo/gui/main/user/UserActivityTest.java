/*
 * Robolectric tests that drive UserActivity, the profile of a given user, against the in-process
 * Store server from TestSupport. Each test first seeds the store while holding the store's lock.
 * It then opens the profile by user id through open() and reads the views, checking the store
 * again under the same lock afterwards. Screens the profile would start are checked through the
 * shadow's next started intent. The report screen's result is handed back by hand with
 * receiveResult, because Robolectric records started activities but does not run them or route
 * their results.
 */
package com.android.nuonuo.gui.main.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.photo.UserPhotoActivity;
import com.android.nuonuo.gui.main.skill.SkillDetailActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 别人的主页：资料、技能、相册、关系；关注/取消关注、屏蔽/取消屏蔽、举报。 */
@RunWith(RobolectricTestRunner.class)
public class UserActivityTest {
	/**
	 * The Robolectric application context, used to build intents and look up strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * The profile is requested by id, passed as a string under "user_id", and fills in later;
	 * waiting until tv_title is non-empty is how the helper knows the load finished before callers
	 * read any view.
	 */
	private UserActivity open(Store.User u) {
		Intent intent = new Intent(context, UserActivity.class).putExtra("user_id", String.valueOf(u.id));
		final UserActivity activity = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		TestSupport.waitFor("the profile", () -> !text(activity, R.id.tv_title).equals(""));
		return activity;
	}

	/**
	 * Returns the shown text of the TextView with this id; an id absent from the layout makes
	 * findViewById return null and this throws.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 右上角菜单里的一项 */
	private static void menu(UserActivity activity, int id) {
		// Clicking the top-right button shows a popup, and the application shadow's latest popup
		// window is the one just shown, so the lookup must come after the click.
		activity.findViewById(R.id.mx_topright).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(id).performClick();
	}

	@Test
	public void anotherUsersProfileShowsPhotosSkillsCountsAndRelation() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022201", "小钱");
		Store.User other;
		// Store writes happen under the store's monitor, the same lock every later store read
		// uses.
		synchronized (st) {
			other = st.register("13900022202", null, "阿花");
			other.sig = "爱唱歌";
			other.vocation = "老师";
			other.follows.add(me.id);
			// One skill goes to each list; the test expects the learn list's only row to be the
			// second skill added, matching skills.get(1) below.
			st.addSkill(other, 1, "吉他");
			st.addSkill(other, 0, "摄影");
			other.album.add(st.newMedia("/files/album/1.png"));
			st.newPost(other.id).content = "今天真好";
		}
		UserActivity activity = open(other);
		assertEquals("阿花", text(activity, R.id.user_name));
		assertEquals("爱唱歌", text(activity, R.id.user_signature));
		assertEquals("老师", text(activity, R.id.nunu_vocation));
		assertEquals("1", text(activity, R.id.care_num_textview));
		assertEquals("0", text(activity, R.id.fans_num_textview));
		assertEquals("1", text(activity, R.id.dynamic_num_textview));
		assertEquals("今天真好", text(activity, R.id.user_dynamic));
		assertEquals(activity.getString(R.string.my_fans), text(activity, R.id.follow));
		// Skills arrive after the profile text, so the teach list is awaited; once it is filled
		// the learn list is read directly.
		TestSupport.waitFor("the skills", () -> ((ListView) activity.findViewById(R.id.my_teach)).getAdapter().getCount() == 1);
		ListView learn = (ListView) activity.findViewById(R.id.my_learn);
		assertEquals(1, learn.getAdapter().getCount());
		assertEquals(1, ((GridView) activity.findViewById(R.id.user_photo)).getAdapter().getCount());

		// 点技能看详情，点相册看全部照片
		learn.getAdapter().getView(0, null, learn).findViewById(R.id.service_content).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SkillDetailActivity.class.getName(), next.getComponent().getClassName());
		// The default 0 makes a missing extra fail the comparison with the real skill id.
		assertEquals(other.skills.get(1).id, next.getLongExtra("service_id", 0));
		activity.findViewById(R.id.photo_btn).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserPhotoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(String.valueOf(other.id), next.getStringExtra("user_id"));

		// 自己的主页没有底部的关注/聊天栏；不存在的用户取不到资料
		Intent intent = new Intent(context, UserActivity.class).putExtra("user_id", String.valueOf(me.id));
		assertFalse(Robolectric.buildActivity(UserActivity.class, intent).setup().get().findViewById(R.id.bottom_layout).isShown());
		// No user is registered with this id, so loading fails and the get_user_fail toast is
		// awaited instead of a title.
		intent = new Intent(context, UserActivity.class).putExtra("user_id", "99999999");
		Robolectric.buildActivity(UserActivity.class, intent).setup();
		TestSupport.waitFor("the failure", () -> context.getString(R.string.get_user_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followUnfollowBlockUnblockAndReport() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022211", "小孙");
		Store.User other;
		synchronized (st) {
			other = st.register("13900022212", null, "阿草");
		}
		final UserActivity activity = open(other);
		// With no follow in either direction the relation label is stranger.
		assertEquals(activity.getString(R.string.stranger), text(activity, R.id.follow));

		activity.findViewById(R.id.layout_follow).performClick();
		// The label change confirms the follow round trip; the store is then checked to hold other
		// in my follows.
		TestSupport.waitFor("following", () -> text(activity, R.id.follow).equals(activity.getString(R.string.already_attention)));
		assertEquals(activity.getString(R.string.operation_success), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.layout_unfollow).isShown());
		synchronized (st) {
			assertTrue(me.follows.contains(other.id));
		}
		activity.findViewById(R.id.layout_unfollow).performClick();
		// Unfollowing returns the label to stranger and removes the id from my follows.
		TestSupport.waitFor("unfollowed", () -> text(activity, R.id.follow).equals(activity.getString(R.string.stranger)));
		synchronized (st) {
			assertFalse(me.follows.contains(other.id));
		}

		// 屏蔽要先确认；再点就取消屏蔽
		menu(activity, R.id.pop_shield_btn);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.shield_prompt), ((TextView) confirm.findViewById(R.id.hint_text)).getText().toString());
		// Clearing toasts stops the earlier operation_success from following satisfying the wait
		// for the block's answer.
		ShadowToast.reset();
		confirm.findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("blocked", () -> {
			synchronized (st) {
				return me.shields.contains(other.id);
			}
		});
		TestSupport.waitFor("the answer", () -> activity.getString(R.string.operation_success).equals(ShadowToast.getTextOfLatestToast()));
		// The menu is reopened by hand so the shield button's text, remove_shield once blocked,
		// can be read before it is clicked.
		activity.findViewById(R.id.mx_topright).performClick();
		Button shield = (Button) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_shield_btn);
		assertEquals(activity.getString(R.string.remove_shield), shield.getText().toString());
		// Unblocking needs no confirmation dialog; the click alone must clear the block in the
		// store.
		shield.performClick();
		TestSupport.waitFor("unblocked", () -> {
			synchronized (st) {
				return !me.shields.contains(other.id);
			}
		});

		// 举报：不选理由就退出时什么也不发；选了理由就发出去
		menu(activity, R.id.pop_report_btn);
		// The report menu item starts ReportDialogActivity to pick a reason.
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(ReportDialogActivity.class.getName(), pick.getComponent().getClassName());
		ReportDialogActivity dialog = Robolectric.buildActivity(ReportDialogActivity.class, pick).setup().get();
		// Backing out of the reason picker yields a result carrying no reason; delivering it must
		// send nothing, which the single report counted at the end proves.
		dialog.onBackPressed();
		shadowOf(activity).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		dialog = Robolectric.buildActivity(ReportDialogActivity.class, pick).setup().get();
		ListView reasons = (ListView) dialog.findViewById(R.id.zl_customlist);
		// Picking row 2 finishes the picker; the report sent must carry the text of
		// R.string.menu_2.
		shadowOf(reasons).performItemClick(2);
		assertTrue(dialog.isFinishing());
		shadowOf(activity).receiveResult(pick, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
		TestSupport.waitFor("the report", () -> activity.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
		synchronized (st) {
			// Exactly one report targets this user, so the backed-out first attempt produced none.
			assertEquals(1, st.reports.stream().filter(r -> r.to == other.id).count());
			assertEquals(activity.getString(R.string.menu_2), st.reports.stream().filter(r -> r.to == other.id).findFirst().get().msg);
		}
	}
}
