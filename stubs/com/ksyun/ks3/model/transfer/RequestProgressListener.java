/*
 * Stand-in for the KS3 cloud storage SDK (com.ksyun.ks3.model.transfer.RequestProgressListener): told how far an
 * upload has got, when the response handler also implements it.
 */
package com.ksyun.ks3.model.transfer;

public interface RequestProgressListener
{
	/** progress: 0 to 100 (percent of the object's bytes sent) */
	void onTaskProgress(double progress);
}
