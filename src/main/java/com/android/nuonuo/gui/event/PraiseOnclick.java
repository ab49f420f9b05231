/*
 * Sends a praise for a dynamic entry and updates the entry locally on success. isPress blocks
 * repeat requests while one is pending. The request goes through SystemParams with this handler,
 * whose message codes decide the outcome. Code 0 raises the count and marks the entry praised, 1
 * and 100 show failure toasts and allow another try, and 0x90 reports the button's screen position
 * to the gold listener.
 */
package com.android.nuonuo.gui.event;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.adapter.DynamicAdapter;
import com.android.nuonuo.gui.bean.Dynamic;

public class PraiseOnclick implements OnClickListener {

	private boolean isPress;
	
	private Button praiseBtn;
	private Dynamic dynamic;
	private DynamicAdapter adapter;
	private Context context;
	
	public PraiseOnclick(DynamicAdapter adapter,Button praiseBtn,Dynamic dynamic) {
		this.praiseBtn = praiseBtn;
		this.dynamic = dynamic;
		this.adapter = adapter;
		context = adapter.getContext();
	}
	
	@Override
	public void onClick(View v) {
		// An entry already praised only shows a toast and sends nothing.
		if (dynamic.isPraise()) {
			Method.showToast(R.string.already_praise, context);
		}else {
			if (!isPress) {
				isPress = true;
				SystemParams.getParams().setPraise(dynamic.getId(), handler, context);
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				success();
				break;
			case 1:
				Method.showToast(R.string.praise_fail, context);
				isPress = false;
				break;
			case 100:
				Method.showToast(R.string.error_net, context);
				isPress = false;
				break;
			case 0x90:
				if (InterMethod.getInstance().goldLister!=null) {
					// getLocationOnScreen fills index 0 with x and index 1 with y of the button's
					// top-left corner.
					int[] location = new int[2];
					praiseBtn.getLocationOnScreen(location);
					InterMethod.getInstance().goldLister.position(location[0], location[1], praiseBtn.getWidth(),R.anim.gold_one_gif);
				}		
				break;
			}
		}
	};
	
	/**
	 * The count is raised locally, for example 7 becomes 8, with no value read back from the
	 * server; isPress is reset last so another click is allowed.
	 */
	protected void success(){
		int num = dynamic.getPraiseNum();
		num = num+1;
		dynamic.setPraiseNum(num);
		dynamic.setPraise(true);
		dynamic.setIcos(Method.returnIcons(context,dynamic.getIcos()));
		adapter.notifyDataSetChanged();
		isPress = false;
	}
}
