/*
 * Stand-in for the Baidu location SDK's client (not the real SDK). There is no positioning device: the
 * position is the setting "hub.location" ("lat,lng"), else the first place of the map stand-in's place
 * list, and it is exact (radius 0). After start() the registered listeners get a fix on the main thread,
 * again every scan span while the client runs when the span is 1000 ms or more, until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceList;

import java.util.ArrayList;
import java.util.List;

public class LocationClient
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();

	private LocationClientOption option = new LocationClientOption();

	private boolean started;

	private final Runnable fix = new Runnable()
	{
		@Override
		public void run()
		{
			if (!started)
			{
				return;
			}
			LatLng here = PlaceList.here();
			BDLocation location = new BDLocation(here.latitude, here.longitude, 0f);
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
			{
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000)
			{
				mainHandler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context)
	{
	}

	public void registerLocationListener(BDLocationListener listener)
	{
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option)
	{
		this.option = option;
	}

	public void start()
	{
		if (!started)
		{
			started = true;
			mainHandler.post(fix);
		}
	}

	public void stop()
	{
		started = false;
		mainHandler.removeCallbacks(fix);
	}
}
