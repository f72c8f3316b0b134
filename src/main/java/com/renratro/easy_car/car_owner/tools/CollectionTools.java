/*
 * Turns car brand and car type collections into lists grouped by a shared key. The grouped output
 * is a list of Pair values, such as letter sections for an indexed brand list.
 */
package com.renratro.easy_car.car_owner.tools;

import android.util.Pair;

import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionTools {

	/**
	 * Get a list from map key
	 */
	public static List<CarBrand> mapKeyToList(
			Map<CarBrand, List<CarType>> carBrandMap) {
		// The list follows the map's key-set iteration order. It is a new list, so changing it
		// leaves the map untouched.
		Set<CarBrand> keys = carBrandMap.keySet();
		return new ArrayList<CarBrand>(keys);
	}

	/**
	 * Sorts the caller's list in place, then walks it once and groups each run of equal series
	 * into one pair. For example, series A, A, B gives [(A,[a1,a2]), (B,[b1])]. Empty input
	 * returns an empty list.
	 */
	public static List<Pair<String, List<CarType>>> parseCarTypePairs(List<CarType> input) {
		Collections.sort(input, new CarType.SeriesComparetor());
		
		List<Pair<String, List<CarType>>> results = new ArrayList<Pair<String, List<CarType>>>();
		String lastCarModelSeries = null;
		List<CarType> carTypes = null;
		for (CarType carType: input) {
			String carModelSeries = carType.getCarModelSeries();
			// A change of series closes the current group and starts a new list.
			if (lastCarModelSeries == null || !lastCarModelSeries.equals(carModelSeries)) {
				if (lastCarModelSeries != null) {
					//save
					Pair<String, List<CarType>> pair = new Pair<String, List<CarType>>(lastCarModelSeries, carTypes);
					results.add(pair);
				}
				carTypes = new ArrayList<CarType>();
				lastCarModelSeries = carModelSeries;
			}
			carTypes.add(carType);
			
		}
		
		//last comes
		if (lastCarModelSeries != null &&
				carTypes != null &&
				carTypes.size() > 0) {
			
			Pair<String, List<CarType>> pair = new Pair<String, List<CarType>>(lastCarModelSeries, carTypes);
			results.add(pair);
		}
		
		return results;
	}
	
	/**
	 * Groups consecutive brands by start character without sorting. The input must already be
	 * ordered by letter, or one letter shows up as several pairs, e.g. A, B, A gives three pairs.
	 */
	public static List<Pair<String, List<CarBrand>>> parsePairs(List<CarBrand> input) {
		List<Pair<String, List<CarBrand>>> results = new ArrayList<Pair<String, List<CarBrand>>>();
		String lastChar = null;
		List<CarBrand> carBrands = null;
		for (CarBrand carBrand: input) {
			String firstChar = carBrand.getStarChar();
			if (lastChar == null || !lastChar.equals(firstChar)) {
				if (lastChar != null) {
					//save
					Pair<String, List<CarBrand>> pair = new Pair<String, List<CarBrand>>(lastChar, carBrands);
					results.add(pair);
				}
				carBrands = new ArrayList<CarBrand>();
				lastChar = firstChar;
				
			}
			carBrands.add(carBrand);
			
		}
		
		//last comes
		if (lastChar != null &&
				carBrands != null &&
				carBrands.size() > 0) {
			
			Pair<String, List<CarBrand>> pair = new Pair<String, List<CarBrand>>(lastChar, carBrands);
			results.add(pair);
		}
		
		return results;
	}

	/**
	 * Copies each pair's key in order. For example, pairs (A,…), (B,…) give {"A","B"}.
	 */
	public static String[] getPiarLetters(List<Pair<String, List<CarBrand>>> input) {
		String[] letters = new String[input.size()];
		for (int i = 0; i < input.size(); i ++) {
			letters[i] = input.get(i).first;
		}
		return letters;
	}
}
