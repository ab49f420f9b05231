/*
 * Tests two gold features. The first opens the gold page from MineActivity and checks the
 * WebView's URL and auth cookie. It fetches that page over HTTP with the cookie and checks that
 * the back key is routed to the page's script. The second likes a post in DynamicDetails and
 * checks that one gold is added. It also expects a coin animation image, the topmost ImageView in
 * the window, to show and then hide again.
 */
package com.android.nuonuo.gui.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.gui.main.dynamic.DynamicDetails;
import com.android.nuonuo.gui.main.model.MineActivity;
import com.android.nuonuo.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** 金币："我"页的金币页（带 auth cookie 的网页）；点赞等得金币的操作之后盖在界面上的金币动画。 */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void theGoldPageShowsMyGoldThroughTheAuthCookie() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13924000201", "金币人");
		synchronized (st) {
			// The user's gold is set on the server so the page can be checked for the number 37.
			me.gold = 37;
		}
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.gold_btn).performClick();
		Intent intent = shadowOf(mine).getNextStartedActivity();
		ActivityController<GoldWebActivity> controller = Robolectric.buildActivity(GoldWebActivity.class, intent).setup();
		GoldWebActivity gold = controller.get();
		WebView web = (WebView) gold.findViewById(R.id.webview);
		String url = shadowOf(web).getLastLoadedUrl();
		// The WebView must load exactly the URL passed in the "http" extra.
		assertEquals(intent.getStringExtra("http"), url);
		String cookie = CookieManager.getInstance().getCookie(url);
		// The cookie for that URL must be "auth=" plus the session the server holds for this user.
		assertEquals("auth=" + me.auth, cookie);
		// 网页收到这个 cookie 时显示的是我的金币
		String page = get(url, cookie);
		assertTrue(page, page.contains("金币人") && page.contains("<span id=\"gold\">37</span>"));

		// 返回键交给网页（pre()），网页调 plus.close() 关闭界面
		gold.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key does not close the screen; it loads javascript:pre() in the page.
		assertEquals("javascript:pre()", shadowOf(web).getLastLoadedUrl());
		// The "plus" object is reached by reflection, so the test needs no compile-time reference
		// to its class.
		Object plus = shadowOf(web).getJavascriptInterface("plus");
		plus.getClass().getMethod("close").invoke(plus);
		assertTrue(gold.isFinishing());
	}

	@Test
	public void aLikeEarnsGoldAndPlaysTheCoinsOverTheScreen() throws Exception {
		Store st = TestSupport.server();
		Store.User author = st.register("13924000202", null, "作者");
		Store.User me = TestSupport.loginAs(context, "13924000203", "点赞人");
		int postId;
		synchronized (st) {
			Store.Post p = st.newPost(author.id);
			p.content = "今天学了吉他";
			postId = p.id;
		}
		int before = me.gold;
		Intent intent = new Intent(context, DynamicDetails.class).setData(Uri.parse("nuonuo://dynamic?id=" + postId));
		final DynamicDetails details = Robolectric.buildActivity(DynamicDetails.class, intent).setup().get();
		final ViewGroup decor = (ViewGroup) details.getWindow().getDecorView();
		TestSupport.waitFor("the post", () -> ((TextView) details.findViewById(R.id.tv_content)).getText().toString().contains("吉他"));
		// The coin image is already in the window before any like, just hidden.
		assertNotNull(coins(decor));
		assertEquals(View.GONE, coins(decor).getVisibility());

		details.findViewById(R.id.praise_btn).performClick();
		TestSupport.waitFor("the coins", () -> coins(decor).getVisibility() == View.VISIBLE);
		assertTrue(coins(decor).getDrawable() instanceof AnimationDrawable);
		// One like adds exactly one gold on the server.
		assertEquals(before + 1, me.gold);
		// 一会儿后动画收起
		TestSupport.waitFor("the coins to go", () -> coins(decor).getVisibility() == View.GONE);
	}

	/** 金币动画的图片：盖在界面最上层的那张 */
	private static ImageView coins(ViewGroup decor) {
		// Scans the window's children from last to first and returns the first ImageView found,
		// the one drawn on top; returns null if there is none.
		for (int i = decor.getChildCount() - 1; i >= 0; i--) {
			if (decor.getChildAt(i) instanceof ImageView) {
				return (ImageView) decor.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Reads the whole response body in 1 KB chunks and decodes it as UTF-8; the Cookie header
	 * carries the session.
	 */
	private static String get(String url, String cookie) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestProperty("Cookie", cookie);
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
