/*
 * Holds one car brand: its start character, display name, icon picture name and a list of model
 * series names with no repeats. Brands can be sorted by start character and passed between Android
 * components as a Parcel. Only the three strings go into the Parcel, so a brand rebuilt by CREATOR
 * starts with an empty series list.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class CarBrand implements Parcelable {
	private String starChar;
	private String name;
	private String carBrandIconPicName;
	private List<String> modelSeries;

	public CarBrand(String starChar, String name, String carBrandIconPicName) {
		this.modelSeries = new ArrayList<String>();
		this.starChar = starChar;
		this.name = name;
		this.carBrandIconPicName = carBrandIconPicName;
	}

	/**
	 * Skips a name that is already present, checked with equals through indexOf, so adding "A4"
	 * twice keeps a single entry.
	 */
	public void addModelSeries(String modelSeriesName) {
		if (modelSeries.indexOf(modelSeriesName) == -1) {
			modelSeries.add(modelSeriesName);
		}
	}

	/**
	 * Returns the internal list itself, so changes the caller makes to it show up in this brand.
	 */
	public List<String> getModelSeries() {
		return modelSeries;
	}

	public String getStarChar() {
		return starChar;
	}

	public String getName() {
		return name;
	}

	public String getCarBrandIconPicName() {
		return carBrandIconPicName;
	}

	@Override
	public String toString() {
		return "CarBrand [starChar=" + starChar + ", name=" + name + ", carBrandIconPicName=" + carBrandIconPicName + ", modelSeries=" + modelSeries + "]";
	}

	/**
	 * Orders brands by String.compareTo on starChar, so "A" sorts before "B"; a brand with a null
	 * starChar throws NullPointerException here.
	 */
	public static class StartCharComparetor implements Comparator<CarBrand> {
		@Override
		public int compare(CarBrand lhs, CarBrand rhs) {
			return lhs.starChar.compareTo(rhs.starChar);
		}
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(starChar);
		dest.writeString(name);
		dest.writeString(carBrandIconPicName);
	}
	
	public static final Parcelable.Creator<CarBrand> CREATOR = new Parcelable.Creator<CarBrand>() {

		@Override
		public CarBrand[] newArray(int size) {
			return new CarBrand[size];
		}

		@Override
		public CarBrand createFromParcel(Parcel source) {
			// Reads the strings in the same order writeToParcel wrote them; changing one side
			// without the other mixes the fields up.
			String starChar = source.readString();
			String name = source.readString();
			String carBrandIconName = source.readString();
			return new CarBrand(starChar, name, carBrandIconName);
		}
	};
	
}
