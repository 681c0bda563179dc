/*
 * Stand-in for the Baidu search SDK's place detail result (not the real SDK). Only city search is made,
 * so this result is never produced.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult
{
}
