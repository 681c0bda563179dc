/*
 * Starts a location client as soon as it is constructed and stops it on stop(). The given listener
 * receives the updates; this class only stores latitude and longitude through its setters, and
 * both stay 0 until something calls them.
 */
package com.dalveto.xiaoquan.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 用户当前位置：创建时开始定位，位置更新交给传入的监听器，由监听器写回经纬度；stop() 停止定位。
 * 定位成功之前经纬度为 0。
 */
public class UserLocation {

    private final LocationClient locationClient;
    private double latitude;
    private double longitude;

    public UserLocation(Context context, BDLocationListener listener) {
        locationClient = new LocationClient(context);
        // The listener is registered before start, so it is in place when the client begins
        // delivering updates.
        locationClient.registerLocationListener(listener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Requests coordinates in the bd09ll system and an update every 1000 ms.
        option.setScanSpan(1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    public void stop() {
        locationClient.stop();
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
