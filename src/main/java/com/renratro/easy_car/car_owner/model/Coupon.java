/*
 * Holds one coupon: its id, the id of the car it belongs to, its creation and expiry dates as
 * strings, a nominal value, and expired and free flags. It is a Parcelable, and MealCoupon extends
 * it and reuses its field order.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {
	private String id;
	private String carId;
	private String createDate;
	private String expiryDate;
	private int nominalValue;
	private boolean isExpired;
	private boolean isFree;

	/**
	 * There are no setters, so every value is fixed at construction.
	 */
	public Coupon(String id, String carId, String createDate, String expiryDate, int nominalValue, boolean isExpired, boolean isFree) {
		this.id = id;
		this.carId = carId;
		this.createDate = createDate;
		this.expiryDate = expiryDate;
		this.nominalValue = nominalValue;
		this.isExpired = isExpired;
		this.isFree = isFree;
	}

	public String getCarId() {
		return carId;
	}

	public String getId() {
		return id;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public int getNominalValue() {
		return nominalValue;
	}

	public boolean isExpired() {
		return isExpired;
	}

	public boolean isFree() {
		return isFree;
	}
	
	@Override
	public String toString() {
		return "Coupon [id=" + id + ", createDate=" + createDate
				+ ", expiryDate=" + expiryDate + ", nominalValue="
				+ nominalValue + ", isExpired=" + isExpired + ", isFree=" + isFree
				+ "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order must match both createFromParcel and MealCoupon's reader, which reads these
		// seven values before its own. Both flags are written as 1 or 0.
		dest.writeString(id);
		dest.writeString(carId);
		dest.writeString(createDate);
		dest.writeString(expiryDate);
		dest.writeInt(nominalValue);
		dest.writeInt(isExpired ? 1 : 0);
		dest.writeInt(isFree ? 1 : 0);
	}
	
	public static final Parcelable.Creator<Coupon> CREATOR = new Parcelable.Creator<Coupon>() {

		@Override
		public Coupon[] newArray(int size) {
			return new Coupon[size];
		}

		@Override
		public Coupon createFromParcel(Parcel source) {
			String id = source.readString();
			String carId = source.readString();
			String createDate = source.readString();
			String expiryDate = source.readString();
			int nominalValue = source.readInt();
			// Any stored int other than 1 reads back as false.
			boolean isExpired = source.readInt() == 1 ? true : false;
			boolean isFree = source.readInt() == 1 ? true : false;
			return new Coupon(id, carId, createDate, expiryDate, nominalValue, isExpired, isFree);
		}
	};
}
