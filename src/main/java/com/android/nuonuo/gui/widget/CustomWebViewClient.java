/*
 * Keeps link navigation inside the same WebView. When a page finishes, it turns image loading back
 * on and sends message 0x72 to the given handler. A failed page is replaced with a local error
 * page whose link points at REFRESH_URL. shouldOverrideUrlLoading catches that address and hands
 * it to PageErrorLister instead of loading it.
 */
package com.android.nuonuo.gui.widget;

import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.nuonuo.R;

/**
 * 网页加载：链接在本WebView里打开；页面加载完后显示图片并通知关闭加载提示（0x72）；
 * 加载出错时显示出错页，点其中的“重新刷新”回调 PageErrorLister.onRefresh()。
 */
public class CustomWebViewClient extends WebViewClient {

	/** 出错页里“重新刷新”链接的地址 */
	private static final String REFRESH_URL = "nuonuo://refresh";
	private Handler handler;
	private PageErrorLister errorLister;

	public CustomWebViewClient(Handler handler) {
		this.handler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (REFRESH_URL.equals(url)) {
			if (errorLister != null) {
				errorLister.onRefresh();
			}
		} else {
			// Returning true below means the WebView never loads a URL by itself, so every other
			// link is loaded here explicitly.
			view.loadUrl(url);
		}
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// 文字先出来，图片在页面加载完后再加载
		view.getSettings().setBlockNetworkImage(false);
		// The handler passed to the constructor must be non-null, since it is used on every
		// finished page.
		handler.sendEmptyMessage(0x72);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Stops the failed load before the error page replaces it.
		view.stopLoading();
		// Both strings are HTML-escaped, so characters such as < or & stay as text.
		String html = "<html><body style=\"text-align:center;padding-top:40%;\">"
				+ TextUtils.htmlEncode(view.getContext().getString(R.string.network_error_toast))
				+ "<br/><br/><a href=\"" + REFRESH_URL + "\">"
				+ TextUtils.htmlEncode(view.getContext().getString(R.string.re_refresh)) + "</a></body></html>";
		// The error page is inline data with a null base URL, so it needs no network.
		view.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	}

	public void setErrorLister(PageErrorLister errorLister) {
		this.errorLister = errorLister;
	}

	public interface PageErrorLister {
		public void onRefresh();
	}
}
