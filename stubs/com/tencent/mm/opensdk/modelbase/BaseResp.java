// Stand-in for the WeChat OpenSDK (a billing service, not served here): WeChat's answer to a
// request of the given type.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {

    public int errCode;

    private final int type;

    public BaseResp(int type, int errCode) {
        this.type = type;
        this.errCode = errCode;
    }

    public int getType() {
        return type;
    }
}
