package com.renratro.easy_car.common.tools;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.utils.DistanceUtil;

/**
 * 处理和百度地图相关的方法
 */
public class MapTools {
	
	public static String latLng2String(LatLng latlng) {
		// Longitude comes first, e.g. "116.4,39.9". This is the reverse of bdLocation2String, and
		// String2LatLng would read it back swapped.
		return latlng.longitude + "," + latlng.latitude;
	}
	
	/**
	 * 将BDlocation.getLatitude and BDlocation.getLongitude to string.
	 * @param location
	 */
	public static String bdLocation2String(BDLocation location) {
		// Latitude comes first, the order String2LatLng expects. A null location gives null.
		return location == null ? null : location.getLatitude() + "," + location.getLongitude();
	}
	
	/**
	 * 经纬度位置互换
	 * @param latLng
	 */
	public static LatLng changeLatLng(LatLng latLng) {
		// Swaps the two values, e.g. (39.9, 116.4) becomes (116.4, 39.9).
		return new LatLng(latLng.longitude, latLng.latitude);
	}
	
	/**
	 * Get LatLng from location
	 * 
	 * @param location
	 */
	public static LatLng bdLocation2Position(BDLocation location) {
		return String2LatLng(bdLocation2String(location));
	}

	/**
	 * Get City Name from location, which is used for searching poi.
	 *
	 * @param location
	 */
	public static String getCityFromBdLocation(BDLocation location) {
		String city = location.getCity();
		return TextUtils.isEmpty(city) ? null : getCity(city);
	}

	
	public static String getCity(String city) {
		// Always drops the last character, so a 3-character name keeps its first 2. A null or
		// empty name gives null.
		return TextUtils.isEmpty(city) ? null : city.substring(0, city.length() - 1);
	}

	/**
	 * 根据纬度&经度 String 转化为 LatLng
	 * 
	 * @param input
	 *            纬度,经度 （注意中间的","）
	 */
	public static LatLng String2LatLng(String input) {
		LatLng position = null;
		if (null != input && input.indexOf(",") != -1) {
			// Splits at the first comma. Null or comma-less input returns null. Non-numeric parts
			// throw NumberFormatException.
			double latitude = Double.parseDouble(input.substring(0, input.indexOf(",")));
			double longitude = Double.parseDouble(input.substring(input.indexOf(",") + 1));
			position = new LatLng(latitude, longitude);
		}
		return position;
	}

	/**
	 * 计算两点的距离
	 * 
	 * @param p1
	 * @param p2
	 * @return 单位是米
	 */
	public static double getDistance(LatLng p1, LatLng p2) {
		double distance = DistanceUtil.getDistance(p1, p2);
		MyLog.d(MapTools.class, "count distance = " + distance);
		return distance;
	}
	
	/**
	 * 通过地址获得地理位置
	 * @param city
	 * @param address
	 * @param listener
	 */
	public static void getPositionFromAddress(String city, String address,
			OnGetGeoCoderResultListener listener) {
		// Each call creates a new GeoCoder. The result is delivered only through the given
		// listener.
		GeoCoder coder = GeoCoder.newInstance();
		coder.setOnGetGeoCodeResultListener(listener);
		coder.geocode(new GeoCodeOption().city(city).address(address));
	}
}
