/*
 * Robolectric tests for new-message sound and vibration. They cover the two SetSoundActivity
 * switches, MainActivity turning both on only while they were never changed, NuoNuoService ringing
 * or vibrating as the switches say when a message is pushed, and the quiet-hours switch that
 * stores messages silently. Each MediaPlayer the service creates is captured through a
 * ShadowMediaPlayer listener in players. The app is made to look backgrounded by faking the
 * running task list. tearDown destroys the service after the test.
 */
package com.android.nuonuo.gui.main.set;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.ToggleButton;

import com.android.nuonuo.R;
import com.android.nuonuo.TestSupport;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.gui.main.MainActivity;
import com.android.nuonuo.server.Store;
import com.android.nuonuo.service.NuoNuoService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 新消息的声音和震动：设置里的两个开关记在本机，收消息的服务照着开关响铃、震动，免打扰时段内不响不震。 */
@RunWith(RobolectricTestRunner.class)
public class SetSoundActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Synchronized because the create listener adds to it while waitFor conditions read it.
	 */
	private final List<MediaPlayer> players = Collections.synchronizedList(new ArrayList<MediaPlayer>());
	private ServiceController<NuoNuoService> service;

	@After
	public void tearDown() {
		// Null when a test never built the service.
		if (service != null) {
			service.destroy();
		}
	}

	private SetSoundActivity open() {
		return Robolectric.buildActivity(SetSoundActivity.class).setup().get();
	}

	private static ToggleButton toggle(SetSoundActivity screen, int row) {
		// Each settings row holds its own ToggleButton with id switchtest, so the row id picks the
		// switch.
		return (ToggleButton) screen.findViewById(row).findViewById(R.id.switchtest);
	}

	@Test
	public void theServiceRingsAndVibratesAsTheSwitchesSay() throws Exception {
		Store st = TestSupport.server();
		Store.User me = TestSupport.loginAs(context, "13924000401", "收消息");
		Store.User other = st.register("13924000402", null, "发消息");
		// 没改过设置时，主界面把两个都打开
		Robolectric.buildActivity(MainActivity.class).setup();
		SetSoundActivity screen = open();
		assertTrue(toggle(screen, R.id.setting_sound).isChecked());
		assertTrue(toggle(screen, R.id.setting_disturbance).isChecked());
		// 关掉声音；以后主界面不再替我打开
		toggle(screen, R.id.setting_sound).performClick();
		// A second MainActivity after the sound switch was turned off leaves it off.
		Robolectric.buildActivity(MainActivity.class).setup();
		screen = open();
		assertFalse(toggle(screen, R.id.setting_sound).isChecked());
		assertTrue(toggle(screen, R.id.setting_disturbance).isChecked());

		// 应用在后台时来了一条消息：只震动
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName("com.other.app", "com.other.app.Main");
		// The top task belongs to another package, so the service treats the app as being in the
		// background.
		shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		// Every fake media file is 300 ms long with no preparation delay, so a started ring ends
		// on its own shortly after.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// The service is only created, not started or bound.
		service = Robolectric.buildService(NuoNuoService.class).create();
		st.push(me.id, st.item(2, other, String.valueOf(me.id), "在吗"));
		TestSupport.waitFor("the vibration", () -> shadowOf(vibrator).isVibrating());
		// Sound is off, so the message produces this vibration pattern and no player.
		assertArrayEquals(new long[] { 10, 200, 100, 200 }, shadowOf(vibrator).getPattern());
		assertTrue(players.isEmpty());

		// 打开声音、关掉震动：下一条只响铃
		toggle(screen, R.id.setting_sound).performClick();
		toggle(screen, R.id.setting_disturbance).performClick();
		// Stopping the earlier vibration lets the check below show that the next message does not
		// vibrate.
		vibrator.cancel();
		st.push(me.id, st.item(2, other, String.valueOf(me.id), "还在吗"));
		// Exactly one player was created, and it is playing.
		TestSupport.waitFor("the sound", () -> players.size() == 1 && players.get(0).isPlaying());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertFalse(shadowOf(vibrator).isVibrating());

		// 声音、震动都开，再打开免打扰（默认时段 00:00-23:59，现在在内）：消息照存，不响也不震
		toggle(screen, R.id.setting_disturbance).performClick();
		ToggleButton quiet = (ToggleButton) Robolectric.buildActivity(SettingDisturbanceActivity.class).setup().get()
				.findViewById(R.id.setting_disturbance).findViewById(R.id.switchtest);
		quiet.performClick();
		// Waits out the 300 ms ring so the player is idle before the quiet-hours message.
		TestSupport.waitFor("the sound to end", () -> !players.get(0).isPlaying());
		final DbSqlMessage db = DbSqlMessage.getDbMessageSql(context);
		final String mine = String.valueOf(me.id), from = String.valueOf(other.id);
		st.push(me.id, st.item(2, other, mine, "睡了吗"));
		// Three messages from the other user are stored by now, so the quiet message was saved
		// even though nothing rang.
		TestSupport.waitFor("the quiet message", () -> db.selectChatMessage(mine, from, 0, 20, true).size() == 3);
		assertFalse(players.get(0).isPlaying());
		assertFalse(shadowOf(vibrator).isVibrating());
		// 关掉免打扰：又响又震
		quiet.performClick();
		st.push(me.id, st.item(2, other, mine, "醒了吗"));
		TestSupport.waitFor("the sound", () -> players.get(0).isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
	}
}
