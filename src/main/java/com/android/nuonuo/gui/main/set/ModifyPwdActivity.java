/*
 * A form to change the login password. Before any request is sent, the entered old password must
 * match the copy stored in preferences, and the two new entries must be non-empty, at least 6
 * characters and equal. The request is posted with the auth value and MD5 hashes of the old and
 * new passwords. The response callback turns its result into handler codes: 100 when there is no
 * response, 25 for success and 24 for failure. The handler then closes the dialog, shows a toast
 * and, on 25, stores the new password and finishes.
 */
package com.android.nuonuo.gui.main.set;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.content.Context;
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
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改登录密码页面
 */
public class ModifyPwdActivity extends Activity implements View.OnClickListener {
	private TextView btn_paw_change;
	/**
	 * Kept in fields because modifyPwd and the success handler read them after onClick returns.
	 */
	private String oldPsw;// 旧密码
	private String newPswOne;// 新密码
	private CustomLoadDialog progressDialog;

	private SharedPreferences sp;
	private static final int MODIFYPWD_MSGNO = 2000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pwd_change);
		// The "pwd" key in these preferences holds the current password. It is read during
		// validation and rewritten after a successful change.
		this.sp = getSharedPreferences("nuonuo", Context.MODE_PRIVATE);
		this.initView();
		this.initTitleView();
	}

	private void initTitleView() {
		Button leftBtn = (Button) this.findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ModifyPwdActivity.this.finish();
			}
		});
	}

	private void initView() {
		this.btn_paw_change = (TextView) findViewById(R.id.setting_modifypwd_btn);
		TextView top_title = (TextView) this.findViewById(R.id.tv_title);
		top_title.setText(this.getString(R.string.modify_pwd));

		btn_paw_change.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.setting_modifypwd_btn:
			EditText user_password = (EditText) this
					.findViewById(R.id.user_password);
			EditText user_password2 = (EditText) this
					.findViewById(R.id.user_password2);
			EditText user_password3 = (EditText) this
					.findViewById(R.id.user_password3);
			// Input is trimmed, so leading and trailing spaces never become part of a password.
			oldPsw = user_password.getText().toString().trim();
			newPswOne = user_password2.getText().toString().trim();
			String newPswTwo = user_password3.getText().toString().trim();

			if (TextUtils.isEmpty(oldPsw)) {
				Method.showToast(R.string.old_pwd_not_null, this);
				return;
			}
			// The old password is checked locally against the stored value, and nothing is sent
			// when it does not match.
			if (!oldPsw.equals(sp.getString("pwd", ""))) {
				Method.showToast(R.string.old_pwd_error, this);
				return;
			}
			if (TextUtils.isEmpty(newPswOne)) {
				Method.showToast(R.string.write_new_pwd_not_null, this);
				return;
			}
			if (TextUtils.isEmpty(newPswTwo)) {
				Method.showToast(R.string.repeat_write_new_pwd_not_null, this);
				return;
			}
			// The minimum length applies after trimming; for example, "abc12" has 5 characters and
			// is rejected.
			if (newPswOne.length() < 6 || newPswTwo.length() < 6) {
				Method.showToast(R.string.pwd_less_than_six, this);
				return;
			}
			if (!TextUtils.equals(newPswOne, newPswTwo)) {
				Method.showToast(R.string.pwd_inconsistent, this);
				return;
			}

			// The request is started through the handler rather than by calling modifyPwd
			// directly.
			mHandler.sendEmptyMessage(MODIFYPWD_MSGNO);
			break;
		default:
			break;
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFYPWD_MSGNO:
				modifyPwd();
				break;
			case 100:
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, ModifyPwdActivity.this);
				break;
			case 24:// 修改失败
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.modify_pwd_fail,
						ModifyPwdActivity.this);
				break;
			case 25:
				Method.stopProgressDialog(progressDialog);
				SharedPreferences.Editor editor = sp.edit();
				// The new plain value is stored so that the next change validates against it.
				editor.putString("pwd", newPswOne);
				editor.commit();
				Method.showToast(R.string.modify_pwd_success,
						ModifyPwdActivity.this);
				ModifyPwdActivity.this.finish();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 修改密码
	 */
	protected void modifyPwd() {
		// Kept in a field so that every result code's handler can stop it.
		progressDialog = new CustomLoadDialog(ModifyPwdActivity.this,
				ModifyPwdActivity.this.getString(R.string.now_load));

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", SystemParams.getParams().getAuth(this));
		// Only MD5 hashes of the two passwords go into the request map.
		map.put("pwd", MD5Util.getMD5String(oldPsw));
		map.put("newPwd", MD5Util.getMD5String(newPswOne));

		String url = HttpLink.HOST+":5818/nunu/v1/j08";
		HttpPostCallBack.call(url, map,
				new IWSCallBackJson() {

					@Override
					public void callback(String jsonResult) {
						try {
							// A null result is treated as a network error, code 100.
							if (jsonResult == null) {
								mHandler.sendEmptyMessage(100);
							} else {
								JSONObject jsonobj = new JSONObject(jsonResult);
								int code = jsonobj
										.getInt("c");
								// Only c == 1 counts as success. Any other code, a missing "c" or
								// unparsable JSON leads to 24.
								if (code == 1) {
									mHandler.sendEmptyMessage(25);
								} else {
									mHandler.sendEmptyMessage(24);
								}
							}
						} catch (Exception e) {
							mHandler.sendEmptyMessage(24);
							e.printStackTrace();
						}

					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes and consumes the key. Every other key returns false without calling super.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		default:
			return false;
		}
	}
}
