package com.android.nuonuo.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.main.dynamic.Posts;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoPagerActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static byte[] jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	@Test
	public void showsAPostsPhotosFullScreenAndSavesOne() throws Exception {
		// 像真机一样：不存在或不是图片的文件解不出图（否则 Robolectric 给一张假图，加载器就不去下载）
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020051", "阿五一");
		Store.User author = st.register("13900020052", null, "阿五二");
		synchronized (st) {
			Store.Post p = st.newPost(author.id);
			p.content = "两张照片";
			for (int color : new int[] { 0xFFCC3333, 0xFF33CC33 }) {
				String path = st.saveFile("a.jpg", jpeg(color));
				p.files.add(new Store.PostFile(path, path));
			}
		}
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "两张照片"), "两张照片");
		GridView grid = (GridView) details.findViewById(R.id.grid_view);
		grid.performItemClick(null, 1, 1);
		Intent show = shadowOf(details).getNextStartedActivity();
		PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, show).setup().get();
		assertEquals("2", ((TextView) pager.findViewById(R.id.current_text)).getText().toString());
		assertEquals("2", ((TextView) pager.findViewById(R.id.all_text)).getText().toString());
		TestSupport.waitFor("the photo", () -> Posts.find(pager.findViewById(R.id.viewer), PhotoView.class) != null);

		java.util.List<com.android.nuonuo.gui.bean.Media> ms = (java.util.List<com.android.nuonuo.gui.bean.Media>) show.getSerializableExtra("sDrawables");
		for (com.android.nuonuo.gui.bean.Media m : ms) System.out.println(m.getUrl() + " -> " + m.getFileUrl() + " " + new File(m.getFileUrl()).length() + " dir " + new File(m.getFileUrl()).getParentFile().exists());
		pager.findViewById(R.id.goe_btn).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.save_btn).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		System.out.println(toast);
		String saved = toast.substring(pager.getString(R.string.save_photo).length());
		assertTrue(new File(saved).length() > 0);
	}
}
