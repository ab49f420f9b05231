/*
 * Walks a skill photo from adding to deleting, using helpers from the publish and photo tests. As
 * the owner, the first teach skill is opened for editing, a picture is picked from the album and
 * passed through SendPhotoActivity back to the editor, and saving puts it on the server. As
 * another user, the skill is opened from the owner's profile and its fields and photo grid are
 * checked; an unknown id must end in a toast. Back as the owner, the same PublishActivity reopens
 * the editor and the photo is deleted after confirming.
 */
package com.android.nuonuo.gui.main.skill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.Media;
import com.android.nuonuo.gui.main.photo.SendPhotoActivity;
import com.android.nuonuo.gui.main.photo.UserPhotoActivityTest;
import com.android.nuonuo.gui.main.publish.AddSkillActivityTest;
import com.android.nuonuo.gui.main.publish.PublishActivity;
import com.android.nuonuo.gui.main.user.UserActivity;
import com.android.nuonuo.gui.main.user.UserSkillEditActivity;
import com.android.nuonuo.sample.PhotoPagerActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 技能照片（从手机相册加一张、删掉）与别人看到的技能详情页。 */
@RunWith(RobolectricTestRunner.class)
public class SkillDetailActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static UserSkillEditActivity editFirstSkill(PublishActivity publish) {
		// Cell 0 of the teach grid is the skill added before this is called; the wait holds until
		// the editor shows its content.
		AddSkillActivityTest.cell(publish, R.id.teach_gridview, 0).performClick();
		final UserSkillEditActivity edit = AddSkillActivityTest.next(publish, UserSkillEditActivity.class);
		TestSupport.waitFor("the skill", () -> ((TextView) edit.findViewById(R.id.service_content)).getText().length() > 0);
		return edit;
	}

	private static Media slot(UserSkillEditActivity edit, int i) {
		// The tests read getFileUrl on a slot after picking a picture and getUrl once the saved
		// skill is reloaded.
		return (Media) ((GridView) edit.findViewById(R.id.skill_photo)).getAdapter().getItem(i);
	}

	@Test
	public void skillPhotoIsAddedShownOnTheDetailPageAndDeleted() throws Exception {
		final Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022701", "小魏");
		final Store.Skill chess;
		synchronized (st) {
			chess = st.addSkill(me, 1, "围棋");
			chess.desc = "入门到业余一段";
			chess.note = "晚上";
			chess.loc = "上海 徐汇";
			chess.money = "50";
		}
		PublishActivity publish = AddSkillActivityTest.openPublish();

		// 点空的照片格，从手机相册选一张，预览后"发送"，回到编辑页保存
		final UserSkillEditActivity edit = editFirstSkill(publish);
		GridView photos = (GridView) edit.findViewById(R.id.skill_photo);
		// An empty skill offers three photo slots.
		assertEquals(3, photos.getAdapter().getCount());
		shadowOf(photos).performItemClick(0);
		ActivityController<?>[] pages = UserPhotoActivityTest.openAlbum(edit, 4);
		Activity album = pages[1].get();
		// Picks the second picture in the album grid, which starts the preview screen.
		shadowOf((GridView) album.findViewById(R.id.photo_gridview)).performItemClick(1);
		Intent preview = shadowOf(album).getNextStartedActivity();
		final Activity send = Robolectric.buildActivity(SendPhotoActivity.class, preview).setup().visible().get();
		send.findViewById(R.id.send_btn).performClick();
		TestSupport.waitFor("the picture to be ready", () -> send.isFinishing());
		// Robolectric does not route results between activities built separately, so
		// SendPhotoActivity's result is handed back to the album explicitly.
		shadowOf(album).receiveResult(preview, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		UserPhotoActivityTest.returnFrom(pages, edit);
		// Before saving, the slot holds only the local file.
		assertTrue(slot(edit, 0).getFileUrl() != null);
		edit.findViewById(R.id.service_save).performClick();
		// The editor finishing is taken as the sign the save completed; the store must then hold
		// exactly one image for the skill.
		TestSupport.waitFor("the photo on the server", () -> edit.isFinishing());
		synchronized (st) {
			assertEquals(1, chess.images.size());
		}

		// 别人在我的主页点这个技能：详情页有说明、时间、地点、价钱和照片，可以预约
		TestSupport.loginAs(context, "13900022702", "小潘");
		// The profile is opened by the owner's id, passed as a string.
		Intent intent = new Intent(context, UserActivity.class).putExtra("user_id", String.valueOf(me.id));
		UserActivity profile = Robolectric.buildActivity(UserActivity.class, intent).setup().get();
		final ListView teach = (ListView) profile.findViewById(R.id.my_teach);
		TestSupport.waitFor("my skills", () -> teach.getAdapter().getCount() == 1);
		// A row view is made from the adapter and its content field clicked to open the detail
		// screen.
		teach.getAdapter().getView(0, null, teach).findViewById(R.id.service_content).performClick();
		final SkillDetailActivity detail = AddSkillActivityTest.next(profile, SkillDetailActivity.class);
		TestSupport.waitFor("the skill details", () -> ((TextView) detail.findViewById(R.id.service_content)).getText().toString().equals("围棋"));
		assertEquals("小魏", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("入门到业余一段", ((TextView) detail.findViewById(R.id.service_description)).getText().toString());
		assertEquals("晚上", ((TextView) detail.findViewById(R.id.service_time)).getText().toString());
		assertEquals("上海 徐汇", ((TextView) detail.findViewById(R.id.service_place)).getText().toString());
		// The stored price 50 is shown as 50.0, so the screen formats it as a decimal number.
		assertEquals("50.0", ((TextView) detail.findViewById(R.id.service_price)).getText().toString());
		// A visitor must see the book button.
		assertTrue(detail.findViewById(R.id.btn_book).isShown());
		GridView shown = (GridView) detail.findViewById(R.id.skill_photo);
		assertEquals(1, shown.getAdapter().getCount());
		shadowOf(shown).performItemClick(0);
		assertEquals(PhotoPagerActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		// 技能已不存在
		intent = new Intent(context, SkillDetailActivity.class).putExtra("service_id", 987654321L);
		// An id the test never created, so loading the detail must fail with the toast awaited
		// below.
		Robolectric.buildActivity(SkillDetailActivity.class, intent).setup();
		TestSupport.waitFor("the failure", () -> context.getString(R.string.search_user_skill_fail).equals(ShadowToast.getTextOfLatestToast()));

		// 回到自己：删掉这张技能照片要先确认
		TestSupport.loginAs(context, me.account, me.name);
		// Logging back in as the owner first means the editor loads the saved photo into slot 0.
		final UserSkillEditActivity again = editFirstSkill(publish);
		assertTrue(slot(again, 0).getUrl() != null);
		shadowOf((GridView) again.findViewById(R.id.skill_photo)).performItemClick(0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(again.getString(R.string.is_delete_photo), ((TextView) confirm.findViewById(R.id.hint_text)).getText().toString());
		confirm.findViewById(R.id.query_btn).performClick();
		// Removal is waited on because it completes after the confirm click; the store must then
		// hold no images for the skill.
		TestSupport.waitFor("the photo gone", () -> slot(again, 0).getUrl() == null);
		synchronized (st) {
			assertEquals(0, chess.images.size());
		}
	}
}
