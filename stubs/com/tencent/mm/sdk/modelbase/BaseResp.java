/*
 * Stand-in for the WeChat SDK's response base (not the real SDK): WeChat's answer, 0 for success,
 * -2 when the user cancelled, -4 when refused.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp
{
	public int errCode;
}
