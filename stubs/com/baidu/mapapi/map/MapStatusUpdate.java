/*
 * Stand-in for the Baidu map SDK's status change (not the real SDK): the part of the map status to change.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdate
{
	final MapStatus status;

	MapStatusUpdate(MapStatus status)
	{
		this.status = status;
	}
}
