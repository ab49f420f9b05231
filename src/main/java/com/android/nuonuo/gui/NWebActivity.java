/*
 * Shows one web page in a WebView with JavaScript turned on, under a title bar whose back button
 * closes the activity. The page address comes from the "url" extra when that extra is non-empty,
 * and from the field's default otherwise. The "type" extra only picks the title text.
 */
package com.android.nuonuo.gui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;

import org.apache.commons.lang.StringUtils;

public class NWebActivity extends Activity{
	
	private WebView webview;
	
	/**
	 * The default address. initIntentData replaces it before initBodyView loads it, so the call
	 * order in onCreate matters.
	 */
	private String url = "http://company.example/zh/terms.html";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nuonuo_web_layout);
		initIntentData();
		initTitleView();
		initBodyView();
	}
	
	
	private void initIntentData(){
		Intent intent = getIntent();
		if(intent != null){
			String _url = intent.getStringExtra("url");
			// isNotEmpty rejects both a missing extra (null) and an empty one, and either keeps
			// the default.
			if (StringUtils.isNotEmpty(_url)){
				url = _url;
			}
		}
	}
	
	// 初始化标题
	private void initTitleView() {
		Button leftBtn = (Button) findViewById(R.id.mx_topleft);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NWebActivity.this.finish();
			}
		});
		Button rightBtn = (Button) findViewById(R.id.mx_topright);
		rightBtn.setVisibility(View.GONE);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		
		// A missing "type" extra gives 0 and the user_help title. Any nonzero value gives the
		// user_agreement title.
		int type = getIntent().getIntExtra("type", 0);
		
		if(type == 0){
			titleView.setText(getString(R.string.user_help));
		}
		else {
			titleView.setText(getString(R.string.user_agreement));
		}
	}
	
	// 显示内容
	private void initBodyView() {
		webview = (WebView) findViewById(R.id.web_show);
		// JavaScript is enabled before loadUrl so that it applies to the first page loaded.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(url);
	}
}
