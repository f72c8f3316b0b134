/*
 * Lists coupons in two modes, chosen by whether EXTRA_CAR_ID holds a non-empty car id. With a car
 * id, it loads that car's coupons, and a tap returns the coupon to the caller. Without one, it
 * loads the user's cars and then the coupons of each car, plus meal coupons, and tapping a meal
 * coupon opens its detail screen. Every onResume clears the adapter before reloading, because each
 * response appends to it, so replies from several requests merge into one list. The car list from
 * the car-list reply is cached and supplies plate numbers for the normal coupon text.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.Coupon;
import com.renratro.easy_car.car_owner.model.MealCoupon;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MeasureTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCouponActivity extends ActivityWithBackActionBar implements
		RequestListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private CouponListAdapter mListAdapter;
	private ListView mListView;
	private String mCarId;

	public static final String EXTRA_CAR_ID = "car_id";
	private String mCouponUseCommentsFormat = null;
	/**
	 * Filled only by the car-list reply; in chooser mode it stays null, so plate lookups return
	 * null.
	 */
	private List<CarInfo> mCachedCarInfos = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_coupon_activity);
		mCouponUseCommentsFormat = getResources().getString(
				R.string.coupon_use_comments);
		mListView = (ListView) findViewById(R.id.list_coupon);
		mCarId = getIntent().getStringExtra(EXTRA_CAR_ID);
		configList();
		configRightButton();
		findViewById(R.id.btn_get_coupon).setOnClickListener(this);
	}

	private void configList() {
		mListAdapter = new CouponListAdapter();
		mListView.setAdapter(mListAdapter);
		mListView.setOnItemClickListener(this);
	}

	/**
	 * Linear search of the cached cars; returns null when the cache is not loaded or no car id
	 * matches.
	 */
	private String getPlateNumberFromCarId(String carId) {
		if (mCachedCarInfos != null) {
			for (CarInfo carInfo : mCachedCarInfos) {
				if (carId.equals(carInfo.getId())) {
					return carInfo.getPlateNumber();
				}
			}
		}
		return null;
	}

	private boolean isChooseCoupon() {
		return !TextUtils.isEmpty(mCarId);
	}

	private void configRightButton() {
		Button rightButton = getRightButton();
		if (isChooseCoupon()) {
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setText(R.string.do_not_use_coupon);
		} else {
			rightButton.setVisibility(View.GONE);
		}
		// The listener is attached even while the button is hidden; onClick tells this button
		// apart by comparing views.
		rightButton.setOnClickListener(this);
	}

	private String createCouponName(Coupon coupon) {
		return coupon.isFree() ? getResources().getString(
				R.string.free_coupon) : getResources().getString(
				R.string.quota_coupon);
	}

	/**
	 * Fills the coupon_time resource format with the create date first and the expiry date second.
	 */
	private String createTime(String createTime, String endTime) {
		String result = getResources().getString(R.string.coupon_time);
		return String.format(result, createTime, endTime);
	}

	private void setTextViewText(View parent, int resId, String text) {
		TextView textView = (TextView) parent.findViewById(resId);
		textView.setText(text);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first stops a return to this screen from duplicating entries, since every
		// coupon reply is appended.
		mListAdapter.clearDatas();
		if (this.mCarId == null) {
			loadUserCarList();
		} else {
			loadCouponList(mCarId);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void loadUserCarList() {
		AppApplication app = (AppApplication) getApplication();
		UserInfo userInfo = app.getLoginUser();

		if (userInfo != null) {
			JSONObject jsonObject;
			try {
				jsonObject = UserInfo.createAuth(userInfo.getAuthKey());
				// Two independent requests share one auth JSON; their replies may arrive in either
				// order, and each one adds its entries to the adapter.
				InternetRequest.getInstance().startRequest(
						Request.Method.POST, URLRequest.GET_USER_CAR_LIST_URL,
						jsonObject, UserCouponActivity.this);
				
				InternetRequest.getInstance().startRequest(
						Request.Method.POST, URLRequest.GET_MEAL_COUPON_LIST,
						jsonObject, UserCouponActivity.this);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.e(this, "parse json error when create auth key");
				return;
			}
		}
	}

	/**
	 * One request per car id, called once for the chooser's car or once per cached car; every
	 * reply is appended.
	 */
	private void loadCouponList(String carId) {
		JSONObject jsonObject;
		try {
			jsonObject = JsonBuilder.createQueryCoupon(carId);
			InternetRequest.getInstance().startRequest(
					Request.Method.POST,
					URLRequest.GET_USER_COUPONS, jsonObject,
					UserCouponActivity.this, this);
		} catch (JSONException e) {
			MyLog.e(this, "parse json error when load coupon list");
			return;
		}
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.user_coupon);
	}

	private class CouponListAdapter extends BaseAdapter {
		/**
		 * Starts as an empty list and is never reassigned here, so the null checks below do not
		 * trigger.
		 */
		List<Coupon> datas = new ArrayList<Coupon>();

		public void clearDatas() {
			datas.clear();
			notifyDataSetChanged();
		}

		public void addDatas(List<Coupon> datas) {
			this.datas.addAll(datas);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row uses the same layout, so any recycled view is reused and all fields are
			// rebound below.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.list_item_user_coupon, parent, false);
			}
			Coupon coupon = datas.get(position);

			bindCommonCoupon(convertView, coupon);

			View container = convertView.findViewById(R.id.container);
			// Meal coupons get their own background and horizontal padding: 10.5dp is converted by
			// MeasureTools.dp2px, and the float is cast to int, dropping any fraction.
			if (coupon instanceof MealCoupon) {
				container.setBackgroundResource(R.drawable.click_coupons);
				float hortialSize = MeasureTools.dp2px(
						UserCouponActivity.this, 10.5f);
				container.setPadding((int) hortialSize, 0, (int) hortialSize, 0);
				bindMealCoupon(convertView, (MealCoupon) coupon);
			} else {
				container.setBackgroundResource(R.drawable.coupons_bg_deep);
				bindNormalCoupon(convertView, coupon);
			}
			return convertView;
		}

		private void bindCommonCoupon(View convertView, Coupon coupon) {
			setTextViewText(convertView, R.id.text_coupon_use_time,
					createTime(coupon.getCreateDate(), coupon.getExpiryDate()));
		}

		private void bindMealCoupon(View convertView, MealCoupon coupon) {
			TextView priceText = (TextView) convertView
					.findViewById(R.id.text_coupon_price);
			// Meal coupons always show their price, while normal coupons hide it when free;
			// visibility is set each time because views are recycled.
			priceText.setVisibility(View.VISIBLE);
			priceText.setText("￥" + coupon.getNominalValue());
			// A null or empty instructions string is shown as an empty message.
			setTextViewText(convertView, R.id.text_coupon_message, (TextUtils.isEmpty(coupon
					.getInstructions()) ? "" : coupon.getInstructions()));
			setTextViewText(convertView, R.id.text_coupon_name, coupon.getName());
		}

		private void bindNormalCoupon(View convertView, Coupon coupon) {
			TextView priceText = (TextView) convertView
					.findViewById(R.id.text_coupon_price);
			if (coupon.isFree()) {
				priceText.setVisibility(View.GONE);
			} else {
				priceText.setVisibility(View.VISIBLE);
				priceText.setText("￥" + coupon.getNominalValue());
			}
			// The usage text is the coupon_use_comments format filled with the plate number looked
			// up from the cached cars by the coupon's car id.
			setTextViewText(convertView, R.id.text_coupon_message, String
					.format(mCouponUseCommentsFormat,
							getPlateNumberFromCarId(coupon.getCarId())));
			setTextViewText(convertView, R.id.text_coupon_name,
					createCouponName(coupon));
		}
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		// endsWith matches when the reply URL is a suffix of GET_USER_COUPONS, an exact match
		// included; the other branches compare for equality.
		if (URLRequest.GET_USER_COUPONS.endsWith(url)) {
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				List<Coupon> coupons = (List<Coupon>) response.getResult();
				mListAdapter.addDatas(coupons);
			} else {
				showWithResponse(response);
			}
		} else if (URLRequest.GET_USER_CAR_LIST_URL.equals(url)) {
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				// Caches the cars, then starts one coupon request per car; an empty car list
				// starts none and leaves only meal coupons.
				mCachedCarInfos = (List<CarInfo>) response.getResult();
				for (CarInfo carInfo : mCachedCarInfos) {
					loadCouponList(carInfo.getId());
				}
			} else {
				showWithResponse(response);
			}
		} else if(URLRequest.GET_MEAL_COUPON_LIST.equals(url)){
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				List<Coupon> coupons = (List<Coupon>) response.getResult();
				
				mListAdapter.addDatas(coupons);
			} else {
				showWithResponse(response);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Coupon choosedCoupon = (Coupon)mListAdapter.getItem(position);
		// In chooser mode any coupon is returned; in browse mode only meal coupons open a detail
		// screen, and other coupons do nothing.
		if(isChooseCoupon()) {
			setResultCoupon(choosedCoupon);
		} else {
			if(choosedCoupon instanceof MealCoupon) {
				Intent intent = new Intent(this, MealCouponDetailActivity.class);
				intent.putExtra(MealCouponDetailActivity.EXTRA_MEAL_COUPON, choosedCoupon);
				startActivity(intent);
			}
		}
	}
	
	/**
	 * The coupon goes back under PayActivity's EXTRA_COUPON key with RESULT_OK, then this screen
	 * closes.
	 */
	private void setResultCoupon(Coupon coupon) {
		Intent intent = new Intent();
		intent.putExtra(PayActivity.EXTRA_COUPON, coupon);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (getRightButton().equals(v)) {
			// The right button, shown only in chooser mode, returns a Coupon built from null
			// strings, 0 and fixed flags, not one taken from the list.
			Coupon coupon = new Coupon(null, null, null, null, 0, true, false);
			setResultCoupon(coupon);
		} else if (v.getId() == R.id.btn_get_coupon) {
			Intent intent = new Intent(this, GetCouponActivity.class);
			startActivity(intent);
		}

	}
}
