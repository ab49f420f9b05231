/*
 * Drives the publish page end to end against the test server: typing text, adding an emoji, a
 * custom label, photos or a video, then checking what the server stored. Picking photos walks the
 * add-cell dialog, the album page and the photo page, then hands the photo page's result back to
 * the publish page as if it answered the album request. Refusals checked here include blank text,
 * a tenth photo, a label-only post, a repeated post and a gagged user. Store fields are read and
 * written only inside synchronized blocks on the store.
 */
package com.android.nuonuo.gui.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.GridView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.bean.VideoInfo;
import com.android.nuonuo.gui.main.label.ChooseLabelActivity;
import com.android.nuonuo.gui.main.photo.PhotoActivity;
import com.android.nuonuo.gui.main.photo.PhotoAlbumActivity;
import com.android.nuonuo.gui.main.video.VideoPreviewActivity;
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

/** 发帖：文字、表情、标签、地点、照片或一段视频；空文字、照片太多、重复发帖和禁言。 */
@RunWith(RobolectricTestRunner.class)
public class PublishDynamicTest {
	/**
	 * The same application context is used to write test files, build intents and log in.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** 手机相册里的一张照片 */
	private PhotoItem photo(int id) throws Exception {
		// Each id gets its own file name, so pictures picked in one call do not overwrite each
		// other. The 40x30 bitmap is saved as a real JPEG so the pages can decode it.
		File f = new File(context.getFilesDir(), "p" + id + ".jpg");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		PhotoItem item = new PhotoItem();
		item.setId(id);
		item.setPath(f.getAbsolutePath());
		return item;
	}

	private static void type(PublishDynamic publish, String text) {
		EditText edit = (EditText) publish.findViewById(R.id.content_editText);
		edit.setText(text);
		// The cursor is moved to the end so an emoji inserted later lands after the typed text.
		edit.setSelection(edit.length());
	}

	/**
	 * 点加号选"相册"，在一个相册里勾 n 张（点的次数可多于能选的），点完成；相册页把结果原样交回发帖页，
	 * 关闭时清空已勾选的照片。
	 */
	private void pickPhotos(PublishDynamic publish, int n) throws Exception {
		GridView grid = (GridView) publish.findViewById(R.id.add_dynamic_photo_gridview);
		// The add cell is the last cell of the photo grid, so count minus one always clicks it,
		// even when it is the only cell.
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
		Intent toAlbum = shadowOf(publish).getNextStartedActivity();
		// The controller is kept so the album page can be paused, stopped and destroyed after the
		// photo page finishes.
		ActivityController<PhotoAlbumActivity> albums = Robolectric.buildActivity(PhotoAlbumActivity.class, toAlbum).setup();
		PhotoAibum album = new PhotoAibum();
		for (int i = 1; i <= n; i++) {
			album.getBitList().add(photo(i));
		}
		// The type extra from the album request is passed on, so the photo page runs in the mode
		// the publish page asked for.
		Intent open = new Intent(context, PhotoActivity.class).putExtra("aibum", album).putExtra("type", toAlbum.getIntExtra("type", 0));
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		GridView cells = (GridView) photos.findViewById(R.id.photo_gridview);
		for (int i = 0; i < n; i++) {
			// Passing null as convertView builds a fresh row for each cell before its choose
			// button is clicked. With n at 10, the last click is the one refused with the
			// maximum-photos toast.
			cells.getAdapter().getView(i, null, cells).findViewById(R.id.photo_choose_btn).performClick();
		}
		photos.findViewById(R.id.finish_btn).performClick();
		albums.pause().stop().destroy();
		// The photo page's result intent is delivered under the album request, as though the album
		// page had returned it.
		shadowOf(publish).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
	}

	@Test
	public void publishesTextPhotosLabelAndPlaceThenTheFeedShowsIt() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020021", "阿二一");
		// The saved position is what the post carries as its place and latitude, checked below as
		// 杭州 and 30.25.
		SystemParams.getParams().savePosition(context, 30.25, 120.16, "杭州");
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		type(publish, "周末去爬山");
		publish.findViewById(R.id.addExpression).performClick();
		// The emoji panel has to be visible before its grid is looked up and its first cell
		// clicked.
		TestSupport.waitFor("the emoji", () -> publish.findViewById(R.id.emojicons).isShown());
		Posts.find(publish.findViewById(R.id.emojicons), GridView.class).performItemClick(null, 0, 0);
		// 标签：自己写一个
		publish.findViewById(R.id.chat_label_btn).performClick();
		Intent toLabel = shadowOf(publish).getNextStartedActivity();
		ChooseLabelActivity choose = Robolectric.buildActivity(ChooseLabelActivity.class, toLabel).setup().get();
		EditText custom = (EditText) choose.findViewById(R.id.custom_label_edit);
		custom.setText("爬山");
		// Firing the editor action submits the custom label. The choose page's result code and
		// intent are then delivered back to the publish page.
		custom.onEditorAction(0);
		shadowOf(publish).receiveResult(toLabel, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		pickPhotos(publish, 2);
		GridView grid = (GridView) publish.findViewById(R.id.add_dynamic_photo_gridview);
		// Two picked photos plus the add cell make 3 grid cells.
		TestSupport.waitFor("the photos", () -> grid.getAdapter().getCount() == 3);

		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the post", () -> publish.isFinishing());
		assertEquals(publish.getString(R.string.publish_success), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			Store.Post p = st.postsOf(me.id).get(0);
			// The expected content joins the typed text, the emoji and the custom label between #
			// signs, in that order.
			assertEquals("周末去爬山\uD83D\uDE00#爬山#", p.content);
			assertEquals("杭州", p.loc);
			assertEquals("30.25", p.lat);
			assertEquals(2, p.files.size());
			assertTrue(st.labels.containsKey("爬山"));
		}
		// Opening the author's own feed, type 6 keyed by the author id, checks that the stored
		// post reaches the list.
		Posts.feed(context, "6", String.valueOf(me.id), "周末去爬山\uD83D\uDE00#爬山#");
	}

	@Test
	public void publishesAVideo() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020022", "阿二二");
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		type(publish, "看我的视频");
		((GridView) publish.findViewById(R.id.add_dynamic_photo_gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.import_video_btn).performClick();
		Intent toVideo = shadowOf(publish).getNextStartedActivity();
		// 手机里的视频，在预览页点发送
		File f = new File(context.getFilesDir(), "v1.mp4");
		FileOutputStream out = new FileOutputStream(f);
		// The file is 2048 zero bytes. The check below compares the stored file's length with this
		// size to show the whole video was uploaded.
		out.write(new byte[2048]);
		out.close();
		VideoInfo v = new VideoInfo();
		v.setId(1);
		v.setVideoName("v1.mp4");
		v.setPath(f.getAbsolutePath());
		v.setSize(f.length());
		Activity preview = Robolectric.buildActivity(VideoPreviewActivity.class, new Intent().putExtra("video", v)).setup().get();
		preview.findViewById(R.id.preview_send_btn).performClick();
		shadowOf(publish).receiveResult(toVideo, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		// Once the video result arrives, the publish page shows its video preview area.
		assertTrue(publish.findViewById(R.id.video_pre_layout).isShown());

		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the post", () -> publish.isFinishing());
		synchronized (st) {
			Store.Post p = st.postsOf(me.id).get(0);
			assertEquals(18, p.fType);
			// The first attachment's file key is looked up in the store's file map to read the
			// uploaded bytes.
			assertEquals(2048, st.files.get(p.files.get(0).file).length);
		}
	}

	@Test
	public void refusesEmptyTextAndMoreThanNinePhotos() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020023", "阿二三");
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		// Text of spaces only counts as empty. The toast is asserted right away, with no wait for
		// the server.
		type(publish, "   ");
		publish.findViewById(R.id.mx_topright).performClick();
		assertEquals(publish.getString(R.string.say_more_little), ShadowToast.getTextOfLatestToast());

		// 相册里勾第十张时提示最多九张；九张照片占满，加号不再显示
		pickPhotos(publish, 10);
		assertEquals(publish.getString(R.string.max_choose_photo) + 9 + publish.getString(R.string.how_many_photo),
				ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) publish.findViewById(R.id.add_dynamic_photo_gridview);
		TestSupport.waitFor("the photos", () -> grid.getAdapter().getCount() == 9);

		// 从标签页发帖：只有带进来的标签也算没说话
		Intent fromLabel = new Intent(context, PublishDynamic.class).putExtra("label", "#爬山#\n");
		PublishDynamic labelled = Robolectric.buildActivity(PublishDynamic.class, fromLabel).setup().get();
		labelled.findViewById(R.id.mx_topright).performClick();
		assertEquals(labelled.getString(R.string.say_more_little), ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			// None of the three refused attempts created a post.
			assertTrue(st.postsOf(me.id).isEmpty());
		}
	}

	@Test
	public void showsTheServersRefusals() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020024", "阿二四");
		synchronized (st) {
			// A post with the same text already exists, so the server rejects the new one as a
			// repeat.
			st.newPost(me.id).content = "同样的话";
		}
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		type(publish, "同样的话");
		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the repeat", () -> publish.getString(R.string.repeat_dynamic_prompt).equals(ShadowToast.getTextOfLatestToast()));
		// The send button is enabled again after a refusal, so the user can try once more.
		assertTrue(publish.findViewById(R.id.mx_topright).isEnabled());

		synchronized (st) {
			// Setting the gag on the user makes the next send fail. The toast is the gag
			// explanation followed by this value.
			me.gag = "7天";
		}
		type(publish, "换一句话");
		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the gag", () -> (publish.getString(R.string.gag_explain) + "7天").equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(publish.findViewById(R.id.mx_topright).isEnabled());
		synchronized (st) {
			// Only the seeded post exists; both refused sends stored nothing.
			assertEquals(1, st.postsOf(me.id).size());
		}
	}
}
