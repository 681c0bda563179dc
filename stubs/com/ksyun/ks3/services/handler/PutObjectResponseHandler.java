/*
 * Stand-in for the KS3 cloud storage SDK (com.ksyun.ks3.services.handler.PutObjectResponseHandler): the callbacks
 * of one upload, called by the stand-in client (com.ksyun.ks3.services.Ks3Client) in the order
 * onTaskStart, then onTaskSuccess or onTaskFailure (or onTaskCancel), then onTaskFinish.
 */
package com.ksyun.ks3.services.handler;

import com.ksyun.ks3.exception.Ks3Error;

import org.apache.http.Header;

public abstract class PutObjectResponseHandler
{
	public abstract void onTaskSuccess(int statesCode, Header[] responceHeaders);

	public abstract void onTaskFailure(int statesCode, Ks3Error error, Header[] responceHeaders, String response, Throwable paramThrowable);

	public abstract void onTaskStart();

	public abstract void onTaskFinish();

	public abstract void onTaskCancel();
}
