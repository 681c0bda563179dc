/*
 * Stand-in for the Baidu search SDK's place search result (not the real SDK): one page of places.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult
{
	private final List<PoiInfo> allPoi;

	private final int totalPageNum;

	PoiResult(List<PoiInfo> allPoi, int totalPageNum)
	{
		this.allPoi = allPoi;
		this.totalPageNum = totalPageNum;
		error = totalPageNum == 0 ? ERRORNO.RESULT_NOT_FOUND : ERRORNO.NO_ERROR;
	}

	public List<PoiInfo> getAllPoi()
	{
		return allPoi;
	}

	public int getTotalPageNum()
	{
		return totalPageNum;
	}
}
