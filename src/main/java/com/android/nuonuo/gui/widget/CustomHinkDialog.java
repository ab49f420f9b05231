/*
 * Shows a modal prompt with a body text, an optional title and two buttons. The constructor
 * inflates the layout, makes the dialog non-cancellable and calls show() itself, so setHink and
 * setCancel are called on a dialog that is already visible. Each button dismisses the dialog and
 * then runs its own callback, if one is set.
 */
package com.android.nuonuo.gui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;

/**
 * 消息问候提示框
 */
@SuppressLint("InflateParams")
public class CustomHinkDialog extends Dialog implements
		android.view.View.OnClickListener {
	/** 确定按钮 */
	private Button queryBtn;
	/** 返回按钮 */
	private Button backBtn;
	private View view;
	private Hink hink;
	private Cancel cancel;
	/** 定义提示框界面的文本内容 */
	private TextView textView;
	/** 标题内容 */
	private TextView titleText;

	public CustomHinkDialog(Context context, String head, String str) {
		super(context, R.style.customDialog);
		view = LayoutInflater.from(context).inflate(
				R.layout.custom_dialog_hint, null);
		queryBtn = (Button) view.findViewById(R.id.query_btn);
		queryBtn.setOnClickListener(this);
		backBtn = (Button) view.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		textView= (TextView) view.findViewById(R.id.hink_text);
		titleText = (TextView) view.findViewById(R.id.title);
		
		textView.setText(str);
		// With a null head, the title keeps whatever text the layout gives it.
		if (null!=head) {//头部
			titleText.setText(head);
		}
		
		// Neither the back key nor an outside touch closes the dialog, so the two buttons are its
		// only exits.
		setCancelable(false);//不可取消
		setCanceledOnTouchOutside(false);//点击外部不取消
		
		setContentView(view);
		show();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.query_btn://确定
			// The dialog is closed before the callback runs, so a callback that opens another
			// dialog does not stack it on this one.
			if (isShowing()) {
				dismiss();
			}
			if (null != hink) {
				hink.prompt(); // 调用提示函数
			}
			break;
		case R.id.back_btn://返回
			if (isShowing()) {
				dismiss();
			}
			if (null != cancel) {//取消
				cancel.prompt();
			}
			break;
		default:
			break;
		}
	}

	public interface Hink {
		void prompt();
	}

	public Hink getHink() {
		return hink;
	}

	public void setHink(Hink hink) {
		this.hink = hink;
	}


	public interface Cancel{
		void prompt();
	}
	
	public Cancel getCancel() {
		return cancel;
	}

	public void setCancel(Cancel cancel) {
		this.cancel = cancel;
	}
}
