/*
 * Stand-in for the Baidu location SDK's client options (not the real SDK). Only the scan span matters
 * here: 1000 ms or more repeats the fix at that interval, less gives one fix per start.
 */
package com.baidu.location;

public class LocationClientOption
{
	boolean openGps;

	String coorType;

	int scanSpan;

	boolean isNeedAddress;

	public void setOpenGps(boolean openGps)
	{
		this.openGps = openGps;
	}

	public void setCoorType(String coorType)
	{
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan)
	{
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress)
	{
		this.isNeedAddress = isNeedAddress;
	}
}
