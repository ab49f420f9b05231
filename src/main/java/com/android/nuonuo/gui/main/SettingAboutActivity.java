/*
 * Shows the About screen: four entry rows reuse one row layout, each gets its title through its
 * own entry_title view, and every tap goes through onClick. Help and the user agreement open
 * NWebActivity on a page under HttpLink.HOST, and rating opens the store listing. The update check
 * is asynchronous: SystemParams reports back through the handler field, whose messages show a
 * toast or pass the update map on. The version label joins the version string resource with the
 * app's version name.
 */
package com.android.nuonuo.gui.main;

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
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.NWebActivity;
import com.android.nuonuo.gui.app.MyApplication;

import java.util.Map;

public class SettingAboutActivity extends Activity implements View.OnClickListener{
	    private View about_help;
	    private View about_protocol;
	    private View about_update;
	    private View about_appraise;
	    private TextView about_version;
	    private Map<String, Object> map;
	    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		  requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		setContentView(R.layout.setting_about);
		
		MyApplication.getInstance().addActivity(this);
		initTitleView();
		initView();		
	}
	  

	 private void initTitleView(){
	     final	Button leftBtn = (Button )findViewById(R.id.mx_topleft);
		 final 	TextView top_title=(TextView) findViewById(R.id.tv_title);		
	     	top_title.setText(getString(R.string.about_nuonuo));
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	 @Override
		public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		 boolean flag = false;
			switch (keyCode) {
			/* 返回快捷键 **/
			case KeyEvent.KEYCODE_BACK:
				finish();
				flag = true;
				break;
			
			}

			return flag;
		}	
	private void initView() {
	    about_help= findViewById(R.id.about_help);
	    about_help.setOnClickListener(this);
	    // Each row contains a view with id entry_title, so the title is looked up inside the row
	    // rather than the whole layout, where all four rows share that id.
	    TextView  title= (TextView) about_help.findViewById(R.id.entry_title);
	    title.setText(getString(R.string.user_help));
	    
	    about_protocol= findViewById(R.id.about_protocol);
	    TextView  title1= (TextView) about_protocol.findViewById(R.id.entry_title);
	    title1.setText(getString(R.string.user_agreement));
	   
	    about_protocol.setOnClickListener(this);
	    
	    about_update= findViewById(R.id.about_update);
	    
	    
	    TextView  title2= (TextView) about_update.findViewById(R.id.entry_title);
	    title2.setText(getString(R.string.check_update));
	    about_update.setOnClickListener(this);
	    
	    about_appraise= findViewById(R.id.about_appraise);
	    TextView  title4= (TextView) about_appraise.findViewById(R.id.entry_title);
	    title4.setText(getString(R.string.nuonuo_score));
	    about_appraise.setOnClickListener(this);
	    
	    about_version=(TextView) findViewById(R.id.about_version);
	    // Falls back to "1.0" when reading the version name throws, so the label always ends in
	    // some version, e.g. the version resource followed by 1.0 on failure.
	    String version="1.0";
	    try {
	    	version=Method.getAppVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	    about_version.setText(getString(R.string.version)+version);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_help: 
			// 用户帮助
			Intent it = new Intent(this, NWebActivity.class);
			// Help and agreement both open NWebActivity with the page URL under HttpLink.HOST; the
			// int extra type tells them apart, 0 for help and 1 for the agreement.
			String url = HttpLink.HOST+"/help.html";
			it.putExtra("url", url);
			it.putExtra("type", 0);
			startActivity(it);			
			break;
		case R.id.about_protocol: 
			// 用户使用协议
			Intent it2 = new Intent(this, NWebActivity.class);
			String url2 = HttpLink.HOST+"/treaty.html";
			it2.putExtra("type", 1);
			it2.putExtra("url", url2);
			startActivity(it2);	
			break;
		case R.id.about_update:
			// 检测更新
			
			SystemParams.getParams().getUpdateInfo(handler);
			break;
		case R.id.about_appraise:
			// 应用评分
			try{
		    // Opens this package's store listing through the market: scheme; on a device with no
		    // app for that scheme startActivity throws ActivityNotFoundException, which becomes a
		    // toast.
		    Intent i = new Intent("android.intent.action.VIEW",Uri.parse("market://details?id="+getPackageName()));
		    startActivity(i);
			}catch(ActivityNotFoundException e){
				Method.showToast(R.string.not_check_market, SettingAboutActivity.this);
			}
			break;
		}		
	}	
	/**
	 * Dispatches update-check results on msg.what: codes 100, 110 and 113 only show a toast, while
	 * 109 carries a map in msg.obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				// 网络错误
				Method.showToast(R.string.error_net,SettingAboutActivity.this);				
				break;
			case 110:
				// 检测更新失败
				Method.showToast(R.string.check_update_fail, SettingAboutActivity.this);					
				
				break;
			case 113:
				//当前已是最新版本
				Method.showToast(R.string.not_update, SettingAboutActivity.this);
				break;					
										
			case 109:
				// 检测更新
				map = (Map<String, Object>) msg.obj;					
				if (map != null) {		
					// The same handler is handed on, so any message checkIsUpdate posts on it
					// comes back into this switch.
					SystemParams.getParams().checkIsUpdate(map,SettingAboutActivity.this,handler);
				}
				break;	

			}
		}
	};
	AlertDialog downloadDialog;


	
	
	ProgressBar mProgress;
	TextView mtxtprogress;
}
