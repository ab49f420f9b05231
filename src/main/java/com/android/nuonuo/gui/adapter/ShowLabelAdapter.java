/*
 * A LabelAdapter that makes its own Handler instead of taking one from the caller, and otherwise
 * behaves exactly like LabelAdapter.
 */
package com.android.nuonuo.gui.adapter;

import android.content.Context;
import android.os.Handler;

import com.android.nuonuo.gui.bean.Label;

import java.util.List;

/**
 * 常用标签网格（只显示）：标签图标和标签名
 */
public class ShowLabelAdapter extends LabelAdapter {

	public ShowLabelAdapter(Context context, List<Label> labels) {
		// new Handler() binds to the constructing thread's Looper and throws on a thread that has
		// none.
		super(context, new Handler(), labels);
	}
}
