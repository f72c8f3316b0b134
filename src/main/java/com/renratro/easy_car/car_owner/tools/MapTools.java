/*
 * Converts Baidu map LatLng values to and from comma-separated text. The two parsers differ only
 * in which number they expect first.
 */
package com.renratro.easy_car.car_owner.tools;

import com.baidu.mapapi.model.LatLng;

public class MapTools {

	public static String latLng2String(LatLng latLng) {
		// For example, latitude 39.9 and longitude 116.4 become "39.9,116.4", which string2LatLng
		// reads back.
		return latLng.latitude + "," + latLng.longitude;
	}
	
	public static LatLng string2LatLng(String input) {
		// Input with no comma makes indexOf return -1, so substring throws
		// StringIndexOutOfBoundsException.
		double latitude = Double.parseDouble(input.substring(0,
				input.indexOf(",")));
		double longitude = Double.parseDouble(input.substring(input
				.indexOf(",") + 1));
		return new LatLng(latitude, longitude);
	}
	
	/**
	 * Expects longitude first. For example, "116.4,39.9" gives latitude 39.9 and longitude 116.4.
	 */
	public static LatLng lngLatString2LatLng(String input) {
		double longitude = Double.parseDouble(input.substring(0,
				input.indexOf(",")));
		double latitude = Double.parseDouble(input.substring(input
				.indexOf(",") + 1));
		return new LatLng(latitude, longitude);
	}
}
