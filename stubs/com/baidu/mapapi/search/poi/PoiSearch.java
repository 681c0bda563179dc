/*
 * Stand-in for the Baidu search SDK's place search (not the real SDK). City search answers, out of the
 * shipped place list, the places of the city whose name or address holds the keyword, one page of them.
 * The answer reaches the listener on the main thread, like the SDK's.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.PlaceList;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch
{
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private OnGetPoiSearchResultListener listener;

	private PoiSearch()
	{
	}

	public static PoiSearch newInstance()
	{
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener)
	{
		this.listener = listener;
	}

	/** Answers that come after this reach no listener. */
	public void destroy()
	{
		listener = null;
	}

	public boolean searchInCity(PoiCitySearchOption option)
	{
		String keyword = option.keyword.trim();
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		for (PoiInfo place : PlaceList.all())
		{
			if (place.city.equals(option.city) && (place.name.contains(keyword) || place.address.contains(keyword)))
			{
				found.add(place);
			}
		}
		int totalPages = (found.size() + option.pageCapacity - 1) / option.pageCapacity;
		int from = Math.min((option.pageNum - 1) * option.pageCapacity, found.size());
		int to = Math.min(from + option.pageCapacity, found.size());
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(found.subList(from, to)), totalPages);
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (listener != null)
				{
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}
}
