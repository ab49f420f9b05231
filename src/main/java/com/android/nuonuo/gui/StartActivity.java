/*
 * Splash screen: each resume waits 1.5 seconds, then asks SystemParams for update information and
 * routes on the reply through the handler. Every outcome except LOAD_PAKEAGE_SUCCESS clears
 * isStart and calls nextStep, which picks the guide, main or entry screen from stored preferences
 * and finishes this Activity. LOAD_PAKEAGE_SUCCESS calls Method.backSystem instead.
 */
package com.android.nuonuo.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.main.MainActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 程序启动页 程序最开始进入的Activity
 */
public class StartActivity extends Activity {
	/**
	 * 消息类型
	 */
	private static final int NET_ERROR = 100;
	private static final int CHECK_UPDATE_SUCCESS = 109;
	private static final int CHECK_UPDATE_FAIL = 110;
	private static final int LOAD_PAKEAGE_SUCCESS = 111;
	private static final int CHECK_UPDATE_SUCCESS_HAVE_NETWORK = 112;
	private static final int ON_SELF_UPDATE = 113;

	/**
	 * Set in init and cleared by each handler outcome, it stops a second resume from starting
	 * another update check while one is still pending.
	 */
	private boolean isStart;
	private Map<String, Object> map;
	private Context mContext = this;
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHECK_UPDATE_SUCCESS:
				map = (Map<String, Object>) msg.obj;
				if (map != null) {
					// This handler is passed along so that the update decision can report back
					// through the same codes.
					SystemParams.getParams().checkIsUpdate(map, StartActivity.this, handler); // 检查是否要更新
				}
				break;
			case CHECK_UPDATE_SUCCESS_HAVE_NETWORK:
				isStart = false;
				nextStep();
				break;
			case NET_ERROR:
				isStart = false;
				nextStep();
				Method.showToast(R.string.error_net, StartActivity.this);
				break;
			case CHECK_UPDATE_FAIL:
				isStart = false;
				nextStep();
				// 检查更新失败
				Method.showToast(R.string.check_update_fail, StartActivity.this);
				break;
			case ON_SELF_UPDATE:
				isStart = false;
				nextStep();
				break;
			case LOAD_PAKEAGE_SUCCESS:
				isStart = false;
				Method.backSystem(StartActivity.this);
				break;
			}
		}
	};

	/**
	 * 启动画面
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制更新被拒绝时 MyApplication.exit() 要能关掉启动页
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(mContext);
		// This is posted on every resume, and the delay keeps the splash visible for 1500 ms.
		// Extra posts that land while a check is pending are absorbed by the isStart guard in
		// init.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				init();
			}
		}, 1500);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(mContext);
	}

	/**
	 * 初始化参数
	 */
	private void init() {
		if (!isStart) {
			isStart = true;
			SystemParams.getParams().getUpdateInfo(handler);
		}
	}

	/**
	 * 下一步
	 */
	private void nextStep() {
		SharedPreferences sp = getSharedPreferences("nuonuo", 0);
		// A missing first_launch reads as false, so a fresh install sees the guide once. The flag
		// is committed before leaving, so later launches are routed by isLogin.
		if (!sp.getBoolean("first_launch", false)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("first_launch", true);
			editor.commit();
			startActivity(new Intent(this, InitActivity.class)); // 进入引导页面
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
		} else {
			if (sp.getBoolean("isLogin", false)) {
				startActivity(new Intent(this, MainActivity.class)); // 直接跳转到主页面
			} else {
				startActivity(new Intent(this, EnterActivity.class));
			}
		}
		// finish runs on every branch, so the splash never stays on the back stack.
		finish();
	}
}
