/*
 * On open, starts the background download service with a hard-coded VersionInfo for an APK, so the
 * download flow can be run by hand. The about-page layout is set only as content.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.service.BackgroundDownloadService;

public class TestActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_page_activity);
        VersionInfo info = new VersionInfo(4, "2.1","http://www.vehicle-portal.example/upload/apk/Driver.apk",
                "信息", "信息", false, 5862409L, "72334D566DA2D49A6BB86F8EA5C0046A");
        Intent intent = new Intent(this, BackgroundDownloadService.class);
        // The service reads the VersionInfo from this extra key.
        intent.putExtra(BackgroundDownloadService.EXTRA_VERSIONINFO, info);
        startService(intent);
    }
    
}
