/*
 * Part of the Baidu map/location/search stand-in (not the real SDK): the small place list that the
 * stand-in answers from, shipped beside this class as places.txt (name|address|city|latitude|longitude).
 * It is read from the class path, else from the file named by the setting "hub.places", else from
 * stubs/com/baidu/mapapi/search/places.txt under the working directory.
 */
package com.baidu.mapapi.search;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceList
{
	private static List<PoiInfo> sPlaces;

	private PlaceList()
	{
	}

	public static synchronized List<PoiInfo> all()
	{
		if (sPlaces == null)
		{
			sPlaces = Collections.unmodifiableList(load());
		}
		return sPlaces;
	}

	/** The device location: the setting "hub.location" ("lat,lng"), else the first place of the list. */
	public static LatLng here()
	{
		String setting = System.getProperty("hub.location");
		if (setting != null && setting.contains(","))
		{
			String[] parts = setting.split(",");
			return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
		}
		return all().get(0).location;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b)
	{
		double lat1 = Math.toRadians(a.latitude);
		double lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	private static List<PoiInfo> load()
	{
		List<PoiInfo> places = new ArrayList<PoiInfo>();
		try
		{
			InputStream in = PlaceList.class.getResourceAsStream("places.txt");
			if (in == null)
			{
				in = new FileInputStream(System.getProperty("hub.places", "stubs/com/baidu/mapapi/search/places.txt"));
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
					{
						continue;
					}
					String[] f = line.split("\\|");
					PoiInfo info = new PoiInfo();
					info.name = f[0];
					info.address = f[1];
					info.city = f[2];
					info.location = new LatLng(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
					places.add(info);
				}
			} finally
			{
				reader.close();
			}
		} catch (IOException e)
		{
			throw new IllegalStateException("place list of the Baidu stand-in not found", e);
		}
		return places;
	}
}
