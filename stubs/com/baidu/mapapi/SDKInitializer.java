/*
 * Stand-in for the Baidu map SDK's initializer (not the real SDK). The map here is a plain view with
 * no engine behind it, so there is nothing to start.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
	public static void initialize(Context context)
	{
	}
}
