/*
 * Two static helpers: one formats a millisecond duration as mm:ss, the other finds the coordinate
 * at the centre of an AMap view.
 */
package com.aldatra.dialect.util;

import android.graphics.Point;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.Projection;
import com.amap.api.maps2d.model.LatLng;

public class MyUtils {

	public static String millSecondsToStr(int duration) {
		// Truncates to whole seconds, and minutes are not capped: 125999 ms gives "02:05", 6000000
		// ms gives "100:00".
		int s = duration / 1000;
		int minutes = s / 60;
		int second = s % 60;
		return (minutes < 10 ? "0" + minutes : minutes) + ":"
				+ (second < 10 ? "0" + second : second);
	}

	public static LatLng getMapCenterLatLng(MapView mapView) {
		int height = mapView.getHeight();
		int width = mapView.getWidth();
		Point point = new Point();
		point.x = width / 2;
		// The projection takes points within the map view, so its centre is half its size.
		point.y = height / 2;
		AMap aMap = mapView.getMap();
		Projection projection = aMap.getProjection();
		return projection.fromScreenLocation(point);
	}
}
