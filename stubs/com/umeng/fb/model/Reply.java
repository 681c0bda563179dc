/*
 * Stand-in for Umeng feedback's reply (not the real SDK): one message of the feedback thread, from the
 * user or from the developer.
 */
package com.umeng.fb.model;

public class Reply
{
	public static final String TYPE_USER_REPLY = "user_reply";

	public static final String TYPE_DEV_REPLY = "dev_reply";

	public final String content;

	public final String type;

	public final long createdAt;

	boolean sent;

	Reply(String content, String type)
	{
		this.content = content;
		this.type = type;
		this.createdAt = System.currentTimeMillis();
	}
}
