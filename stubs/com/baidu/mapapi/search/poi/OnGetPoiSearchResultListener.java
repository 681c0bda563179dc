/*
 * Stand-in for the Baidu search SDK's place search callback (not the real SDK).
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener
{
	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
