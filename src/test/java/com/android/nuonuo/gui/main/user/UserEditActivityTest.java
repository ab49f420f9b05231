/*
 * Robolectric tests for editing one's own profile, reached the way the app reaches it: open()
 * refreshes MineActivity by pulling, waits for the cached user info in SystemParams, and then
 * clicks user_btn. Each text field is edited in UpdateActivity, opened by field() from the row's
 * click. save() presses the top-right button, requires the page to finish and hands its result
 * back to the edit screen. After each change the tests check the shown text, the toast, the
 * store's user record and the cached user info. The second test chains the album, preview, crop
 * and upload steps for the head photo.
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
import android.graphics.BitmapFactory;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.main.crop.CropActivity;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.gui.main.photo.SendPhotoActivity;
import com.android.nuonuo.gui.main.photo.UserPhotoActivityTest;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** 编辑自己的资料：逐项修改（不能为空、有长度上限、没改不能保存），性别、生日，头像选图裁剪后上传。 */
@RunWith(RobolectricTestRunner.class)
public class UserEditActivityTest {
	/**
	 * The Robolectric application context, used to log in and look up strings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** 从"我"页（先下拉取回资料）进入资料编辑 */
	private UserEditActivity open() {
		// Profile editing is entered from the "me" page, which must have loaded my info first.
		final MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		NearlyActivityTest.pull(mine.findViewById(R.id.pull_refresh_scrollview));
		// user_btn opens the editor only after SystemParams holds my info, so the pull's result is
		// awaited.
		TestSupport.waitFor("my profile", () -> SystemParams.getParams().getUserInfo(mine) != null);
		mine.findViewById(R.id.user_btn).performClick();
		return Robolectric.buildActivity(UserEditActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
	}

	/** 点资料的一行，打开单项编辑页 */
	private static UpdateActivity field(UserEditActivity edit, int row) {
		// Clicking a row records the UpdateActivity intent; the page is built from it because
		// Robolectric does not start it.
		edit.findViewById(row).performClick();
		return Robolectric.buildActivity(UpdateActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
	}

	private static void save(UserEditActivity edit, UpdateActivity update) {
		update.findViewById(R.id.mx_topright).performClick();
		// A save the page rejects leaves it open, so this assertion fails for invalid input; such
		// cases click the button directly instead.
		assertTrue(update.isFinishing());
		shadowOf(edit).receiveResult(update.getIntent(), shadowOf(update).getResultCode(),
				shadowOf(update).getResultIntent());
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void editNicknameSignatureSexAndBirthday() throws Exception {
		Store st = TestSupport.server();
		final Store.User me = TestSupport.loginAs(context, "13900022501", "旧名字");
		final UserEditActivity edit = open();
		assertEquals("旧名字", text(edit, R.id.user_name));

		// 昵称：没改不能保存；清空后保存被拒；最长 20 个字
		UpdateActivity update = field(edit, R.id.name_btn);
		EditText box = (EditText) update.findViewById(R.id.update_edit);
		assertEquals("旧名字", box.getText().toString());
		// Unchanged text keeps the save button disabled.
		assertFalse(update.findViewById(R.id.mx_topright).isEnabled());
		// Only spaces counts as empty: the toast is the field name followed by not_null, and the
		// page stays open.
		box.setText("   ");
		update.findViewById(R.id.mx_topright).performClick();
		assertEquals(update.getString(R.string.name) + update.getString(R.string.not_null), ShadowToast.getTextOfLatestToast());
		assertFalse(update.isFinishing());
		// This text is 23 characters; the box keeps only the first 20, showing a length cap rather
		// than a rejection.
		box.setText("一二三四五六七八九十一二三四五六七八九十多出来");
		assertEquals(20, box.getText().length());
		box.setText("新名字");
		save(edit, update);
		TestSupport.waitFor("the new name", () -> text(edit, R.id.user_name).equals("新名字"));
		assertEquals(edit.getString(R.string.modify_user_success), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertEquals("新名字", me.name);
		}
		// The cached copy in SystemParams is updated as well as the server's record.
		assertEquals("新名字", SystemParams.getParams().getUserInfo(edit).name);

		// 签名最长 50 个字，学校最长 30 个字
		update = field(edit, R.id.sign_btn);
		box = (EditText) update.findViewById(R.id.update_edit);
		// Sixty characters are typed and only 50 kept, the signature cap.
		box.setText(new String(new char[60]).replace('\0', '字'));
		assertEquals(50, box.getText().length());
		save(edit, update);
		TestSupport.waitFor("the signature", () -> text(edit, R.id.user_signature).length() == 50);
		update = field(edit, R.id.school_btn);
		box = (EditText) update.findViewById(R.id.update_edit);
		// Forty characters are typed and 30 kept, the school cap; this value is not saved.
		box.setText(new String(new char[40]).replace('\0', '学'));
		assertEquals(30, box.getText().length());

		// 性别与生日
		edit.findViewById(R.id.sex_btn).performClick();
		// Picking woman shows the woman string on the profile and stores "F" on the server.
		ShadowDialog.getLatestDialog().findViewById(R.id.woman_btn).performClick();
		TestSupport.waitFor("the sex", () -> text(edit, R.id.user_sex).equals(edit.getString(R.string.woman)));
		edit.findViewById(R.id.age_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.m_datePicker)).updateDate(1995, 4, 8);
		dialog.findViewById(R.id.query_btn).performClick();
		TestSupport.waitFor("the birthday", () -> text(edit, R.id.user_age).equals("1995-05-08"));
		synchronized (st) {
			assertEquals("F", me.sex);
			assertEquals("1995-05-08", me.birthday);
		}

		// 会话失效时改不了
		synchronized (st) {
			// Logging me out on the server invalidates the session, so the next save must be
			// refused.
			st.logout(me);
		}
		update = field(edit, R.id.vocation_btn);
		((EditText) update.findViewById(R.id.update_edit)).setText("厨师");
		save(edit, update);
		TestSupport.waitFor("the failure", () -> edit.getString(R.string.modify_user_fail).equals(ShadowToast.getTextOfLatestToast()));
		// After the refused save the vocation stays empty instead of showing the new value.
		assertEquals("", text(edit, R.id.nunu_vocation));
	}

	@Test
	public void newHeadPhotoIsPickedCroppedAndUploaded() throws Exception {
		Store st = TestSupport.server();
		final Store.User me = TestSupport.loginAs(context, "13900022511", "小陶");
		final UserEditActivity edit = open();

		// 头像：从手机相册选一张，预览后"上传"，裁成正方形再传到服务器
		edit.findViewById(R.id.head_btn).performClick();
		// The helper walks through the album screens and returns their controllers; pages[1] is
		// taken as the photo grid.
		ActivityController<?>[] pages = UserPhotoActivityTest.openAlbum(edit, 8);
		Activity photos = pages[1].get();
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		shadowOf(grid).performItemClick(0);
		Intent preview = shadowOf(photos).getNextStartedActivity();
		assertEquals(SendPhotoActivity.class.getName(), preview.getComponent().getClassName());
		final Activity send = Robolectric.buildActivity(SendPhotoActivity.class, preview).setup().visible().get();
		assertEquals(send.getString(R.string.upload), text(send, R.id.send_btn));
		send.findViewById(R.id.send_btn).performClick();
		// Preparing the picture runs asynchronously, so the preview's finishing marks the result
		// as ready.
		TestSupport.waitFor("the picture to be ready", () -> send.isFinishing());
		shadowOf(photos).receiveResult(preview, shadowOf(send).getResultCode(), shadowOf(send).getResultIntent());
		// After the album screens return, the editor is expected to start CropActivity with the
		// chosen picture.
		UserPhotoActivityTest.returnFrom(pages, edit);

		Intent crop = shadowOf(edit).getNextStartedActivity();
		assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
		Activity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
		cropper.findViewById(R.id.mx_topright).performClick();
		// inJustDecodeBounds reads only the width and height of the cropped file, which must be
		// equal for a square crop.
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(shadowOf(cropper).getResultIntent().getStringExtra("fileName"), size);
		assertEquals(size.outWidth, size.outHeight);
		shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The avatar stays empty on the server until the upload lands.
		TestSupport.waitFor("the head photo on the server", () -> {
			synchronized (st) {
				return !me.avatar.equals("");
			}
		});
		// String.valueOf turns a null cached URL into "null", so the wait keeps polling instead of
		// throwing.
		TestSupport.waitFor("the stored head photo", () -> String.valueOf(SystemParams.getParams().getUserInfo(edit).heardImgUrl).contains(me.avatar));

		// 裁好的图片不见了：不上传，提示
		shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("fileName", "/nowhere/none.png"));
		assertEquals(edit.getString(R.string.not_picture), ShadowToast.getTextOfLatestToast());
	}
}
