/*
 * Shows a web page of driving prices for the city and province passed in the intent extras. It
 * inflates R.layout.about_page_activity and loads the page into that layout's WebView.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.URLRequest;

/**
 * 显示驾驶价格信息网页的Activity
 */
public class DrivePriceActivity extends ActivityWithBackActionBar {

	public static final String EXTRA_PROVINCE = "province";
	public static final String EXTRA_CITY = "city";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_page_activity);
		String city = getIntent().getStringExtra(EXTRA_CITY);
		String province = getIntent().getStringExtra(EXTRA_PROVINCE);
		WebView webView = (WebView) this.findViewById(R.id.webview_about);
		// Either extra may be missing and then arrives as null; both are passed to
		// URLRequest.getDrivePricePage unchanged.
		String url = URLRequest.getDrivePricePage(city, province);
		webView.loadUrl(url);
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.drive_price_info);
	}

}
