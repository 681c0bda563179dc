/*
 * Stand-in for the Baidu map SDK's status change factory (not the real SDK).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory
{
	/** Moves the center, keeps the zoom. */
	public static MapStatusUpdate newLatLng(LatLng latLng)
	{
		return new MapStatusUpdate(new MapStatus(latLng, Float.NaN));
	}

	/** Applies what the status gives. */
	public static MapStatusUpdate newMapStatus(MapStatus status)
	{
		return new MapStatusUpdate(status);
	}
}
