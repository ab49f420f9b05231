/*
 * Shows which accounts are bound to the current user and lets an unbound phone number or email be
 * bound. showBinding reads the saved UserBean and fills the five labels. Tapping an unbound phone
 * or email opens a dialog that checks the input with CheckTools, and binding then sends the
 * request through SystemParams. The reply arrives at handler, which on success writes the new
 * account into the saved user and redraws the labels. bindType and bindContent carry the request's
 * kind and value from binding to handler, because handler reads only msg.what from the reply.
 */
package com.android.nuonuo.gui.main.bind;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.comm.Type;
import com.android.nuonuo.gui.bean.UserBean;
import com.android.nuonuo.gui.util.CheckTools;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号绑定：显示手机、邮箱、QQ、微信、微博的绑定状态；未绑定的手机或邮箱可在此输入并绑定
 */
public class ChooseBindActivity extends Activity implements View.OnClickListener {
	/**
	 * App id passed to the WeChat SDK, both when the API object is created and when it is
	 * registered in onClick.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private TextView phoneText, emailText, qqText, wxText, blogText;
	private SystemParams params;
	private UserBean user;
	private CustomLoadDialog progressDialog;
	/**
	 * Kept as a field so the dialog's own button listener can dismiss it. Each showBindDialog call
	 * replaces it with a new Dialog.
	 */
	private Dialog bindDialog;
	/** 正在绑定的类型(Type.BINDING_PHONE/BINDING_EMAIL)和账号 */
	private int bindType;
	/**
	 * Set just before the request is sent and read when the success reply arrives. Starting a
	 * second request before the first reply overwrites both values.
	 */
	private String bindContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bind_layout);
		params = SystemParams.getParams();
		// Order matters here. params must be set before showBinding, which calls
		// params.getUserInfo. initUI must run first because showBinding writes into the TextViews
		// that initUI looks up.
		initUI();
		showBinding();
	}

	private void initUI() {
		TextView titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(getString(R.string.binding));
		findViewById(R.id.mx_topleft).setOnClickListener(this);
		findViewById(R.id.binding_phone_btn).setOnClickListener(this);
		findViewById(R.id.binding_email_btn).setOnClickListener(this);
		findViewById(R.id.binding_qq_btn).setOnClickListener(this);
		findViewById(R.id.binding_wx_btn).setOnClickListener(this);
		findViewById(R.id.binding_blog_btn).setOnClickListener(this);
		phoneText = (TextView) findViewById(R.id.phone_text);
		emailText = (TextView) findViewById(R.id.email_text);
		qqText = (TextView) findViewById(R.id.qq_text);
		wxText = (TextView) findViewById(R.id.wx_text);
		blogText = (TextView) findViewById(R.id.blog_text);
	}

	/**
	 * 按保存的用户信息显示各账号的绑定状态：手机、邮箱显示已绑定的账号
	 */
	private void showBinding() {
		// The user is reloaded from saved info on every call, so after handler saves an updated
		// user, this call shows the new account.
		user = params.getUserInfo(this);
		// Each line guards against a null user. Phone and email show the bound account itself,
		// while QQ, WeChat and Weibo show only the "already bound" text. For example, a cell value
		// of "13800000000" is displayed as is, while a null user or a cell of "" leaves the label
		// empty.
		phoneText.setText(isBind(user == null ? null : user.cell) ? user.cell : "");
		emailText.setText(isBind(user == null ? null : user.email) ? user.email : "");
		qqText.setText(isBind(user == null ? null : user.qqTokenId) ? getString(R.string.already_binding) : "");
		wxText.setText(isBind(user == null ? null : user.wxTokenId) ? getString(R.string.already_binding) : "");
		blogText.setText(isBind(user == null ? null : user.xlTokenId) ? getString(R.string.already_binding) : "");
	}

	/**
	 * An account counts as bound when the string is non-null and not empty, so a value of only
	 * spaces also counts as bound.
	 */
	private boolean isBind(String account) {
		return account != null && !account.equals("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		case R.id.binding_phone_btn:
			// An already-bound phone or email gets a toast instead of the dialog, so a bound
			// account cannot be replaced from this screen.
			if (isBind(user == null ? null : user.cell)) {
				Method.showToast(R.string.already_binding, this);
			} else {
				showBindDialog(Type.BINDING_PHONE);
			}
			break;
		case R.id.binding_email_btn:
			if (isBind(user == null ? null : user.email)) {
				Method.showToast(R.string.already_binding, this);
			} else {
				showBindDialog(Type.BINDING_EMAIL);
			}
			break;
		case R.id.binding_qq_btn:
			// QQ and Weibo go through thirdBind, which only ever shows one of two toasts.
			thirdBind(user == null ? null : user.qqTokenId);
			break;
		case R.id.binding_blog_btn:
			thirdBind(user == null ? null : user.xlTokenId);
			break;
		case R.id.binding_wx_btn:
			if (isBind(user == null ? null : user.wxTokenId)) {
				Method.showToast(R.string.already_binding, this);
			} else {
				// 微信授权要经过微信客户端，注册不上即没有安装，授权失败
				IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
				// If registerApp returns false, the failure toast is shown. If it returns true,
				// this branch does nothing more.
				if (!iwxapi.registerApp(WX_APP_ID)) {
					Method.showToast(R.string.weibosdk_demo_toast_auth_failed, this);
				}
			}
			break;
		}
	}

	/**
	 * QQ、微博：没有它们的授权SDK，未绑定时授权失败
	 */
	private void thirdBind(String token) {
		if (isBind(token)) {
			Method.showToast(R.string.already_binding, this);
		} else {
			Method.showToast(R.string.weibosdk_demo_toast_auth_failed, this);
		}
	}

	/**
	 * 输入要绑定的手机号或邮箱
	 */
	private void showBindDialog(final int type) {
		View view = LayoutInflater.from(this).inflate(R.layout.bind_phone, null);
		TextView promptText = (TextView) view.findViewById(R.id.binding_prompt);
		// Any type other than BINDING_PHONE gets the email prompt.
		promptText.setText(getString(type == Type.BINDING_PHONE ? R.string.please_write_binding_phone
				: R.string.please_write_binding_email));
		final EditText editText = (EditText) view.findViewById(R.id.phone_email_edit);
		Button bindBtn = (Button) view.findViewById(R.id.binding_btn);
		bindBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed before checking, so leading or trailing spaces neither fail
				// validation nor get sent.
				String content = editText.getText().toString().trim();
				// A phone bind runs only the phone check and an email bind only the email check.
				// For example, "+8613800000000" passes the phone check, but "1380000000" (ten
				// digits) fails. On failure the dialog stays open so the input can be corrected.
				if (type == Type.BINDING_PHONE && !CheckTools.checkPhoneNum(content)) {
					Method.showToast(R.string.phone_error, ChooseBindActivity.this);
				} else if (type == Type.BINDING_EMAIL && !CheckTools.checkEmail(content)) {
					Method.showToast(R.string.email_error, ChooseBindActivity.this);
				} else {
					// The dialog closes only after the input passes its check, and the request is
					// sent after that.
					bindDialog.dismiss();
					binding(type, content);
				}
			}
		});
		bindDialog = new Dialog(this, R.style.customDialog);
		bindDialog.setContentView(view);
		bindDialog.show();
	}

	private void binding(int type, String content) {
		// Remembers the kind and value so handler can update the right field when the success
		// reply arrives.
		bindType = type;
		bindContent = content;
		// This load dialog is stopped only when message 114 arrives in handler. The result codes
		// do not stop it themselves.
		progressDialog = new CustomLoadDialog(this, getString(R.string.now_binding));
		Map<String, Object> map = new HashMap<String, Object>();
		// The request map carries the saved auth value, the numeric type, and the trimmed account
		// under "user".
		map.put("auth", params.getAuth(this));
		map.put("type", type);
		map.put("user", content);
		// params.binding reports back through handler, using the message codes handled below.
		params.binding(map, handler);
	}

	/**
	 * Created as the activity is constructed, so it is bound to the main thread's looper and its
	 * callbacks may update views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 135:// 绑定成功
				// The saved user is updated only if one was loaded. bindType picks the field, and
				// any type other than BINDING_PHONE writes email.
				if (user != null) {
					if (bindType == Type.BINDING_PHONE) {
						user.cell = bindContent;
					} else {
						user.email = bindContent;
					}
					params.saveUserInfo(user, ChooseBindActivity.this);
				}
				// showBinding reloads the user from storage, so the labels show the value just
				// saved.
				showBinding();
				Method.showToast(R.string.binding_success, ChooseBindActivity.this);
				break;
			case 134:// 账号已经被绑定
				// The "already bound" message for 134 is chosen by the kind of the pending
				// request.
				Method.showToast(bindType == Type.BINDING_PHONE ? R.string.already_bind_phone
						: R.string.already_bind_email, ChooseBindActivity.this);
				break;
			case 133:// 绑定失败
				Method.showToast(R.string.binding_fail, ChooseBindActivity.this);
				break;
			case 100:// 网络异常
				Method.showToast(R.string.error_net, ChooseBindActivity.this);
				break;
			// 114 only closes the load dialog; every other code leaves it for this one.
			case 114:
				Method.stopProgressDialog(progressDialog);
				break;
			}
		}
	};
}
