/*
 * Runs the car owner's main map screen. It centres a Baidu map on the last known location and
 * reverse-geocodes the map centre into a selectable position, shown in an info window. It also
 * fetches 4S shop markers for the user's car series, or for a city's default brand when nobody is
 * logged in. Before opening the send-car or receive-car flow, it checks that the city is served.
 * The chosen shop, chosen city, car and last centre are fields shared by every listener.
 * mHandleForExistService separates a move to a chosen shop from a user pan. Network replies all
 * return through onResponse and are dispatched by URL.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.activity.AllBaseActivity;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.NewVersionDialog;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.service.CurrentPositionService;
import com.renratro.easy_car.common.service.NewVersionCheckingService;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.MeasureTools;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AllBaseActivity implements RequestListener, NewVersionCheckingService.NewVersionListener {
    /**
     * The zoom level for centring on the user or a city is 12; a move to a single shop uses the
     * closer level 14.
     */
    private static final int DEFAULT_ZOOM_LEAVE = 12;
    private static final int DEFAULT_LARGE_ZOOM_LEAVE = 14;

    /**
     * Bundle key under which each marker keeps its Shop4s, so MarckerClickListener can recover the
     * shop from a tapped marker.
     */
    public static final String EXTRA_SHOP4S = "shop4s";
    /**
     * Request codes compared in onActivityResult to tell the city picker, the shop search and the
     * car list apart.
     */
    private static final int REQUEST_CODE_CHOOSE_CITY = 0x02;
    private static final int REQUEST_CODE_CHOOSE_SHOP4S = 0x03;
    public static final int REQUEST_CODE_CHOOSE_CAR = 0x04;

    private MapView mMapView = null;
    private BaiduMap mBaiduMap = null;
    private DrawerLayout mDrawerLayout = null;
    /**
     * Holds either a shop picked from a marker or search, or a Shop4s built from the
     * reverse-geocoded map centre; null when neither exists.
     */
    private Shop4s mChoosedShop4s = null;
    /**
     * True only during the 2500 ms window after a first back press; MyHandler resets it when
     * MSG_EXIST_TIME_OUT arrives.
     */
    private volatile boolean mCanExist = false;
    private static final int MSG_EXIST_TIME_OUT = 0x01;
    private static final int MSG_CLOSE_DRAWER = 0x02;
    private static final int EXIST_TIME_OUT_TIME = 2500;
    private CurrentPositionService.LocationServiceConnection mLocationServiceConnection;
    private GeoCoder mGeoCoder = null;
    /**
     * Pin drawn at the map centre; it is hidden while the camera moves to a chosen shop and shown
     * again when the user starts panning.
     */
    private View mCenterPosistionView = null;
    private Button mLeftMainButton = null;
    private Button mRightMainButton = null;

    private Button mLeftActionButton = null;
    private Button mRightActionButton = null;

    private View.OnClickListener mSendCarClickListener = null;
    private View.OnClickListener mReceiveCarClickListener = null;
    private View.OnClickListener mRegisterClickListener = null;
    private View.OnClickListener mOnLoginClickListener = null;
    private View.OnClickListener mOnAddCarClickListener = null;
    /**
     * Centre most recently sent to reverse geocoding. It suppresses repeat requests and is where
     * the geocode result's info window is anchored.
     */
    private LatLng mLastCenterPosition = null;
    private NewVersionServiceConnection mServiceConnection;
    /**
     * Set just before the camera moves to a chosen shop. The next finished map move then shows
     * that shop's bubble instead of geocoding the new centre, and clears the flag.
     */
    private boolean mHandleForExistService = false;
    private City mChoosedCity = null;
    private LeftActionBarView mLeftActionBarView;
    private List<Shop4s> mShop4sList = null;
    /**
     * Collects each marker that addBaiViewMark adds.
     */
    private List<Marker> mMarkers = new ArrayList<>();
    private CarInfo mCarInfo;

    /**
     * The geocoder and its listener must exist before checkForLocation, which may fire a reverse
     * geocode straight away. LeftActionBarView is built last, but before onResume reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the in-service city request before the layout exists. onResponse stores the list
        // in AppApplication, and checkCityInService needs it.
        loadInServiceCity();
        setContentView(R.layout.main_activity);
        mMapView = (MapView)findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMapStatusChangeListener());
        // Turns on the my-location layer so the data from displayLocation is drawn; NORMAL mode
        // leaves the camera where it is.
        mBaiduMap.setMyLocationEnabled(true);
        mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(com.baidu.mapapi.map.MyLocationConfiguration.LocationMode.NORMAL, true, null));
        mBaiduMap.setOnMarkerClickListener(new MarckerClickListener());

        mGeoCoder = GeoCoder.newInstance();
        mGeoCoder.setOnGetGeoCodeResultListener(new BaiduGeoCodeSearchResultListener());
        mCenterPosistionView =  findViewById(R.id.view_center_position);
        mLeftActionButton = (Button) findViewById(R.id.btn_left_action);
        mRightActionButton = (Button) findViewById(R.id.btn_right_action);

        mLeftMainButton = (Button) findViewById(R.id.button_main_left_action);
        mRightMainButton = (Button)findViewById(R.id.button_main_right_action);
        mSendCarClickListener = new SendCarClickListener();
        mReceiveCarClickListener = new ReceiveCarClickListener();
        mOnLoginClickListener = new OnLoginClickListener();
        mOnAddCarClickListener = new OnAddCarClickListener();
        mRegisterClickListener = new RegisterClickListener();

        // While logged in, the left action button opens the drawer; otherwise it starts login.
        mLeftActionButton.setOnClickListener(mOnLoginClickListener);
        mRightActionButton.setOnClickListener(new OnSearchShopClickListener());
        findViewById(R.id.country_text).setOnClickListener(new OnChooseCityClickListener());
        findViewById(R.id.btn_position).setOnClickListener(new OnGetPositionClickListener());

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_container);
        // Locked closed so a swipe cannot open the drawer; OnLoginClickListener opens it, and the
        // drawer listener unlocks it only while it is open.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        mServiceConnection = new NewVersionServiceConnection();

        checkForLocation();
        setupZoomInOutButton();
        hideZoomView(mMapView);
        conifgDrawerLayout();
        displayLocation();
        checkForNewVersion();
        mLeftActionBarView = new LeftActionBarView(this, findViewById(R.id.left_action_container));
    }

    /**
     * Null centres are ignored. A geocode is only requested when the centre really changed, and
     * the field is set first because the result's info window is anchored at it.
     */
    private void setLastCenterPosition(LatLng latLng) {
        if (latLng != null && !sameLatLng(mLastCenterPosition, latLng)) {
            mLastCenterPosition = latLng;
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
        }
    }

    /**
     * Closes the drawer 100 ms later through MSG_CLOSE_DRAWER instead of closing it directly.
     */
    public void requestCloseLeftView() {
        mHandler.sendEmptyMessageDelayed(MSG_CLOSE_DRAWER, 100);
    }

    private void closeLeftView() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    /**
     * Compares exact double values. A null on either side counts as different, so the first centre
     * always triggers a geocode.
     */
    private boolean sameLatLng(LatLng source, LatLng target) {
        return source != null && target != null && source.latitude == target.latitude && source.longitude == target.longitude;
    }

    /**
     * Writes the visibility only when it differs from the current one.
     */
    private void setCenterPositionViewVisible(boolean visible) {
        if (visible) {
            if (mCenterPosistionView.getVisibility() != View.VISIBLE) {
                mCenterPosistionView.setVisibility(View.VISIBLE);
            }
        }else {
            if (mCenterPosistionView.getVisibility() != View.GONE) {
                mCenterPosistionView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Passes no body and uses this activity as both context and listener, so the reply arrives in
     * onResponse under GET_IN_SERVICE_CITY.
     */
    private void loadInServiceCity() {
        InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.GET_IN_SERVICE_CITY, null, this, this);

    }

    /**
     * With no location it shows a toast but still passes the converted value on;
     * setLastCenterPosition ignores a null centre.
     */
    private void checkForLocation() {
        BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
        if (bdLocation == null) {
            Toast.makeText(this, R.string.get_location_fail, Toast.LENGTH_SHORT).show();
        }
        setLastCenterPosition(MapTools.bdLocation2Position(bdLocation));
    }

    /**
     * A null city resets the label to getCity's fallback, meaning the located city or the saved
     * one.
     */
    private void setChoosedCity(City city) {
        mChoosedCity = city;
        String cityName = city == null ? getCity() : city.getName();
        ((TextView)findViewById(R.id.country_text)).setText(cityName);
    }

    public City getChoosedCity() {
        return mChoosedCity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Logged in with no shop chosen, it fetches shops for the car's series. If a shop is chosen
     * but no city, it only recentres on that shop. Otherwise it fetches for the car when one is
     * known. Logged out, it first asks for the city's default brand, whose reply then triggers the
     * shop fetch.
     */
    private void showCarBrandMarkInMap() {
        if (haveLoginUser()) {
            if (mChoosedShop4s == null && mCarInfo != null) {
                getDefaultMark4sShop(getCarBrandSeries());
            } else if (mChoosedShop4s != null && mChoosedCity == null) {
                moveToShop4s(mChoosedShop4s);
            } else if (mCarInfo != null) {
                String carBrandSeries = mCarInfo.getType().getCarModelSeries();
                getDefaultMark4sShop(carBrandSeries);
            }
        }else {
            getCityDefaultCarBrand();
        }
    }

    /**
     * Does nothing without a location fix. When the city is unknown it asks for 北京. onResponse
     * passes the returned brand to getDefaultMark4sShop.
     */
    private void getCityDefaultCarBrand() {
        BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
        if (bdLocation != null) {
            String city = getCity();
            if (city == null) {
                city = "北京";
            }
            try {
                JSONObject body = City.getDefaultBrandData(city);
                InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.GET_DEFAULT_CAR_BRAND, body, this);
            } catch (JSONException e) {
                Log.e("MainActivity", "parse error when create defualt car brand");
            }
        }
    }

    /**
     * Targets the last location; -1 selects zoom 12 rather than keeping the current zoom.
     */
    public void moveToLocation(int newZoom) {
        moveLocation(null, newZoom == -1 ? DEFAULT_ZOOM_LEAVE : newZoom);
    }

    /**
     * Draws the my-location dot from the cached fix, using its radius as accuracy and a fixed
     * direction of 100 degrees.
     */
    private void displayLocation() {
        BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
        if (bdLocation != null) {
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(bdLocation.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(100).latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();
            mBaiduMap.setMyLocationData(locData);
        }
    }

    /**
     * A null target means the last fix, and with no fix it returns silently. A zoom of -1 keeps
     * the current zoom, and any other value sets it.
     */
    private void moveLocation(LatLng ll, int newZoom) {
        if (ll == null) {
            BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
            if (bdLocation == null) {
                return;
            }
            ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
        }
        MapStatusUpdate u;
        if (newZoom == -1) {
            u = MapStatusUpdateFactory.newLatLng(ll);
        }else {
            u = MapStatusUpdateFactory.newLatLngZoom(ll, newZoom);
        }
        mBaiduMap.animateMapStatus(u);
    }

    /**
     * Login-dependent UI is set up before car info and the city label are refreshed. When neither
     * a shop nor a city is chosen, it recentres and clears every overlay. showCarBrandMarkInMap
     * then fetches markers again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        configUiForUser();
        mLeftActionBarView.initViews(getLoginUser());
        configChoosedCarInfo();
        setChoosedCity(mChoosedCity);
        mMapView.onResume();
        if (mChoosedShop4s == null && mChoosedCity == null) {
            moveToLocation(-1);
            mBaiduMap.clear();
        }
        showCarBrandMarkInMap();
    }

    /**
     * mCarInfo is only replaced while logged in; otherwise it keeps its previous value.
     */
    private void configChoosedCarInfo() {
        if (haveLoginUser()) {
            mCarInfo = ((AppApplication) getApplication()).getChoosedCarInfo(true, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * Buttons are set up before the action bar; both depend only on whether a user is logged in.
     */
    private void configUiForUser() {
        configMainBtnUiForUser();
        configActionBarForUser();
    }

    private void configActionBarForUser() {
        if (haveLoginUser()) {
            mLeftActionButton.setVisibility(View.VISIBLE);
            mRightActionButton.setVisibility(View.VISIBLE);
        }else {
            mLeftActionButton.setVisibility(View.GONE);
            mRightActionButton.setVisibility(View.GONE);
        }
    }

    /**
     * The right button is made visible first, because onResponse hides it when a logged-in user
     * has no cars.
     */
    private void configMainBtnUiForUser() {
        mRightMainButton.setVisibility(View.VISIBLE);
        if (haveLoginUser()) {
            mLeftMainButton.setBackgroundResource(R.drawable.btn_main_receive_bg);
            mRightMainButton.setBackgroundResource(R.drawable.btn_main_sendcar_bg);
            mLeftMainButton.setOnClickListener(mReceiveCarClickListener);
            mRightMainButton.setOnClickListener(mSendCarClickListener);
        }else {
            mLeftMainButton.setBackgroundResource(R.drawable.btn_main_login_bg);
            mRightMainButton.setBackgroundResource(R.drawable.btn_main_register_bg);
            mLeftMainButton.setOnClickListener(mOnLoginClickListener);
            mRightMainButton.setOnClickListener(mRegisterClickListener);
        }
    }

    /**
     * Slide and state callbacks do nothing. Closing relocks the drawer so only the button can open
     * it again.
     */
    private void conifgDrawerLayout() {
        DrawerLayout.DrawerListener drawerListener = new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        };
        mDrawerLayout.setDrawerListener(drawerListener);
    }

    /**
     * Binds a new connection on every call; MyBDLocationListener unbinds it after the first fix.
     */
    private void startLocation() {
        mLocationServiceConnection = new CurrentPositionService.LocationServiceConnection(new MyBDLocationListener());
        Intent intent = CurrentPositionService.startServiceIntent(this);
        bindService(intent, mLocationServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Uses the chosen city's name, or the city of the last fix, returning false if there is
     * neither. It shows a network error while the service list has not loaded and a no-service
     * message for an unserved city, then returns whether the city is served.
     */
    private boolean checkCityInService() {
        String city = null;
        if (mChoosedCity == null) {
            BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
            if (bdLocation == null) {
                return false;
            }
            city = MapTools.getCityFromBdLocation(bdLocation);
        } else {
            city = mChoosedCity.getName();
        }
        if (!AppApplication.isInServiceCitySet()) {
            showErrorMessage(getResources().getString(R.string.network_connection_error));
        } else if (!AppApplication.isCityInService(city)) {
            showErrorMessage(getResources().getString(R.string.city_do_not_have_service));
        }
        return AppApplication.isCityInService(city);
    }

    /**
     * False when the chosen city or its name is null; otherwise true only if the name equals the
     * shop's city string exactly.
     */
    private boolean serviceInCity(City city, Shop4s shop) {
        return city != null && city.getName() != null ? city.getName().equals(shop.getCity()) : false;
    }

    private boolean haveLoginUser() {
        return ((AppApplication) getApplication()).getLoginUser() != null;
    }

    private UserInfo getLoginUser() {
        return ((AppApplication) getApplication()).getLoginUser();
    }

    private void startLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Null when no car is selected, which makes getDefaultMark4sShop do nothing.
     */
    private String getCarBrandSeries() {
        return mCarInfo == null ? null : mCarInfo.getType().getCarModelSeries();
    }

    /**
     * Any OK result first clears all overlays. A city moves the map there at zoom 12, and a shop
     * is selected and its marker re-added. A new car recentres and drops the chosen shop, so the
     * following onResume fetches shops for that car.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            mBaiduMap.clear();
            if (requestCode == REQUEST_CODE_CHOOSE_CITY) {
                City city = data.getParcelableExtra("city");
                LatLng latLng = new LatLng(city.getLatitude(), city.getLongitude());
                moveLocation(latLng, DEFAULT_ZOOM_LEAVE);
                setChoosedCity(city);
            } else if (requestCode == REQUEST_CODE_CHOOSE_SHOP4S) {
                Shop4s shop4s = data.getParcelableExtra(SearchShopActivity.RESULT_CHOOSED_SHOP4S);
                setChoosedShop4s(shop4s);
                addBaiViewMark(shop4s);
            }
            else if (requestCode == REQUEST_CODE_CHOOSE_CAR) {
                mCarInfo = data.getParcelableExtra(UserCarListActivity.RESULT_CAR_INFO);
                moveToLocation(-1);
                mChoosedShop4s = null;
            }
        }
    }

    /**
     * The flag is raised before the camera moves, so the finished move shows this shop's bubble
     * instead of geocoding the centre.
     */
    public void setChoosedShop4s(Shop4s shop4s) {
        mHandleForExistService = true;
        setCenterPositionViewVisible(false);
        mChoosedShop4s = shop4s;
        moveToShop4s(shop4s);
    }

    /**
     * Converts the shop's stored position string to a LatLng and flies there at zoom 14.
     */
    private void moveToShop4s(Shop4s shop4s) {
        LatLng latLng = com.renratro.easy_car.car_owner.tools.MapTools.string2LatLng(shop4s.getMapPosition());
        moveLocation(latLng, DEFAULT_LARGE_ZOOM_LEAVE);
    }

    /**
     * Each listener compares the current zoom with the map's limit and animates one zoom step, or
     * shows a toast when the limit is reached.
     */
    private void setupZoomInOutButton() {
        Button zoomInBtn = (Button)findViewById(R.id.zoomin);
        Button zoomOutBtn = (Button)findViewById(R.id.zoomout);
        zoomOutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float zoomLevel = mBaiduMap.getMapStatus().zoom;
                //控制放大程度,zoomLevel获得当前级别比较大小然后进行相应操作
                if (zoomLevel < mBaiduMap.getMaxZoomLevel()) {
                    //正常
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomIn();
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                } else {
                    //提示用户已经放至最大
                    Toast.makeText(MainActivity.this, "已经放至最大！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        zoomInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float zoomLevel = mBaiduMap.getMapStatus().zoom;
                //控制缩小程度,zoomLevel获得当前级别比较大小然后进行相应操作
                if (zoomLevel > mBaiduMap.getMinZoomLevel()) {
                    //正常
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.zoomOut();
                    mBaiduMap.animateMapStatus(mapStatusUpdate);
                } else {
                    //提示用户已经缩至最小
                    Toast.makeText(MainActivity.this, "已经缩至最小！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Scans the MapView's direct children and hides the first ZoomControls found, leaving only the
     * custom zoom buttons.
     */
    private void hideZoomView(MapView mapView) {
        //遍历子视图，隐藏自带的缩放控件
        int childCount = mapView.getChildCount();
        View zoom = null;
        for (int i = 0; i < childCount; i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof ZoomControls) {
                zoom = child;
                break;
            }
        }
        zoom.setVisibility(View.GONE);
    }

    /**
     * Passes onDestroy on to the MapView, as onResume and onPause do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    public MapView getMapView() {
        return mMapView;
    }

    /**
     * The shop goes into the marker's extra bundle so a tap can select it; the icon comes from
     * getBitmapResourceId.
     */
    public void addBaiViewMark(Shop4s shop4s) {
        LatLng point = com.renratro.easy_car.car_owner.tools.MapTools.string2LatLng(shop4s.getMapPosition());
        Bitmap bitmap= BitmapFactory.decodeResource(getResources(), getBitmapResourceId(shop4s));
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        Bundle extra = new Bundle();
        extra.putParcelable(EXTRA_SHOP4S, shop4s);
        OverlayOptions option = new MarkerOptions().position(point).icon(bitmapDescriptor).extraInfo(extra);
        if (option != null) {
            Marker mkr = (Marker) (mBaiduMap.addOverlay(option));
            mMarkers.add(mkr);
        }
    }

    /**
     * Maps an icon file name to a drawable called brand_ plus the name without its extension, so
     * audi.png becomes brand_audi. An empty name, a missing drawable (id 0) or a name with no dot,
     * where substring throws, all fall back to map_icon_no_brand.
     */
    private int getBitmapResourceId(Shop4s shop4s) {
        String icon = shop4s.getIcon();
        int resId = R.drawable.map_icon_no_brand;
        try {
            if (TextUtils.isEmpty(icon)) {
                resId = R.drawable.map_icon_no_brand;
            }else {
                icon = icon.substring(0, icon.lastIndexOf("."));
                icon = "brand_" + icon;
                resId = getResources().getIdentifier(icon, "drawable", getPackageName());
                if (resId == 0) {
                    resId = R.drawable.map_icon_no_brand;
                }
            }
        }catch (Exception exception) {
            MyLog.e(this, "get getBitmapResourceId error icon = " + icon + " exception:" + exception.getMessage());
            resId = R.drawable.map_icon_no_brand;
        }
        return resId;
    }

    /**
     * Shops with a non-empty service id get the service-style bubble.
     */
    private void addInfoWindowShop4s(Shop4s shop4s) {
        if (shop4s != null) {
            LatLng latLng = com.renratro.easy_car.car_owner.tools.MapTools.string2LatLng(shop4s.getMapPosition());
            addInfoWindow(shop4s.getName() + "\n" + shop4s.getAddress(), latLng, !TextUtils.isEmpty(shop4s.getServiceId()));
        }
    }

    /**
     * Width is capped at 90% of the window. The negative offset lifts the bubble above the point,
     * 30 dp for service shops and 17 dp otherwise. A NullPointerException is only logged.
     */
    private void addInfoWindow(String text, LatLng latLng, boolean isService) {
        try {
            TextView location = new TextView(getApplicationContext());
            location.setMaxWidth((int)(MeasureTools.getWindowWidthpx(this) * 0.9));
            location.setClickable(true);
            location.setTextColor(isService ? Color.WHITE : Color.BLACK);
            location.setBackgroundResource(isService ?R.drawable.map_desktop_deep : R.drawable.map_desktop_bubbles);
            location.setText(text);
            location.setOnClickListener(new InfoWindowClickListener());
            int y_offset = isService ? 30 : 17;
            InfoWindow infoWindow = new InfoWindow(location, latLng, - (int)MeasureTools.dp2px(this, y_offset));
            mBaiduMap.showInfoWindow(infoWindow);
        }catch (NullPointerException exception) {
            MyLog.e(this, "fatal NullPointerException");
        }
    }

    /**
     * Replies chain together. A default brand leads to a shop list request, and the shop list adds
     * one marker per shop. A car list picks the default car and fetches its shops. An empty or
     * null car list turns the left button into add-car and hides the right one.
     */
    @Override
    public void onResponse(String url, RequestResponse response) {
        if (URLRequest.GET_DEFAULT_CAR_BRAND.equals(url)) {
            String brandName = (String) response.getResult();
            getDefaultMark4sShop(brandName);
        } else if (URLRequest.GET_4S_SHOP_LIST_URL.equals(url)) {
            mShop4sList = (List<Shop4s>) response.getResult();
            if (mShop4sList != null) {
                for (Shop4s shop4s : mShop4sList) {
                    addBaiViewMark(shop4s);
                }
            }
        } else if (URLRequest.GET_USER_CAR_LIST_URL.equals(url)) {
            List<CarInfo> carInfos = (List<CarInfo>) response.getResult();
            if (carInfos != null && carInfos.size() > 0) {
                CarInfo carInfo = CarInfo.getDefaultCarInfo(carInfos);
                mCarInfo = carInfo;
                if (mCarInfo != null) {
                    String carBrand = carInfo.getType().getCarModelSeries();
                    getDefaultMark4sShop(carBrand);
                }
            } else {
                mLeftMainButton.setBackgroundResource(R.drawable.btn_main_addcar_bg);
                mLeftMainButton.setOnClickListener(mOnAddCarClickListener);
                mRightMainButton.setVisibility(View.GONE);
            }
        } else if (URLRequest.GET_IN_SERVICE_CITY.equals(url)) {
            // The service-city list is stored only on success; other results go to
            // showWithResponse.
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                List<String> inServiceCity = (List<String>) response.getResult();
                AppApplication.setInServiceCity(inServiceCity);
            } else {
                showWithResponse(response);
            }
        }
    }

    /**
     * Returns the chosen city's name when one is set. Otherwise it takes the fix's city without
     * its last character, so a three-character name keeps its first two. If that is empty, it uses
     * the first entry saved in preferences. It may return null.
     */
    public String getCity() {
        String city = null;
        if (mChoosedCity != null) {
            city = mChoosedCity.getName();
        }else {
            BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
            if (bdLocation == null) {

            } else {
                city = bdLocation.getCity();
            }
            if (TextUtils.isEmpty(city)) {
                PreferenceSave preferenceSave = PreferenceSave.getInstance(this);
                String []savesCityName = preferenceSave.getCityAndProvince();
                if (savesCityName != null) {
                    city = savesCityName[0];
                }
            }else {
                city = city.substring(0, city.length() - 1);
            }
        }
        return city;
    }

    /**
     * Does nothing when the series is null or there is no fix; the reply adds markers in
     * onResponse.
     */
    private void getDefaultMark4sShop(String brandNameSeries) {
        if (brandNameSeries != null) {
            BDLocation bdLocation = ((AppApplication)getApplication()).getLastBDLocation();
            if (bdLocation != null) {
                String city = getCity();

                try {
                    JSONObject body = City.get4sShopList(city, brandNameSeries);
                    InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.GET_4S_SHOP_LIST_URL, body, this);
                } catch (JSONException e) {
                    MyLog.e(this, "parse json object error");
                }
            }
        }
    }

    /**
     * Returns true so the map does not handle the tap itself; selecting the shop also moves the
     * camera to it.
     */
    private class MarckerClickListener implements BaiduMap.OnMarkerClickListener {

        @Override
        public boolean onMarkerClick(Marker marker) {
            Shop4s shop4s = marker.getExtraInfo().getParcelable(EXTRA_SHOP4S);
            setChoosedShop4s(shop4s);
            return true;
        }
    }

    /**
     * Acts only for a logged-in user with a car and a selected shop that has no service id, which
     * includes positions built from geocoding.
     */
    public class InfoWindowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            UserInfo info = getLoginUser();
            if (info != null && mCarInfo != null && mChoosedShop4s != null) {
                if (TextUtils.isEmpty(mChoosedShop4s.getServiceId())) {
                    showActionDialog();
                }
            }
        }
    }

    /**
     * Each listener is called with a null view, which none of them reads; the dialog closes after
     * either choice.
     */
    private void showActionDialog() {
        Resources resources = getResources();
        String sendCar = resources.getString(R.string.send_car_to_position);
        String receiveCar = resources.getString(R.string.receive_car_from_position);
        new AlertDialog.Builder(this).
                setItems(new String[]{sendCar, receiveCar}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if (position == 0) {
                            mReceiveCarClickListener.onClick(null);
                        } else if (position == 1) {
                            mSendCarClickListener.onClick(null);
                        }
                        dialog.dismiss();
                    }
                }).setCancelable(true).show();
    }

    /**
     * After the service-city check it needs a chosen shop in the same city as mChoosedCity, then
     * opens SendCarToHomeActivity with both.
     */
    private class SendCarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (checkCityInService()) {
                if (mChoosedShop4s == null) {
                    showErrorMessage(getResources().getString(R.string.choose_a_4s_shop));
                }else if (!serviceInCity(mChoosedCity, mChoosedShop4s)){
                    showErrorMessage(getResources().getString(R.string.order_must_in_same_city));
                }else {
                    Intent intent = new Intent(MainActivity.this, SendCarToHomeActivity.class);
                    intent.putExtra(BaseSendCarActivity.EXTRA_SHOP_4S, mChoosedShop4s);
                    intent.putExtra(BaseSendCarActivity.EXTRA_ORDER_CITY, mChoosedCity);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Runs the same checks as SendCarClickListener, but opens SendCarTo4sActivity.
     */
    private class ReceiveCarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (checkCityInService()) {
                if (mChoosedShop4s == null) {
                    showErrorMessage(getResources().getString(R.string.choose_a_4s_shop));
                }else if (!serviceInCity(mChoosedCity, mChoosedShop4s)){
                    showErrorMessage(getResources().getString(R.string.order_must_in_same_city));
                }else {
                    Intent intent = new Intent(MainActivity.this, SendCarTo4sActivity.class);
                    intent.putExtra(BaseSendCarActivity.EXTRA_SHOP_4S, mChoosedShop4s);
                    intent.putExtra(BaseSendCarActivity.EXTRA_ORDER_CITY, mChoosedCity);
                    startActivity(intent);
                }
            }
        }
    }

    private class RegisterClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, RegisterActivity.class);
            startActivity(intent);
        }

    }

    private class OnChooseCityClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, ChooseCityActivity.class);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_CITY);
        }
    }

    /**
     * Clearing the city and the last centre makes the next fix recentre and geocode again, even at
     * the same coordinates.
     */
    private class OnGetPositionClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            setChoosedCity(null);
            mLastCenterPosition = null;
            startLocation();
        }
    }

    /**
     * Caches the fix app-wide and unbinds, printing any exception. Recentring at zoom 12 ends in a
     * status-change finish, which geocodes the new centre.
     */
    private class MyBDLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            ((AppApplication)getApplication()).setLastBDLocation(bdLocation);
            try{
                unbindService(mLocationServiceConnection);
            }catch (Exception e) {
                e.printStackTrace();
            }
            moveToLocation(-1);
        }
    }

    /**
     * A logged-in user gets the drawer; anyone else goes to LoginActivity.
     */
    private class OnLoginClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (haveLoginUser()) {
                mDrawerLayout.openDrawer(Gravity.LEFT);
            }
            else {
                startLogin();
            }
        }
    }

    /**
     * Passes the current city and car to the search, whose result comes back as
     * REQUEST_CODE_CHOOSE_SHOP4S.
     */
    private class OnSearchShopClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(MainActivity.this, SearchShopActivity.class);
            intent.putExtra(SearchShopActivity.EXTRA_CITY, getCity());
            intent.putExtra(SearchShopActivity.EXTRA_CHOOSED_CARINFO, mCarInfo);
            startActivityForResult(intent, REQUEST_CODE_CHOOSE_SHOP4S);
        }
    }

    /**
     * The true flag asks ChooseCarBrandActivity to add a car.
     */
    private class OnAddCarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(MainActivity.this, ChooseCarBrandActivity.class);
            intent.putExtra(ChooseCarBrandActivity.EXTRA_ADD_CAR, true);
            startActivity(intent);
        }
    }

    /**
     * Holds the activity weakly, so pending delayed messages do not keep it alive; messages that
     * arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MainActivity> refs;

        public MyHandler(MainActivity mainActivity) {
            refs = new WeakReference<MainActivity>(mainActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            MainActivity mainActivity = refs.get();
            if (mainActivity != null) {
                int what = msg.what;
                switch (what) {
                    case MSG_EXIST_TIME_OUT:
                        mainActivity.mCanExist = false;
                        break;
                    // Falls through into default, which only breaks.
                    case MSG_CLOSE_DRAWER:
                        mainActivity.closeLeftView();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Created while the activity is constructed, so it exists before onCreate and any click can
     * post to it.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * The first press shows a toast and opens the 2500 ms window; a second press inside the window
     * finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (mCanExist) {
            finish();
        }else {
            Toast.makeText(this, R.string.click_to_exist, Toast.LENGTH_SHORT).show();
            mCanExist = true;
            mHandler.sendEmptyMessageDelayed(MSG_EXIST_TIME_OUT, EXIST_TIME_OUT_TIME);
        }
    }

    /**
     * Binding leads to onServiceConnected, which starts the check with this activity as listener.
     */
    private void checkForNewVersion() {
        Intent intent = new Intent(this, NewVersionCheckingService.class);
        bindService(intent, mServiceConnection, BIND_AUTO_CREATE);
    }

    /**
     * Unbinds as soon as a result arrives; a null VersionInfo means no update, and anything else
     * shows the update dialog.
     */
    @Override
    public void onNewVersionReceive(VersionInfo versionInfo) {
        try {
            unbindService(mServiceConnection);
        }catch (Exception exception) {
            com.renratro.easy_car.common.tools.MyLog.e(this, "unbindService fail");
        }
        if (versionInfo == null) {
            MyLog.d(this, "app is up to date");
        }else {
            NewVersionDialog.createNewVersionDialog(this, versionInfo).show();
        }
    }

    private class NewVersionServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's MyBinder to reach the service object directly.
            NewVersionCheckingService checkingService = ((NewVersionCheckingService.MyBinder)service).getService();
            checkingService.startChecking(URLRequest.getCarOwnerCheckVersionUrl(),
                    URLRequest.getCarOwnerVersionDetailUrl(), MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    /**
     * Forward geocoding is not used; only reverse results are handled.
     */
    private class BaiduGeoCodeSearchResultListener implements OnGetGeoCoderResultListener {

        @Override
        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

        }

        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
            // On success with POIs, it builds a Shop4s from the first POI name, the address and
            // the geocoded location, with no service id. It replaces the chosen shop and may
            // update the city. Without POIs it clears the shop and shows an unknown-position text.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                String adrress = reverseGeoCodeResult.getAddress();
                List<PoiInfo> poiInfos = reverseGeoCodeResult.getPoiList();
                if (poiInfos != null && poiInfos.size() > 0) {
                    String name = poiInfos.get(0).name;
                    Shop4s shop4s = new Shop4s(name, adrress, null, null, null, null,
                            com.renratro.easy_car.car_owner.tools.MapTools.latLng2String(reverseGeoCodeResult.getLocation()), MapTools.getCity(reverseGeoCodeResult.getAddressDetail().city), false);
                    mChoosedShop4s = shop4s;
                    adrress = name + "\n" + adrress;

                    String city = reverseGeoCodeResult.getAddressDetail().city;
                    String province = reverseGeoCodeResult.getAddressDetail().province;
                    // The city changes only when it differs from the current choice. The name is
                    // saved without its last character and with -1 coordinates.
                    if (!TextUtils.isEmpty(city) && (mChoosedCity == null || !mChoosedCity.getName().equals(MapTools.getCity(city)))) {
                        city = city.substring(0, city.length() - 1);
                        setChoosedCity(new City(city, -1, -1, null, province));
                    }
                }else {
                    mChoosedShop4s = null;
                    adrress = getResources().getString(R.string.unkonwn_position);
                }

                // The bubble is anchored at the centre that was sent for geocoding, not at the
                // location the geocoder returned.
                addInfoWindow(adrress, mLastCenterPosition, false);
            }
        }
    }

    /**
     * Callbacks fire in the order start, change and finish for each camera movement.
     */
    private class BaiduMapStatusChangeListener implements BaiduMap.OnMapStatusChangeListener {

        @Override
        public void onMapStatusChange(MapStatus mapStatus) {
            // Hides the bubble as soon as the centre leaves the position it belongs to.
            LatLng latLng = mapStatus.bound.getCenter();
            if (!sameLatLng(mLastCenterPosition, latLng)) {
                mBaiduMap.hideInfoWindow();
            }
        }

        /**
         * A user pan geocodes the new centre. A move to a chosen shop shows that shop's bubble
         * instead and clears the flag, so later pans geocode again.
         */
        @Override
        public void onMapStatusChangeFinish(MapStatus mapStatus) {
            if (!mHandleForExistService) {
                LatLng latLng = mapStatus.bound.getCenter();
                setLastCenterPosition(latLng);
            }else {
                addInfoWindowShop4s(mChoosedShop4s);
                mHandleForExistService = false;
            }
        }

        @Override
        public void onMapStatusChangeStart(MapStatus mapStatus) {
            // Shows the centre pin for user pans only; a move to a shop keeps it hidden.
            if (!mHandleForExistService) {
                setCenterPositionViewVisible(true);
            }
        }
    }
}
