// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.IWXAPI (only com.tencent.mm.opensdk is served).
// The link to the WeChat app.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);
}
