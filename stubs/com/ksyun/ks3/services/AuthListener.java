/*
 * Stand-in for the KS3 cloud storage SDK (com.ksyun.ks3.services.AuthListener): the app signs each request
 * through its own backend, so the client asks this listener for the Authorization value of a request.
 */
package com.ksyun.ks3.services;

public interface AuthListener
{
	/**
	 * @param toSign the request's string to sign: method, Content-MD5, Content-Type, Date and the
	 *               "/bucket/key" resource, one a line
	 * @return the Authorization header value, or null when the request cannot be signed
	 */
	String onCalculateAuth(String toSign);
}
