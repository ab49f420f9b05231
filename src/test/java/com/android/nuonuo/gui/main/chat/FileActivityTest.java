/*
 * Browses emulated external storage in the file picker, first choosing a file over 5 MB and then a
 * small one. The test writes a short text file and a file one byte over 5 MiB under docs, then
 * uses open to tap down to docs by name. For the big file, confirming the hint dialog gives a
 * toast and the screen stays open. For the small file, confirming finishes the screen with
 * RESULT_OK plus its name, path and size.
 */
package com.android.nuonuo.gui.main.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.gui.bean.FileBean;
import com.android.nuonuo.gui.widget.CustomHintDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

/** 本地文件：从 SD 卡一级级点进去选一个文件，确认后交给聊天；超过 5 MB 的不行。 */
@RunWith(RobolectricTestRunner.class)
public class FileActivityTest {

	/** 点开列表里叫这个名字的一项 */
	private static void open(ListView list, String name) {
		// Scans the adapter for the FileBean with this name and clicks its row. If no row matches,
		// the test fails.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((FileBean) list.getAdapter().getItem(i)).getFileName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void aFileChosenOnTheCardIsHandedBackAndOneOverFiveMegabytesIsRefused() throws Exception {
		MessageSupport.device();
		File sd = Environment.getExternalStorageDirectory();
		File docs = new File(sd, "docs");
		docs.mkdirs();
		Files.write(new File(docs, "课表.txt").toPath(), "周一 吉他".getBytes("UTF-8"));
		try (RandomAccessFile big = new RandomAccessFile(new File(docs, "big.zip"), "rw")) {
			// setLength makes the file 5*1024*1024+1 = 5242881 bytes without writing any data, one
			// byte past the limit.
			big.setLength(5 * 1024 * 1024 + 1);
		}
		FileActivity a = Robolectric.buildActivity(FileActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.file_listview);
		// The picker starts one level above the card, so the card's own directory is the first row
		// to open.
		open(list, sd.getName());
		open(list, "docs");
		open(list, "big.zip");
		((CustomHintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.query_btn).performClick();
		assertEquals(a.getString(R.string.file_not_exceed_five), ShadowToast.getTextOfLatestToast());
		assertTrue(!a.isFinishing());
		open(list, "课表.txt");
		((CustomHintDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.query_btn).performClick();
		assertTrue(a.isFinishing());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("课表.txt", result.getStringExtra("fileName"));
		assertEquals(new File(docs, "课表.txt").getPath(), result.getStringExtra("filePath"));
		// fileSize is the length on disk: here 13 bytes, the UTF-8 size of the two-character words
		// (6 bytes each) and the space.
		assertEquals(new File(docs, "课表.txt").length(), result.getLongExtra("fileSize", 0));
	}
}
