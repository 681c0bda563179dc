/*
 * Stand-in for Umeng feedback's conversation (not the real SDK): the feedback thread, kept in memory for
 * the life of the process. addUserReply queues a message; sync sends the queued ones and reports them,
 * with the developer replies received (there is no developer side here, so none), to its callback on the
 * main thread.
 */
package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Conversation
{
	public interface SyncListener
	{
		void onSendUserReply(List<Reply> sent);

		void onReceiveDevReply(List<Reply> received);
	}

	private static final Conversation DEFAULT = new Conversation();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<Reply> replies = new ArrayList<Reply>();

	private Conversation()
	{
	}

	public static Conversation getDefault()
	{
		return DEFAULT;
	}

	public synchronized void addUserReply(String content)
	{
		replies.add(new Reply(content));
	}

	public synchronized List<Reply> getReplyList()
	{
		return Collections.unmodifiableList(new ArrayList<Reply>(replies));
	}

	public synchronized void sync(final SyncListener listener)
	{
		final List<Reply> sent = new ArrayList<Reply>();
		for (Reply reply : replies)
		{
			if (!reply.sent)
			{
				reply.sent = true;
				sent.add(reply);
			}
		}
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				listener.onSendUserReply(sent);
				listener.onReceiveDevReply(new ArrayList<Reply>());
			}
		});
	}
}
