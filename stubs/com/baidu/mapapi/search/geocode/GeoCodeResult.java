/*
 * Stand-in for the Baidu search SDK's address-to-point result (not the real SDK). The app only reverse
 * geocodes, so this result is never produced.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult
{
}
