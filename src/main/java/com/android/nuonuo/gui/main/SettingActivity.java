/*
 * Shows the system-settings menu: three entry rows open the sound, do-not-disturb and password
 * screens, and the exit button builds a CustomBackDialog whose callback chooses between quitting
 * and logging out. Both paths send an exit request through the shared SystemParams instance, clear
 * stored data and stop services, deferring part of the work by 200 ms on a handler that handles no
 * messages of its own. Quitting ends with MyApplication.exit(), logging out with
 * Method.backAccount.
 */
package com.android.nuonuo.gui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.app.MyApplication;
import com.android.nuonuo.gui.widget.CustomBackDialog;
import com.android.nuonuo.util.App;
import com.tencent.weibo.sdk.android.api.util.Util;

public class SettingActivity extends Activity implements View.OnClickListener {
	 private TextView top_title;
	private Button btn_back;
	private Button exit = null;
	 private View setting_password;
	 private View setting_disturbance;
	 private View setting_sound;
	 private SystemParams params ;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_setting);
		params = SystemParams.getParams();
	
		MyApplication.getInstance().addActivity(this);
		// initView must run first: it assigns btn_back, which initTitleView dereferences, so
		// swapping the two calls would throw a NullPointerException.
		initView();
		initTitleView();
	}

	private void initView() {
		exit = (Button) findViewById(R.id.btn_exit);
		exit.setOnClickListener(this);
		btn_back = (Button ) findViewById(R.id.mx_topleft);
	    top_title=(TextView) findViewById(R.id.tv_title);
	    top_title.setText(getString(R.string.set_system));
	    setting_sound= findViewById(R.id.setting_sound);
	    TextView  title1= (TextView) setting_sound.findViewById(R.id.entry_title);
        title1.setText(getString(R.string.sound_and_vibration));
        setting_sound.setOnClickListener(this);
      
	    setting_disturbance= findViewById(R.id.setting_disturbance);
	    TextView  title2= (TextView) setting_disturbance.findViewById(R.id.entry_title);
	    title2.setText(getString(R.string.do_not_disturb));
	    
	    setting_disturbance.setOnClickListener(this);
	    
	    setting_password= findViewById(R.id.setting_password);
	    TextView  title3= (TextView) setting_password.findViewById(R.id.entry_title);
	    title3.setText(getString(R.string.set_pwd));
	    setting_password.setOnClickListener(this);
	    
	    
	}

	private void initTitleView() {
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					SettingActivity.this.finish();
			}
		});
	}
	
	/**
	 * handleMessage handles no codes; this handler, created on the main thread, only runs the
	 * delayed steps of quit and logout.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			}

		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.setting_sound: 
			//声音与震动
			 Intent it = new Intent(SettingActivity.this, SetSoundActivity.class);
		     startActivity(it);
			break;
		case R.id.setting_disturbance: 			    
			//勿扰模式
			Intent it1 = new Intent(SettingActivity.this, SettingDisturbanceActivity.class);
		    startActivity(it1);
			break;
			
		case R.id.setting_password: 
		  
			  Intent intent2 = new Intent(SettingActivity.this, ChangePasswordActivity.class);
			    startActivity(intent2);
			   
		break;
		case R.id.btn_exit: 
			exit();
		    break;
		}		


	}
	private void exit(){

		// The dialog is built and given its callback here; backType 0 quits the app, 1 logs out,
		// and any other value does nothing.
		CustomBackDialog backDialog = new CustomBackDialog(SettingActivity.this,
				R.style.customDialog);
		backDialog.setBack(new CustomBackDialog.Back() {			
			@Override
			public void setBack(int backType) {
				switch (backType) {
				case 0:
					quitAppDialog();
					
					break;
				case 1:
					//注销	
					params.sendExitRequest(SettingActivity.this);
					
					// The Thread is only used as a Runnable: the handler calls its run on the main
					// thread after 200 ms, and no new thread is started.
					handler.postDelayed(new Thread() {
						public void run() {					
							params.delXlToken(SettingActivity.this);
							//删除内部文件数据
							Util.clearSharePersistent(SettingActivity.this);
							//停止所有service后台服务
							Method.stopAllService(SettingActivity.this);
							Method.backAccount(SettingActivity.this);
						}				
					}, 200);
					
					
					break;

				default:
					break;
				}
				
			}
		});

	}
    public void quitAppDialog() {
    	doQuitAction();
	}
    private void doQuitAction() {
    	
    	// On quit the token and stored data are cleared before the exit request, the reverse of
    	// the logout order.
    	params.delXlToken(SettingActivity.this);
    	//删除内部文件数据
		Util.clearSharePersistent(SettingActivity.this);
		
		//退出请求
		params.sendExitRequest(SettingActivity.this);

		handler.postDelayed(new Thread() {
			public void run() {
				// App.isOpen is cleared before services stop and before MyApplication.exit() runs.
				App.isOpen=false;
				//停止所有service后台服务
				Method.stopAllService(SettingActivity.this);	
			
				MyApplication.getInstance().exit();
				
			}
		
		}, 200);
	}
    /**
     * Builds a plain-text ACTION_SEND intent and wraps it in a chooser titled with the subject, so
     * the user picks which app receives the text.
     */
    public void shareText(Context context, String subject, String text) {
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_SUBJECT, subject);
    	intent.putExtra(Intent.EXTRA_TEXT, text);

    	context.startActivity(Intent.createChooser(intent, subject));
    }
}
