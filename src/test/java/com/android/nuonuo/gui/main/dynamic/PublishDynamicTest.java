package com.android.nuonuo.gui.main.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.PhotoAibum;
import com.android.nuonuo.gui.bean.PhotoItem;
import com.android.nuonuo.gui.main.label.ChooseLabelActivity;
import com.android.nuonuo.gui.main.photo.PhotoActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PublishDynamicTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** 相册里的一张照片 */
	private PhotoItem photo(int id) throws Exception {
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

	static <T> T find(ViewGroup root, Class<T> type) {
		for (int i = 0; i < root.getChildCount(); i++) {
			android.view.View v = root.getChildAt(i);
			if (type.isInstance(v)) {
				return type.cast(v);
			}
			if (v instanceof ViewGroup && find((ViewGroup) v, type) != null) {
				return find((ViewGroup) v, type);
			}
		}
		return null;
	}

	@Test
	public void publishesTextPhotosLabelAndPlace() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020021", "阿二一");
		SystemParams.getParams().savePosition(context, 30.25, 120.16, "杭州");
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		((EditText) publish.findViewById(R.id.content_editText)).setText("周末去爬山");
		// 表情
		publish.findViewById(R.id.addExpression).performClick();
		TestSupport.waitFor("emoji", () -> publish.findViewById(R.id.emojicons).isShown());
		GridView emoji = find((ViewGroup) publish.findViewById(R.id.emojicons), GridView.class);
		emoji.performItemClick(null, 0, 0);
		// 标签
		publish.findViewById(R.id.chat_label_btn).performClick();
		Intent toLabel = shadowOf(publish).getNextStartedActivity();
		ChooseLabelActivity choose = Robolectric.buildActivity(ChooseLabelActivity.class, toLabel).setup().get();
		((EditText) choose.findViewById(R.id.custom_label_edit)).setText("爬山");
		((EditText) choose.findViewById(R.id.custom_label_edit)).onEditorAction(0);
		shadowOf(publish).receiveResult(toLabel, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		// 照片
		GridView grid = (GridView) publish.findViewById(R.id.add_dynamic_photo_gridview);
		grid.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.photo_btn).performClick();
		Intent toAlbum = shadowOf(publish).getNextStartedActivity();
		PhotoAibum album = new PhotoAibum();
		album.getBitList().add(photo(1));
		album.getBitList().add(photo(2));
		Intent open = new Intent(context, PhotoActivity.class).putExtra("aibum", album).putExtra("type", toAlbum.getIntExtra("type", 0));
		PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, open).setup().get();
		GridView pg = (GridView) photos.findViewById(R.id.photo_gridview);
		pg.getChildAt(0).findViewById(R.id.photo_choose_btn).performClick();
		pg.getChildAt(1).findViewById(R.id.photo_choose_btn).performClick();
		photos.findViewById(R.id.finish_btn).performClick();
		shadowOf(publish).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(photos).getResultIntent());
		TestSupport.waitFor("the photos", () -> grid.getAdapter().getCount() == 3);
		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the post", () -> publish.isFinishing());
		System.out.println(ShadowToast.getTextOfLatestToast());
		synchronized (st) {
			Store.Post p = st.postsOf(me.id).get(0);
			System.out.println(p.content + "|" + p.loc + "|" + p.files.size());
		}
	}

	@Test
	public void publishesAVideo() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13900020022", "阿二二");
		PublishDynamic publish = Robolectric.buildActivity(PublishDynamic.class).setup().get();
		((EditText) publish.findViewById(R.id.content_editText)).setText("看我的视频");
		((GridView) publish.findViewById(R.id.add_dynamic_photo_gridview)).performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.import_video_btn).performClick();
		Intent toVideo = shadowOf(publish).getNextStartedActivity();
		File f = new File(context.getFilesDir(), "v1.mp4");
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[2048]);
		out.close();
		com.android.nuonuo.gui.bean.VideoInfo v = new com.android.nuonuo.gui.bean.VideoInfo();
		v.setId(1);
		v.setVideoName("v1.mp4");
		v.setPath(f.getAbsolutePath());
		v.setSize(f.length());
		Activity preview = Robolectric.buildActivity(com.android.nuonuo.gui.main.video.VideoPreviewActivity.class,
				new Intent().putExtra("video", v)).setup().get();
		preview.findViewById(R.id.preview_send_btn).performClick();
		System.out.println("preview result " + shadowOf(preview).getResultCode());
		shadowOf(publish).receiveResult(toVideo, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
		System.out.println("video layout " + publish.findViewById(R.id.video_pre_layout).isShown());
		publish.findViewById(R.id.mx_topright).performClick();
		TestSupport.waitFor("the post", () -> publish.isFinishing());
		synchronized (st) {
			Store.Post p = st.postsOf(me.id).get(0);
			System.out.println(p.content + "|" + p.fType + "|" + p.files.size());
		}
	}
}
