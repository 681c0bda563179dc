/*
 * Handles push intents by parsing the JSON in the data extra and branching on tag.type. Type 98
 * logs the user out and shows a toast; when the app is in the foreground it also closes every
 * tracked screen and opens login. Type 1 raises the apply unread count, and any other type raises
 * the notice count, both kept in shared preferences. After any branch it sends
 * UNREAD_COUNT_UPDATED locally. Any exception, such as missing extras or malformed JSON, is logged
 * and ends handling with no broadcast.
 */
package com.dalveto.xiaoquan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalveto.xiaoquan.login.activity.LoginActivity;
import com.dalveto.xiaoquan.utils.HubUtil;
import com.dalveto.xiaoquan.utils.SharedPreferencesUtils;
import com.dalveto.xiaoquan.utils.ToastHelper;

/**
 * 推送消息接收器
 * 
 */
public class HUBPushReceiver extends BroadcastReceiver
{

	public final static String TAG = "HUBPushReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if (intent != null)
			{
				String action = intent.getAction();
				// The channel is read only for logging.
				String channel = intent.getExtras().getString("com.avos.avoscloud.Channel");
				Log.i(TAG, "got action " + action + " on channel " + channel + " with:");
				Log.i(TAG, intent.getExtras().getString("com.avos.avoscloud.Data"));
				JSONObject obj = JSON.parseObject(intent.getExtras().getString("com.avos.avoscloud.Data"));
				// A missing tag or type yields null here, and the resulting NullPointerException
				// is caught below.
				if (obj.getJSONObject("tag").getInteger("type").equals(98))
				{
					HubUtil.loginOut();
					ToastHelper.show(context, 10030);
					// In the background, only the logout and toast happen; no screen is closed or
					// opened here.
					if (!BaseActivity.isBackground(context))
					{
						BaseActivity.finshActivity();
						Intent i = new Intent(context, LoginActivity.class);
						// NEW_TASK is required because a receiver's context is not an Activity.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
				else
				{
					if (obj.getJSONObject("tag").getInteger("type").equals(1))
					{
						// Read-modify-write of the stored count, e.g. 3 becomes 4.
						SharedPreferencesUtils.setApplyReadCount(context, SharedPreferencesUtils.getApplyReadCount(context) + 1);
					}
					else
					{
						SharedPreferencesUtils.setNoticeReadCount(context, SharedPreferencesUtils.getNoticeReadCount(context) + 1);
					}
				}
				// Sent for every parsed push, type 98 included.
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UNREAD_COUNT_UPDATED"));
			}
		}
		catch (Exception e)
		{
			Log.i(TAG, "JSONException: " + e.getMessage());
		}
	}
}
