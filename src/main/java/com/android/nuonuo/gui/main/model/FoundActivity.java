/*
 * Hosts FoundFragment as the whole content view and ties its image rotation to the activity
 * lifecycle: the rotation is stopped in onPause and restarted in onResume.
 */
package com.android.nuonuo.gui.main.model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.nuonuo.gui.main.fmt.FoundFragment;

/**
 * 主页面“发现”模块，显示FoundFragment
 */
public class FoundActivity extends FragmentActivity {
	private FoundFragment foundFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looks up an existing fragment first, so a recreated activity reuses the one restored by
		// the FragmentManager instead of adding a second.
		foundFragment = (FoundFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (foundFragment == null) {
			foundFragment = new FoundFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, foundFragment).commit();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 回到页面时继续轮播活动图片（先去掉可能还在的轮播，只留一个）
		foundFragment.stopChangeThread();
		foundFragment.isStartChange();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the rotation whenever the activity leaves the foreground.
		foundFragment.stopChangeThread();
	}
}
