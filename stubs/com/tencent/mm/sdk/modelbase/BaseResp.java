// Stand-in for the WeChat SDK response base (the app reads nothing from it).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
