/*
 * Pairs a model series and a type name with the CarBrand they belong to. It offers an ordering by
 * series and then by type name, and it parcels itself with its brand nested inside.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Comparator;

public class CarType implements Parcelable {
	public String getCarModelSeries() {
		return carModelSeries;
	}

	public void setCarBrand(CarBrand carBrand) {
		this.carBrand = carBrand;
	}

	public String getTypeName() {
		return typeName;
	}

	public CarBrand getCarBrand() {
		return carBrand;
	}

	private String carModelSeries;
	private String typeName;
	private CarBrand carBrand;

	public CarType(String carModelSeries, String typeName, CarBrand carBrand) {
		this.carModelSeries = carModelSeries;
		this.typeName = typeName;
		this.carBrand = carBrand;
	}

	/**
	 * Sorts by series first and uses the type name only to break ties, so ("A4","1.8T") comes
	 * before ("A4","2.0T"), which comes before ("A6","1.8T"). A null series or type name throws
	 * NullPointerException.
	 */
	public static class SeriesComparetor implements Comparator<CarType> {
		@Override
		public int compare(CarType lhs, CarType rhs) {
			int compareResult = lhs.carModelSeries.compareTo(rhs.carModelSeries);
			if (compareResult == 0) {
				compareResult = lhs.typeName.compareTo(rhs.typeName);
			}
			return compareResult;
		}
	}

	@Override
	public String toString() {
		return "carModelSeries=" + carModelSeries + " typeName=" + typeName;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(carModelSeries);
		dest.writeString(typeName);
		// The brand is written as a nested Parcelable, so only its three strings come back and its
		// series list is empty after reading. A null brand is written as null and read back as
		// null.
		dest.writeParcelable(carBrand, flags);
	}

	public static final Parcelable.Creator<CarType> CREATOR = new Parcelable.Creator<CarType>() {

		@Override
		public CarType[] newArray(int size) {
			return new CarType[size];
		}

		@Override
		public CarType createFromParcel(Parcel source) {
			String carModelSeries = source.readString();
			String typeName = source.readString();
			CarBrand carBrand = source.readParcelable(CarBrand.class.getClassLoader());
			return new CarType(carModelSeries, typeName, carBrand);
		}
	};
}
