/*
 * Stand-in for the WeChat SDK's request base (not the real SDK): a request the app hands to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq
{
}
