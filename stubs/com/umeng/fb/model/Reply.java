/*
 * Stand-in for Umeng feedback's reply (not the real SDK): one message of the feedback thread, from the
 * user or from the developer.
 */
package com.umeng.fb.model;

public class Reply
{
	public final String content;

	boolean sent;

	Reply(String content)
	{
		this.content = content;
	}
}
