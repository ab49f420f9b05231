/*
 * Shows the page from the "http" intent extra in a WebView, puts each page's title into the top
 * bar and closes when the top-left button is tapped. onCreate reads the link before initUI and
 * initData, since loadUrl uses it. A Handler passed to CustomWebViewClient reloads the page on
 * 0x7e and stops the loading dialog on 0x72.
 */
package com.android.nuonuo.gui.main.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.Method;
import com.android.nuonuo.gui.widget.CustomLoadDialog;
import com.android.nuonuo.gui.widget.CustomWebViewClient;

public class WebActivity extends Activity implements View.OnClickListener {
	private String httpLink;
	private Button backBtn;
	private WebView webView;
	/**
	 * The callback reads top_title, which initUI assigns before any page loads, so it is set by
	 * the time a title arrives.
	 */
	WebChromeClient wvcc = new WebChromeClient() {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			top_title.setText(title);
		};
	};

	private CustomLoadDialog progressDialog;
	private CustomWebViewClient customWebViewClient;
	private TextView top_title;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		initIntent();
		initUI();
		initData();
	}

	private void initIntent() {
		if (getIntent() != null) {
			httpLink = getIntent().getStringExtra("http");
		}
	}

	private void initUI() {
		top_title = (TextView) findViewById(R.id.tv_title);
		backBtn = (Button) findViewById(R.id.mx_topleft);
		backBtn.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setBlockNetworkImage(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		progressDialog = new CustomLoadDialog(this,
				getString(R.string.now_load));
		customWebViewClient = new CustomWebViewClient(handler);
		// A page error's refresh request posts 0x7e, which reloads httpLink through initData.
		customWebViewClient.setErrorLister(new CustomWebViewClient.PageErrorLister() {
			
			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(0x7e);
			}
		});
		webView.setWebViewClient(customWebViewClient);
		webView.setWebChromeClient(wvcc);
	}

	private void initData() {
		webView.loadUrl(httpLink);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x7e:
				initData();
				break;
			// 0x72 is not posted in this class; the client given this handler can send it.
			case 0x72:
				Method.stopProgressDialog(progressDialog);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mx_topleft:
			finish();
			break;
		}
	}
}
