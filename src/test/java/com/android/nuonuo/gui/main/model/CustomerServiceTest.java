/*
 * Follows a feedback message from MineActivity to the chat with user 30000, then an article that
 * account pushes back into the same chat. setUp takes the Store and calls MessageSupport.device
 * before each test, and the NuoNuoService built in the test is destroyed in tearDown so it does
 * not outlive the test. Outgoing messages are checked in the Store's pending queue for 30000, and
 * incoming ones are injected with push and read back from the chat list.
 */
package com.android.nuonuo.gui.main.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.main.activity.WebActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.gui.widget.chatPull.PullToRefreshListView;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;


/** “我”页面的意见反馈是与客服号 30000 的聊天；客服推送的图文文章在网页里打开。 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	private ServiceController<NuoNuoService> service;

	@Before
	public void setUp() {
		st = TestSupport.server();
		MessageSupport.device();
	}

	@After
	public void tearDown() {
		// service stays null if the test failed before building it.
		if (service != null) {
			service.destroy();
		}
	}

	/**
	 * The list is measured and laid out at 480 by 4000 so its rows exist as children for
	 * getChildAt; 4000 px tall leaves room for both rows.
	 */
	private static ListView rows(NuoNuoChat a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.chat_ListView)).refreshableView;
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list;
	}

	@Test
	public void feedbackReachesTheCustomerServiceAndItsArticleOpensInTheWebScreen() throws Exception {
		TestSupport.loginAs(app, "13923000601", "小红");
		Store.User me = st.userByAccount("13923000601");
		Store.User cs = st.user(30000);
		st.login(cs);
		// Only create() is run on the service.
		service = Robolectric.buildService(NuoNuoService.class).create();
		MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
		mine.findViewById(R.id.suggestion_btn).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(NuoNuoChat.class.getName(), open.getComponent().getClassName());
		// The chat is opened with the id extra as the string "30000".
		assertEquals("30000", open.getStringExtra("id"));
		final NuoNuoChat chat = Robolectric.buildActivity(NuoNuoChat.class, open).setup().get();
		assertEquals(app.getString(R.string.small_well), ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		EditText edit = (EditText) chat.findViewById(R.id.chat_editmessage);
		edit.setText("头像怎么换");
		chat.findViewById(R.id.chat_send).performClick();
		final String from = String.valueOf(me.id);
		// Matches a queued message for 30000 whose aFrom is my id and whose aMsg is the sent text.
		TestSupport.waitFor("the feedback", () -> st.pending(30000).stream()
				.anyMatch(o -> o.get("aFrom").getAsString().equals(from) && o.get("aMsg").getAsString().equals("头像怎么换")));

		// 客服推送一篇图文文章
		JsonObject article = new JsonObject();
		article.addProperty("a", "/files/seed/banner.png");
		article.addProperty("b", "换头像的方法");
		article.addProperty("c", HttpLink.HOST + "/help.html");
		JsonArray articles = new JsonArray();
		articles.add(article);
		// item builds a type-3 message from cs to my id with the article array as its body, and
		// push delivers it to me.
		st.push(me.id, st.item(3, cs, String.valueOf(me.id), articles.toString()));
		// Two rows: my feedback and the pushed article.
		TestSupport.waitFor("the article", () -> rows(chat).getAdapter().getCount() == 2);
		assertEquals(3, ((ChatMessage) rows(chat).getAdapter().getItem(1)).getType());
		// Row 1 holds its own inner list of articles, which must be visible; clicking its first
		// entry opens WebActivity.
		ListView inner = (ListView) rows(chat).getChildAt(1).findViewById(R.id.chat_listview);
		assertEquals(View.VISIBLE, inner.getVisibility());
		inner.performItemClick(null, 0, 0);
		Intent web = shadowOf(chat).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		WebView view = (WebView) page.findViewById(R.id.webview);
		assertEquals(HttpLink.HOST + "/help.html", shadowOf(view).getLastLoadedUrl());
		// Calling onReceivedTitle on the web chrome client directly stands for the page reporting
		// its title, which the screen copies into tv_title.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "帮助");
		assertEquals("帮助", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
	}
}
