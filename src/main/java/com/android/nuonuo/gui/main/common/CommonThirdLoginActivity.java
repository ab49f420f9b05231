/*
 * Base class for login screens. onCreate sets up SystemParams and its SharedPreferences, and
 * initUI wires the back button and the QQ, WeChat and Weibo buttons, so a subclass must call
 * setContentView before initUI. sendLoginRequest starts the account check, and handler chains the
 * steps: a successful login triggers a fetch of the user's own profile, and that profile is saved
 * before MainActivity starts in a new task and this screen closes. QQ and Weibo only show an
 * auth-failed toast, and WeChat shows it when SDK registration fails.
 */
package com.android.nuonuo.gui.main.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 登录页面基类：标题栏、第三方登录按钮(third_login_layout)和登录请求。
 * 子类先setContentView再调用initUI。
 */
public class CommonThirdLoginActivity extends Activity implements View.OnClickListener {
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Filled in onCreate, so a subclass can use it only after calling super.onCreate.
	 */
	protected SharedPreferences sp;
	/**
	 * Set only by initUI and null until then.
	 */
	protected TextView titleView;
	protected SystemParams params;
	private CustomLoadDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		params = SystemParams.getParams();
		sp = params.getSp(this);
	}

	protected void initUI() {
		titleView = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.mx_topleft).setOnClickListener(this);
		findViewById(R.id.qq_btn).setOnClickListener(this);
		findViewById(R.id.wx_btn).setOnClickListener(this);
		findViewById(R.id.xl_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.wx_btn:
			// 微信授权要经过微信客户端，注册不上即没有安装，授权失败
			IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
			if (!iwxapi.registerApp(WX_APP_ID)) {
				Method.showToast(R.string.weibosdk_demo_toast_auth_failed, this);
			}
			break;
		case R.id.qq_btn:
		case R.id.xl_btn:
			// 没有QQ、微博的授权SDK，授权失败
			Method.showToast(R.string.weibosdk_demo_toast_auth_failed, this);
			break;
		}
	}

	/**
	 * 登录请求，成功后进入主页面
	 * @param loginType 0普通账号，1QQ，2微博，3微信
	 */
	protected void sendLoginRequest(String account, String pwd, int loginType) {
		progressDialog = new CustomLoadDialog(this, getString(R.string.logining));
		// params.verification reports the outcome through handler using the codes below.
		params.verification(account, pwd, loginType, handler, this);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 106:// 登录成功，先取回自己的资料
				// A successful login starts a second request, to the j22 path on port 5818 of
				// HttpLink.HOST, with a null first argument and the saved auth. The load dialog is
				// not stopped here, so it stays up until the profile reply arrives.
				params.searchUser(null, params.getAuth(CommonThirdLoginActivity.this), handler, HttpLink.HOST+":5818/nunu/v1/j22");
				break;
			case 2:// 保存自己的资料后进入主页面
				Method.stopProgressDialog(progressDialog);
				// msg.obj is cast to UserBean and saved before MainActivity starts, so the profile
				// is already stored when the main screen opens.
				params.saveUserInfo((UserBean) msg.obj, CommonThirdLoginActivity.this);
				// NEW_TASK together with CLEAR_TASK removes the login screens from the back stack,
				// so Back from MainActivity does not return here.
				startActivity(new Intent(CommonThirdLoginActivity.this, MainActivity.class)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
				finish();
				break;
			// 107 and 108 show a toast but do not stop the load dialog.
			case 107:// 账号或密码错误
				Method.showToast(R.string.login_fail, CommonThirdLoginActivity.this);
				break;
			case 108:// 解析失败
				Method.showToast(R.string.login_error, CommonThirdLoginActivity.this);
				break;
			case 3:// 取资料失败
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.get_user_fail, CommonThirdLoginActivity.this);
				break;
			case 100:// 网络异常
				Method.stopProgressDialog(progressDialog);
				Method.showToast(R.string.error_net, CommonThirdLoginActivity.this);
				break;
			case 114:
				Method.stopProgressDialog(progressDialog);
				break;
			}
		}
	};
}
