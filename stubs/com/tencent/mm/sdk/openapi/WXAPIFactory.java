/*
 * Stand-in for the WeChat SDK's API factory (not the real SDK).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory
{
	public static IWXAPI createWXAPI(Context context, String appId)
	{
		return new StandInWXAPI(context);
	}

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature)
	{
		return new StandInWXAPI(context);
	}
}
