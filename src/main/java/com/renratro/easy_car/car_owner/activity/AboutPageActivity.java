/*
 * Shows the about page. After the base class's back-action-bar setup, it inflates a layout holding
 * a WebView and loads a fixed remote page into it, and it gives the localized about-us string as
 * the action bar title.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;

public class AboutPageActivity extends ActivityWithBackActionBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_page_activity);

        WebView webView = (WebView) findViewById(R.id.webview_about);
        webView.loadUrl("http://www.carservice.example/mobile/app/aboutus.do");
    }


    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.about_us);
    }
}
