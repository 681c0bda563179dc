/*
 * Stand-in for the Baidu map SDK's map controller (not the real SDK). Nothing is drawn: it keeps the map
 * status, the overlays and the "my location" data, and reports each status change to the listener on the
 * main thread, as the SDK does after a programmatic move.
 */
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap
{
	public interface OnMapStatusChangeListener
	{
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();

	private MapStatus status = new MapStatus(null, 12);

	private boolean myLocationEnabled;

	private MyLocationData myLocationData;

	private OnMapStatusChangeListener statusListener;

	BaiduMap()
	{
	}

	public void setMyLocationEnabled(boolean enabled)
	{
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data)
	{
		myLocationData = data;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener)
	{
		statusListener = listener;
	}

	public void addOverlay(OverlayOptions options)
	{
		overlays.add(options);
	}

	public void clear()
	{
		overlays.clear();
	}

	public void setMapStatus(MapStatusUpdate update)
	{
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update)
	{
		apply(update);
	}

	private void apply(MapStatusUpdate update)
	{
		LatLng target = update.status.target != null ? update.status.target : status.target;
		float zoom = !Float.isNaN(update.status.zoom) ? update.status.zoom : status.zoom;
		final MapStatus changed = new MapStatus(target, zoom);
		status = changed;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				OnMapStatusChangeListener listener = statusListener;
				if (listener != null)
				{
					listener.onMapStatusChangeStart(changed);
					listener.onMapStatusChange(changed);
					listener.onMapStatusChangeFinish(changed);
				}
			}
		});
	}
}
