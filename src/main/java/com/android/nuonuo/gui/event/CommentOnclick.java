/*
 * Opens the detail view for a dynamic entry when its comment control is clicked, passing true, the
 * adapter's collect flag and its context to Method.sendIntent.
 */
package com.android.nuonuo.gui.event;

import android.view.View;
import android.view.View.OnClickListener;

import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.adapter.DynamicAdapter;
import com.android.nuonuo.gui.bean.Dynamic;

public class CommentOnclick implements OnClickListener {
	
	private DynamicAdapter adapter;
	private Dynamic dynamic;
	
	public CommentOnclick(Dynamic dynamic,DynamicAdapter adapter) {
		this.dynamic = dynamic;
		this.adapter = adapter;
	}

	@Override
	public void onClick(View v) {
		Method.sendIntent(dynamic,true,adapter.isCollect(),adapter.getContext());
	}

}
