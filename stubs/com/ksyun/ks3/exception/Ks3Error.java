/*
 * Stand-in for the KS3 cloud storage SDK (com.ksyun.ks3.exception.Ks3Error): the error an upload ends with,
 * as the stand-in client (com.ksyun.ks3.services.Ks3Client) reports it.
 */
package com.ksyun.ks3.exception;

public class Ks3Error
{
	private final int statusCode;
	private final String message;

	public Ks3Error(int statusCode, String message)
	{
		this.statusCode = statusCode;
		this.message = message;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public String getMessage()
	{
		return message;
	}

	@Override
	public String toString()
	{
		return "Ks3Error " + statusCode + ": " + message;
	}
}
