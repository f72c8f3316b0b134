/*
 * Process-wide singleton that keeps car brand data in memory: a map from brand to its car types
 * and a plain brand list. Both fields are null until their setters are called, and they are set
 * independently.
 */
package com.renratro.easy_car.car_owner.tools;

import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarType;

import java.util.List;
import java.util.Map;

public class DataCahce {

	/**
	 * volatile makes a value written by one thread visible to readers on other threads.
	 */
	private volatile Map<CarBrand, List<CarType>> mCarBrandMap;
	private volatile List<CarBrand> mCarBrands;
	private static DataCahce sInstance;
	
	private DataCahce() {
	}
	
	public Map<CarBrand, List<CarType>> getCarBrandMap() {
		return mCarBrandMap;
	}

	public List<CarBrand> getCarBrands() {
		return mCarBrands;
	}

	public void setCarBrands(List<CarBrand> mCarBrands) {
		this.mCarBrands = mCarBrands;
	}

	public void setCarBrandMap(Map<CarBrand, List<CarType>> mCarBrandMap) {
		this.mCarBrandMap = mCarBrandMap;
	}

	/**
	 * synchronized ensures concurrent first calls create only one instance.
	 */
	public static synchronized DataCahce getInstance() {
		if (sInstance == null) {
			sInstance = new DataCahce();
		}
		return sInstance;
	}
}
