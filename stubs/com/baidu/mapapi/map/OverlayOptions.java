/*
 * Stand-in for the Baidu map SDK's overlay description (not the real SDK): what BaiduMap.addOverlay takes.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions
{
}
