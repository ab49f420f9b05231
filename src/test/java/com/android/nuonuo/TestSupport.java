package com.android.nuonuo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.nuonuo.server.Store;
import com.android.nuonuo.server.StubServer;
import com.android.nuonuo.util.AnalyDataUtil;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Test helpers: the stub server, and waiting for the app's background HTTP threads through the main looper. */
public final class TestSupport {
	private TestSupport() {
	}

	/** Starts the stub server (once per JVM) and returns its store. */
	public static Store server() {
		StubServer.start();
		return StubServer.store();
	}

	/**
	 * Signs a user in on the stub server (registering the account with password "123456" when new) and stores the
	 * session in the app's preferences as its login does. Returns the user.
	 */
	public static Store.User loginAs(Context context, String account, String name) throws Exception {
		Store store = server();
		Store.User u = store.userByAccount(account);
		if (u == null) {
			u = store.register(account, org.apache.commons.codec.digest.DigestUtils.md5Hex("123456"), name);
		}
		String auth = store.login(u);
		org.json.JSONObject answer = new org.json.JSONObject().put("uAuth", auth).put("uId", u.id);
		// the login keeps the password as typed
		AnalyDataUtil.getAnalyDataUtil().analyLoginInfo(answer, account, "123456", 0, context.getSharedPreferences("nuonuo", 0));
		return u;
	}

	/** Runs the main looper, letting its clock move on, until the condition holds (10 s at most). */
	public static void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
