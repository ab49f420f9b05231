package com.android.nuonuo;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.android.nuonuo.comm.HttpLink;
import com.android.nuonuo.db.DbSqlMessage;
import com.android.nuonuo.http.AsyncBitmapLoader;
import com.android.nuonuo.http.HttpPostCallBack;
import com.android.nuonuo.http.IWSCallBackJson;
import com.android.nuonuo.server.Store;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Helpers of the message and group tests: the device as the message service meets it, and the other users' calls. */
public final class MessageSupport {
	private MessageSupport() {
	}

	/**
	 * A device with an SD card and a notification ringtone, this app in the foreground, and a new message database
	 * (opened first on the main thread, as the app's screens do).
	 */
	public static void device() {
		Context app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AsyncBitmapLoader.bitmapLoader = null;
		DbSqlMessage.dbSqlMessage = null;
		DbSqlMessage.getDbMessageSql(app);
		foreground(app.getPackageName());
	}

	/** The application whose task is on top (this app, or another one such as the launcher). */
	public static void foreground(String pkg) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(pkg, pkg + ".Main");
		task.topActivity = task.baseActivity;
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	/** A user registered and signed in on the server only (another phone). */
	public static Store.User other(String account, String name) {
		Store st = TestSupport.server();
		Store.User u = st.register(account, null, name);
		st.login(u);
		return u;
	}

	/** Another user's call to the server (v1/code), made with the app's own HTTP client; returns the answer. */
	public static JSONObject call(String code, Store.User as, Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("auth", as.auth);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		final AtomicReference<String> answer = new AtomicReference<String>();
		HttpPostCallBack.call(HttpLink.HOST + ":5818/nunu/v1/" + code, map, new IWSCallBackJson() {
			@Override
			public void callback(String jsonResult) {
				answer.set(String.valueOf(jsonResult));
			}
		});
		TestSupport.waitFor("the answer to " + code, () -> answer.get() != null);
		try {
			return new JSONObject(answer.get());
		} catch (Exception e) {
			throw new AssertionError(answer.get(), e);
		}
	}
}
