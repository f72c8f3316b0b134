/*
 * Value object for a city: name, coordinates, address and province, passed between activities as a
 * Parcelable. Two static helpers build JSON request bodies keyed by "serviceCity", the second
 * adding "carModelSeries". writeToParcel writes the five fields in constructor order and the
 * Creator reads them back in that same order. Any added field must go at the same position in
 * both.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市：名称、经纬度、地址和省份
 */
public class City implements Parcelable {
	private String name;
	private double longitude;
	private double latitude;
	private String address;
	private String province;

	public City(String name, double longitude, double latitude, String address, String province) {
		this.name = name;
		this.longitude = longitude;
		this.latitude = latitude;
		this.address = address;
		this.province = province;
	}

	public String getName() {
		return name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getProvince() {
		return province;
	}

	/**
	 * 查询城市的广告品牌
	 */
	public static JSONObject getDefaultBrandData(String city) throws JSONException {
		JSONObject data = new JSONObject();
		data.put("serviceCity", city);
		return data;
	}

	/**
	 * 查询城市中某个车系的4S店
	 */
	public static JSONObject get4sShopList(String city, String carModelSeries) throws JSONException {
		JSONObject data = getDefaultBrandData(city);
		// Builds on getDefaultBrandData so both requests share the serviceCity key.
		data.put("carModelSeries", carModelSeries);
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the constructor argument order used by createFromParcel: name,
		// longitude, latitude, address, province.
		dest.writeString(name);
		dest.writeDouble(longitude);
		dest.writeDouble(latitude);
		dest.writeString(address);
		dest.writeString(province);
	}

	public static final Parcelable.Creator<City> CREATOR = new Parcelable.Creator<City>() {
		@Override
		public City createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so each read consumes the next field written
			// by writeToParcel.
			return new City(in.readString(), in.readDouble(), in.readDouble(), in.readString(), in.readString());
		}

		@Override
		public City[] newArray(int size) {
			return new City[size];
		}
	};
}
