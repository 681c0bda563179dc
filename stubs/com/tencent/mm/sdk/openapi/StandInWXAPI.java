/*
 * Stand-in for the WeChat app behind the WeChat SDK (not the real SDK): billing, so nothing is ever paid.
 * A sent request is answered as WeChat answers, by starting the app's <package>.wxapi.WXEntryActivity with
 * the response in the intent; here the response is always "cancelled by the user" (errCode -2).
 * handleIntent reads the response back from such an intent and hands it to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class StandInWXAPI implements IWXAPI
{
	/** The intent extra carrying the response's errCode. */
	public static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";

	/** The only answer: the user cancelled, nothing was paid. */
	private static final int ERR_USER_CANCEL = -2;

	private final Context context;

	StandInWXAPI(Context context)
	{
		this.context = context;
	}

	@Override
	public boolean isWXAppInstalled()
	{
		return true;
	}

	@Override
	public boolean isWXAppSupportAPI()
	{
		return true;
	}

	@Override
	public boolean registerApp(String appId)
	{
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req)
	{
		String pkg = context.getPackageName();
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
		intent.putExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
	{
		if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE))
		{
			return false;
		}
		BaseResp resp = new BaseResp();
		resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
		handler.onResp(resp);
		return true;
	}
}
