/*
 * Robolectric tests that drive the user's own photo album end to end against the in-process test
 * server. They cover opening the album from the "mine" page, picking two phone images through the
 * album and photo pickers, uploading them, deleting one after confirmation, the 20-photo cap, and
 * the read-only view of another user's album. Images serves fake MediaStore rows backed by real
 * PNG files. openAlbum walks from the upload dialog to the photo picker, and returnFrom hands each
 * page's result back up the chain with receiveResult. Every read or write of Store data is done
 * while holding the store's monitor.
 */
package com.android.nuonuo.gui.main.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** 个人相册：看、从手机相册选几张上传（最多 20 张）、删一张；别人的相册只能看。 */
@RunWith(RobolectricTestRunner.class)
public class UserPhotoActivityTest {
	/**
	 * The Robolectric application, used to log in and to build intents.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** 手机里的图片（MediaStore）：_id、相册 id、相册名、文件路径、方向 */
	public static class Images extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes the caller's projection, but each row is filled in the fixed order
			// _id, bucket id, bucket name, path, orientation, so the app's projection must list
			// those five columns in that order.
			MatrixCursor c = new MatrixCursor(projection);
			// Every query rewrites photo1.png and photo2.png in the cache directory as blank
			// 160x120 PNGs, so the picker decodes real files.
			File dir = RuntimeEnvironment.getApplication().getCacheDir();
			for (int i = 1; i <= 2; i++) {
				File f = new File(dir, "photo" + i + ".png");
				try (FileOutputStream out = new FileOutputStream(f)) {
					Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (Exception e) {
					// A write failure fails the test at once instead of serving a row whose file
					// is missing.
					throw new AssertionError(e);
				}
				// Both rows share bucket id 7 and the name "Camera", so both images fall into the
				// same bucket.
				c.addRow(new Object[] { i, 7, "Camera", f.getAbsolutePath(), 0 });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			// getType, insert, delete and update do nothing; the tests only need query.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** 在手机相册里打开第一个相册，得到相册页与照片页（照片页等着选或点） */
	public static ActivityController<?>[] openAlbum(Activity from, int type) {
		// Registering the provider under MediaStore's authority routes the album page's image
		// queries to Images; this must happen before the album page is set up.
		ProviderInfo info = new ProviderInfo();
		info.authority = MediaStore.AUTHORITY;
		Robolectric.buildContentProvider(Images.class).create(info);
		// Precondition: the caller has already opened the upload dialog (the tests click
		// mx_topright), so getLatestDialog returns it.
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(PhotoAlbumActivity.class.getName(), intent.getComponent().getClassName());
		// Defaults to 0 when the extra is absent, so a missing type fails against any non-zero
		// expected value.
		assertEquals(type, intent.getIntExtra("type", 0));
		ActivityController<PhotoAlbumActivity> controller = Robolectric.buildActivity(PhotoAlbumActivity.class, intent).setup();
		Activity album = controller.get();
		final ListView albums = (ListView) album.findViewById(R.id.album_gridview);
		// The album list gets its adapter later, so clicking before this wait would find no rows.
		TestSupport.waitFor("the albums", () -> albums.getAdapter() != null);
		shadowOf(albums).performItemClick(0);
		intent = shadowOf(album).getNextStartedActivity();
		// Index 0 is the album page and index 1 is the photo page; returnFrom relies on this
		// order.
		return new ActivityController<?>[] { controller, Robolectric.buildActivity(PhotoActivity.class, intent).setup() };
	}

	/** 照片页的结果一路交回到 from，两页随后关闭 */
	public static void returnFrom(ActivityController<?>[] pages, Activity from) {
		Activity album = pages[0].get(), photos = pages[1].get();
		// The photo page's result is fed to the album page first, so whatever result the album
		// page sets in response is what is then forwarded to from.
		shadowOf(album).receiveResult(photos.getIntent(), shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
		shadowOf(from).receiveResult(album.getIntent(), shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
		// The pages are destroyed photo page first, in the reverse of the order they were opened.
		pages[1].destroy();
		pages[0].destroy();
	}

	private static View cell(GridView grid, int i, int id) {
		// Builds a fresh row with a null convertView, so the click goes to a view bound to item i
		// even though that view is not on screen.
		return grid.getAdapter().getView(i, null, grid).findViewById(id);
	}

	private UserPhotoActivity openMine() {
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.photo_btn).performClick();
		// The photo_btn click only records the started intent; the album screen is built here from
		// that intent.
		return Robolectric.buildActivity(UserPhotoActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
	}

	@Test
	public void uploadTwoPhotosFromThePhoneAndDeleteOne() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022401", "小吕");
		synchronized (st) {
			// Seeding one existing photo makes the starting count 1, which the "(2/19)" check
			// below depends on.
			me.album.add(st.newMedia("/files/album/old.png"));
		}
		final UserPhotoActivity activity = openMine();
		final GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
		// The album loads asynchronously; the grid count is polled until the server's one photo
		// appears.
		TestSupport.waitFor("my album", () -> grid.getAdapter().getCount() == 1);

		// Opens the upload dialog that openAlbum clicks through.
		activity.findViewById(R.id.mx_topright).performClick();
		ActivityController<?>[] pages = openAlbum(activity, 7);
		GridView photos = (GridView) pages[1].get().findViewById(R.id.photo_gridview);
		cell(photos, 0, R.id.photo_choose_btn).performClick();
		cell(photos, 1, R.id.photo_choose_btn).performClick();
		// Runs pending main-thread work so the finish button text reflects both choices before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		TextView finish = (TextView) pages[1].get().findViewById(R.id.finish_btn);
		// 2 photos chosen out of 19 free slots: the cap of 20 minus the 1 already stored.
		assertEquals(activity.getString(R.string.finish) + "(2/19)", finish.getText().toString());
		finish.performClick();
		returnFrom(pages, activity);
		// 1 old photo plus 2 uploaded gives 3.
		TestSupport.waitFor("the uploaded photos", () -> grid.getAdapter().getCount() == 3);
		synchronized (st) {
			assertEquals(3, me.album.size());
		}

		// 删除要先确认
		cell(grid, 0, R.id.photo_delete_btn).performClick();
		// The delete button only shows a confirmation dialog; nothing is removed until query_btn
		// is clicked.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.is_delete_photo), ((TextView) confirm.findViewById(R.id.hint_text)).getText().toString());
		confirm.findViewById(R.id.query_btn).performClick();
		// 3 photos minus the deleted one leaves 2.
		TestSupport.waitFor("the deletion", () -> grid.getAdapter().getCount() == 2);
		assertEquals(activity.getString(R.string.del_img_success), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			assertEquals(2, me.album.size());
		}
	}

	@Test
	public void atMostTwentyPhotosAndOthersAlbumsAreReadOnly() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900022411", "小施");
		Store.User other;
		synchronized (st) {
			// 19 photos leave exactly one free slot under the cap of 20.
			for (int i = 0; i < 19; i++) {
				me.album.add(st.newMedia("/files/album/" + i + ".png"));
			}
			// The second user is registered with a null password; this test only views that user's
			// album.
			other = st.register("13900022412", null, "小张");
			other.album.add(st.newMedia("/files/album/x.png"));
		}
		final UserPhotoActivity activity = openMine();
		final GridView grid = (GridView) activity.findViewById(R.id.photo_gridview);
		TestSupport.waitFor("my album", () -> grid.getAdapter().getCount() == 19);

		// 还能再放 1 张：选第二张时不让选
		activity.findViewById(R.id.mx_topright).performClick();
		ActivityController<?>[] pages = openAlbum(activity, 7);
		GridView photos = (GridView) pages[1].get().findViewById(R.id.photo_gridview);
		cell(photos, 0, R.id.photo_choose_btn).performClick();
		cell(photos, 1, R.id.photo_choose_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The toast is max_choose_photo, then the number 1 (20 minus 19), then how_many_photo,
		// shown when the second choice is refused.
		assertEquals(activity.getString(R.string.max_choose_photo) + 1 + activity.getString(R.string.how_many_photo),
				ShadowToast.getTextOfLatestToast());
		pages[1].get().findViewById(R.id.finish_btn).performClick();
		returnFrom(pages, activity);
		// 19 plus the one accepted photo gives 20.
		TestSupport.waitFor("the twentieth photo", () -> grid.getAdapter().getCount() == 20);
		// With the album full, the upload button shows a toast instead of the dialog.
		activity.findViewById(R.id.mx_topright).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.max_upload_photo_prompt), ShadowToast.getTextOfLatestToast());

		// 别人的相册：没有上传按钮，也不能删
		Intent intent = new Intent(context, UserPhotoActivity.class).putExtra("user_id", String.valueOf(other.id));
		UserPhotoActivity others = Robolectric.buildActivity(UserPhotoActivity.class, intent).setup().get();
		final GridView otherGrid = (GridView) others.findViewById(R.id.photo_gridview);
		TestSupport.waitFor("the other album", () -> otherGrid.getAdapter().getCount() == 1);
		assertFalse(others.findViewById(R.id.mx_topright).isShown());
		assertFalse(cell(otherGrid, 0, R.id.photo_delete_btn).getVisibility() == View.VISIBLE);
	}
}
