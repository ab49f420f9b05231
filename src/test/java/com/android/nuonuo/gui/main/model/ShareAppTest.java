/*
 * Opens the share dialog from MineActivity and checks three things: its target grid, the intent
 * handed to the chosen target, and the toast shown when no app can take it. The grid items are
 * MoreFunction beans read back through the adapter. Their expected order is given by five string
 * resources.
 */
package com.android.nuonuo.gui.main.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.bean.MoreFunction;
import com.android.nuonuo.gui.widget.CustomShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "我"页的分享：分享框列出 QQ、QQ空间、微博、微信、朋友圈，选一个就把介绍文字和下载链接交给那个应用。 */
@RunWith(RobolectricTestRunner.class)
public class ShareAppTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void sharingTheAppHandsTheTextAndLinkToTheChosenApp() throws Exception {
		TestSupport.loginAs(context, "13924000501", "分享人");
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.share_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(CustomShareDialog.class, dialog.getClass());
		GridView targets = (GridView) dialog.findViewById(R.id.share_gridview);
		// 分享应用时没有"糯糯好友"
		String[] names = new String[targets.getAdapter().getCount()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((MoreFunction) targets.getAdapter().getItem(i)).getImageIdIntroduced();
		}
		assertEquals(java.util.Arrays.asList(context.getString(R.string.qq), context.getString(R.string.qzone),
				context.getString(R.string.xl_wb), context.getString(R.string.wx_wb), context.getString(R.string.pyq_wb)),
				java.util.Arrays.asList(names));

		// Position 3 is the fourth entry, the wx_wb one; choosing it must close the dialog and
		// send ACTION_SEND to the package asserted below.
		targets.performItemClick(null, 3, 3);
		assertFalse(dialog.isShowing());
		Intent send = shadowOf(mine).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("com.tencent.mm", send.getPackage());
		// The text is the introduction and the download link joined by a newline.
		assertEquals(context.getString(R.string.share_friend_msg) + "\n" + context.getString(R.string.down_load_url),
				send.getStringExtra(Intent.EXTRA_TEXT));

		// 没装那个应用
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// After checkActivities(true), Robolectric's startActivity throws when no activity
		// resolves the intent, so choosing position 0 must end in the share_fail toast.
		mine.findViewById(R.id.share_btn).performClick();
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.share_gridview)).performItemClick(null, 0, 0);
		assertEquals(context.getString(R.string.share_fail), ShadowToast.getTextOfLatestToast());
	}
}
