/*
 * Lets the user pick a car brand from a list grouped by letter. Boolean intent extras decide the
 * outcome: it returns the brand, returns one of the brand's model series, or opens a right-hand
 * drawer that lists the brand's car types. The brand-to-types map comes from the DataCahce
 * singleton when that is non-empty; otherwise it comes from a GET request, and the result is
 * stored back in the cache. updateBrandsData then groups the sorted brands into letter sections
 * for both the list adapter and the A-Z side bar. One onItemClick handler serves both lists.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.car_owner.tools.CollectionTools;
import com.renratro.easy_car.car_owner.tools.DataCahce;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.view.AmazingAdapter;
import com.renratro.easy_car.common.view.AmazingListView;
import com.renratro.easy_car.common.view.AzView;
import com.renratro.easy_car.common.view.SimpleAmazingAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ChooseCarBrandActivity extends ActivityWithBackActionBar implements
		AdapterView.OnItemClickListener {

	public static int sscreenWidth = 1;

	public static final String EXTRA_CAR_BRAND = "car_brand";
	public static final String EXTRA_ADD_CAR = "add_car";
	public static final String EXTRA_GET_CAR_TYPE = "get_car_type";
	public static final String EXTRA_GET_CAR_BRAND = "get_car_brand";
	public static final String EXTRA_CAR_TYPE = "car_type";
	public static final String EXTRA_GET_CAR_BRAND_SERISE = "get_car_brand_serise";
	public static final String EXTRA_CAR_BRAND_SERISE = "car_brand_serise";

	private AzView mAzView;
	private AmazingListView mCarBrandListView;
	private BranAmazingAdapter mAdapter;
	/**
	 * Brand-to-types map filled by loadBrandList from the cache or the network; onItemClick looks
	 * up a clicked brand's car types in it.
	 */
	private Map<CarBrand, List<CarType>> mValues;
	/**
	 * Mode flags are read once from the intent in onCreate. onItemClick tests them in the order
	 * brand, series, then add-car or type, so the first true flag decides what a brand click does.
	 */
	private boolean mChooseType;
	private boolean mAddCar;
	private boolean mChooseBrand;
	private Toast mToast;
	/**
	 * Drawer that holds the car-type list; conifgDrawerLayout unlocks it while open and locks it
	 * closed after each close.
	 */
	private DrawerLayout mContainer;
	private AmazingListView mCarTypeListView;
	private AmazingAdapter mCarTypeAdapter;
	private boolean mChooseBrandSerise;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_car_brand_activity);
		mChooseType = getIntent().getBooleanExtra(EXTRA_GET_CAR_TYPE, false);
		mAddCar = getIntent().getBooleanExtra(EXTRA_ADD_CAR, false);
		mChooseBrand = getIntent().getBooleanExtra(EXTRA_GET_CAR_BRAND, false);
		mChooseBrandSerise = getIntent().getBooleanExtra(EXTRA_GET_CAR_BRAND_SERISE, false);
		mCarBrandListView = (AmazingListView) this
				.findViewById(R.id.choose_car_brand_list);
		// The pinned header stays at the top and shows the current letter section. The adapter
		// starts with an empty list and is filled only once loadBrandList has data.
		mCarBrandListView.setPinnedHeaderView(getLayoutInflater().inflate(
				R.layout.list_item_city_head, mCarBrandListView, false));
		mAdapter = new BranAmazingAdapter(new ArrayList<Pair<String, List<CarBrand>>>());
		mCarBrandListView.setAdapter(mAdapter);
		mAzView = (AzView) this.findViewById(R.id.choose_car_az_view);
		// Touching a letter on the side bar scrolls the brand list to that section through the
		// adapter.
		mAzView.setOnTouchedLetterChangedListener(mAdapter);
		mCarBrandListView.setOnItemClickListener(this);
		mCarTypeListView = (AmazingListView) findViewById(R.id.choose_car_type_list);
		
		mContainer = (DrawerLayout) findViewById(R.id.container);
		conifgDrawerLayout();
		
		// Loading runs last because updateBrandsData writes into mAdapter and mAzView, which must
		// already exist by then.
		loadBrandList();
	}

	/**
	 * Unlocks the drawer while it is open so the user can swipe it shut. Locks it closed once it
	 * closes, so a swipe cannot reopen it and only the openDrawer call from a brand click shows
	 * it.
	 */
	private void conifgDrawerLayout() {
		DrawerLayout.DrawerListener drawerToggle = new DrawerLayout.DrawerListener() {
			
			@Override
			public void onDrawerStateChanged(int newState) {
				
			}
			
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				
			}
			
			@Override
			public void onDrawerOpened(View drawerView) {
				mContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			}
			
			@Override
			public void onDrawerClosed(View drawerView) {
				mContainer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			}
		};
		mContainer.setDrawerListener(drawerToggle);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * 加载汽车品牌的数据列表
	 */
	private void loadBrandList() {
		Map<CarBrand, List<CarType>> cachedBrandMap = DataCahce.getInstance()
				.getCarBrandMap();
		// 如果缓存中的数据不为空并且不为0，并缓存中获取数据
		if (cachedBrandMap != null && cachedBrandMap.size() > 0) {
			mValues = cachedBrandMap;
			updateBrandsData();
		} else {
			// 如果缓存中获取不到数据那么再去网络中获取
			String url = URLRequest.QUERY_CAR_BRAND_URL;
			InternetRequest.getInstance().startRequest(Request.Method.GET, url,
					null, new RequestListener() {

						@Override
						public void onResponse(String url,
								RequestResponse response) {
							// On an error result only a toast is shown. mValues stays as it was
							// and the brand list stays empty.
							if (response.getType() == RequestResponse.ResultType.TYPE_ERROR) {
								showToase(response.getResponseText());
							} else {
								// Unchecked cast: the response for this URL must carry a map of
								// brands to car-type lists.
								mValues = (Map<CarBrand, List<CarType>>) response
										.getResult();
								// 保存数据到缓存
								DataCahce.getInstance().setCarBrandMap(mValues);
								updateBrandsData();
							}
						}
					}, this);
		}

	}

	/**
	 * Reuses the sorted brand list cached in DataCahce when there is one. Otherwise it takes the
	 * map's keys, sorts them with CarBrand.StartCharComparetor and caches that list. The list is
	 * then grouped into (letter, brands) pairs. The side bar gets the letters of those same pairs,
	 * because onTouchedLetterChange treats a bar index as the adapter's section index.
	 */
	private void updateBrandsData() {
		List<CarBrand> cachedCarBrands = DataCahce.getInstance().getCarBrands();
		if (cachedCarBrands == null || cachedCarBrands.size() == 0) {
			List<CarBrand> brands = CollectionTools.mapKeyToList(mValues);
			Collections.sort(brands, new CarBrand.StartCharComparetor());
			cachedCarBrands = brands;
			DataCahce.getInstance().setCarBrands(brands);
		}
		List<Pair<String, List<CarBrand>>> pairs = CollectionTools.parsePairs(cachedCarBrands);
		mAdapter.setData(pairs);
		mAzView.setLetters(CollectionTools.getPiarLetters(pairs));
	}
	
	
	/**
	 * 显示相应的信息
	 * 
	 * @param message
	 *            需要显示的String信息
	 */
	private void showToase(String message) {
		// A single Toast is kept and given new text each time, so a burst of messages updates the
		// visible one instead of queueing several toasts.
		if (mToast == null) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(message);
		}
		mToast.show();
	}

	
	/**
	 * 选择车系的dialog
	 * 
	 * @param serises
	 */
	private void showChooseCarBrandSeriseDialog(final List<String> serises) {
		// The dialog items are built from the same list in the same order, so the clicked index
		// picks the matching series.
		new AlertDialog.Builder(this)
				.setItems(list2Array(serises), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String serise = serises.get(which);
						setResultCarBrandSerise(serise);
					}
				}).show();
	}

	/**
	 * Copies the list into an array of the same length for AlertDialog.Builder.setItems; an empty
	 * list gives an empty array.
	 */
	private String[] list2Array(List<String> serises) {
		String[] output = new String[serises.size()];
		for(int i=0; i<serises.size(); i++){
			output[i] = serises.get(i);
		}
		return output;
	}

	/**
	 * Sends the chosen series back under EXTRA_CAR_BRAND_SERISE and closes this screen.
	 */
	private void setResultCarBrandSerise(String serise) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_CAR_BRAND_SERISE, serise);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> dapterView, View view, int position,
			long id) {
		// Both lists report clicks here; comparing the source view tells a brand click from a
		// car-type click.
		if(dapterView.equals(mCarBrandListView)){
			CarBrand brand = mAdapter.getItem(position);
			if(mChooseBrand){
				Intent intent = new Intent();
				// putExtra needs CarBrand to be Serializable or Parcelable for this to compile.
				intent.putExtra(EXTRA_CAR_BRAND, brand);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else if(mChooseBrandSerise){
				List<String> serises = brand.getModelSeries();
				// A brand with exactly one series returns it at once; any other count shows the
				// choice dialog.
				if(serises.size() == 1){
					String serise = serises.get(0);
					setResultCarBrandSerise(serise);
				}else{
					showChooseCarBrandSeriseDialog(serises);
				}
			}else if(mAddCar || mChooseType){
				// The drawer list is rebuilt on every brand click. The brand's types are grouped
				// into header pairs, a new adapter shows each type's name, this activity listens
				// for clicks, and the drawer opens on the right.
				List<CarType> carTypes = mValues.get(brand);
				List<Pair<String, List<CarType>>> pairedTypes = CollectionTools.parseCarTypePairs(carTypes);
				mCarTypeAdapter = new SimpleAmazingAdapter<CarType>(pairedTypes){
					@Override
					protected View createAmaziongView() {
						return getLayoutInflater().inflate(R.layout.list_item_car_type, mCarBrandListView, false);
					}

					@Override
					protected void bindView(View convertView, CarType data) {
						TextView textTextView = (TextView) convertView.findViewById(R.id.list_item_city);
						textTextView.setText(data.getTypeName());
					}

					@Override
					protected View getHeadView(View parent) {
						return parent == null ? null : parent.findViewById(R.id.list_item_city_header);
					}
					
				};
				mCarTypeListView.setAdapter(mCarTypeAdapter);
				mCarTypeListView.setPinnedHeaderView(getLayoutInflater().inflate(R.layout.item_car_type_head, mCarBrandListView, false));
				mCarTypeListView.setOnItemClickListener(this);
				mContainer.openDrawer(Gravity.RIGHT);
			}
		}else if(dapterView.equals(mCarTypeListView)){
			CarType carType = (CarType) mCarTypeAdapter.getItem(position);
			// Only the car type is filled in; the other CarInfo fields are passed as null, -1 and
			// false.
			CarInfo carInfo = new CarInfo(null, carType, null, -1, false);
			if(mAddCar){
				// With no logged-in user nothing is started, but the finish below still runs.
				boolean haveLogined = ((AppApplication)getApplication()).haveLoginUser();
				if(haveLogined && mAddCar){
					Intent carInfoIntent = CarInfoActivity.editCarIntent(this, carInfo);
					startActivity(carInfoIntent);
				}
			}else if(mChooseType){
				Intent intent = new Intent();
				intent.putExtra(EXTRA_CAR_TYPE, carType);
				setResult(Activity.RESULT_OK, intent);
			}
			// Runs after every car-type click in any mode, so this screen always closes after a
			// drawer choice.
			ChooseCarBrandActivity.this.finish();
		}

	}

	/**
	 * Letter-sectioned brand adapter that also listens to the A-Z bar. A touched letter scrolls
	 * the list to that section. Each pinned-header update highlights the letter of the section now
	 * at the top.
	 */
	private class BranAmazingAdapter extends SimpleAmazingAdapter<CarBrand>
			implements AzView.onTouchedLetterChangeListener {

		public BranAmazingAdapter(List<Pair<String, List<CarBrand>>> t) {
			super(t);
		}

		@Override
		protected View createAmaziongView() {
			return getLayoutInflater().inflate(R.layout.list_item_car_brand,
					mCarBrandListView, false);
		}

		@Override
		protected void bindView(View convertView, CarBrand data) {
			// car brand icon
			NetworkImageView imageView = (NetworkImageView) convertView
					.findViewById(R.id.choose_brand_item_icon);
			// The icon URL is built from the brand's picture name and loaded through the shared
			// Volley ImageLoader.
			String imgUrl = URLRequest.getCarBrandIconUrl(data.getCarBrandIconPicName());
			imageView.setImageUrl(imgUrl, InternetRequest.getInstance().gerImageLoader());
			// car brand name
			TextView textView = (TextView) convertView
					.findViewById(R.id.choose_brand_item_text);
			textView.setText(data.getName());
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			super.configurePinnedHeader(header, position, alpha);
			// Keeps the side bar's highlighted letter in step with the section under the pinned
			// header while the list scrolls.
			mAzView.setCurrentTouchedLetter(getSectionForPosition(position));
		}

		@Override
		protected View getHeadView(View parent) {
			return parent == null ? null : parent
					.findViewById(R.id.list_item_city_header);
		}

		@Override
		public void onTouchedLetterChange(int letterIndex) {
			mCarBrandListView.setSelection(getPositionForSection(letterIndex));
		}

	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.choose_car_brand_title);
	}

}
