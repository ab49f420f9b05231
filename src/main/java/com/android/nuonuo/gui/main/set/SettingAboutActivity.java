/*
 * Builds the about screen: four rows that open help or agreement pages in NWebActivity, start an
 * update check, or open the app's store page, plus a version label. The update check is
 * asynchronous: getUpdateInfo is given the handler field, and results arrive as messages whose
 * what codes pick either a toast or a further call to checkIsUpdate with the same handler. The
 * version label comes from the installed package and falls back to 1.0.
 */
package com.android.nuonuo.gui.main.set;

import com.android.nuonuo.comm.HttpLink;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.NWebActivity;

import java.util.Map;

public class SettingAboutActivity extends Activity implements OnClickListener {

	private View about_help, about_protocol, about_update,
			about_appraise;
	private TextView about_version;

	AlertDialog downloadDialog;
	ProgressBar mProgress;
	TextView mtxtprogress;
	/**
	 * Holds the object of the most recent message with what 109; it is replaced on each one.
	 */
	private Map<String, Object> map;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting_about);
		initTitleView();
		initView();
	}
	
	private void initTitleView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		TextView top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.about_nuonuo));
		
		leftBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();			
			}
		});
	}
	/**
	 * Back finishes the activity and consumes the key; any other key returns false without calling
	 * the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return false;
	}

	private void initView() {
		about_help = (View) findViewById(R.id.about_help);
		about_help.setOnClickListener(this);
		TextView title = (TextView) about_help.findViewById(R.id.entry_title);
		title.setText(getString(R.string.user_help));
		
		about_protocol = (View) findViewById(R.id.about_protocol);
		TextView title1 = (TextView) about_protocol.findViewById(R.id.entry_title);
		title1.setText(getString(R.string.user_agreement));
		about_protocol.setOnClickListener(this);

		about_update = (View) findViewById(R.id.about_update);
		TextView title2 = (TextView) about_update.findViewById(R.id.entry_title);
		title2.setText(getString(R.string.check_update));
		about_update.setOnClickListener(this);

		about_appraise = (View) findViewById(R.id.about_appraise);
		TextView title4 = (TextView) about_appraise.findViewById(R.id.entry_title);
		title4.setText(getString(R.string.nuonuo_score));
		about_appraise.setOnClickListener(this);
		
		// Shown as the version only when getAppVersionName throws.
		String v = "1.0";
		about_version = (TextView) findViewById(R.id.about_version);
		try {
			v = Method.getAppVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// a server address containing "nunu2" marks a test build
		if ((HttpLink.HOST+":5818/nunu/v1/j05").indexOf("nunu2") != -1) {
			about_version.setText(this.getString(R.string.test_version) + v);
		}else{
			about_version.setText(this.getString(R.string.version) + v);
		}
	}
	
	/**
	 * Created during construction on the main thread, so the toasts and the checkIsUpdate call run
	 * on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				Method.showToast(R.string.error_net, SettingAboutActivity.this);
				break;
			// Only 109 carries data: obj is cast unchecked to a map and, when it is not null,
			// passed on together with this same handler.
			case 109:
				map = (Map<String, Object>) msg.obj;
				if (map != null) {
					SystemParams.getParams()
							.checkIsUpdate(map, SettingAboutActivity.this,
									handler);
				}
				break;
			case 110:
				Method.showToast(R.string.check_update_fail,
						SettingAboutActivity.this);
				break;
			case 113:
				Method.showToast(R.string.not_update, SettingAboutActivity.this);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent it = null;
		switch (id) {
		// Help and agreement both open NWebActivity on a page under HttpLink.HOST; the type extra
		// is 0 for help and 1 for the agreement.
		case R.id.about_help:
			it = new Intent(this, NWebActivity.class);
			String url = HttpLink.HOST+"/help.html";
			it.putExtra("url", url);
			it.putExtra("type", 0);
			startActivity(it);
			break;
		case R.id.about_protocol:
			it = new Intent(this, NWebActivity.class);
			url = HttpLink.HOST+"/treaty.html";
			it.putExtra("type", 1);
			it.putExtra("url", url);
			startActivity(it);
			break;
		case R.id.about_update:
			SystemParams.getParams().getUpdateInfo(handler);
			break;
		// The market URI needs an installed store app; without one, startActivity throws
		// ActivityNotFoundException and a toast is shown instead.
		case R.id.about_appraise:
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				Method.showToast(R.string.not_check_market, this);
			}
			break;
		default:
			break;
		}
	}
}
