package com.android.nuonuo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.nuonuo.server.Store;
import com.android.nuonuo.server.StubServer;
import com.android.nuonuo.util.AnalyDataUtil;

import org.robolectric.util.ReflectionHelpers;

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

	/**
	 * Lets a LocalActivityManager start its embedded activities (the pager pages of ContactActivity): Robolectric's
	 * ActivityThread has no system context, and its package manager does not answer the SDK sandbox query that
	 * launching asks.
	 */
	public static void allowEmbeddedActivities() throws Exception {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
		ReflectionHelpers.setField(thread, "mSystemContext", ((android.app.Application) app).getBaseContext());
		Object pm = app.getPackageManager();
		final Object real = ReflectionHelpers.getField(pm, "mPM");
		Class<?> ipm = Class.forName("android.content.pm.IPackageManager");
		ReflectionHelpers.setField(pm, "mPM", java.lang.reflect.Proxy.newProxyInstance(ipm.getClassLoader(), new Class<?>[] { ipm },
				(proxy, m, args) -> m.getName().equals("getSdkSandboxPackageName") ? null : m.invoke(real, args)));
	}
}
