// Stand-in for the WeChat OpenSDK (a billing service, not served here). It answers every request
// as WeChat would after a payment that was not made: the app's wxapi.WXPayEntryActivity gets a
// response of the request's type with errCode -2 (cancelled).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXAPIFactory {

    public static final String EXTRA_RESP_TYPE = "wx_resp_type";
    public static final String EXTRA_RESP_ERR_CODE = "wx_resp_err_code";

    /** The last request sent, for a test to read. */
    public static BaseReq lastReq;

    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // Only this stub's own extras count, so an intent carrying a real WeChat response
                // gives false here.
                if (intent == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                    return false;
                }
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0),
                        intent.getIntExtra(EXTRA_RESP_ERR_CODE, 0)));
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                lastReq = req;
                Intent intent = new Intent()
                        .setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(EXTRA_RESP_TYPE, req.getType())
                        .putExtra(EXTRA_RESP_ERR_CODE, -2);
                context.startActivity(intent);
                return true;
            }
        };
    }
}
