/*
 * Stand-in for the KS3 cloud storage SDK (com.ksyun.ks3.services.Ks3Client), not the vendor's code: uploads an
 * object by HTTP PUT to <endpoint>/<bucket>/<key>, where the app's backend stand-in keeps it and serves it back by
 * GET at the same URL. The request is signed through the AuthListener. putObject works on the calling thread and
 * reports through the handler's callbacks before it returns.
 */
package com.ksyun.ks3.services;

import com.ksyun.ks3.exception.Ks3Error;
import com.ksyun.ks3.model.transfer.RequestProgressListener;
import com.ksyun.ks3.services.handler.PutObjectResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each putObject call runs one PUT between onTaskStart and onTaskFinish. put signs the request
 * first, then streams the file with a fixed length. A 2xx status leads to onTaskSuccess, while any
 * other status or an I/O error leads to onTaskFailure.
 */
public class Ks3Client
{
	private final String endpoint;
	private AuthListener authListener;

	/**
	 * @param endpoint the storage address, e.g. "http://127.0.0.1:18080/ks3"
	 */
	public Ks3Client(String endpoint)
	{
		this.endpoint = endpoint.endsWith("/") ? endpoint.substring(0, endpoint.length() - 1) : endpoint;
	}

	public void setAuthListener(AuthListener authListener)
	{
		this.authListener = authListener;
	}

	/**
	 * Uploads file under bucket/key with the given Content-Type.
	 */
	public void putObject(String bucket, String key, File file, String contentType, PutObjectResponseHandler handler)
	{
		// No path in this client calls onTaskCancel, since it offers no way to cancel an upload.
		handler.onTaskStart();
		try
		{
			put(bucket, key, file, contentType, handler);
		}
		finally
		{
			handler.onTaskFinish();
		}
	}

	private void put(String bucket, String key, File file, String contentType, PutObjectResponseHandler handler)
	{
		SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = gmt.format(new Date());
		String resource = "/" + bucket + "/" + key;
		String authorization = null;
		if (authListener != null)
		{
			authorization = authListener.onCalculateAuth("PUT\n\n" + contentType + "\n" + date + "\n" + resource);
			if (authorization == null)
			{
				// An unsigned request is refused before any connection is opened and is reported
				// as status 0 with no headers.
				handler.onTaskFailure(0, new Ks3Error(0, "request not signed"), null, null, null);
				return;
			}
		}
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL(endpoint + "/" + encode(bucket) + "/" + encode(key)).openConnection();
			connection.setRequestMethod("PUT");
			connection.setDoOutput(true);
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			long length = file.length();
			connection.setFixedLengthStreamingMode(length);
			connection.setRequestProperty("Content-Type", contentType);
			connection.setRequestProperty("Date", date);
			if (authorization != null)
			{
				connection.setRequestProperty("Authorization", authorization);
			}
			try (InputStream in = new FileInputStream(file); OutputStream out = connection.getOutputStream())
			{
				byte[] buf = new byte[8192];
				long sent = 0;
				for (int n; (n = in.read(buf)) > 0; )
				{
					out.write(buf, 0, n);
					sent += n;
					if (handler instanceof RequestProgressListener && length > 0)
					{
						((RequestProgressListener) handler).onTaskProgress(sent * 100.0 / length);
					}
				}
			}
			int status = connection.getResponseCode();
			Header[] headers = headersOf(connection);
			if (status >= 200 && status < 300)
			{
				readAll(connection.getInputStream());
				handler.onTaskSuccess(status, headers);
			}
			else
			{
				InputStream err = connection.getErrorStream();
				String body = err == null ? "" : new String(readAll(err), "UTF-8");
				handler.onTaskFailure(status, new Ks3Error(status, body), headers, body, null);
			}
		}
		catch (IOException e)
		{
			handler.onTaskFailure(0, new Ks3Error(0, String.valueOf(e)), null, null, e);
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}

	private static String encode(String part) throws IOException
	{
		return URLEncoder.encode(part, "UTF-8").replace("+", "%20");
	}

	private static Header[] headersOf(HttpURLConnection connection)
	{
		List<Header> headers = new ArrayList<Header>();
		for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet())
		{
			// the status line comes under a null name
			if (entry.getKey() == null)
			{
				continue;
			}
			for (String value : entry.getValue())
			{
				headers.add(new BasicHeader(entry.getKey(), value));
			}
		}
		return headers.toArray(new Header[headers.size()]);
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; )
			{
				bytes.write(buf, 0, n);
			}
		}
		finally
		{
			in.close();
		}
		return bytes.toByteArray();
	}
}
