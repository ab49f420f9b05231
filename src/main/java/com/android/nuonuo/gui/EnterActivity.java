/*
 * Entry screen with two buttons that start the login or the register screen. This activity stays
 * in the back stack beneath whichever one is opened.
 */
package com.android.nuonuo.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.nuonuo.R;

/**
 * 未登录时的入口页面：登录或注册
 */
public class EnterActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_enter_layout);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks whose id matches neither button do nothing.
		switch (v.getId()) {
		case R.id.login_btn:
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.register_btn:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		}
	}
}
