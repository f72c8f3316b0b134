/*
 * Checks for a newer app release with two GET requests and reports the outcome to a
 * NewVersionListener. A client binds, calls startChecking with both URLs and a listener, and
 * onResponse tells the replies apart by URL. The first reply yields a remote version code, which
 * triggers the detail request only when it exceeds the installed one. The second reply yields a
 * VersionInfo that is passed on to the listener, which receives null when no newer version is
 * found.
 */
package com.renratro.easy_car.common.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.Request;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.model.VersionInfo;

public class NewVersionCheckingService extends Service implements RequestListener {
    private String mVersionCheckingUrl;
    private String mVersionDetailUrl;
    private NewVersionListener mVersionListener;
    
    private int getVersionCode() {
        PackageManager manager = getPackageManager();
        // Stays -1 if the package lookup fails, so any non-negative remote code then counts as
        // newer.
        int versionCode = -1;
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionCode = info.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MyBinder();
    }
    
    public class MyBinder extends Binder {
        public NewVersionCheckingService getService() {
            return NewVersionCheckingService.this;
        }
    }
    
    public void startChecking(String versionCheckingUrl, String versionDetailUrl, NewVersionListener listener) {
        mVersionCheckingUrl = versionCheckingUrl;
        mVersionDetailUrl = versionDetailUrl;
        mVersionListener = listener;
        InternetRequest.getInstance().startRequest(Request.Method.GET, 
                versionCheckingUrl, 
                null, this);
    }
    
    @Override
    public void onResponse(String url, RequestResponse response) {
        // Replies are matched by URL string, so the two URLs must differ, or every reply takes
        // this first branch.
        if (mVersionCheckingUrl.equals(url)) {
            int versionCode = -1;
            try {
                // The checking reply's result must be a String holding an integer; for example,
                // "12" against an installed 11 fetches the details, while "11" reports null.
                versionCode = Integer.parseInt((String)response.getResult());
            } catch (NumberFormatException e) {
                // an unreadable version counts as no newer version
            }
            int nowVersionCode = getVersionCode();
            if (versionCode > nowVersionCode) {
                InternetRequest.getInstance().startRequest(Request.Method.GET,
                        mVersionDetailUrl, null, this);
            } else {
                mVersionListener.onNewVersionReceive(null);
            }
        } else if (mVersionDetailUrl.equals(url)) {
            // The detail reply's result is cast straight to VersionInfo, so the request layer must
            // build that object for this URL.
            VersionInfo versionInfo = (VersionInfo)response.getResult();
            mVersionListener.onNewVersionReceive(versionInfo);
        }
    }
    
    public interface NewVersionListener {
        public void onNewVersionReceive(VersionInfo versionInfo);
    }
}
