/*
 * A dialog that cannot be cancelled by back or outside touch and holds one progress bar; it shows
 * itself on construction and callers feed it increments, not absolute values.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.android.nuonuo.R;

/**
 * 自定义一个显示进度的对话框
 */
public class CustomProgressDialog extends Dialog {

	private View view;
	private ProgressBar progressBar;
	private float allProgress;

	public CustomProgressDialog(Context context) {
		super(context, R.style.customDialog);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.custom_dialog_progress, null);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_progressbar);
		setCancelable(false); //设置为false时，按返回键不能退出
		setCanceledOnTouchOutside(false);//设为false时，按对话框以外的地方不起作用。
		setContentView(view);
		show();
	}

	/**
	 * Each call adds to a float total before truncating, e.g. 0.4 three times gives 1.2 and the
	 * bar shows 1, so fractional steps are not lost.
	 */
	public void updateProgress(float progress){
		if(progressBar != null){
			allProgress+=progress;
			progressBar.setProgress((int) allProgress);
		}
	}
	
	public interface Cancel{
		public void prompt();
	}
	public interface Hink{
		public void prompt();
	}
}
