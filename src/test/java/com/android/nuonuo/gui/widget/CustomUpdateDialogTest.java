/*
 * Drives CustomUpdateDialog under Robolectric. setUp builds the dialog on a fresh activity with
 * the update notes and the version title, and registers an Update callback that records each
 * choice in order. The tests press a button or the back key, then check the recorded list and
 * whether the dialog still shows.
 */
package com.android.nuonuo.gui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新提示：更新回传 true，取消回传 false（SystemParams 据此下载，或强制更新时退出、非强制时继续）；
 * 不能用返回键跳过。
 */
@RunWith(RobolectricTestRunner.class)
public class CustomUpdateDialogTest {

	private CustomUpdateDialog dialog;
	/**
	 * Each callback appends here, so the size tells how often the dialog answered. JUnit makes a
	 * new test instance per test, so every test starts with an empty list.
	 */
	private List<Boolean> choices = new ArrayList<Boolean>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new CustomUpdateDialog(activity, "修复闪退\n新增分享\n", "最新版本：2.0");
		dialog.setUpdate(new CustomUpdateDialog.Update() {
			@Override
			public void update(boolean isUpdate) {
				choices.add(isUpdate);
			}
		});
	}

	@Test
	public void showsVersionAndUpdateText() {
		// setUp never calls show(), so building the dialog must be enough to show it.
		assertTrue(dialog.isShowing());
		assertEquals("最新版本：2.0", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("修复闪退\n新增分享\n", ((TextView) dialog.findViewById(R.id.hint_text)).getText().toString());
	}

	@Test
	public void updateHandsBackTrue() {
		((Button) dialog.findViewById(R.id.query_btn)).performClick();
		assertEquals(1, choices.size());
		assertTrue(choices.get(0));
		// Either button reports its choice exactly once and also dismisses the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void cancelHandsBackFalse() {
		((Button) dialog.findViewById(R.id.back_btn)).performClick();
		assertEquals(1, choices.size());
		assertFalse(choices.get(0));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backKeyDoesNotSkipTheChoice() {
		// Back leaves the dialog up and reports nothing, so pressing one of the two buttons is the
		// only way out.
		dialog.onBackPressed();
		assertTrue(dialog.isShowing());
		assertTrue(choices.isEmpty());
	}
}
