// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory (only com.tencent.mm.opensdk is served).
// Its IWXAPI acts as with WeChat not installed: registering fails and nobody is ever signed in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return false;
			}
		};
	}
}
