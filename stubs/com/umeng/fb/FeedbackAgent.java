/*
 * Stand-in for Umeng feedback's agent (not the real SDK): gives the feedback thread and opens the
 * feedback screen (ConversationActivity, which the manifest declares).
 */
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent
{
	private final Context context;

	public FeedbackAgent(Context context)
	{
		this.context = context;
	}

	public Conversation getDefaultConversation()
	{
		return Conversation.getDefault();
	}

	public void startFeedbackActivity()
	{
		Intent intent = new Intent(context, ConversationActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
