// Stand-in for the Tencent Weibo SDK's com.tencent.weibo.sdk.android.api.util.Util (not served by any repository).
// The SDK keeps its sign-in data in the "ANDROID_SDK" shared preferences; clearSharePersistent empties them.
package com.tencent.weibo.sdk.android.api.util;

import android.content.Context;

public class Util {
	private static final String FILE_NAME = "ANDROID_SDK";

	public static void clearSharePersistent(Context context) {
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
