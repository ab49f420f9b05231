package com.android.nuonuo.sample;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {
	
	/**
	 * 调用 API 16 的 View.postOnAnimation
	 */
	public static void postOnAnimation(View view,Runnable runnable){
		view.postOnAnimation(runnable);
	}
	
}
