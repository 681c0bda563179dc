package com.dalveto.xiaoquan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.RequestQueue;
import com.dalveto.xiaoquan.utils.HubRequestQueue;
import com.dalveto.xiaoquan.utils.Sha1Encoder;

import org.robolectric.RuntimeEnvironment;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;

import backend.HubServer;
import backend.Store;

/**
 * Test harness: the backend stand-in on loopback, started once, and the app pointed at it through the
 * "hub.server" setting and, for the app's fixed web addresses, the JVM's proxy setting (http.proxyHost,
 * http.proxyPort); plus a wait that runs the main looper while the app's requests are answered.
 */
public final class Backend
{
	private static HubServer server;

	private Backend()
	{
	}

	public static synchronized HubServer start()
	{
		if (server == null)
		{
			try
			{
				HubServer s = new HubServer();
				int port = s.start(0);
				System.setProperty("hub.server", "http://127.0.0.1:" + port);
				// the app's fixed web addresses reach the stand-in too; loopback (hub.server) stays direct
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(port));
				server = s;
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * An account as the app's sign-up leaves it (salt and salted hash made the app's way, Sha1Encoder),
	 * signed out.
	 */
	public static Store.User account(String tel, String password)
	{
		Store store = start().getStore();
		synchronized (store)
		{
			Store.User u = store.addUser(tel, "86");
			u.salt = Sha1Encoder.generateSalt();
			store.setPassword(u, Sha1Encoder.encryptPassword(password, u.salt));
			return u;
		}
	}

	/** The verify code the server made for tel (it waits for it). */
	public static String verifyCode(final String tel)
	{
		final Store store = start().getStore();
		waitFor(() -> {
			synchronized (store)
			{
				return store.lastCode(tel) != null;
			}
		});
		synchronized (store)
		{
			return store.lastCode(tel);
		}
	}

	/**
	 * Runs the main looper until the condition holds while none of the app's own worker threads is at work
	 * (screens fill their lists from such threads); fails after ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition)
	{
		long end = System.currentTimeMillis() + 10000;
		try
		{
			while (true)
			{
				boolean busy = appThreadsBusy();
				shadowOf(Looper.getMainLooper()).idle();
				if (!busy && condition.call())
				{
					return;
				}
				if (System.currentTimeMillis() > end)
				{
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		}
		catch (AssertionError e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A mark for waitForAnswers: the app's requests count from here. */
	public static int requestMark()
	{
		return HubRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().getSequenceNumber();
	}

	/** Runs the main looper until every request that the app sent after the mark is answered (what a screen loads). */
	public static void waitForAnswers(final int mark)
	{
		final RequestQueue queue = HubRequestQueue.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
		waitFor(() -> {
			final int[] inFlight = {0};
			// a filter that cancels none visits each request in flight (Volley lets go of one once its answer is handed on)
			queue.cancelAll(request -> request.getSequence() > mark && ++inFlight[0] < 0);
			return inFlight[0] == 0;
		});
	}

	/** When each app thread was first seen at work; one seen over two seconds ago is a long-running loop, not a load. */
	private static final Map<Thread, Long> busySince = new WeakHashMap<>();

	private static boolean appThreadsBusy()
	{
		long now = System.currentTimeMillis();
		boolean busy = false;
		for (Thread t : Thread.getAllStackTraces().keySet())
		{
			Thread.State state = t.getState();
			if (t.getClass().getName().startsWith("com.dalveto.") && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED))
			{
				Long since = busySince.get(t);
				if (since == null)
				{
					busySince.put(t, now);
				}
				busy |= since == null || now - since < 2000;
			}
		}
		return busy;
	}
}
