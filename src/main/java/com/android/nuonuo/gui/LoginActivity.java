/*
 * Handles account and password sign-in on top of CommonThirdLoginActivity, which provides sp,
 * titleView, the shared click handling and sendLoginRequest. When the saved login_type is 0, the
 * stored credentials are filled in. The login button validates the fields, and the forgot-password
 * button opens ForgetPwdActivity.
 */
package com.android.nuonuo.gui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.main.common.CommonThirdLoginActivity;
import com.android.nuonuo.gui.util.CheckTools;

public class LoginActivity extends CommonThirdLoginActivity implements View.OnClickListener {

	private EditText username = null;
	private EditText password = null;
	private Button loginBtn;
	private Button forgetPasswd;
	
	private String account;
	private String pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_login_layout);
		initUI();
		setLoginInfo();
	}
	
	@Override
	protected void initUI() {
		// Runs first because titleView, used at the end of this method, is inherited.
		super.initUI();
		username = (EditText) findViewById(R.id.username_EditText);
		password = (EditText) findViewById(R.id.password_EditText);
		loginBtn = (Button) findViewById(R.id.login_btn);
		loginBtn.setOnClickListener(this);
		forgetPasswd = (Button) findViewById(R.id.forget_passwd);
		forgetPasswd.setOnClickListener(this);
		titleView.setText(getString(R.string.welcome_back));
	}
	
	// 设置登录信息
	private void setLoginInfo() {
		// Fields are filled from stored values only when login_type is 0, which is also the
		// default when the key is missing. Any other value leaves both fields blank.
		int loginType = sp.getInt("login_type", 0);
		if (loginType == 0) {
			username.setText(sp.getString("user", ""));
			password.setText(sp.getString("pwd", ""));
		}
	}
	
	/**
	 * Stops at the first failing check: an empty trimmed account, then a password rejected by
	 * CheckTools.checkPassword. Only if both pass is sendLoginRequest called with the trimmed
	 * values and type 0.
	 */
	public void login() {
		account = username.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			Method.showToast(R.string.please_write_login_account, LoginActivity.this);
			return;
		}
		
		pwd = password.getText().toString().trim();
		
		if(!CheckTools.checkPassword(pwd)){
			Method.showToast(R.string.pwd_not_Less_than_six, this);
			return;
		}
		
		sendLoginRequest(account, pwd, 0);
	}
	
	@Override
	public void onClick(View v) {
		// The superclass sees every click first. The switch then handles only this screen's two
		// buttons, and other ids fall through silently.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.login_btn:
			login();
			break;
		case R.id.forget_passwd:
			startActivity(new Intent(LoginActivity.this, ForgetPwdActivity.class));
			break;
		}
	}
}
