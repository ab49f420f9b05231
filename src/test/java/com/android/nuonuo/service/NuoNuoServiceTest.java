/*
 * Tests the message service and its guard under Robolectric against the test server. startMain
 * logs in, builds MainActivity, takes the NuoNuoService intent that MainActivity started, and runs
 * the service. A second user then sends a message through the server call j46. The tests wait for
 * that message in the local database, the unread counts in CachMsg, the badge on the messages tab
 * and, when another app is in front, the notification. The last test builds GuardService and
 * NuoNuoService by hand and checks four things: each starts the other, the stop call through
 * InterMethod stops both, nothing restarts after that, and a service destroyed without that call
 * restarts itself.
 */
package com.android.nuonuo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.nuonuo.MessageSupport;
import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.alarm.data.CachMsg;
import com.android.nuonuo.comm.InterMethod;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.bean.ChatMessage;
import com.android.nuonuo.gui.bean.LastMessage;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.gui.main.chat.NuoNuoChat;
import com.android.nuonuo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.Collections;
import java.util.List;

/** 消息服务：MainActivity 启动它，它长轮询推送，把消息存进数据库，更新未读数和标签角标，并发通知。 */
@RunWith(RobolectricTestRunner.class)
public class NuoNuoServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private Store st;
	/**
	 * Kept in fields so tearDown can destroy whatever a test left running. Tests that destroy the
	 * services themselves set these fields to null.
	 */
	private ServiceController<NuoNuoService> service;
	private ServiceController<GuardService> guard;

	@Before
	public void setUp() {
		st = TestSupport.server();
		MessageSupport.device();
	}

	@After
	public void tearDown() {
		if (service != null) {
			service.destroy();
		}
		if (guard != null) {
			guard.destroy();
		}
	}

	/** 登录后进入主界面，运行它启动的服务 */
	private MainActivity startMain(String phone) throws Exception {
		TestSupport.loginAs(app, phone, "小红");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NuoNuoService.class.getName(), started.getComponent().getClassName());
		// Created and given start id 1 by hand, since MainActivity's start only records an intent.
		service = Robolectric.buildService(NuoNuoService.class, started).create().startCommand(0, 1);
		return main;
	}

	/** 第四个标签“消息”上的未读数 */
	private static TextView badge(MainActivity main) {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// The messages tab is tagged "3", and its unread count is the newmsg view inside the tab's
		// indicator.
		return (TextView) shadowOf(shadowOf(tabs).getSpecByTag("3")).getIndicatorAsView().findViewById(R.id.newmsg);
	}

	@Test
	public void aPushedMessageIsStoredCountedAndShownOnTheTabBadge() throws Exception {
		MainActivity main = startMain("13923000101");
		Store.User me = st.userByAccount("13923000101");
		Store.User other = MessageSupport.other("13923000102", "小刚");
		assertEquals(1, MessageSupport.call("j46", other, "id", me.id, "msg", "你好").getInt("c"));
		final DbSqlMessage db = DbSqlMessage.getDbMessageSql(app);
		final String mine = String.valueOf(me.id), from = String.valueOf(other.id);
		// Delivery goes through the running service, so the test waits until the conversation
		// query returns one row.
		TestSupport.waitFor("the message in the database", () -> db.selectChatMessage(mine, from, 0, 20, true).size() == 1);
		ChatMessage m = db.selectChatMessage(mine, from, 0, 20, true).get(0);
		assertEquals("你好", m.getChatContent());
		assertEquals(2, m.getType());
		List<LastMessage> last = db.selectAllLastMessage(mine);
		assertEquals(1, last.size());
		assertEquals("小刚", last.get(0).getOtherNickName());
		final TextView badge = badge(main);
		TestSupport.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
		assertEquals(1, CachMsg.getInstance().getCount(from));
		// getCount is per sender, while the badge shows fullCount, the total over all senders.
		assertEquals(String.valueOf(CachMsg.getInstance().fullCount()), badge.getText().toString());
	}

	@Test
	public void inTheBackgroundAMessagePostsANotificationWithTheSendersHead() throws Exception {
		// Puts another app in front so the service sees this app as in the background and posts a
		// notification.
		MessageSupport.foreground("com.android.launcher");
		startMain("13923000111");
		Store.User me = st.userByAccount("13923000111");
		Store.User other = MessageSupport.other("13923000112", "小刚");
		// The sender gets a real PNG avatar, so the notification has a head picture to load.
		other.avatar = st.saveFile("head.png", png());
		MessageSupport.call("j46", other, "id", me.id, "msg", "在吗");
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		TestSupport.waitFor("the notification", () -> shadowOf(nm).getNotification(2) != null);
		Notification n = shadowOf(nm).getNotification(2);
		assertEquals("小刚", shadowOf(n).getContentTitle().toString());
		assertEquals("在吗", shadowOf(n).getContentText().toString());
		// Tapping the notification opens NuoNuoChat with the sender's id in the "id" extra.
		Intent chat = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(NuoNuoChat.class.getName(), chat.getComponent().getClassName());
		assertEquals(String.valueOf(other.id), chat.getStringExtra("id"));
		assertEquals(1, CachMsg.getInstance().getCount(String.valueOf(other.id)));

		// 没有任务在前台（页面都关了，只有服务在跑）：照样计数、通知
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
		MessageSupport.call("j46", other, "id", me.id, "msg", "睡了吗");
		// The id 2 is reused, so the next message replaces the content text of the same
		// notification.
		TestSupport.waitFor("the next notification", () -> "睡了吗".equals(shadowOf(shadowOf(nm).getNotification(2)).getContentText().toString()));
		// The count grows from 1 to 2, as nothing has read the chat.
		assertEquals(2, CachMsg.getInstance().getCount(String.valueOf(other.id)));
	}

	/**
	 * An 8 by 8 PNG; it is package-private rather than private.
	 */
	static byte[] png() {
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void theGuardAndTheServiceKeepEachOtherRunningUntilStoppedThroughConnService() throws Exception {
		TestSupport.loginAs(app, "13923000121", "小红");
		guard = Robolectric.buildService(GuardService.class).create();
		ComponentName guardName = new ComponentName(app, GuardService.class);
		// Binding to GuardService's component returns the guard's own binder, so any bind reaches
		// the instance built here.
		shadowOf(app).setComponentNameAndServiceForBindService(guardName, guard.get().onBind(new Intent()));
		// 没有在运行的服务：守护服务把消息服务拉起来，消息服务也把守护服务拉起来
		TestSupport.waitFor("the guard to start the service", () -> started(NuoNuoService.class));
		service = Robolectric.buildService(NuoNuoService.class).create();
		// The service is only created, not started. Creating it is enough for it to start the
		// guard.
		TestSupport.waitFor("the service to start the guard", () -> started(GuardService.class));
		// 退出登录时经 ConnService 两个都停下，不再互相拉起，销毁后也不重启
		InterMethod.getInstance().serviceLister.stopService();
		// Both services must have stopped themselves, not merely been unbound.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(shadowOf(guard.get()).isStoppedBySelf());
		service.destroy();
		guard.destroy();
		service = null;
		guard = null;
		// Clears earlier start records so the check after the pause only sees starts made after
		// destroy.
		shadowOf(app).clearStartedServices();
		// Gives any restart requested after destroy time to arrive before checking that none came.
		Thread.sleep(2500);
		assertFalse(started(NuoNuoService.class) || started(GuardService.class));
		// 不是这样停下的（被系统销毁）就重新启动自己
		service = Robolectric.buildService(NuoNuoService.class).create();
		// Clearing just before destroy means any recorded start can only come from the destroy
		// itself.
		shadowOf(app).clearStartedServices();
		service.destroy();
		service = null;
		// Destroyed without the stop call, the service asks to be started again.
		assertTrue(started(NuoNuoService.class));
	}

	/** 是否有人启动了这个服务（取走记录） */
	private boolean started(Class<?> cls) {
		boolean found = false;
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			found |= i.getComponent().getClassName().equals(cls.getName());
		}
		return found;
	}
}
