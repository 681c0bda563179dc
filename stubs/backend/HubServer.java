/*
 * Stand-in for the app's backend server (not the real service): a small working HTTP server on loopback,
 * built on the JDK's com.sun.net.httpserver, data held in memory. Every request is a POST to a path
 * with one form field "p" holding the request as JSON; the answer is {"code":200,"data":...} or another code.
 * The API areas register their paths in the constructor; each handler does the real work of its path.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class HubServer
{
	/** A path's work: takes the request's JSON, answers the "data" of a 200 answer or throws ApiError. */
	public interface Api
	{
		Object handle(JSONObject p) throws ApiError;
	}

	/** Ends a request with another code than 200. */
	public static class ApiError extends Exception
	{
		public final int code;

		public ApiError(int code)
		{
			super(String.valueOf(code));
			this.code = code;
		}
	}

	private final Map<String, Api> apis = new HashMap<>();
	private final Store store = new Store();
	private HttpServer server;

	public HubServer()
	{
		AccountApi.register(this, store);
		SpaceApi.register(this, store);
		MemberApi.register(this, store);
		PostApi.register(this, store);
		MsgApi.register(this, store);
		BoxApi.register(this, store);
		GoldApi.register(this, store);
		PaymentApi.register(this, store);
		WebApi.register(this, store);
	}

	public void add(String path, Api api)
	{
		apis.put(path, api);
	}

	public Store getStore()
	{
		return store;
	}

	/** Starts on the loopback address; port 0 takes a free one. Returns the port. */
	public int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setExecutor(Executors.newFixedThreadPool(4));
		server.createContext("/", this::serve);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		// a fixed web address of the app, reached through the JVM's proxy setting (http.proxyHost): the storage's
		// addresses http://<bucket>.kssws.ks-cdn.com/<key> are its objects, other hosts answer by path
		String host = ex.getRequestURI().getHost();
		if (host != null && host.endsWith(".kssws.ks-cdn.com"))
		{
			path = "/ks3/" + host.substring(0, host.indexOf('.')) + path;
		}
		byte[] body = readAll(ex.getRequestBody());
		byte[] out;
		int status = 200;
		String type = "application/json; charset=utf-8";
		FileStore.Object file = store.files.handle(ex.getRequestMethod(), path, body);
		if (file != null)
		{
			out = file.bytes;
			type = file.type;
		}
		else
		{
			Api api = apis.get(path);
			JSONObject answer = new JSONObject();
			if (api == null)
			{
				status = 404;
				answer.put("code", 404);
			}
			else
			{
				try
				{
					JSONObject p = parseForm(new String(body, StandardCharsets.UTF_8));
					if (AccountApi.tooOld(p))
					{
						throw new ApiError(555);
					}
					Object data;
					synchronized (store)
					{
						data = api.handle(p);
					}
					answer.put("code", 200);
					answer.put("data", data == null ? new JSONObject() : data);
				}
				catch (ApiError e)
				{
					answer.put("code", e.code);
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
					answer.put("code", 500);
				}
			}
			out = answer.toJSONString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private static JSONObject parseForm(String form) throws IOException
	{
		for (String pair : form.split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0 && "p".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8")))
			{
				JSONObject p = JSON.parseObject(URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				return p == null ? new JSONObject() : p;
			}
		}
		return new JSONObject();
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
		{
			bytes.write(buf, 0, n);
		}
		return bytes.toByteArray();
	}

	/** Runs the server alone: java backend.HubServer [port] */
	public static void main(String[] args) throws IOException
	{
		int port = new HubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("backend stand-in on http://127.0.0.1:" + port);
	}
}
