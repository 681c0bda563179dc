/*
 * Stand-in for the Baidu search SDK's point-to-places result (not the real SDK): the places near the point.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult
{
	private final List<PoiInfo> poiList;

	ReverseGeoCodeResult(List<PoiInfo> poiList)
	{
		this.poiList = poiList;
		error = poiList.isEmpty() ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<PoiInfo> getPoiList()
	{
		return poiList;
	}
}
