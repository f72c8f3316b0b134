/*
 * Shows the registration service agreement by loading a fixed web page into the WebView of the
 * about-page layout. The layout is reused here with this screen's own action-bar title.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;

public class ServiceProtocolActivity extends ActivityWithBackActionBar {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_activity);
        WebView view = (WebView) findViewById(R.id.webview_about);
        view.loadUrl("http://www.vehicle-portal.example/mobile/app/registdeal.do");
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.register_next_tips_protocol);
    }
}
