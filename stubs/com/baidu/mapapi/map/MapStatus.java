/*
 * Stand-in for the Baidu map SDK's map status (not the real SDK): the map's center and zoom level.
 * A zoom of NaN or a null target means "not given"; applying such a status keeps the map's own value.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus
{
	public final LatLng target;

	public final float zoom;

	MapStatus(LatLng target, float zoom)
	{
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder
	{
		private LatLng target;

		private float zoom = Float.NaN;

		public Builder zoom(float zoom)
		{
			this.zoom = zoom;
			return this;
		}

		public MapStatus build()
		{
			return new MapStatus(target, zoom);
		}
	}
}
