/*
 * Receives callbacks from the WeChat SDK. The activity builds an IWXAPI in onCreate and passes
 * both the launching intent and any later intent to handleIntent. The SDK then calls onResp, which
 * forwards the error code of type-5 responses to EventDispatcher as a one-entry map and closes the
 * activity.
 */
package com.prilevex.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import events.EventDispatcher;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class WXPayEntryActivity extends FragmentActivity implements IWXAPIEventHandler
{
	private IWXAPI wxApi;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		if (wxApi != null)
		{
			wxApi.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		if (wxApi != null)
		{
			wxApi.handleIntent(intent, this);
		}
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	public void onReq(final BaseReq req)
	{
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(final BaseResp resp)
	{
		if (resp != null && resp.getType() == 5) // payment response
		{
			EventDispatcher.INSTANCE.dispatch(MapsKt.mapOf(TuplesKt.to(
				"errCode", resp.errCode
				)));
		}
		// The activity finishes on every response, including null or other types, so it does not
		// stay open once the SDK has delivered its result.
		finish();
	}
}
