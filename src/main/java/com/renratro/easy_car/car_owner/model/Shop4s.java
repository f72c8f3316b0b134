/*
 * Describes a shop with contact, brand, location and partner details, plus a sort rank used for
 * ordering. It can travel between Android components as a Parcelable, where the write and read
 * methods must keep the same field order. Comparable orders shops by ascending rank, and shops
 * built without a rank get 100.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Shop4s implements Parcelable, Comparable<Shop4s> {

	/**
	 * Rank given by the nine-argument constructor, so a shop with an explicit rank below 100 sorts
	 * ahead of these shops.
	 */
	private static final int DEFAULT_SORT_ORDER = 100;
	private String name;
	private String address;
	private String phoneNumber;
	private String icon;
	private String brand;
	private String serviceId;
	private String mapPosition;
	private String city;
	private int sort;
	private boolean isPatener;

	public Shop4s(String name, String address,
			String phoneNumber, String icon, String brand, String serviceId,
			String mapPosition, String city, boolean isPatener, int sort) {
		super();
		this.name = name;
		this.address = address;
		this.phoneNumber = phoneNumber;
		this.icon = icon;
		this.brand = brand;
		this.serviceId = serviceId;
		this.mapPosition = mapPosition;
		this.city = city;
		this.isPatener = isPatener;
		this.sort = sort;
	}
	public Shop4s(String name, String address,
			String phoneNumber, String icon, String brand, String serviceId,
			String mapPosition, String city, boolean isPatener) {
		// Delegates to the full constructor so both paths set every field the same way.
		this(name, address, phoneNumber, icon, brand, serviceId, mapPosition, city, isPatener, DEFAULT_SORT_ORDER);
	}
	public String getName() {
		return name;
	}
	public String getAddress() {
		return address;
	}
	public boolean isPatener() {
		return isPatener;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public String getIcon() {
		return icon;
	}
	public String getBrand() {
		return brand;
	}
	public String getServiceId() {
		return serviceId;
	}
	public String getMapPosition() {
		return mapPosition;
	}
	public String getCity() {
		return city;
	}
	
	/**
	 * Exposes the `sort` field that `compareTo` uses.
	 */
	public int getOrder() {
		return sort;
	}
	
	@Override
	public String toString() {
		return "Shop4s [name=" + name + ", address=" + address
				+ ", phoneNumber=" + phoneNumber + ", icon=" + icon + ", brand="
				+ brand + ", serviceId=" + serviceId + ", mapPosition="
				+ mapPosition + ", city=" + city + ", isPatener=" + isPatener
				+ ", sort=" + sort + "]";
	}
	
	
	@Override
	public int describeContents() {
		// Zero means the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(address);
		dest.writeString(phoneNumber);
		dest.writeString(icon);
		dest.writeString(brand);
		dest.writeString(serviceId);
		dest.writeString(mapPosition);
		dest.writeString(city);
		// The boolean goes out as the string "1" or "0" and is decoded in the Parcel constructor.
		// The `sort` int must stay last to match the read order.
		dest.writeString(isPatener ? "1" : "0");
		dest.writeInt(sort);
	}

	// Rebuilds instances from the data written by writeToParcel
    public static final Parcelable.Creator<Shop4s> CREATOR = new Parcelable.Creator<Shop4s>() {
        @Override
        public Shop4s createFromParcel(Parcel in) {
            return new Shop4s(in);
        }

        @Override
        public Shop4s[] newArray(int size) {
            return new Shop4s[size];
        }
    };
    
    // Reads the fields in the order writeToParcel wrote them
    private Shop4s(Parcel in) {
      this.name = in.readString();
      this.address = in.readString();
      this.phoneNumber = in.readString();
      this.icon = in.readString();
      this.brand = in.readString();
      this.serviceId = in.readString();
      this.mapPosition = in.readString();
      this.city = in.readString();
      // Only the exact string "1" restores true; "0", null or any other value gives false.
      this.isPatener = "1".equals(in.readString()) ;
      this.sort = in.readInt();
    }
    
    /**
     * Builds the request body {"serviceServiceId": serviceId} for calls that identify a shop by
     * its service id.
     */
    public static JSONObject createServiceIdData(String serviceId) throws JSONException{
    	JSONObject data = new JSONObject();
    	data.put("serviceServiceId", serviceId);
    	return data;
    }

	@Override
	public int compareTo(Shop4s another) {
		// Orders shops by ascending `sort`. For example, ranks 5 and 100 give 5 - 100 = -95, so
		// the rank-5 shop comes first.
		return this.sort - another.sort;
	}
}
