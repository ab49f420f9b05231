/*
 * Shows a non-cancellable single-button dialog in the style the caller passes, and displays it
 * from the constructor. The button does nothing until setUninstall supplies a callback. After
 * that, a tap runs the callback and then closes the dialog.
 */
package com.android.nuonuo.gui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;

/**
 * 软件卸载提示
 */
@SuppressLint("InflateParams")
public class CustomUninstallDialog extends Dialog implements
		android.view.View.OnClickListener {
	/** 确定按钮 */
	private Button queryBtn;
	private View view;
	private Uninstall uninstall;

	public CustomUninstallDialog(Context context, int resIDstyle) {
		super(context, resIDstyle);
		view = LayoutInflater.from(context).inflate(
				R.layout.custom_dialog_uninstall, null);
		queryBtn = (Button) view.findViewById(R.id.query_btn);
		queryBtn.setOnClickListener(this);

		// The back key and outside touches are both disabled, so the button is the only way to
		// close the dialog.
		setCancelable(false);
		setCanceledOnTouchOutside(false);// 点击外部不取消

		setContentView(view);
		show();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.query_btn:
			// With no callback set, a tap leaves the dialog open. With one set, the callback runs
			// before dismiss.
			if (null!=uninstall) {//卸载
				uninstall.prompt();
				dismiss();
			}
			break;
		default:
			break;
		}
	}

	public Uninstall getUninstall() {
		return uninstall;
	}

	public void setUninstall(Uninstall uninstall) {
		this.uninstall = uninstall;
	}

	public interface Uninstall {
		void prompt();
	}

}
