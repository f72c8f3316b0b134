/*
 * Lets the user pick an address by typing. Each text change sends a Baidu map suggestion query
 * limited to the city of the app's last known location. The results arrive asynchronously and fill
 * a list of display strings and a parallel list of Position records. Tapping a row returns that
 * record's address, coordinate string and city to the caller as a RESULT_OK intent. The two lists
 * share indexes, so the tapped row position selects the matching record.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.tools.MapTools;

import java.util.ArrayList;
import java.util.List;

public class AddressSearchActivity extends ActivityWithBackActionBar implements TextWatcher,
        OnGetSuggestionResultListener, AdapterView.OnItemClickListener {

    /**
     * These are the extra keys under which onItemClick returns the chosen suggestion, and the
     * caller reads the result intent with them.
     */
    public static final String EXTRA_CITY = "city";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_ADDRESS = "address";

    public static final String EXTRA_BUNDLE = "bundle";

    // Baidu map suggestion search
    private SuggestionSearch mSuggestionSearch = null;

    private EditText mSearchText;
    private ListView mListView;
    private ArrayAdapter<String> mSearchResultAdapter;

    // use for restore data according to user selected index
    private List<Position> mSearchResult = new ArrayList<Position>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search_for_position_activity);

        // baidu map suggestion search init
        mSuggestionSearch = SuggestionSearch.newInstance();
        // Registering this activity as the listener means results come into onGetSuggestionResult
        // rather than as a return value of requestSuggestion.
        mSuggestionSearch.setOnGetSuggestionResultListener(this);


        mSearchText = (EditText) findViewById(R.id.edit_search_text);
        mSearchText.addTextChangedListener(this);
        mListView = (ListView) findViewById(R.id.list_search_result);
        mListView.setOnItemClickListener(this);

        // The adapter starts with an empty, growable list, because clear and add on ArrayAdapter
        // need a list that supports removal and insertion.
        mSearchResultAdapter = new ArrayAdapter<String> (this,
                android.R.layout.simple_list_item_1, android.R.id.text1,
                new ArrayList<String>());
        mListView.setAdapter(mSearchResultAdapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This releases the suggestion search created in onCreate once the activity is being
        // destroyed.
        mSuggestionSearch.destroy();
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.search_position);
    }


    /**
     * The city comes from the last location held by the application, and onTextChanged scopes
     * every suggestion query to it.
     */
    protected String getCity() {
        BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
        return bdLocation.getCity();
    }



    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty input clears the visible rows and sends no query. Any other input sends a fresh
        // request on each keystroke, and the reply comes later through onGetSuggestionResult.
        if (TextUtils.isEmpty(s)) {
            mSearchResultAdapter.clear();
        } else {
            // search
            mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
                    .city(getCity())
                    .keyword(s.toString()));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // A null result or a null suggestion list leaves the current rows as they are. Otherwise
        // both lists are rebuilt from scratch so their indexes stay aligned.
        if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
            mSearchResultAdapter.clear();
            mSearchResult.clear();
            for (SuggestionResult.SuggestionInfo suggestionInfo : suggestionResult.getAllSuggestions()) {
                // An entry without a text key or a point is skipped for both lists at once, so row
                // i always maps to mSearchResult entry i.
                if (suggestionInfo.key != null && suggestionInfo.pt != null) {
                    String address = suggestionInfo.key;
                    // The point goes through MapTools.changeLatLng and then becomes the string
                    // returned as EXTRA_POSITION.
                    LatLng point = MapTools.changeLatLng(suggestionInfo.pt);
                    String pt = MapTools.latLng2String(point);
                    String city = MapTools.getCity(suggestionInfo.city);
                    Position position = new Position();
                    position.address = address;
                    position.pt = pt;
                    position.city = city;
                    mSearchResultAdapter.add(address);
                    mSearchResult.add(position);
                }
            }
            mSearchResultAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The row position indexes mSearchResult directly, which relies on the parallel filling in
        // onGetSuggestionResult.
        Position p = mSearchResult.get(position);
        Intent intent = new Intent();
        intent.putExtra(AddressSearchActivity.EXTRA_ADDRESS, p.address);
        intent.putExtra(AddressSearchActivity.EXTRA_POSITION, p.pt);
        intent.putExtra(AddressSearchActivity.EXTRA_CITY, p.city);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * for restore index according to user selected index
     */
    private class Position {
        /**
         * Holds one suggestion's values as they go into the result intent; pt is the string form
         * produced by MapTools.latLng2String.
         */
        String city;
        String address;
        String pt;
    }
}
