/*
 * Lets the user pick a 4S shop and hands it back to the calling screen as an activity result. On
 * open it asks the server for the shop list for the city and car model series passed in the
 * intent. A search by name asks the server for shops by city and name, and also asks Baidu's
 * suggestion search for place keywords. One list shows the server shops first and the keywords
 * after them. Tapping a shop returns it at once; tapping a keyword runs a Baidu POI search in the
 * city, and the first hit is turned into a Shop4s and returned. Both Baidu search objects live
 * from onCreate to onDestroy.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.tools.MapTools;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopActivity extends ActivityWithBackActionBar implements OnGetPoiSearchResultListener, OnGetSuggestionResultListener,
        AdapterView.OnItemClickListener, RequestListener {
    /**
     * Extra key under which returnChoosedShop4s puts the chosen Shop4s in the result intent.
     */
    public static final String RESULT_CHOOSED_SHOP4S = "shop_service";
    /**
     * Intent extras read in onCreate. If either is missing, the initial server query is skipped.
     */
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_CHOOSED_CARINFO = "car_info";
    private SuggestionSearch mSuggestionSearch = null;
    private PoiSearch mPoiSearch = null;
    private ListView mListView;
    private ShopListAdapter mAdapter;
    private EditText mSearchText = null;
    private String mCity = null;
    private CarInfo mCarInfo = null;
    /**
     * Backs one list with two parts: shops take positions 0 to mShops.size()-1 and keyword strings
     * follow. For example, 2 shops and 3 keywords give a count of 5, and position 3 maps to
     * mPosition.get(1).
     */
    private class ShopListAdapter extends BaseAdapter {
        /**
         * getItemId returns ID_SHOP for shop rows and 0 for keyword rows; onItemClick relies on
         * this to tell the two kinds apart.
         */
        static final int ID_SHOP = -1;
        /**
         * Tag that marks views inflated with the shop layout, so only those views are reused for
         * shop rows.
         */
        static final String TYPE_SHOP = "shop";
        private List<Shop4s> mShops = new ArrayList<Shop4s>();
        private List<String> mPosition = new ArrayList<String>();

        public void setShop(List<Shop4s> shops) {
            // Keeps the caller's list itself rather than a copy; the keyword part is left
            // untouched.
            mShops = shops;
            notifyDataSetChanged();
        }

        /**
         * Does not notify the list; clearResults calls notifyDataSetChanged right after.
         */
        public void clearAll() {
            mShops.clear();
            mPosition.clear();
        }

        /**
         * Used before adding new suggestions, so the shop rows stay in place.
         */
        public void clearPosition() {
            mPosition.clear();
        }

        public void add(String add) {
            mPosition.add(add);
        }

        public void addAll(String[] add) {
            for (String s : add) {
                add(s);
            }
        }

        @Override
        public int getCount() {
            return mShops.size() + mPosition.size();
        }

        @Override
        public Object getItem(int position) {
            // position <= size-1 is the same test as position < size. With no shops the bound is
            // -1, so every position maps to a keyword.
            return position <= (mShops.size() - 1) ? mShops.get(position) : mPosition.get((position - mShops.size()));
        }

        @Override
        public long getItemId(int position) {
            return (position <= (mShops.size() - 1) ? ID_SHOP : 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Shop rows reuse convertView only when it carries the TYPE_SHOP tag, because keyword
            // rows use a different layout.
            if (position <= (mShops.size() - 1)) {
                if (convertView != null && TYPE_SHOP.equals(convertView.getTag())) {
                    view = convertView;
                } else {
                    view = getLayoutInflater().inflate(R.layout.list_item_shop_4s, parent, false);
                }
                Shop4s shop4s = mShops.get(position);
                ((TextView) view.findViewById(R.id.item_shop_4s_name)).setText(shop4s.getName());
                ((TextView) view.findViewById(R.id.item_shop_4s_descrip)).setText(shop4s.getAddress());
                ((NetworkImageView) view.findViewById(R.id.item_shop_4s_icon)).setImageUrl(URLRequest.getCarBrandIconUrl(shop4s
                        .getIcon()), InternetRequest.getInstance().gerImageLoader());
                // Set after binding, so the tag check above can recognise this view when it is
                // recycled.
                view.setTag(TYPE_SHOP);
            } else {
                if (convertView != null) {
                    view = getLayoutInflater().inflate(R.layout.list_item_shop_4s, parent, false);
                }
                // Index into the keyword list, found by subtracting the number of shop rows ahead
                // of it.
                int pos = position - mShops.size();
                view = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) view.findViewById(android.R.id.text1)).setText(mPosition.get(pos));
            }
            return view;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_for_shop_list_activity);
        mSearchText =  (EditText) findViewById(R.id.edit_input_shop_name);
        mListView = (ListView) findViewById(R.id.shop_search_result);
        mCity = getIntent().getStringExtra(EXTRA_CITY);
        mCarInfo = getIntent().getParcelableExtra(EXTRA_CHOOSED_CARINFO);
        // 初始化建议搜索模块，注册建议搜索事件监听
        mSuggestionSearch = SuggestionSearch.newInstance();
        mSuggestionSearch.setOnGetSuggestionResultListener(this);

        // 初始化搜索模块，注册搜索事件监听
        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(this);
        findViewById(R.id.btn_search).setOnClickListener(new SearchListener());
        mAdapter = new ShopListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        // Fills the list from the intent's city and car as soon as the screen opens.
        queryShopFromCityAndCarInfo();
    }
    private void queryShopFromCityAndCarInfo() {
        if (mCarInfo != null && !TextUtils.isEmpty(mCity)) {
            // The server query filters by the car model series taken from the car's type.
            String carModelSeries = mCarInfo.getType().getCarModelSeries();
            try {
                JSONObject jsonObject = City.get4sShopList(mCity, carModelSeries);
                // The reply is handled in onResponse, which fills the shop part of the list.
                InternetRequest.getInstance().startRequest(Method.POST, URLRequest.GET_4S_SHOP_LIST_URL, jsonObject, this,
                        this);
            } catch (JSONException e) {
                MyLog.e(this, "parse json object error");
            }
        }
    }
    /**
     * Name search is also limited to mCity; SearchListener calls it only when the city is
     * non-empty.
     */
    private void queryShop4s(String name) {
        try {
            JSONObject jsonObject = JsonBuilder.createShop4sQuery(mCity, name);
            InternetRequest.getInstance().startRequest(Method.POST, URLRequest.GET_4S_SHOP_LIST_URL, jsonObject, this, this);

        } catch (JSONException e) {
            MyLog.e(this, "parse json object error");
        }
    }

    private class SearchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String input = mSearchText.getText().toString();
            // Empty input reloads the default list by city and car. Non-empty input with no city
            // does nothing.
            if (!TextUtils.isEmpty(input)) {
                if (!TextUtils.isEmpty(mCity)) {
                    queryShop4s(input);
                    // Runs alongside the server query; its keywords arrive in
                    // onGetSuggestionResult.
                    mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(input).city(mCity));
                }
            } else {
                queryShopFromCityAndCarInfo();
            }
        }
    }

    /**
     * Clears both parts of the list and refreshes the ListView.
     */
    private void clearResults() {
        mAdapter.clearAll();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult result) {
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        // A null result, not-found or ambiguous keyword shows a toast and keeps the screen open.
        // Other error codes are ignored.
        if (result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || result.error == SearchResult.ERRORNO.AMBIGUOUS_KEYWORD) {
            Toast.makeText(this, getResources().getString(R.string.do_not_find_result_in_current), Toast.LENGTH_LONG).show();
        } else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
            clearResults();
            returnFirstPoi(result.getAllPoi());
        }
    }

    /**
     * An empty or null hit list returns nothing, and the screen stays open.
     */
    private void returnFirstPoi(List<PoiInfo> poiInfos) {
        if (poiInfos == null || poiInfos.size() <= 0) {
        } else {
            PoiInfo poinfo = poiInfos.get(0);
            LatLng point = poinfo.location;
            // Only name, address, location as a string and city are filled in; the four middle
            // fields are null and the last flag is false. The location and the city are converted
            // by two different MapTools classes.
            Shop4s shop4s = new Shop4s(poinfo.name, poinfo.address, null, null, null, null, MapTools.latLng2String(point),
                    com.renratro.easy_car.common.tools.MapTools.getCity(poinfo.city), false);
            returnChoosedShop4s(shop4s);
        }
    }

    /**
     * The caller receives RESULT_OK with the shop under RESULT_CHOOSED_SHOP4S.
     */
    private void returnChoosedShop4s(Shop4s shop4s) {
        Intent data = new Intent();
        data.putExtra(RESULT_CHOOSED_SHOP4S, shop4s);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Baidu search objects created in onCreate.
        mSuggestionSearch.destroy();
        mPoiSearch.destroy();
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult res) {
        // A null result or a null suggestion list leaves the current rows unchanged.
        if (res == null || res.getAllSuggestions() == null) {
        } else {
            // Only the keyword part is replaced; entries with a null key are skipped.
            mAdapter.clearPosition();
            for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions()) {
                if (info.key != null) {
                    mAdapter.add(info.key);
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private void startPoiSearch(String keywords) {
        /** 发起poi检索请求 */
        mPoiSearch.searchInCity((new PoiCitySearchOption()).city(mCity).keyword(keywords));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemId tells a shop row (ID_SHOP) from a keyword row (0).
        if (mAdapter.getItemId(position) == ShopListAdapter.ID_SHOP) {
            Shop4s shop4s = (Shop4s) mAdapter.getItem(position);
            returnChoosedShop4s(shop4s);
            // finish() does not return early, so the field and the list are still cleared on the
            // finishing screen.
            mSearchText.setText("");
            clearResults();
        } else {
            String keywords = (String) mAdapter.getItem(position);
            // The POI result comes back in onGetPoiResult, which may return its first hit as the
            // chosen shop.
            startPoiSearch(keywords);
            mSearchText.setText("");
        }
        hideKeyBoard();
    }
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        // On success the result is cast to a list of Shop4s, and a null list keeps the current
        // rows. On failure the response message is shown.
        if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
            @SuppressWarnings("unchecked")
            List<Shop4s> shops = (List<Shop4s>) response.getResult();
            if (shops != null) {
                mAdapter.setShop(shops);
            }
        } else {
            showWithResponse(response);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.search_shop_title);
    }
}
