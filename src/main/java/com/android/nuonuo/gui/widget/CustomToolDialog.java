/*
 * A long-press menu with optional copy and delete buttons. It closes itself and then calls the
 * matching listener.
 */
package com.android.nuonuo.gui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.android.nuonuo.R;

/**
 * 长按评论、消息弹出的复制/删除菜单
 */
public class CustomToolDialog extends Dialog implements View.OnClickListener {

	private View view;
	private Button copyBtn, deleteBtn;
	private CopyLister copyLister;
	private DeleteLister deleteLister;

	/**
	 * @param isDelete 是否显示删除（自己的评论、本地的消息）
	 * @param isCopy 是否显示复制（文字内容）
	 */
	public CustomToolDialog(Context context, boolean isDelete, boolean isCopy) {
		super(context, R.style.customDialog);
		view = LayoutInflater.from(context).inflate(R.layout.custom_dialog_tool, null);
		copyBtn = (Button) view.findViewById(R.id.copy_btn);
		copyBtn.setOnClickListener(this);
		// GONE rather than INVISIBLE, so a hidden button takes no space in the layout.
		copyBtn.setVisibility(isCopy ? View.VISIBLE : View.GONE);
		deleteBtn = (Button) view.findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(this);
		deleteBtn.setVisibility(isDelete ? View.VISIBLE : View.GONE);
		setCanceledOnTouchOutside(true);
		setContentView(view);
		// 两项都不显示时没有可选的，不弹出
		if (isCopy || isDelete) {
			// When neither flag is set the dialog is built but never shown, so its listeners can
			// never fire.
			show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.copy_btn:
			// The menu closes before the listener runs, and with no listener set the button only
			// closes the menu.
			dismiss();
			if (copyLister != null) {
				copyLister.copy();
			}
			break;
		case R.id.delete_btn:
			dismiss();
			if (deleteLister != null) {
				deleteLister.delete();
			}
			break;
		}
	}

	/**
	 * Set after construction; the constructor has already shown the dialog by then.
	 */
	public void setCopyLister(CopyLister copyLister) {
		this.copyLister = copyLister;
	}

	public void setDeleteLister(DeleteLister deleteLister) {
		this.deleteLister = deleteLister;
	}

	public interface CopyLister {
		public void copy();
	}

	public interface DeleteLister {
		public void delete();
	}
}
