/*
 * Shows one car's details, either read-only or editable, chosen by a boolean extra that
 * viewCarIntent or editCarIntent sets. The plate is split into a city logogram, a letter and the
 * remaining digits. Two tappable text views show the first two parts, a dialog with two
 * NumberPickers sets them, and an EditText holds the digits. Tapping the brand icon opens
 * ChooseCarBrandActivity, and the returned CarType replaces the car's type. Done writes the plate
 * and mileage back into mCarInfo and, for a logged-in user, posts them to the add-car URL; a
 * successful reply closes the screen.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends ActivityWithBackActionBar implements RequestListener {

    /**
     * These keys are private, so callers build intents through viewCarIntent and editCarIntent.
     */
    private static final String EXTRA_VIEW_TYPE = "view_type";
    private static final String EXTRA_CAR_INFO = "car_info";

    /**
     * onActivityResult matches this code to pick out the brand chooser's reply.
     */
    private static final int REQUEST_CODE_CHOOSE_CAR_TYPE = 1;

    // view only, no editing
    private boolean mIsView;


    private NetworkImageView mBrandIconImageView;
    private Button mDoneButton;

    private EditText mNumberPlate;
    private EditText mTravlledDistance;
    private AlertDialog mPlateNumberChoose;

    private CarInfo mCarInfo;

    /**
     * The dialog maps city picker value v to mCityStrs[v - 1], so this must be the same array the
     * picker displays.
     */
    private String[] mCityStrs;
    private TextView mCharText;
    private TextView mCityText;

    static final Intent viewCarIntent(Activity activity, CarInfo carInfo) {
        return createType(activity, true, carInfo);
    }

    static final Intent editCarIntent(Activity activity, CarInfo carInfo) {
        return createType(activity, false, carInfo);
    }

    private static Intent createType(Activity activity, boolean view, CarInfo carInfo) {
        Intent intent = new Intent(activity, CarInfoActivity.class);
        intent.putExtra(EXTRA_VIEW_TYPE, view);
        intent.putExtra(EXTRA_CAR_INFO, carInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.car_info_activity);

        mBrandIconImageView = (NetworkImageView)findViewById(R.id.car_brand_icon);

        mBrandIconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // go to choose activity
                Intent intent = new Intent(CarInfoActivity.this, ChooseCarBrandActivity.class);
                // Asks the chooser for a full CarType, which onActivityResult reads from
                // EXTRA_CAR_TYPE.
                intent.putExtra(ChooseCarBrandActivity.EXTRA_GET_CAR_TYPE, true);
                startActivityForResult(intent, REQUEST_CODE_CHOOSE_CAR_TYPE);
            }
        });

        mCarInfo = getIntent().getParcelableExtra(EXTRA_CAR_INFO);
        // Without a CarInfo extra the activity finishes, and the view fields below stay unset.
        if (mCarInfo == null) {
            finish();
        } else {
            mIsView = getIntent().getBooleanExtra(EXTRA_VIEW_TYPE, false);

            mDoneButton = (Button)findViewById(R.id.done);
            mDoneButton.setOnClickListener(new DoneClickListener());

            mNumberPlate = (EditText) findViewById(R.id.edit_plate_number);
            mTravlledDistance = (EditText) findViewById(R.id.edit_travlled_distance);

            configBrandInfo(mCarInfo.getType());

            // The dialog is built once and reused. It has to come after mNumberPlate is looked up,
            // because building it may write the plate digits into that field.
            mPlateNumberChoose = createPlateChooseDialog();
            // city logograms used as the plate prefix
            mCityStrs = getResources().getStringArray(R.array.city_logogram);

            mCharText = (TextView)findViewById(R.id.spinner_char);
            mCharText.setOnClickListener(new PlateNumberClickListener());

            mCityText = (TextView)findViewById(R.id.spinner_city);
            mCityText.setOnClickListener(new PlateNumberClickListener());

            // initValues puts the same city, letter and digits on the text views that the dialog
            // has already preselected on its pickers. configType then locks the views when in view
            // mode.
            initValues();
            configType();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code isn't checked, so any reply carrying data replaces the type; a reply
        // with no data keeps the current type.
        if (requestCode == REQUEST_CODE_CHOOSE_CAR_TYPE && data != null) {
            CarType carType = data.getParcelableExtra(ChooseCarBrandActivity.EXTRA_CAR_TYPE);
            if (mCarInfo != null) {
                mCarInfo.setType(carType);
            }
            configBrandInfo(carType);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clean the dialog
        if (mPlateNumberChoose.isShowing()) {
            mPlateNumberChoose.dismiss();
        }
    }

    private void configType() {
        if (!mIsView) {
            // edit
            mDoneButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            mDoneButton.setVisibility(View.INVISIBLE);
            mBrandIconImageView.setEnabled(false);
            mNumberPlate.setEnabled(false);
            mTravlledDistance.setEnabled(false);
            mCharText.setEnabled(false);
            mCityText.setEnabled(false);
        }
    }

    private AlertDialog createPlateChooseDialog() {
        View parentView = getLayoutInflater().inflate(R.layout.wheel_chooser_layout, null);// the parent.
        final NumberPicker charPicker = (NumberPicker) parentView.findViewById(R.id.whellView);// init value
        // Index i holds (char)('A' + i), so index 0 is A and index 25 is Z.
        String[] letters = new String[26];
        for (int i = 0; i < letters.length; ++i)
            letters[i] = "" + (char)('A' + i);
        // With a minimum of 1 and a maximum of 26, picker value v shows letters[v - 1]; for
        // example, value 3 shows C.
        charPicker.setMinValue(1); // start from 1, it's odd that the default start index is 0
        charPicker.setMaxValue(letters.length);// end value
        charPicker.setDisplayedValues(letters);

        final NumberPicker cityLogoPicker = (NumberPicker) parentView.findViewById(R.id.whellView1);
        cityLogoPicker.setMinValue(1);
        String[] cityLogograms = getResources().getStringArray(R.array.city_logogram);
        cityLogoPicker.setMaxValue(cityLogograms.length);
        cityLogoPicker.setDisplayedValues(cityLogograms);

        AlertDialog dialog = new AlertDialog.Builder(this).setView(parentView).
                setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // select the city
                        int valuePos = cityLogoPicker.getValue(); // note: the getValue point to display position, so need to reduce 1
                        // Turns the 1-based value into an array index, so value 1 gives
                        // mCityStrs[0].
                        mCityText.setText(mCityStrs[valuePos - 1]);
                        // select the char
                        valuePos = charPicker.getValue(); // note: the getValue point to display position, so need to reduce 1
                        // The letter is rebuilt from the value: value 2 gives 'A' + 1, which is B.
                        mCharText.setText("" + (char) ('A' + (valuePos - 1)));
                    }
                }).
                setNegativeButton(R.string.cancel, null)
                .setTitle("选择车牌").create();
        // Back and outside touches don't close the dialog; only OK or Cancel do.
        dialog.setCancelable(false);

        // default setting for car plate
        String plateNumber = mCarInfo.getPlateNumber();
        // A stored plate is split into its first character (city), its second character (letter)
        // and the rest (digits). A seven-character plate splits into 1, 1 and 5 characters.
        if (!TextUtils.isEmpty(plateNumber)) {
            String city = plateNumber.substring(0, 1);
            String charPlate = plateNumber.substring(1, 2);
            String number = plateNumber.substring(2);

            setNumberItemSelectedByValue(cityLogoPicker, city);
            setNumberItemSelectedByValue(charPicker, charPlate);

            mNumberPlate.setText(number);
        } else {
            // With no stored plate, only the city picker is preset, from the province of the last
            // location.
            BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
            if (bdLocation != null) {
                setNumberItemSelectedByValue(cityLogoPicker, province2logogram(bdLocation.getProvince()));
            }
        }

        return  dialog;
    }

    private void configBrandInfo(CarType carType) {
        // Volley's NetworkImageView fetches the icon through the shared image loader, and the
        // names come straight from the CarType.
        mBrandIconImageView.setImageUrl(URLRequest.getCarBrandIconUrl(carType.getCarBrand().getCarBrandIconPicName()),
                InternetRequest.getInstance().gerImageLoader());
        ((TextView)findViewById(R.id.car_brand_name)).setText(carType.getTypeName());
        ((TextView)findViewById(R.id.car_sub_brand_name)).setText(carType.getCarModelSeries());
    }

    /**
     * Joins city, letter and digits with no separator, which is the reverse of the split in
     * initValues.
     */
    private String createPlateNumber() {
        String cityLogogram = mCityText.getText().toString();
        String charLogogram = mCharText.getText().toString();
        String plateNumber = mNumberPlate.getText().toString();
        StringBuilder builder = new StringBuilder(cityLogogram);
        builder.append(charLogogram);
        builder.append(plateNumber);
        return builder.toString();
    }

    private void initValues() {

        String plateNumber = mCarInfo.getPlateNumber();
        if (!TextUtils.isEmpty(plateNumber)) {
            String city = plateNumber.substring(0, 1);
            String charPlate = plateNumber.substring(1, 2);
            String number = plateNumber.substring(2);

            mCityText.setText(city);
            mCharText.setText(charPlate);
            mNumberPlate.setText(number);
        } else {
            BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
            if (bdLocation != null) {
                mCityText.setText(province2logogram(bdLocation.getProvince()));
            }
            // A new plate defaults to letter A, which matches the letter picker's value 1.
            mCharText.setText("A");
        }

        int travlledDistance = mCarInfo.getTravlledDistance();
        // -1 marks an unknown mileage, which is what DoneClickListener stores when parsing fails;
        // in that case the field stays empty.
        if (travlledDistance != -1) {
            mTravlledDistance.setText("" + travlledDistance);
        }
    }

    /**
     * Finds the first city_detail entry contained in the province name and returns the
     * city_logogram entry at the same index, so the two arrays must line up. If nothing matches,
     * pos stays 0 and the first logogram is returned.
     */
    private String province2logogram(String province) {
        String[] array = getResources().getStringArray(R.array.city_detail);
        int pos = 0;
        for (int i = 0; i < array.length; ++i) {
            if (province.contains(array[i])) {
                pos = i;
                break;
            }
        }
        String[] logogramArray = getResources().getStringArray(R.array.city_logogram);
        return logogramArray[pos];
    }

    /**
     * Picker values are 1-based, so displayed item i is selected with value i + 1. The loop
     * doesn't stop at a match, so the last equal item wins; with no match the value doesn't
     * change.
     */
    private void setNumberItemSelectedByValue(NumberPicker numberPicker, String value) {
        String[] items = numberPicker.getDisplayedValues();
        for (int i = 0; i < items.length; ++i) {
            if (value.equals(items[i]))  {
                numberPicker.setValue(i + 1);
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.add_car);
    }

    @Override
    public void onResponse(String url, RequestResponse requestResponse) {
        // Every response is shown first. Only a success from the add-car URL goes on to close the
        // screen.
        showWithResponse(requestResponse);
        // add car ok, quit add car information activity
        if (!URLRequest.ADD_USER_CAR_URL.equals(url)) {
            return;
        } else if (requestResponse.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
            finish();
        }
    }

    private class DoneClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // only submit if the user has logged in
            String plateNumber = createPlateNumber();
            String sDistance = mTravlledDistance.getText().toString();
            // An empty or non-numeric entry leaves -1, the unknown-mileage marker that initValues
            // reads.
            int travlledDistance = -1;
            try{
                travlledDistance = Integer.parseInt(sDistance);
            } catch (NumberFormatException e) {

            }

            // mCarInfo is updated even when no request is sent below.
            mCarInfo.setPlateNumber(plateNumber);
            mCarInfo.setTravlledDistance(travlledDistance);

            // If there is no logged-in user or the user record is null, the click sends nothing
            // and the screen stays open.
            boolean haveLog = ((AppApplication) getApplication()).haveLoginUser();
            if (haveLog) {
                UserInfo userInfo = ((AppApplication) getApplication()).getLoginUser();
                if (userInfo != null) {
                    JSONObject jsonObject = null;
                    try {
                        // The body combines the updated car with the user's auth key, and the
                        // reply comes back to onResponse.
                        jsonObject = CarInfo.createAddCarData(mCarInfo, userInfo.getAuthKey());
                        InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.ADD_USER_CAR_URL, jsonObject,
                                CarInfoActivity.this);
                    } catch (JSONException e) {
                        // A failure to build the JSON is only logged, and no request is made.
                        MyLog.e(CarInfoActivity.this, "meet error when parse addcar json");
                    }
                }
            }
        }
    }

    private class PlateNumberClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Both plate text views share this listener and open the same dialog; the isShowing
            // check avoids calling show while it is already open.
            if (!mPlateNumberChoose.isShowing()) {
                mPlateNumberChoose.show();
            }
        }
    }
}
