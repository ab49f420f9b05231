// Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseResp (only com.tencent.mm.opensdk is served).
// A WeChat answer; this stand-in's WeChat never answers, the app names the type only in a listener.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
