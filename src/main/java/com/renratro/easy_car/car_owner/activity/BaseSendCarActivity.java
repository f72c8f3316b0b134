/*
 * Builds and submits a car-delivery order, either from the user to a 4S shop or from the shop back
 * to the user; subclasses supply the order type, the submit URL and extra JSON fields. onCreate
 * reads the shop and city from the Intent. It then fills in the addresses, the earliest pickup
 * slot, the phone number and the car from the app's last location and login user, and starts a
 * route-distance count whose result triggers a price request. Server replies for the advisor list,
 * car list, price guess and order submission all come back through onResponse, which tells them
 * apart by URL. Address and car choices return through onActivityResult and update the fields that
 * createOrderParameter reads when the send button is tapped.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.City;
import com.renratro.easy_car.car_owner.model.ServiceAdvisor;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MapDistanceCounter;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.TimeUtils;
import com.renratro.easy_car.common.view.HorizontalListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base activity for sending car(to Shop4s or to home) order.
 * <p>
 * If the Shop4s that user has choosed is a partner, the user can choose the
 * service advisor from a list. Otherwise the user just provides the contact
 * information of the service person.
 * </p>
 */
public abstract class BaseSendCarActivity extends ActivityWithBackActionBar
        implements RequestListener, View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * The city the order belongs to; chosen addresses must be in the same city.
     */
    public static final String EXTRA_ORDER_CITY = "order_city";

    /**
     * Intent key for the Shop4s parcelable; onCreate finishes at once when it is absent.
     */
    public static final String EXTRA_SHOP_4S = "4s_shop";

    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide which
     * field a returned address or car belongs to.
     */
    private static final int REQUEST_FROM_ADDRESS = 1;
    private static final int REQUEST_TO_ADDRESS = 2;
    private static final int REQUEST_CAR = 3;

    /**
     * Current valid send car types.
     */
    protected enum Type {
        /**
         * The type picks the time window and the direction. TYPE_SEND_CAR_2_4S runs from the
         * current location to the shop, with slots from 08:30 to 16:00. TYPE_SEND_CAR_2_HOME runs
         * from the shop to the current location, with slots from 09:30 to 17:00.
         */
        TYPE_SEND_CAR_2_4S, TYPE_SEND_CAR_2_HOME,
    }

    /**
     * Wheels inside the time dialog; they are replaced each time createChooseTimeDialog inflates a
     * new layout, and getChooseTime reads them back.
     */
    private NumberPicker mDatePicker;
    private NumberPicker mTimePicker;

    private Shop4s mShop4s;
    private CarInfo mCarInfo;
    private Button mSubscriptButton = null;
    /**
     * Advisor sent with the order. For partner shops it is the first advisor returned by the
     * server or the one tapped. For other shops createOrderParameter replaces it with the name and
     * phone the user typed.
     */
    private ServiceAdvisor mChoosedAdvisor;

    /**
     * The consultant list.
     */
    private HorizontalListView mConsultantList;

    private CheckBox mDriveProtocolCheckBox;
    private AdvisorAdapter mAdvisorAdapter;
    private TextView mPriceTextView;

    /**
     * False when today's earliest bookable slot would start at or after the day's end time; the
     * date labels and the default time then start from tomorrow.
     */
    private boolean mTodayNeedShow = true;

    /**
     * Distance from the last route count, stored as -1 when the counter reports failure; stays 0
     * until a count finishes, and is sent with the order.
     */
    private double mDistance;

    /**
     * Lets subclasses add their own fields to the order JSON; it is called last in
     * createOrderParameter, after the common fields are built.
     */
    protected abstract void addOrderParameter(JSONObject data)
            throws JSONException;

    /**
     * Get the current order type.
     */
    public abstract Type getType();

    /**
     * Null when the Intent lacks it; then the city of any returned address is accepted.
     */
    private City mOrderCity = null;

    /**
     * Called when user click submit order button. And we want to check with user
     * if it need to send car to Shop4s tomorrow or next.
     */
    private boolean chooseTimeIsToday() {
        try {
            // Parses the displayed time with the same format that configTime and getChooseTime
            // used to write it, so text written by them parses back.
            Date date = mShowingDateFormat.parse(getTextViewText(R.id.edit_receive_car_time));
            return isToday(date);
        } catch (ParseException e) {
            // treat an unparsable time as today.
        }
        return true;
    }

    /**
     * Compares year, month and day of month with the device's current date, ignoring the time of
     * day.
     */
    private static boolean isToday(Date date) {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(date);
        Calendar today = Calendar.getInstance();

        boolean isSameYear = dateCalendar.get(Calendar.YEAR) == today.get(Calendar.YEAR);
        boolean isSameMonth = isSameYear && dateCalendar.get(Calendar.MONTH) == today.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth && dateCalendar.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    /**
     * Built in onCreate with Locale.CHINA: mShowingDateFormat formats the full displayed time,
     * mShowingDayFormat the date wheel labels, and mShowingHourFormat the HH:mm slot bounds.
     */
    private SimpleDateFormat mShowingDateFormat;
    private SimpleDateFormat mShowingHourFormat;
    private SimpleDateFormat mShowingDayFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_send_car_order_activity);

        mOrderCity = getIntent().getParcelableExtra(EXTRA_ORDER_CITY);

        mDriveProtocolCheckBox = (CheckBox) findViewById(R.id.checkbox_allow_protocol);

        mShop4s = getIntent().getParcelableExtra(EXTRA_SHOP_4S);
        // A missing shop ends the activity before any later step dereferences mShop4s.
        if (mShop4s == null) {
            showErrorMessage(getResources().getString(R.string.choose_a_4s_shop));
            finish();
            return;
        }

        findViewById(R.id.text_price_protocol).setOnClickListener(this);
        // to show date
        mShowingDateFormat = new SimpleDateFormat(
                getResources().getString(R.string.transfer_date_format), Locale.CHINA);
        // to show day
        mShowingDayFormat = new SimpleDateFormat(
                getResources().getString(R.string.show_date_format), Locale.CHINA);

        mShowingHourFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

        // Each tap builds a new dialog with freshly configured wheels.
        findViewById(R.id.edit_receive_car_time).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        createChooseTimeDialog().show();
                    }
                });
        findViewById(R.id.edit_send_car_to).setOnClickListener(
                new OnChooseAddressClickListener(REQUEST_TO_ADDRESS));
        findViewById(R.id.edit_from).setOnClickListener(
                new OnChooseAddressClickListener(REQUEST_FROM_ADDRESS));
        findViewById(R.id.edit_car_info).setOnClickListener(
                new OnChooseCarClick());

        mConsultantList = (HorizontalListView) findViewById(R.id.list_service_consultant);
        mAdvisorAdapter = new AdvisorAdapter();
        mConsultantList.setAdapter(mAdvisorAdapter);
        mConsultantList.setOnItemClickListener(this);
        // onResume sets the list's visibility again every time the activity resumes, so the value
        // set here lasts only until then.
        if (!mShop4s.isPatener()) {
            mConsultantList.setVisibility(View.VISIBLE);
        } else {
            mConsultantList.setVisibility(View.GONE);
        }

        mPriceTextView = (TextView) findViewById(R.id.text_price);
        mSubscriptButton = (Button) findViewById(R.id.btn_subscribe);
        mSubscriptButton.setOnClickListener(this);

        UserInfo loginUserInfo = ((AppApplication) getApplication()).getLoginUser();
        // Default price shown until a distance is counted and the server returns a guess; it is
        // also restored when distance counting fails.
        setGuessDrivePrice(59f);
        configServiceContactInfo();


        // Must run before configTime and the time dialog, which both read mTodayNeedShow.
        checkNeedShowToday();
        configReceiveAndSendCarAddress();
        configTime();
        configUserInfo(loginUserInfo);

        getAndSetCarInfo(loginUserInfo);
        configShop4s();
        // Both points depend on the last location, so countDistance right after this does any work
        // only if a location fix exists.
        configStartEndPosition();
        countDistance();

        configProtocolText();
    }

    private void configStartEndPosition() {
        // For TYPE_SEND_CAR_2_4S the car goes from the user's last known position to the shop;
        // otherwise the direction is reversed. Without a location fix, getCurrentPosition returns
        // null and that end stays unset.
        if (getType() == Type.TYPE_SEND_CAR_2_4S) {
            mFromPosition = getCurrentPosition();
            mToPosition = MapTools.String2LatLng(mShop4s.getMapPosition());
        } else {
            mToPosition = getCurrentPosition();
            mFromPosition = MapTools.String2LatLng(mShop4s.getMapPosition());
        }

    }

    private void configReceiveAndSendCarAddress() {
        String from = null;
        String to = null;
        String serviceAddress = mShop4s.getAddress();
        // A null current address shows as an empty field, which the user can fill through the
        // address picker.
        String currentAddress = getCurrentLocation();
        if (getType() == Type.TYPE_SEND_CAR_2_4S) {
            from = currentAddress;
            to = serviceAddress;
        } else if (getType() == Type.TYPE_SEND_CAR_2_HOME) {
            to = currentAddress;
            from = serviceAddress;
        }
        ((TextView) findViewById(R.id.edit_from)).setText(from);
        ((TextView) findViewById(R.id.edit_send_car_to)).setText(to);
    }


    private void configServiceContactInfo() {
        // Partner shops show the advisor picker. Other shops show fields where the user types the
        // service person's name and phone, which createOrderParameter reads.
        if (mShop4s.isPatener()) {
            findViewById(R.id.container_advisor).setVisibility(View.VISIBLE);
            findViewById(R.id.container_service_contact_info_detail).setVisibility(
                    View.GONE);
        } else {
            findViewById(R.id.container_advisor).setVisibility(View.GONE);
            findViewById(R.id.container_service_contact_info_detail).setVisibility(
                    View.VISIBLE);
        }
    }

    private void configProtocolText() {
        // Opens the service protocol page the checkbox refers to.
        findViewById(R.id.text_driving_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BaseSendCarActivity.this, ServiceProtocolActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // For partner shops the subscribe button stays disabled until the advisor query succeeds
        // in onResponse. The query repeats on every resume.
        if (mShop4s.isPatener()) {
            mConsultantList.setVisibility(View.VISIBLE);
            mSubscriptButton.setEnabled(false);
            queryAdvisor();
        } else {
            mConsultantList.setVisibility(View.GONE);
        }
    }

    private void checkNeedShowToday() {
        // Example for TYPE_SEND_CAR_2_4S: at 14:40 the earliest slot is 16:10, rounded down to
        // 16:00, which is not before the 16:00 end, so today is hidden. At 14:20 it becomes 15:30
        // and today stays.
        Calendar current = Calendar.getInstance();
        Calendar start = calendarStartTime(current);

        Calendar end = endTimeCalendar();
        if (start.after(end) || start.equals(end)) {
            mTodayNeedShow = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only RESULT_OK results are used; a cancelled picker leaves the fields unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TO_ADDRESS
                    || requestCode == REQUEST_FROM_ADDRESS) {
                String address = data.getStringExtra(AddressSearchActivity.EXTRA_ADDRESS);
                String position = data.getStringExtra(AddressSearchActivity.EXTRA_POSITION);
                String city = data.getStringExtra(AddressSearchActivity.EXTRA_CITY);

                // An address outside the order city is rejected with a message, and neither its
                // text nor its position changes. The check is skipped when the order city or its
                // name is unknown.
                if (mOrderCity == null || mOrderCity.getName() == null || mOrderCity.getName().equals(city)) {
                    if (requestCode == REQUEST_TO_ADDRESS) {
                        ((TextView) findViewById(R.id.edit_send_car_to))
                                .setText(address);
                        mToPosition = MapTools.String2LatLng(position);
                    } else  {
                        ((TextView) findViewById(R.id.edit_from)).setText(address);
                        mFromPosition = MapTools.String2LatLng(position);
                    }
                    // Recounts the distance, which in turn requests a new price, after either end
                    // moves.
                    countDistance();
                } else {
                    showErrorMessage(getResources().getString(R.string.order_must_in_same_city));
                }
            } else if (requestCode == REQUEST_CAR) {
                // The returned car replaces the current one and its label is refreshed.
                mCarInfo = data.getParcelableExtra(UserCarListActivity.RESULT_CAR_INFO);
                setCarInfo();
            }
        }
    }

    /**
     * Posts the shop's service id; the advisor list arrives later in onResponse. Nothing is sent
     * when the service id is empty, and the subscribe button disabled in onResume then stays
     * disabled.
     */
    private void queryAdvisor() {
        Shop4s shop4s = getShop4s();
        if (shop4s != null
                && !TextUtils.isEmpty(shop4s.getServiceId())) {
            String shop4sId = shop4s.getServiceId();
            try {
                JSONObject data = Shop4s.createServiceIdData(shop4sId);
                InternetRequest.getInstance().startRequest(Request.Method.POST,
                        URLRequest.GET_SHOP_ADVISOR, data,
                        this);
            } catch (JSONException e) {
                MyLog.e(this, "parse json error when start query consultant");
            }

        }
    }

    /**
     * Return the choosed service advisor.
     */
    protected ServiceAdvisor getChoosedAdvisor() {
        return mChoosedAdvisor;
    }

    /**
     * Set which advisor item is selected, the item with index specified will be
     * selected
     * and others that not equals to specifed index will be deselected.
     *
     * @param index the selected item index.
     */
    private void setAdvisorItemSelect(int index) {
        // Walks only the child views currently attached to the list and swaps their selection
        // overlay; getView applies the same overlay to views built later.
        int count = getConsultantiList().getChildCount();
        for (int i = 0; i < count; i++) {
            ImageView selectedImage = (ImageView) getConsultantiList().getChildAt(i)
                    .findViewById(R.id.image_choosed_override);
            if (i == index) {
                selectedImage.setBackgroundResource(R.drawable.to_home_head_sel);
            } else {
                selectedImage.setBackgroundResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Set the chosed advisor.
     * 
     * @param index
     */
    public void setChoosedAdvisor(int index) {
        // Takes the advisor at the tapped adapter position and uses the same index for the visible
        // child highlight.
        mChoosedAdvisor = (ServiceAdvisor) mAdvisorAdapter.getItem(index);
        setAdvisorItemSelect(index);
    }

    /**
     * Get the Shop4s of the current order.
     */
    protected Shop4s getShop4s() {
        return mShop4s;
    }

    protected HorizontalListView getConsultantiList() {
        return mConsultantList;
    }

    private void configShop4s() {
        if (mShop4s == null) {
            Log.w(getClass().getSimpleName(),
                    "shop4s is null, finish this activity");
            finish();
        }
    }

    private void configUserInfo(UserInfo loginUserInfo) {
        // Prefills the contact number with the logged-in user's phone; it stays blank without a
        // login user.
        if (loginUserInfo != null) {
            String phoneNumber = loginUserInfo.getPhoneNumber();
            getTextViewById(R.id.edit_contact_number).setText(phoneNumber);
        }
    }

    private TextView getTextViewById(int id) {
        return (TextView) findViewById(id);
    }

    private String getCurrentLocation() {
        // Both helpers read the application's last location fix and return null when none exists,
        // which callers treat as an unknown end point.
        BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
        return bdLocation != null ? bdLocation.getAddrStr() : null;
    }

    private LatLng getCurrentPosition() {
        BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
        return bdLocation != null ? MapTools.bdLocation2Position(bdLocation) : null;
    }

    private void getAndSetCarInfo(UserInfo loginUserInfo) {
        // setCarInfo logs instead of updating the field when no car comes back here.
        mCarInfo = ((AppApplication) getApplication()).getChoosedCarInfo(true, this);
        setCarInfo();
    }

    private void configTime() {
        Calendar calendar = Calendar.getInstance();
        // Example: with today shown at 10:05, 11:35 rounds down to 11:30. Otherwise the first slot
        // of tomorrow is used, 08:30 for TYPE_SEND_CAR_2_4S or 09:30 for the home type.
        if (mTodayNeedShow) {
            calendar = calendarStartTime(calendar);
        } else {
            calendar = startTimeCalendar();
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        String timeStr = mShowingDateFormat.format(calendar.getTime());
        ((TextView) findViewById(R.id.edit_receive_car_time)).setText(timeStr);
    }


    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.send_car_to_shop);
    }

    private AlertDialog createChooseTimeDialog() {
        View view = getLayoutInflater().inflate(R.layout.wheel_chooser_layout,
                null);
        mDatePicker = (NumberPicker) view.findViewById(R.id.whellView1);
        mTimePicker = (NumberPicker) view.findViewById(R.id.whellView);

        configDatePicker();
        // The wheel first shows today's remaining slots when today is offered, because date value
        // 1 is then today.
        if (mTodayNeedShow) {
            configTimePicker(true);
        } else {
            configTimePicker(false);
        }

        return new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton(R.string.ok, new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK writes the chosen date and slot into the time field; cancel leaves it
                        // unchanged.
                        getChooseTime();
                    }

                }).setTitle(R.string.pls_choose_send_car_time)
                .setNegativeButton(R.string.cancel, null).create();
    }

    private void getChooseTime() {
        // The date wheel's range starts at 1 while its labels start at index 0, hence the offset.
        // With today shown, value 1 reads label 0, "today", and value 2 reads label 1, tomorrow.
        int dayPosition = mDatePicker.getValue();
        String[] dayValues = mDatePicker.getDisplayedValues();
        // displayed values are indexed from the picker's min value
        String day = dayValues[dayPosition - mDatePicker.getMinValue()];

        int timePosition = mTimePicker.getValue();
        String[] timeValues = mTimePicker.getDisplayedValues();
        // The time wheel's minimum is 0, so its value indexes the labels directly.
        String time = timeValues[timePosition];
        Calendar calendar;
        // The today label carries no date text, so the current date is used. Other labels are
        // parsed back with the same day format that produced them.
        if (getResources().getString(R.string.today).equals(day)) {
            calendar = Calendar.getInstance();
        } else {
            calendar = TimeUtils.getDay(mShowingDayFormat, day);
        }

        // TimeUtils.getHourAndMinute gets the whole slot text, such as "15:30~16:00", and its
        // first two entries become the hour and minute. Seconds keep whatever value the calendar
        // had.
        int[] hourAndMinute = TimeUtils.getHourAndMinute(time);
        calendar.set(Calendar.HOUR_OF_DAY, hourAndMinute[0]);
        calendar.set(Calendar.MINUTE, hourAndMinute[1]);

        ((TextView) findViewById(R.id.edit_receive_car_time)).setText(mShowingDateFormat.format(calendar.getTime()));
    }

    private void configDatePicker() {
        // Values 1 to 29 select labels 0 to 28, while 30 labels are built.
        mDatePicker.setMinValue(1);
        mDatePicker.setMaxValue(29);
        String[] dateValues = new String[30];

        Calendar today = Calendar.getInstance();
        for (int i = 0; i < 30; i++) {
            // With today shown, label i is i days ahead and label 0 reads "today". Otherwise every
            // label shifts one day later. Example: label 1 is tomorrow when today is shown and the
            // day after tomorrow when it is not.
            if (i == 0 && mTodayNeedShow) {
                dateValues[i] = getResources()
                        .getString(R.string.today);
            } else {
                Calendar added = (Calendar) today.clone();
                if (mTodayNeedShow) {
                    added.add(Calendar.DAY_OF_YEAR, i);
                } else {
                    added.add(Calendar.DAY_OF_YEAR, i + 1);
                }

                dateValues[i] = mShowingDayFormat.format(added.getTime());
            }
        }
        mDatePicker.setDisplayedValues(dateValues);
        mDatePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChange(NumberPicker picker, int oldVal,
                    int newVal) {
                // Resets the time wheel before configTimePicker swaps in the slots for the new
                // day. Value 1 maps to label 0, which is today only when today is shown.
                mTimePicker.setValue(1);
                mTimePicker.setDisplayedValues(null);
                if (newVal == 1 && mTodayNeedShow) {
                    configTimePicker(true);
                } else {
                    configTimePicker(false);
                }
            }
        });
    }

    private void configTimePicker(boolean isToday) {
        List<String> timeValueList = new ArrayList<>();
        // For today, slots start at now plus 90 minutes rounded down to a half hour whenever that
        // is later than the fixed start; future days use the full window.
        Calendar slotTime = startTimeCalendar();

        if (isToday) {
            Calendar current = Calendar.getInstance();
            if (current.getTimeInMillis() > slotTime.getTimeInMillis()) {
                slotTime = calendarStartTime(current);
            }
        }

        // build half-hour time slots until the end time.
        while (endTimeCalendar().after(slotTime)) {
            String from = mShowingHourFormat.format(slotTime.getTime());
            slotTime.add(Calendar.MINUTE, 30);
            String to = mShowingHourFormat.format(slotTime.getTime());
            timeValueList.add(from + "~" + to);
        }

        int currentMax = mTimePicker.getMaxValue();
        int newMax = list2Array(timeValueList).length - 1;

        // NumberPicker expects its labels to cover the whole min to max range. When the range
        // grows, the longer labels are set before the max; when it shrinks, the max is lowered
        // before the shorter labels are set.
        if (newMax > currentMax) {
            mTimePicker.setMinValue(0);
            mTimePicker.setValue(0);
            mTimePicker.setDisplayedValues(list2Array(timeValueList));
            mTimePicker.setMaxValue(newMax);
        } else {
            mTimePicker.setMinValue(0);
            mTimePicker.setValue(0);
            mTimePicker.setMaxValue(newMax);
            mTimePicker.setDisplayedValues(list2Array(timeValueList));
        }
    }

    /**
     * Mutates and returns the given calendar: it adds 90 minutes, then rounds the minutes down to
     * :00 or :30, leaving seconds as they are. Example: 14:10 becomes 15:40, then 15:30; 14:50
     * becomes 16:20, then 16:00.
     */
    private Calendar calendarStartTime(Calendar calendar) {
        calendar.add(Calendar.MINUTE, 90);
        int minute = calendar.get(Calendar.MINUTE);
        if (minute < 30) {
            calendar.set(Calendar.MINUTE, 0);
        } else if (minute >= 30) {
            calendar.set(Calendar.MINUTE, 30);
        }
        return calendar;
    }

    private String[] list2Array(List<String> list) {
        String[] out = new String[list.size()];
        for (int index = 0; index < list.size(); index++) {
            out[index] = list.get(index);
        }
        return out;
    }

    /**
     * Today's date at 08:30:00 for TYPE_SEND_CAR_2_4S and 09:30:00 otherwise; milliseconds keep
     * their current value.
     */
    private Calendar startTimeCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (getType() == Type.TYPE_SEND_CAR_2_4S) {
            calendar.set(Calendar.HOUR_OF_DAY, 8);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 9);
        }

        calendar.set(Calendar.MINUTE, 30);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    /**
     * Today's date at 17:00:00 for TYPE_SEND_CAR_2_HOME and 16:00:00 otherwise; slot lists and the
     * today check stop at this time.
     */
    private Calendar endTimeCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (getType() == Type.TYPE_SEND_CAR_2_HOME) {
            calendar.set(Calendar.HOUR_OF_DAY, 17);
        } else {
            calendar.set(Calendar.HOUR_OF_DAY, 16);
        }

        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        // Replies are routed by request URL, and each branch casts the result to the type expected
        // for that URL.
        if (URLRequest.GET_SHOP_ADVISOR.equals(url)) {
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                // Enabled on any success, even an empty list; only a non-empty list replaces the
                // adapter data and preselects its first advisor.
                mSubscriptButton.setEnabled(true);
                List<ServiceAdvisor> consultants = (List<ServiceAdvisor>) response.getResult();
                if (consultants != null && consultants.size() > 0) {
                    mChoosedAdvisor = consultants.get(0);
                    mAdvisorAdapter.setData(consultants);
                }
            } else {
                showWithResponse(response);
            }
        } else if (URLRequest.GET_USER_CAR_LIST_URL.equals(url)) {
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                List<CarInfo> carInfos = (List<CarInfo>) response.getResult();
                mCarInfo = CarInfo.getDefaultCarInfo(carInfos);
                // With no default car an error is shown and finish is requested, but setCarInfo
                // still runs and only logs the null.
                if (mCarInfo == null) {
                    showErrorMessage(getResources().getString(R.string.no_free_car));
                    finish();
                }
                setCarInfo();
            } else {
                showWithResponse(response);
            }
        } else if (getSumbitUrl().equals(url)) {
            // The server message is shown for both outcomes, but the activity closes only on
            // success.
            showWithResponse(response);
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                finish();
            }
        } else if (URLRequest.GUESS_DRIVE_PRICE.equals(url)) {
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                // Failed price replies are ignored, leaving the previous price on screen.
                float price = (Float) response.getResult();
                setGuessDrivePrice(price);
            }
        }
    }

    private void setGuessDrivePrice(float price) {
        // getPriceText later cuts this text back to a number by dropping one character at each
        // end, so money_format must wrap the number with exactly one character on each side.
        String text = String.format(getResources().getString(R.string.money_format), price);
        mPriceTextView.setText(text);
    }

    private void setCarInfo() {
        if (mCarInfo != null) {
            // Shows the car type name and the plate number separated by a space.
            String text = mCarInfo.getType().getTypeName() + " " + mCarInfo.getPlateNumber();
            getTextViewById(R.id.edit_car_info)
                    .setText(text);
        } else {
            MyLog.e(this, "get car info is null");
        }
    }

    protected String getTextViewText(int id) {
        return ((TextView) findViewById(id)).getText().toString();
    }

    private JSONObject createOrderParameter() throws JSONException {
        // For non-partner shops the advisor is rebuilt from the typed name and phone on every
        // submit, replacing any earlier value.
        if (!mShop4s.isPatener()) {
            String advisorName = getTextViewText(R.id.edit_service_name);
            String advisorMobile = getTextViewText(R.id.edit_service_phone_number);
            mChoosedAdvisor = new ServiceAdvisor(null, null, advisorName, advisorMobile);
        }

        BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
        String startPosition, endPosition;

        // A chosen or located point is used when set; a null point falls back to the raw
        // last-location string. For TYPE_SEND_CAR_2_4S the end is always the shop's stored
        // position, and for the home type the start is.
        if (getType() == Type.TYPE_SEND_CAR_2_4S) {
            startPosition = mFromPosition == null ? MapTools.bdLocation2String(bdLocation)
                    : com.renratro.easy_car.car_owner.tools.MapTools.latLng2String(mFromPosition);
            endPosition = mShop4s.getMapPosition();
        } else {
            startPosition = mShop4s.getMapPosition();
            endPosition = mToPosition == null ? MapTools.bdLocation2String(bdLocation)
                    : com.renratro.easy_car.car_owner.tools.MapTools.latLng2String(mToPosition);
        }

        // The distance sent is 0 before any count finishes and -1 after a failed count; the price
        // is parsed from the displayed text.
        JSONObject data = JsonBuilder.createCommonOrder(

                getTextViewText(R.id.edit_contact_number),
                mCarInfo,
                mShop4s,
                ((AppApplication) getApplication()).getLastBDLocation(),
                getTextViewText(R.id.edit_note),
                mDistance,
                mChoosedAdvisor,
                startPosition,
                endPosition,
                getPriceText(mPriceTextView.getText().toString())
                );

        addOrderParameter(data);
        return data;
    }

    private String getPriceText(String text) {
        String price;
        try {
            // Drops the first and last characters of the displayed price, so a symbol, "59.00" and
            // a trailing symbol yield "59.00". Text shorter than two characters makes substring
            // throw, and the default "59.00" is sent instead.
            price = text.substring(1, text.length() - 1);
        } catch (Exception e) {
            MyLog.e(this, "text format exception for:" + text);
            price = "59.00";
        }
        return price;
    }

    /**
     * The url to send order.
     */
    public abstract String getSumbitUrl();

    private void countDistance() {
        // Skipped when either end is null, as when there is no location fix; the price then stays
        // at its default.
        if (mFromPosition != null && mToPosition != null) {
            actuallyStartCountDistance(mFromPosition, mToPosition);
        }
    }

    private void actuallyStartCountDistance(LatLng from, LatLng to) {
        MapDistanceCounter distanceCounter = new MapDistanceCounter();
        // The distance arrives later through this callback, not as a return value.
        distanceCounter.setListener(new MapDistanceCounter.OnDistanceCountedListener() {
            @Override
            public void onDistanceCounted(int distance) {
                onGetDistance(distance);
            }
        });
        distanceCounter.startCount(from, to);
    }

    private void onGetDistance(int distance) {
        mDistance = distance;
        // -1 means the counter failed; the default price of 59 is shown instead of asking the
        // server.
        if (distance == -1) {
            setGuessDrivePrice(59f);
        } else {
            gustDrivePrice(distance);
        }
    }

    private void gustDrivePrice(int distance) {
        BDLocation bdLocation = ((AppApplication) getApplication()).getLastBDLocation();
        // Without a location fix no city is known and no request is made, so the displayed price
        // is unchanged.
        if (bdLocation != null) {
            String city = MapTools.getCityFromBdLocation(bdLocation);
            try {
                JSONObject data = JsonBuilder.createGuessPriceData(distance, city);
                InternetRequest.getInstance().startRequest(
                        Request.Method.POST, URLRequest.GUESS_DRIVE_PRICE, data, this);
            } catch (JSONException e) {
                MyLog.e(this, "parse data error when create guess price data");
                e.printStackTrace();
            }
        }
    }

    private void sendOrder() {
        try {
            // createOrderParameter reads the text fields as they are at tap time; a JSONException
            // only logs, and no request is sent.
            JSONObject data = createOrderParameter();
            InternetRequest.getInstance().startRequest(Request.Method.POST, getSumbitUrl(), data, this, this);
        } catch (JSONException e) {
            Log.e(getClass().getSimpleName(), "parse json error when send order");
        }
    }

    private void showNeedComfirmDialog() {
        // Reached when the chosen time is not today; the order goes out only after the user
        // presses OK.
        String message = String.format(getResources().getString(R.string.order_is_tomorro),
                getTextViewText(R.id.edit_receive_car_time));
        new AlertDialog.Builder(this)
        .setTitle(R.string.prompt)
        .setMessage(message)
        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendOrder();
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.text_price_protocol:
            Intent intent = new Intent(this, DrivePriceActivity.class);
            // Passes the order city's name and province to the price page.
            intent.putExtra(DrivePriceActivity.EXTRA_CITY, mOrderCity.getName());
            intent.putExtra(DrivePriceActivity.EXTRA_PROVINCE, mOrderCity.getProvince());
            startActivity(intent);
            break;
        case R.id.btn_subscribe:
            // Agreement to the protocol is checked first, then the date. Orders for today go out
            // without confirmation, and so do those whose time text cannot be parsed.
            if (!mDriveProtocolCheckBox.isChecked()) {
                showErrorMessage(getResources().getString(R.string.must_agree_protocol));
            } else {
                if (chooseTimeIsToday()) {
                    sendOrder();
                } else {
                    showNeedComfirmDialog();
                }
            }
            break;
        default:
            break;
        }

    }

    private class AdvisorAdapter extends BaseAdapter {

        /**
         * Null until the first successful advisor reply; until then the count is 0 and items are
         * null.
         */
        private List<ServiceAdvisor> data;

        public void setData(List<ServiceAdvisor> data) {
            this.data = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Object getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Called only for positions below getCount, which is 0 while data is null.
            ServiceAdvisor consultan = data.get(position);
            if (convertView == null) {
                // Inflated against the list without attaching, so the list's layout params apply
                // while the list itself adds the view.
                convertView = getLayoutInflater().inflate(
                                R.layout.list_item_service_advisor,
                                getConsultantiList(), false);
            }
            NetworkImageView imageView = (NetworkImageView) convertView
                    .findViewById(R.id.image_consulateant_head);
            imageView.setDefaultImageResId(R.drawable.input_waiter_nor);
            if (!TextUtils.isEmpty(consultan.getHeadImageUrl())) {
                imageView.setImageUrl(consultan.getHeadImageUrl(),
                        InternetRequest.getInstance().gerImageLoader());
            }

            TextView nameTextView = (TextView) convertView.findViewById(R.id.text_consulateant_name);

            ImageView choosedOverrideImageView = (ImageView) convertView.findViewById(R.id.image_choosed_override);
            // Highlights by equals against the chosen advisor, so views built or recycled later
            // keep the selection overlay in step with mChoosedAdvisor.
            if (consultan.equals(getChoosedAdvisor())) {
                choosedOverrideImageView.setBackgroundResource(R.drawable.to_home_head_sel);
            } else {
                choosedOverrideImageView.setBackgroundResource(android.R.color.transparent);
            }

            nameTextView.setText(consultan.getName());
            return convertView;
        }
    }

    private class OnChooseAddressClickListener implements View.OnClickListener {

        /**
         * Tells onActivityResult whether the picked address fills the from field or the to field.
         */
        private int requestCode;

        public OnChooseAddressClickListener(int requestCode) {
            this.requestCode = requestCode;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(BaseSendCarActivity.this, AddressSearchActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Listener of choose car item.
     */
    private class OnChooseCarClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the car list only when the shop's service id is empty; otherwise the tap does
            // nothing. The pick returns under REQUEST_CAR.
            if (com.renratro.easy_car.common.tools.TextUtils.isEmpty(mShop4s
                    .getServiceId())) {
                Intent intent = new Intent(
                        BaseSendCarActivity.this,
                        UserCarListActivity.class);
                intent.putExtra(UserCarListActivity.EXTRA_CAR_LIST,
                        true);
                startActivityForResult(intent, REQUEST_CAR);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tapped position is used both as the adapter index and as the child index for the
        // highlight.
        setChoosedAdvisor(position);
    }

    /**
     * Route end points, null until a location fix or a picked address provides them.
     * configStartEndPosition and onActivityResult set them; countDistance and createOrderParameter
     * read them.
     */
    private LatLng mFromPosition;

    private LatLng mToPosition;

}
