/*
 * A share sheet built from a ShareAdapter grid. Tapping an item closes the dialog and acts on that
 * item's own position value. Position 0 opens UserListActivity with the share id as groupID. Other
 * positions send the share text, with the link added when missing, as a plain-text ACTION_SEND
 * limited to the package stored at that index. If no activity can take the intent, a failure toast
 * is shown.
 */
package com.android.nuonuo.gui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.ShareAdapter;
import com.android.nuonuo.gui.bean.MoreFunction;
import com.android.nuonuo.gui.bean.Share;
import com.android.nuonuo.gui.main.user.UserListActivity;

/**
 * 分享：选项与 DataUtil.shareImageId 一一对应（0 糯糯好友，1 QQ，2 QQ空间，3 新浪微博，4 微信，5 朋友圈）
 * 糯糯好友：打开邀请好友列表（群分享，share.getId() 为群ID）；其它：把文字和链接发给对应的应用。
 */
public class CustomShareDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** 下标 1-5 的分享对象所在的应用包名 */
	private static final String[] SHARE_PACKAGES = { null, "com.tencent.mobileqq", "com.qzone", "com.sina.weibo",
			"com.tencent.mm", "com.tencent.mm" };

	/**
	 * Used both to start activities and as the toast context.
	 */
	private Activity activity;
	private Share share;
	private View view;
	private ShareAdapter shareAdapter;

	public CustomShareDialog(Activity activity, Share share) {
		super(activity, R.style.customDialog);
		this.activity = activity;
		this.share = share;
		view = LayoutInflater.from(activity).inflate(R.layout.custom_dialog_share, null);
		GridView shareGridView = (GridView) view.findViewById(R.id.share_gridview);
		// share.isShareNN() goes to the adapter, which builds the option list that onItemClick
		// reads back.
		shareAdapter = new ShareAdapter(activity, share.isShareNN());
		shareGridView.setAdapter(shareAdapter);
		shareGridView.setOnItemClickListener(this);
		Button backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		setCanceledOnTouchOutside(true);
		setContentView(view);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			dismiss();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
		// The item's getPosition() value, not the grid position, picks the action and indexes
		// SHARE_PACKAGES. Entry 0 is never read, because position 0 takes the first branch.
		MoreFunction more = shareAdapter.getMores().get(position);
		if (more.getPosition() == 0) {
			// 邀请糯糯好友进群
			activity.startActivity(new Intent(activity, UserListActivity.class).putExtra("groupID", share.getId())
					.putExtra("type", "1").putExtra("isSearch", true));
		} else {
			shareText(SHARE_PACKAGES[more.getPosition()]);
		}
	}

	private void shareText(String packageName) {
		String text = share.getsText();
		// The link is added only when it is not already in the text. Text "Hi" with link L gives
		// "Hi\nL", a null text becomes just L, and a null link leaves the text unchanged, even
		// when it is null.
		if (share.getsHttp() != null && (text == null || !text.contains(share.getsHttp()))) {
			text = text == null ? share.getsHttp() : text + "\n" + share.getsHttp();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// setPackage limits the send to activities of that one package.
		intent.setPackage(packageName);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// 没有安装对应的应用
			Method.showToast(R.string.share_fail, activity);
		}
	}
}
