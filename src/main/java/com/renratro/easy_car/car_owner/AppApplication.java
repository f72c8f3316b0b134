/*
 * Holds app-wide state for the car owner app: the logged-in user, the last location fix, the
 * chosen car and the list of service cities. It also starts the crash reporting, map, push and
 * network libraries. onCreate must run before setLastBDLocation, because the preference store is
 * assigned there. Setting the login user binds or clears the push alias by phone number. The
 * forced getChoosedCarInfo returns the cached car at once, and the car list request only reaches
 * the listener.
 */
package com.renratro.easy_car.car_owner;

import android.app.Application;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.renratro.easy_car.car_owner.internet.DataValidater;
import com.renratro.easy_car.car_owner.internet.ResponseParser;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.URLRequest;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppApplication extends Application {
    private volatile UserInfo mLoginUser; // 只有登录成功，此项才会赋值

    private PreferenceSave mPreferenceSave;

    public volatile BDLocation lastBDLocation = null; // 上次获取的定位结果

    /**
     * Static, so it is shared by every instance and can be cleared through cleanChoosedCar without
     * one.
     */
    private static volatile CarInfo sChoosedCarInfo;

    /**
     * Stays null until setInServiceCity runs, which stores the caller's list reference as given.
     */
    private static List<String> sInServiceCity = null;

    /**
     * Both an unset list and an empty list count as not set.
     */
    public static boolean isInServiceCitySet() {
        if (sInServiceCity != null && sInServiceCity.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The match is an equals lookup through indexOf, so the name must match exactly; an unset list
     * always gives false.
     */
    public static boolean isCityInService(String city) {
        if (sInServiceCity != null) {
            if (sInServiceCity.indexOf(city) != -1) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static List<String> getInServiceCity() {
        return sInServiceCity;
    }

    public static void setInServiceCity(List<String> inServiceCity) {
        sInServiceCity = inServiceCity;
    }

    public boolean haveLoginUser() {
        return mLoginUser != null;
    }

    public UserInfo getLoginUser() {
        return mLoginUser;
    }

    /**
     * A null user clears the alias, so pushes stop targeting the previous phone number.
     */
    public void setLoginUser(UserInfo info) {
        mLoginUser = info;
        if (info != null) {
            JPushInterface.setAlias(getApplicationContext(), info.getPhoneNumber(), null);
        } else {
            // clean the alias
            JPushInterface.setAlias(getApplicationContext(), null, null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        /* init bugly */
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        /* init baidu map */
        SDKInitializer.initialize(getApplicationContext());

        /* init push service */
        JPushInterface.init(getApplicationContext());
        // Keeps at most one JPush notification shown at a time.
        JPushInterface.setLatestNotificationNumber(getApplicationContext(), 1);

        // The network singleton must be set up here before any request, such as the one in
        // getDefaultCarInfo, is started.
        InternetRequest.getInstance().init(this, new ResponseParser(), new DataValidater(this));

        /* get a preference instance */
        mPreferenceSave = PreferenceSave.getInstance(this);
    }

    public void setLastBDLocation(BDLocation info) {
        /* locate success, save the city and province name */
        if (info != null && !TextUtils.isEmpty(info.getCity())) {
            String city = info.getCity();
            String province = info.getProvince();
            mPreferenceSave.saveCityAndProvince(city, province);
        }
        lastBDLocation = info;
    }

    public BDLocation getLastBDLocation() {
        return lastBDLocation;
    }

    public void setChoosedCarInfo(CarInfo info) {
        sChoosedCarInfo = info;
    }

    public CarInfo getChoosedCarInfo() {
        return getChoosedCarInfo(false, null);
    }

    public CarInfo getChoosedCarInfo(boolean forceLoad, RequestListener listener) {
        // Example: with no cached car and forceLoad true, a request starts and null is still
        // returned; with forceLoad false nothing is requested.
        if (sChoosedCarInfo == null && forceLoad) {
            getDefaultCarInfo(listener);
        }
        return sChoosedCarInfo;
    }

    public static void cleanChoosedCar() {
        sChoosedCarInfo = null;
    }

    private void getDefaultCarInfo(RequestListener listener) {
        // Without a login user nothing is sent, and the listener is never called.
        if (haveLoginUser()) { // request the car list of the login user
            try {
                String loginUserAuth = getLoginUser().getAuthKey();
                JSONObject jsonObject = UserInfo.createAuth(loginUserAuth);
                InternetRequest.getInstance().startRequest(
                        Request.Method.POST,
                        URLRequest.GET_USER_CAR_LIST_URL,
                        jsonObject,
                        listener
                );
            } catch (JSONException e) {
                // On a JSON failure the error is only logged, and the listener gets no callback.
                MyLog.e(this, "parse json object error when parse login user");
            }
        }
    }
}
