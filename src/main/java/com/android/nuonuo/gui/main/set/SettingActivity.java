/*
 * Hosts the main settings list and routes every row tap through one onClick switch. Most rows open
 * another settings screen, clear cache asks for confirmation and then deletes the image
 * directory's files, and the exit button offers a choice that exit() handles. The exit paths share
 * SystemParams and the main-thread handler: each sends an exit request first and runs its teardown
 * 200 ms later. The activity registers itself with MyApplication in onCreate.
 */
package com.android.nuonuo.gui.main.set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.main.user.NearlyActivity;
import com.android.nuonuo.gui.widget.CustomBackDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.tencent.weibo.sdk.android.api.util.Util;

public class SettingActivity extends Activity implements OnClickListener {
	private Button btn_back;
	private TextView top_title;
	private View setting_disturbance, setting_sound,setting_password,
			about_nuonuo ,clear_cache,shield_list;
	
	private SystemParams params;
	private Button exit  = null;
	private CustomHintDialog customHinkDialog;
	/**
	 * Created on the main thread, so delayed runnables posted to it run there.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.setting);
		params = SystemParams.getParams();
		MyApplication.getInstance().addActivity(this);
		initView();
		// initTitleView must follow initView, which assigns btn_back.
		initTitleView();
	}

	private void initView() {
		exit = (Button) findViewById(R.id.btn_exit);
		exit.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.mx_topleft);
		top_title = (TextView) findViewById(R.id.tv_title);
		top_title.setText(getString(R.string.set_system));
		
		setting_sound = (View) findViewById(R.id.setting_sound);	
		TextView title1 = (TextView) setting_sound.findViewById(R.id.entry_title);
		title1.setText(getString(R.string.sound_and_vibration));
		setting_sound.setOnClickListener(this);
			
		setting_disturbance = (View) findViewById(R.id.setting_disturbance);
		TextView title2 = (TextView) setting_disturbance.findViewById(R.id.entry_title);
		title2.setText(getString(R.string.do_not_disturb));
		setting_disturbance.setOnClickListener(this);
	
		setting_password = (View) findViewById(R.id.setting_password);
		TextView title3 = (TextView) setting_password.findViewById(R.id.entry_title);
		title3.setText(getString(R.string.set_pwd));
		setting_password.setOnClickListener(this);
		
		clear_cache = (View) findViewById(R.id.clear_cache);
		TextView title4 = (TextView) clear_cache.findViewById(R.id.entry_title);
		title4.setText(getString(R.string.clear_cache));
		clear_cache.setOnClickListener(this);
		
		shield_list = (View) findViewById(R.id.shield_list);
		TextView title5 = (TextView) shield_list.findViewById(R.id.entry_title);
		title5.setText(getString(R.string.shield_name_list));
		shield_list.setOnClickListener(this);

		about_nuonuo = (View) findViewById(R.id.about_nuonuo);	
		TextView title6 = (TextView) about_nuonuo.findViewById(R.id.entry_title);
		title6.setText(getString(R.string.about_nuonuo));
		about_nuonuo.setOnClickListener(this);
	}

	private void initTitleView() {
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	public void onClick(View v){
		Intent it = null;
		switch (v.getId()) {
		case R.id.setting_disturbance:
			it = new Intent(this,
					SettingDisturbanceActivity.class);
			startActivity(it);
			break;
		case R.id.setting_password:
			it = new Intent(this, ModifyPwdActivity.class);
			startActivity(it);
			break;
		case R.id.setting_sound:
			it = new Intent(this,
					SetSoundActivity.class);
			startActivity(it);
			break;
		case R.id.clear_cache:
			clearCache();
			break;
		// The blocked-users list reuses NearlyActivity, selected by the string extra type 7.
		case R.id.shield_list:	
			it = new Intent(this, NearlyActivity.class);
			it.putExtra("type", "7");
            startActivity(it);
			break;
		case R.id.about_nuonuo:
			it = new Intent(this, SettingAboutActivity.class);
			startActivity(it);
			break;
		case R.id.btn_exit:
			exit();
			break;
		default:
			break;
		}
	}

	private void exit(){
		CustomBackDialog backDialog = new CustomBackDialog(this,R.style.customDialog);
		backDialog.setBack(new CustomBackDialog.Back() {			
			@Override
			public void setBack(int backType) {
				switch (backType) {
				case 0:
					quitAppDialog();
					break;
				case 1:
					params.sendExitRequest(SettingActivity.this);
					// The Thread is used only as a Runnable: it is never started, and run()
					// executes on the handler's thread after the delay.
					handler.postDelayed(new Thread() {
						@Override
						public void run() {
							params.exit(SettingActivity.this);
						}
					}, 200);
				default:
					break;
				}
			}
		});
	}

	public void quitAppDialog() {
		doQuitAction();
	}

	/**
	 * Clears the stored token and the Util library's persisted data before sending the exit
	 * request. Stopping all services and exiting the application are deferred by 200 ms.
	 */
	private void doQuitAction() {
		params.delXlToken(this);
		Util.clearSharePersistent(SettingActivity.this);
		params.sendExitRequest(this);
		handler.postDelayed(new Thread() {
			@Override
			public void run() {
				Method.stopAllService(SettingActivity.this);
				MyApplication.getInstance().exit();
			}
		}, 200);
	}

	/**
	 * The title serves both as the subject extra and as the chooser's title.
	 */
	public void shareText(Context context, String title, String text) {  
	    Intent intent = new Intent(Intent.ACTION_SEND);  
	    intent.setType("text/plain");  
	    intent.putExtra(Intent.EXTRA_SUBJECT, title);  
	    intent.putExtra(Intent.EXTRA_TEXT, text);  
	    context.startActivity(Intent.createChooser(intent, title));  
	} 
	
	private void clearCache(){
		customHinkDialog = new CustomHintDialog(this,getString(R.string.prompt),getString(R.string.is_clear_cache));
		customHinkDialog.setHink(new CustomHintDialog.Hink() {
			public void prompt() {
				// Deletion runs on a new background thread, so the UI thread is not blocked while
				// files are removed.
				new Thread() {
					public void run() {
						Method.deleteFilesByDirectory(Method.createImgDir());
					}
				}.start();
			}
		});
	}
	
}
