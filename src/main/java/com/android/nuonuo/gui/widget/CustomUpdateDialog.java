/*
 * A dialog that cannot be cancelled and shows itself with the version as title and the update
 * notes as body. Either button closes it and reports the choice to an Update callback.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;

/**
 * 版本更新提示：标题显示新版本，正文显示更新内容
 * 点更新回调 update(true)，点取消回调 update(false)；强制更新时取消即退出，所以不能用返回键或点外面关掉。
 */
public class CustomUpdateDialog extends Dialog implements View.OnClickListener {

	private View view;
	private Button queryBtn, backBtn;
	private Update update;

	public CustomUpdateDialog(Context context, String updateMsg, String version) {
		super(context, R.style.customDialog);
		view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_hint, null);

		TextView titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText(version);
		TextView textView = (TextView) view.findViewById(R.id.hint_text);
		textView.setText(updateMsg);

		queryBtn = (Button) view.findViewById(R.id.query_btn);
		// The confirm button's label is set in code to the update string.
		queryBtn.setText(R.string.update);
		queryBtn.setOnClickListener(this);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		// These two calls block the back key and outside taps, so the two buttons are the only way
		// to close, and every close reports to the callback when one is set.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		setContentView(view);
		show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_btn:
			dismiss();
			// With no callback set, both buttons only close the dialog.
			if (update != null) {
				update.update(true);
			}
			break;
		case R.id.back_btn:
			dismiss();
			if (update != null) {
				update.update(false);
			}
			break;
		}
	}

	public void setUpdate(Update update) {
		this.update = update;
	}

	public interface Update {
		public void update(boolean isUpdate);
	}
}
