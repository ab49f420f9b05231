/*
 * Hosts MessageFragment as its whole content view.
 */
package com.android.nuonuo.gui.main.model;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.nuonuo.gui.main.fmt.MessageFragment;

/**
 * 主页面“消息”模块，显示会话列表MessageFragment
 */
public class MessageActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Adds the fragment only on first creation. After recreation the FragmentManager restores
		// it, and adding it again would stack a duplicate.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MessageFragment()).commit();
		}
	}
}
