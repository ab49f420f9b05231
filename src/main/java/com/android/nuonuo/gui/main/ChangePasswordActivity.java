/*
 * Changes the account password. onClick validates the three fields and then sends MODIFYPWD_MSGNO
 * to mHandler, which calls modifyPwd. The HTTP callback replies with code 25 (success), 24
 * (rejected or unparsable reply) or 100 (null reply). On success, the new password replaces the
 * plain copy stored under "pwd" in the "nuonuo" preferences, which is also the value the
 * old-password check compares against.
 */
package com.android.nuonuo.gui.main;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.widget.CustomProgressDialog;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改密码界面
 */
public class ChangePasswordActivity extends Activity implements
		View.OnClickListener {
	private TextView btn_paw_change;
	/**
	 * Set in onClick and read later by modifyPwd and by the success case, so they carry the typed
	 * values from the click through to the reply.
	 */
	private String oldPsw, newPswOne;
	private CustomProgressDialog progressDialog;
	private SharedPreferences sp;
	/**
	 * Message code that starts modifyPwd; it is distinct from the 24, 25 and 100 result codes.
	 */
	private final static int MODIFYPWD_MSGNO = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwd_change);
		// Holds the plain password under "pwd"; it is read to validate the old password and
		// updated after a successful change.
		sp = getSharedPreferences("nuonuo", MODE_PRIVATE);
		MyApplication.getInstance().addActivity(this);
		initView();
		initTitleView();
	}

	/**
	 * 初始化标题栏的信息
	 */
	private void initTitleView() {
		/* 左上角按钮 */
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangePasswordActivity.this.finish();
			}
		});
	}

	private void initView() {
		// 按钮初始化
		btn_paw_change = (TextView) findViewById(R.id.setting_modifypwd_btn);
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.modify_pwd));
		btn_paw_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		switch (id) {
		case R.id.setting_modifypwd_btn:
			/* 修改新密码 */
			EditText user_password = (EditText) findViewById(R.id.user_password);
			EditText user_password2 = (EditText) findViewById(R.id.user_password2);
			EditText user_password3 = (EditText) findViewById(R.id.user_password3);
			// Inputs are trimmed, so leading and trailing spaces are never part of any password
			// that is checked or sent.
			oldPsw = user_password.getText().toString().trim();
			newPswOne = user_password2.getText().toString().trim();
			String newPswTwo = user_password3.getText().toString().trim();

			if (TextUtils.isEmpty(oldPsw)) {
				Method.showToast(R.string.old_pwd_not_null, this);
				return;
			} else {
				// The old password must match the stored copy exactly; a missing entry defaults to
				// "", which a non-empty input can never match.
				if (!oldPsw.equals(sp.getString("pwd", ""))) {
					Method.showToast(R.string.old_pwd_error, this);
					return;
				}
			}
			if (TextUtils.isEmpty(newPswOne)) {
				Method.showToast(R.string.write_new_pwd_not_null, this);
				return;
			}
			if (TextUtils.isEmpty(newPswTwo)) {
				Method.showToast(R.string.repeat_write_new_pwd_not_null, this);
				return;
			}
			// Length counts the trimmed characters; for example, "abc12" has 5 and is rejected
			// before the equality check.
			if (newPswOne.length() < 6 || newPswTwo.length() < 6) {
				Method.showToast(R.string.pwd_less_than_six, this);
				return;
			}
			if (!TextUtils.equals(newPswOne, newPswTwo)) {
				Method.showToast(R.string.pwd_inconsistent, this);
				return;
			}
			// The request starts from the handler, and only after every check above has passed.
			mHandler.sendEmptyMessage(MODIFYPWD_MSGNO);
			break;
		}
	}

	/**
	 * 修改密码的http请求
	 */
	protected void modifyPwd() {
		progressDialog = new CustomProgressDialog(this,
				getString(R.string.now_load));
		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("auth", SystemParams.getParams().getAuth(this));
		// Both the old and the new password are sent as MD5 strings rather than as typed.
		params.put("pwd", MD5Util.getMD5String(oldPsw));
		params.put("newPwd",
				MD5Util.getMD5String(newPswOne));
		// 请求地址
		String url = HttpLink.HOST_10+":5818/nunu/im?j08";

		HttpPostCallBack.call(url, params, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				try {
					if (jsonResult != null) {
						JSONObject jsonObject = new JSONObject(jsonResult);
						int result = jsonObject.getInt("result");
						// 结果为1表示成功
						if (result == 1) {
							mHandler.sendEmptyMessage(25);
						} else {
							mHandler.sendEmptyMessage(24);
						}
					} else {
						// A null reply gets its own code, 100, and is shown as a network error,
						// unlike a parse failure, which maps to 24.
						mHandler.sendEmptyMessage(100);
					}
				} catch (Exception e) {
					mHandler.sendEmptyMessage(24);
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 异步任务的处理
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 25:
				Method.stopProgressDialog(progressDialog);
				//更新本地的sp数据
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("pwd", newPswOne);
				editor.commit();
				Method.showToast(R.string.modify_pwd_success, ChangePasswordActivity.this);
				ChangePasswordActivity.this.finish();
				break;
			case 24:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.modify_pwd_fail, ChangePasswordActivity.this);
				break;
			case 100:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, ChangePasswordActivity.this);
				break;
			case MODIFYPWD_MSGNO:
				modifyPwd();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and consumes the event; every other key returns false without
		// calling the superclass.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		}
		return result;
	}
}
