/*
 * Stand-in for the Baidu map SDK's marker image (not the real SDK): the drawable resource it shows.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor
{
	final int resourceId;

	BitmapDescriptor(int resourceId)
	{
		this.resourceId = resourceId;
	}
}
