/*
 * Runs the whole path from a post's photo grid to PhotoPagerActivity against the test server. It
 * stores a post with one real photo and one file the server lacks, opens the post details, clicks
 * the first thumbnail, and starts the pager with the intent that click produced. It checks the
 * position labels, then saves the shown photo through the popup and reads the saved path back from
 * the toast. Finally it pages to the missing photo and checks that saving it is refused.
 */
package com.android.nuonuo.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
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
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** 帖子的照片全屏看，保存一张；没下载到的照片不能保存。 */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Encodes a 60 by 40 bitmap filled with one color as a JPEG. The same color gives the same
	 * bytes, so a later call can be compared with the saved file.
	 */
	private static byte[] jpeg(int color) {
		Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/**
	 * Opens the pager's popup and presses save in the newest popup window, so the pager's views
	 * must already exist.
	 */
	private static void save(PhotoPagerActivity pager) {
		pager.findViewById(R.id.goe_btn).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.save_btn).performClick();
	}

	@Test
	public void showsAPostsPhotosFullScreenAndSavesOne() throws Exception {
		// 同真机：不存在或不是图片的文件解不出图（否则 Robolectric 给一张假图，加载器就不下载了）
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Store st = TestSupport.server();
		TestSupport.loginAs(context, "13900020051", "阿五一");
		Store.User author = st.register("13900020052", null, "阿五二");
		// The post is filled in inside a block synchronized on the store, as the other tests here
		// do for every store change.
		synchronized (st) {
			Store.Post p = st.newPost(author.id);
			p.content = "两张照片";
			String path = st.saveFile("a.jpg", jpeg(0xFFCC3333));
			p.files.add(new Store.PostFile(path, path));
			// 第二张在服务器上已经没有了
			p.files.add(new Store.PostFile("/files/gone.jpg", "/files/gone.jpg"));
		}
		// Finds the author's post in a feed by its text and opens its details page.
		DynamicDetails details = Posts.open(Posts.feed(context, "6", String.valueOf(author.id), "两张照片"), "两张照片");
		((GridView) details.findViewById(R.id.grid_view)).performItemClick(null, 0, 0);
		Intent show = shadowOf(details).getNextStartedActivity();
		PhotoPagerActivity pager = Robolectric.buildActivity(PhotoPagerActivity.class, show).setup().get();
		// Clicking item 0 opens the pager on the first photo, shown as 1 of 2.
		assertEquals("1", ((TextView) pager.findViewById(R.id.current_text)).getText().toString());
		assertEquals("2", ((TextView) pager.findViewById(R.id.all_text)).getText().toString());
		// Saving needs the loaded image, so this waits until the pager holds a PhotoView.
		TestSupport.waitFor("the photo", () -> Posts.find(pager.findViewById(R.id.viewer), PhotoView.class) != null);

		save(pager);
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith(pager.getString(R.string.save_photo)));
		// The toast is the save-photo string followed by the saved path, so cutting off that
		// prefix gives the file.
		File saved = new File(toast.substring(pager.getString(R.string.save_photo).length()));
		assertTrue(saved.getName().endsWith(".jpg"));
		// The saved file has the length of the JPEG stored on the server.
		assertEquals(jpeg(0xFFCC3333).length, saved.length());

		ViewPager viewer = (ViewPager) pager.findViewById(R.id.viewer);
		viewer.setCurrentItem(1);
		assertEquals("2", ((TextView) pager.findViewById(R.id.current_text)).getText().toString());
		// 没下载到的那张也停下转圈
		TestSupport.waitFor("the spinners to stop", () -> {
			for (int i = 0; i < viewer.getChildCount(); i++) {
				if (viewer.getChildAt(i).findViewById(R.id.load_imageview).getVisibility() != View.GONE) return false;
			}
			// Both pages must be present, and neither may still show its spinner, including the
			// page whose download failed.
			return viewer.getChildCount() == 2;
		});
		save(pager);
		// With no image loaded for the second photo, saving shows the not-exist message instead of
		// a path.
		assertEquals(pager.getString(R.string.save_image_not_exist), ShadowToast.getTextOfLatestToast());
	}
}
