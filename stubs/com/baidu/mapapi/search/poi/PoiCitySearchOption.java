/*
 * Stand-in for the Baidu search SDK's city search request (not the real SDK). Pages count from 1, as
 * the caller (NewPoiSearchActivity) counts them.
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption
{
	String city;

	String keyword;

	int pageCapacity = 10;

	int pageNum = 1;

	public PoiCitySearchOption city(String city)
	{
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword)
	{
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageCapacity(int pageCapacity)
	{
		this.pageCapacity = pageCapacity;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum)
	{
		this.pageNum = pageNum;
		return this;
	}
}
