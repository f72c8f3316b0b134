/*
 * Shows the logged-in user's cars in a list whose last row is always an add-car button, and lets
 * the user remove a car with a long press. Each onResume posts the user's auth key to the car-list
 * URL, and onResponse routes replies by URL: a list reply fills the adapter or shows an
 * empty-state hint, and a successful remove starts a reload. With EXTRA_CAR_LIST true, tapping a
 * row stores that car in the application and returns it as the result; otherwise a tap only
 * finishes.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCarListActivity extends ActivityWithBackActionBar implements
		AdapterView.OnItemClickListener, RequestListener, View.OnClickListener,
		AdapterView.OnItemLongClickListener {
	private CarListAdapter mAdapter;
	private ListView mListView;

	public static final String EXTRA_CAR_LIST = "show_login_car_list";
	public static final String RESULT_CAR_INFO = "car_info";
	/**
	 * Read from the launching intent in onCreate; when false, item taps close the screen without
	 * setting a result.
	 */
	private boolean mShowCarList = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_car_activity);
		mShowCarList = getIntent().getBooleanExtra(EXTRA_CAR_LIST, false);
		mListView = (ListView) findViewById(R.id.user_car_list);
		mAdapter = new CarListAdapter(this, null);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppApplication app = (AppApplication) getApplication();
		UserInfo userInfo = app.getLoginUser();
		if (userInfo != null) {
			getUserCarList(userInfo);
		}
	}

	/**
	 * Builds the auth JSON from the user's key and posts it to the car-list URL; the reply comes
	 * back through onResponse under GET_USER_CAR_LIST_URL, and on a JSONException nothing is sent
	 * and only a log line is written.
	 */
	private void getUserCarList(UserInfo userInfo) {
		JSONObject requestData;
		try {
			requestData = UserInfo.createAuth(userInfo.getAuthKey());
			InternetRequest.getInstance().startRequest(
					Request.Method.POST, URLRequest.GET_USER_CAR_LIST_URL,
					requestData, this, UserCarListActivity.this);
		} catch (JSONException e) {
			MyLog.e(this, "parse jason error");
			return;
		}
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.add_my_car_title);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mShowCarList) {
			CarInfo carInfo = (CarInfo) mAdapter.getItem(position);
			AppApplication app = (AppApplication) getApplication();
			// The chosen car is kept in the application object as well as returned in the result
			// intent.
			app.setChoosedCarInfo(carInfo);
			Intent intent = new Intent();
			intent.putExtra(RESULT_CAR_INFO, carInfo);
			setResult(RESULT_OK, intent);
		}
		finish();
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		if (URLRequest.REMOVE_USER_CAR_URL.equals(url)) {
			showWithResponse(response);
			// After a successful removal the list is fetched again, so the rows match the server;
			// that reply is handled by the car-list branch below.
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				AppApplication app = (AppApplication) getApplication();
				UserInfo userInfo = app.getLoginUser();
				if (userInfo != null) {
					getUserCarList(userInfo);
				}
			}
		} else if (URLRequest.GET_USER_CAR_LIST_URL.equals(url)) {
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				@SuppressWarnings("unchecked")
				List<CarInfo> carList = (List<CarInfo>) response.getResult();
				// A null or empty list sets the adapter data to null, so getCount returns 1 and
				// only the add button row remains, with the hint shown above it.
				if (carList != null && carList.size() > 0) {
					findViewById(R.id.text_add_car_commments).setVisibility(
							View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setData(carList);
				} else {
					mAdapter.setData(null);
					findViewById(R.id.text_add_car_commments).setVisibility(
							View.VISIBLE);
				}
			} else {
				showWithResponse(response);
			}
		}

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_car) {
			Intent intent = new Intent(this, ChooseCarBrandActivity.class);
			intent.putExtra(ChooseCarBrandActivity.EXTRA_ADD_CAR, true);
			startActivity(intent);
		}
	}

	/**
	 * Maps n cars to n + 1 rows, with the extra row last; for example 3 cars give 4 rows,
	 * positions 0 to 2 are cars and position 3 is the button.
	 */
	private class CarListAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<CarInfo> mData;

		public CarListAdapter(Context context, List<CarInfo> data) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mData = data;
		}

		public void setData(List<CarInfo> data) {
			mData = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData == null ? 1 : mData.size() + 1;// 加1因为底端加了个添加车的按钮
		}

		@Override
		public Object getItem(int position) {
			// Returns null for the trailing button position, since it has no CarInfo.
			return position < mData.size() ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View itemView;
			// Only car rows carry a tag, so a recycled view without one (such as a button row) is
			// not reused for a car and a fresh car row is inflated instead.
			if (convertView == null || convertView.getTag() == null) {
				itemView = mInflater.inflate(R.layout.list_item_user_car, parent,
						false);
			} else {
				itemView = convertView;
			}
			// The last position always gets a newly inflated button layout, and its button is
			// wired to this activity's onClick.
			if (position == getCount() - 1) {
				convertView = mInflater.inflate(R.layout.add_car_button_layout,
						parent, false);
				convertView.findViewById(R.id.btn_add_car).setOnClickListener(
						UserCarListActivity.this);
			} else {
				CarInfo carInfo = mData.get(position);
				String carName = carInfo.getType().getTypeName();
				String plate = carInfo.getPlateNumber();
				String iconUrl = URLRequest.getCarBrandIconUrl(carInfo
						.getType().getCarBrand().getCarBrandIconPicName());
				boolean isCarBusy = carInfo.isCarInService();
				View carbusyView = itemView
						.findViewById(R.id.text_car_busy_state);
				if (isCarBusy) {
					carbusyView.setVisibility(View.VISIBLE);
				} else {
					carbusyView.setVisibility(View.GONE);
				}

				((TextView) itemView.findViewById(R.id.car_brand_name))
						.setText(carName);
				((TextView) itemView.findViewById(R.id.car_plate_number))
						.setText(plate);
				((NetworkImageView) itemView.findViewById(R.id.car_brand_icon))
						.setImageUrl(iconUrl, InternetRequest.getInstance()
								.gerImageLoader());
				// Marks this view as a car row so getView can recycle it later.
				itemView.setTag(new Object());
				convertView = itemView;
			}
			return convertView;
		}

	}

	/**
	 * Posts the delete JSON for the car id; the reply arrives in onResponse under
	 * REMOVE_USER_CAR_URL, which triggers the reload on success.
	 */
	private void removeCarInfo(String carId) {
		JSONObject requestData;
		try {
			requestData = CarInfo.createDeleteJson(carId);
			InternetRequest.getInstance().startRequest(
					Request.Method.POST, URLRequest.REMOVE_USER_CAR_URL,
					requestData, UserCarListActivity.this);
		} catch (JSONException e) {
			MyLog.e(this, "parse jason error");
			return;
		}

	}

	/**
	 * Removal happens only from the positive button; cancel just closes the dialog.
	 */
	private void showRemoveCarDialog(final CarInfo carInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt).setMessage(R.string.comfirm_to_remove_car)
				.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeCarInfo(carInfo.getId());
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The button row returns false, so its long press is not consumed. Car rows always return
		// true, but a car in service gets no dialog and cannot be removed here.
		if (position == mAdapter.getCount() - 1) {
			return false;
		} else {
			CarInfo carInfo = (CarInfo) mAdapter.getItem(position);
			if (!carInfo.isCarInService()) {
				showRemoveCarDialog(carInfo);
			}
		}
		return true;
	}
}
