/*
 * Lets the user pick a city from the application's in-service list and hands it back to the caller
 * as a City extra named "city" with RESULT_OK. A tap stores the chosen name and starts a forward
 * geocode through MapTools, passing this activity as the geocode listener. A successful forward
 * lookup triggers a reverse geocode of the returned location. That callback builds the City from
 * the stored name, the location, the address and the province, then finishes. A failed forward
 * lookup shows an error and keeps the list open.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.tools.MapTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择开通服务的城市，返回城市的名称、位置和省份
 */
public class ChooseCityActivity extends ActivityWithBackActionBar implements AdapterView.OnItemClickListener,
		OnGetGeoCoderResultListener {
	/**
	 * Backing list for the adapter and for the position lookup on tap; it is never null after
	 * onCreate.
	 */
	private List<String> mCities;
	/**
	 * Set on tap and read again in onGetReverseGeoCodeResult, so the returned City keeps the name
	 * shown in the list rather than one from the geocoder.
	 */
	private String mChoosedCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_city_activity);
		List<String> cities = AppApplication.getInServiceCity();
		// Falls back to an empty list so an absent city list shows an empty screen instead of
		// failing in the adapter.
		mCities = cities == null ? new ArrayList<String>() : cities;
		ListView listView = (ListView) findViewById(R.id.choose_city_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mCities));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		mChoosedCity = mCities.get(position);
		// Only starts the lookup; the result arrives later in onGetGeoCodeResult.
		MapTools.getPositionFromAddress(mChoosedCity, mChoosedCity, this);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
			// 再由位置查询城市所在的省份
			GeoCoder coder = GeoCoder.newInstance();
			coder.setOnGetGeoCodeResultListener(this);
			// The reverse lookup reports back to this same activity through
			// onGetReverseGeoCodeResult.
			coder.reverseGeoCode(new ReverseGeoCodeOption().location(result.getLocation()));
		} else {
			showErrorMessage(getResources().getString(R.string.do_not_find_result_in_current));
		}
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		LatLng position = result.getLocation();
		// On a reverse-lookup error the province stays null, while the location and address are
		// still taken from this result.
		String province = result.error == SearchResult.ERRORNO.NO_ERROR ? result.getAddressDetail().province : null;
		City city = new City(mChoosedCity, position.longitude, position.latitude, result.getAddress(), province);
		Intent intent = new Intent();
		intent.putExtra("city", city);
		// The caller reads the City from the "city" extra in its onActivityResult.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.choose_city_title);
	}
}
