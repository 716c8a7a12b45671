// Stand-in for the WeChat OpenSDK (a billing service, not served here): a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
