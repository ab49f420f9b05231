/*
 * Shows a web page whose URL arrives in the "http" intent extra, first storing an auth cookie for
 * that URL so the first request already carries it. onCreate must run initIntent, initUI and
 * initData in that order, since setCookie inside initUI and the final loadUrl both read httpLink.
 * Page scripts can close the screen through the "plus" JavaScript object, and the back key is
 * handed to the page's pre() script. A shared Handler reloads the page on message 0x7e and hides
 * the loading label on 0x72.
 */
package com.android.nuonuo.gui.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.comm.SystemParams;
import com.android.nuonuo.gui.widget.CustomAlterDialog;
import com.android.nuonuo.gui.widget.CustomHintDialog;
import com.android.nuonuo.gui.widget.CustomWebViewClient;

public class GoldWebActivity extends Activity{
	private WebView webView;

	private SystemParams params;

	private String httpLink;

	private CustomWebViewClient customWebViewClient;

	private TextView tv_load;

	private CustomHintDialog hintDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_web_layout);
		params = SystemParams.getParams();
		initIntent();
		initUI();
		initData();
	}

	private void initIntent() {
		if (getIntent() != null) {
			httpLink = getIntent().getStringExtra("http");
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initUI() {
		tv_load = (TextView) findViewById(R.id.tv_load);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings mWebSettings = webView.getSettings();
		// While this is true the WebView does not fetch images over the network.
		mWebSettings.setBlockNetworkImage(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebSettings.setBuiltInZoomControls(false);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setDomStorageEnabled(true);
		addJs();
		customWebViewClient = new CustomWebViewClient(handler);
		// When the client reports a page error and a refresh is requested, 0x7e is posted so the
		// handler reloads httpLink through initData.
		customWebViewClient.setErrorLister(new CustomWebViewClient.PageErrorLister() {

			@Override
			public void onRefresh() {
				handler.sendEmptyMessage(0x7e);
			}
		});
		webView.setOnLongClickListener(clickListener);
		webView.setWebViewClient(customWebViewClient);
		webView.setWebChromeClient(new CustomWebChromeClient());
		setCookie();
	}

	@SuppressLint("JavascriptInterface")
	private void addJs(){
		// Page scripts see a Close instance as the global "plus", so calling plus.close() finishes
		// this activity.
		webView.addJavascriptInterface(new Close(), "plus");
	}

	private void setCookie() {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// This runs before initData's loadUrl, so the first request to httpLink already carries
		// auth= followed by the value from params.getAuth.
		cookieManager.setCookie(httpLink, "auth=" + params.getAuth(this));
	}

	private void initData() {
		webView.loadUrl(httpLink);
	}

	View.OnLongClickListener clickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes every long press, so the WebView's own long-press handling
			// does not start.
			return true;
		}
	};
	
	class CustomWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
								 JsResult result) {
			new CustomAlterDialog(GoldWebActivity.this, message);
			// Confirming at once lets the page's script continue without waiting for the dialog to
			// be closed.
			result.confirm();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
								   final JsResult result) {
			hintDialog = new CustomHintDialog(GoldWebActivity.this, null,
					message);

			hintDialog.setCancel(new CustomHintDialog.Cancel() {

				@Override
				public void prompt() {
					result.cancel();
				}
			});

			hintDialog.setHink(new CustomHintDialog.Hink() {

				@Override
				public void prompt() {
					result.confirm();
				}
			});
			// Returning true tells the WebView this client handles the prompt; the script's
			// confirm() result comes only from the cancel or hint callback set above.
			return true;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0x7e:
					initData();
					break;
				// 0x72 is not posted in this class; the CustomWebViewClient built with this
				// handler can send it.
				case 0x72:
					tv_load.setVisibility(View.GONE);
					break;
			}
		}
	};

	private class Close {
		@JavascriptInterface
		public void close() {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The back key runs the page's pre() function and returns false without calling super,
			// so going back is left to the page.
			webView.loadUrl("javascript:pre()");
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
