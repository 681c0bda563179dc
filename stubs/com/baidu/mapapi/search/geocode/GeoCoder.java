/*
 * Stand-in for the Baidu search SDK's geocoder (not the real SDK). Reverse geocoding answers, out of the
 * shipped place list, the places within NEAR_METRES of the point, nearest first. The answer reaches the
 * listener on the main thread, like the SDK's, so a listener set right after the request still gets it.
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder
{
	private static final double NEAR_METRES = 3000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnGetGeoCoderResultListener listener;

	private GeoCoder()
	{
	}

	public static GeoCoder newInstance()
	{
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener)
	{
		this.listener = listener;
	}

	/** Answers that come after this reach no listener. */
	public void destroy()
	{
		listener = null;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option)
	{
		final LatLng point = option.location;
		List<PoiInfo> near = new ArrayList<PoiInfo>();
		for (PoiInfo place : PlaceList.all())
		{
			if (PlaceList.distance(point, place.location) <= NEAR_METRES)
			{
				near.add(place);
			}
		}
		Collections.sort(near, new Comparator<PoiInfo>()
		{
			@Override
			public int compare(PoiInfo a, PoiInfo b)
			{
				return Double.compare(PlaceList.distance(point, a.location), PlaceList.distance(point, b.location));
			}
		});
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(near);
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}
}
