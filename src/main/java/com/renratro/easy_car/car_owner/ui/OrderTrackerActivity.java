/*
 * Shows the progress timeline of one order taken from the launching Intent: setOrder picks an
 * adapter by send type, and each row's getView styles it through the config methods, which read
 * the shared mOrder and compare its state with the row position. The 4S timeline has seven rows
 * and the home one eight, each row being the same index into parallel icon, highlighted-icon and
 * name arrays. Pull-to-refresh posts to mHandler, which calls updateOrderDetail; onResponse swaps
 * in a changed order and rebuilds the list. Row buttons dial the advisor or driver, or open
 * PayActivity.
 */
package com.renratro.easy_car.car_owner.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.activity.PayActivity;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.tools.MeasureTools;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.view.RefreshableView;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderTrackerActivity extends ActivityWithBackActionBar
implements RefreshableView.PullToRefreshListener, RequestListener {
	public static final String EXTRA_ORDER = "order";
	/**
	 * Plain icons for home rows not yet reached; index i is row i, and this length sets the home
	 * adapter's row count, so the selected-icon and name arrays must keep the same length and
	 * order.
	 */
	static final int[] SEND_TO_HOME_IMAGE_RES = new int[] {
			R.drawable.order_detail_icon_1,
			R.drawable.order_detail_icon_2,
			R.drawable.order_detail_icon_3,
			R.drawable.order_detail_icon_4,
			R.drawable.order_detail_icon_6,
			R.drawable.order_detail_icon_7,
			R.drawable.order_detail_icon_8,
			R.drawable.order_detail_icon_9
	};
	
	/**
	 * Highlighted icons for reached home rows; row 0 uses the same drawable as the plain array, so
	 * the first row looks the same either way.
	 */
	static final int[] SEND_TO_HOME_IMAGE_SEL_RES = new int[] {
		R.drawable.order_detail_icon_1,
		R.drawable.order_detail_icon_2_sel,
		R.drawable.order_detail_icon_3_sel,
		R.drawable.order_detail_icon_4_sel,
		R.drawable.order_detail_icon_6_sel,
		R.drawable.order_detail_icon_7_sel,
		R.drawable.order_detail_icon_8_sel,
		R.drawable.order_detail_icon_9_sel

	};
	/**
	 * Row labels for the home timeline, read by position in getView.
	 */
	static final int[] SEND_TO_HOME_ORDER_STATE_NAME = new int[] {
		R.string.order_state_1,
		R.string.order_state_2,
		R.string.order_state_3,
		R.string.order_state_4,
		R.string.order_state_maintenance_costs,
		R.string.order_state_8,
		R.string.order_state_9,
		R.string.order_state_6
	};
	
	/**
	 * Plain icons for the 4S timeline; this length is the 4S adapter's row count.
	 */
	static final int[] SEND_TO_4S_IAMGE_RES = new int[] {
		R.drawable.order_detail_icon_1,
		R.drawable.order_detail_icon_2,
		R.drawable.order_detail_icon_3,
		R.drawable.order_detail_icon_4,
		R.drawable.order_detail_icon_8,
		R.drawable.order_detail_icon_5,
		R.drawable.order_detail_icon_9
	};
	
	/**
	 * Highlighted 4S icons, matched to the plain array by index.
	 */
	static final int[] SEND_TO_4S_IAMGE_SEL_RES = new int[] {
		R.drawable.order_detail_icon_1,
		R.drawable.order_detail_icon_2_sel,
		R.drawable.order_detail_icon_3_sel,
		R.drawable.order_detail_icon_4_sel,
		R.drawable.order_detail_icon_8_sel,
		R.drawable.order_detail_icon_5_sel,
		R.drawable.order_detail_icon_9_sel,
	};
	
	/**
	 * Row labels for the 4S timeline, matched by index to the icon arrays.
	 */
	static final int[] SEND_TO_4S_ORDER_STATE_NAME = new int[] {
		R.string.order_state_1,
		R.string.order_state_2,
		R.string.order_state_3,
		R.string.order_state_4,
		R.string.order_state_9,
		R.string.order_state_5,
		R.string.order_state_6
	};
	
	private ListView mListView;
	/**
	 * The order every row reads; set by setOrder at launch and again when a refresh returns a
	 * different order.
	 */
	private Order mOrder;
	private TextView mOrderNumberText;
	private RefreshableView mRefreshView;

	/**
	 * Dials the number that configButton stored as the view's tag; ACTION_DIAL opens the dialer
	 * with the number filled in rather than placing the call.
	 */
	private View.OnClickListener mCallButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String mobile = (String) v.getTag();
			Intent intent = new Intent(Intent.ACTION_DIAL);
			Uri data = Uri.parse("tel:" + mobile);
			intent.setData(data);
			startActivity(intent);
		}
	};
	
	/**
	 * Hands the current order to PayActivity and finishes this activity, removing it from the back
	 * stack.
	 */
	private View.OnClickListener mPayButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderTrackerActivity.this, PayActivity.class);
			intent.putExtra(PayActivity.EXTRA_ORDER, mOrder);
			startActivity(intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_tracking_layout);
		initView();
	}
	
	public void initView() {
		mListView = (ListView) findViewById(R.id.list_order_state);
		mOrderNumberText = (TextView) findViewById(R.id.text_order_id);
		mRefreshView = (RefreshableView) findViewById(R.id.refreshj_view);
		mRefreshView.setOnRefreshListener(this, -1);

		Intent intent = getIntent();
		Order order = intent.getParcelableExtra(EXTRA_ORDER);
		// Without an order extra there is nothing to show, so the activity closes and setOrder,
		// which reads the order, is skipped.
		if (order == null) {
			finish();
		} else {
			setOrder(order);
		}
	}

	/**
	 * A new adapter is built on each call so every row is redrawn from the new mOrder; only
	 * TYPE_SEND_TO_4S gets the 4S timeline, any other send type gets the home one.
	 */
	public void setOrder(Order order) {
		mOrder = order;
		String resString = getResources().getString(R.string.order_id_format);
		String orderNumberString = String.format(resString, mOrder.getNumber());
		mOrderNumberText.setText(orderNumberString);

		if (order.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
			mListView.setAdapter(new SendTo4sOrderListAdapter());
		} else {
			mListView.setAdapter(new SendToHomeOrderListAdapter());
		}
	}

	/**
	 * Fills a row's middle text: row 1 names the service advisor once the state value is at least
	 * ORDER_4S_CONFIRMED, row 2 names the driver from ORDER_DRIVER_CONFIRMED on, and home row 4
	 * shows the collection amount from ORDER_IS_DRIVERING on; other rows hide the text. A rejected
	 * order returns before touching the view.
	 */
	private void configCenterTextView(int position, View itemView) {
		int orderState = mOrder.getState();
		if (orderState == Order.ORDER_4S_REJECT_ORDER) {
			return;
		}

		TextView centerTextView = (TextView) itemView.findViewById(R.id.text_order_state_detail);
		centerTextView.setVisibility(View.VISIBLE);
		if (orderState >= Order.ORDER_4S_CONFIRMED && position == 1) {
			String advisorName = mOrder.getAdvisorName();
			String text = String.format(getResources().getString(R.string.service_advisor_format),
					advisorName);
			centerTextView.setText(text);
		} else if (orderState >= Order.ORDER_DRIVER_CONFIRMED && position == 2) {
			String driverName = mOrder.getDriverName();
			String text = String.format(getResources().getString(R.string.driver_name_format),
					driverName);
			centerTextView.setText(text);
		} else if (mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_HOME &&
				orderState >= Order.ORDER_IS_DRIVERING && position == 4) {
			double price = mOrder.getOrderCollectionForOthersAmount();
			String text = String.format(getResources().getString(R.string.order_state_7),
					price);
			centerTextView.setText(text);
		} else {
			// INVISIBLE rather than GONE keeps the text's space in the row layout.
			centerTextView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Sets up the row's center button: rows 1 and 2 become call buttons for the advisor and driver
	 * under the same state thresholds as the center text, with the number as both label and tag.
	 * Home row 6 while waiting for payment, or 4S row 5 while waiting for payment or, for
	 * TYPE_NORMAL maintenance, once the drive has ended, become pay buttons. Every other row hides
	 * the button, and a rejected order returns first.
	 */
	private void configButton(int position, View itemView) {
		int orderState = mOrder.getState();
		if (orderState == Order.ORDER_4S_REJECT_ORDER) {
			return;
		}

		final boolean home = mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_HOME;
		View centerButtonLayout = itemView.findViewById(R.id.content_center_layer);
		TextView centerButton = (TextView) itemView.findViewById(R.id.btn_center_action);
		centerButton.setVisibility(View.VISIBLE);
		if (orderState >= Order.ORDER_4S_CONFIRMED && position == 1) {
			centerButtonLayout.setVisibility(View.VISIBLE);
			String mobile = mOrder.getAdvisorMobile();
			centerButton.setBackgroundResource(R.drawable.order_detail_btn_call);
			centerButton.setText(mobile);
			centerButton.setTag(mobile);
			centerButton.setOnClickListener(mCallButtonClickListener);
		} else if (orderState >= Order.ORDER_DRIVER_CONFIRMED && position == 2) {
			centerButtonLayout.setVisibility(View.VISIBLE);
			centerButton.setBackgroundResource(R.drawable.order_detail_btn_call);
			String mobile = mOrder.getDriverMobile();
			centerButton.setText(mobile);
			centerButton.setTag(mobile);
			centerButton.setOnClickListener(mCallButtonClickListener);
		} else if (home && orderState == Order.ORDER_WAITING_FOR_PAYMENT &&
				position == 6) { // 确认付款按钮
			centerButton.setBackgroundResource(R.drawable.order_detail_btn_pay);
			centerButton.setOnClickListener(mPayButtonClickListener);
		} else if (!home && position == 5 && 
				(orderState == Order.ORDER_WAITING_FOR_PAYMENT ||
				(mOrder.getMaintainType() == Order.OrderType.TYPE_NORMAL && 
				orderState == Order.ORDER_DRIVER_DRIVE_END))) {
			centerButton.setBackgroundResource(R.drawable.order_detail_btn_pay);
			centerButton.setOnClickListener(mPayButtonClickListener);
		}
		else {
			centerButton.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Marks the rows the current state has reached: each state has a highest highlighted position,
	 * and rows at or below it get the selected icon and a time, later rows the plain icon and a
	 * hidden time. For example a 4S order at ORDER_DRIVER_CONFIRMED highlights rows 0 to 2 and
	 * dims 3 to 6, while a home order at ORDER_IS_DRIVERING highlights rows 0 to 5 at once. These
	 * are exact state matches, so a state missing from a branch leaves every row plain.
	 */
	private void configItemOrderState(int position, View itemView) {
		int orderState = mOrder.getState();
		ImageView headImageView = (ImageView) itemView.findViewById(R.id.image_head);
		TextView timeTextView = (TextView) itemView.findViewById(R.id.text_order_time);

		if (mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
			if ((orderState == Order.ORDER_TO_BE_CONFIRMED) && position <= 0 ||
					((orderState == Order.ORDER_SA_CONFIRMED) 
							|| (orderState == Order.ORDER_4S_CONFIRMED)) && position <= 1 ||
							(orderState == Order.ORDER_DRIVER_CONFIRMED) && position <= 2 ||
							(orderState == Order.ORDER_IS_DRIVERING) && position <= 3 ||
							(orderState == Order.ORDER_DRIVER_DRIVE_END) && position <= 4 ||
							(orderState == Order.ORDER_WAITING_FOR_PAYMENT) && position <= 5 ||
							(orderState == Order.ORDER_ALREADY_PAID) && position <= 6) {
						headImageView.setImageResource(SEND_TO_4S_IAMGE_SEL_RES[position]);
						timeTextView.setVisibility(View.VISIBLE);
						setTimeView(position, timeTextView);
					} else {
						timeTextView.setVisibility(View.INVISIBLE);
						headImageView.setImageResource(SEND_TO_4S_IAMGE_RES[position]);	
					}
		} else if (mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_HOME){
			if ((orderState == Order.ORDER_TO_BE_CONFIRMED) && position <= 0 ||
					((orderState == Order.ORDER_SA_CONFIRMED) 
							|| (orderState == Order.ORDER_4S_CONFIRMED)) && position <= 1 ||
					(orderState == Order.ORDER_DRIVER_CONFIRMED) && position <= 2 ||
					(orderState == Order.ORDER_IS_DRIVERING) && position <= 5 ||
					(orderState == Order.ORDER_WAITING_FOR_PAYMENT) && position <= 6 ||
					(orderState == Order.ORDER_ALREADY_PAID) && position <= 7) {
				headImageView.setImageResource(SEND_TO_HOME_IMAGE_SEL_RES[position]);
				timeTextView.setVisibility(View.VISIBLE);
				setTimeView(position, timeTextView);
			} else {
				timeTextView.setVisibility(View.INVISIBLE);
				headImageView.setImageResource(SEND_TO_HOME_IMAGE_RES[position]);	
			}
		}
	}

	/**
	 * Picks the timestamp for a row: rows 0 to 3 read the same fields in both timelines, but in
	 * the home timeline rows 3, 4 and 5 all show the drive start time and row 6 the drive end
	 * time, while row 7 exists only there and shows the paid time. For 4S, row 4 is drive end, row
	 * 5 car received and row 6 paid.
	 */
	private void setTimeView(int position, TextView timeTextView) {
		String timeString = null;
		switch (position) {
		case 0:
			timeString = mOrder.getOrderStarTime();
			break;
		case 1:
			timeString = mOrder.getServiceConfirmTime();
			break;
		case 2:
			timeString = mOrder.getDriverConfirmTime();
			break;
		case 3:
			timeString = mOrder.getDriverStartDriveTime();
			break;
		case 4:
			if (mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
				timeString = mOrder.getDriverEndDriveTime();
			} else {
				timeString = mOrder.getDriverStartDriveTime();
			}
			break;
		case 5:
			if (mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
				timeString = mOrder.getServiceReceiveCarTime();
			} else {
				timeString = mOrder.getDriverStartDriveTime();
			}
			break;
		case 6:
			if (mOrder.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
				timeString = mOrder.getOrderPaidTime();
			} else {
				timeString = mOrder.getDriverEndDriveTime();
			}			
			break;
		case 7:
			timeString = mOrder.getOrderPaidTime();
			break;
		default:
			break;
		}
		// An empty or null time clears the text, so a reused row does not keep the previous row's
		// time.
		if (!TextUtils.isEmpty(timeString)) {
			timeTextView.setText(timeString);
		} else {
			timeTextView.setText(null);
		}
	}

	/**
	 * Shortens the row's vertical line by 40 dp, converted to pixels, at the top of the first row
	 * and at the bottom of the last, so the line stops at the list's outer ends; middle rows get
	 * zero margins, which also undoes a trim left on a recycled view.
	 */
	private void configLineMarin(View view, int count, int position) {
		View lineView = view.findViewById(R.id.view_line);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
		if (position == 0) {
			params.bottomMargin = 0;
			params.topMargin = (int) MeasureTools.dp2px(this, 40);
		} else if (position == count - 1) {
			params.topMargin = 0;
			params.bottomMargin = (int) MeasureTools.dp2px(this, 40);
		} else {
			params.topMargin = 0;
			params.bottomMargin = 0;
		}
		lineView.setLayoutParams(params);
	}

	/**
	 * Only the first row shows the head line; the others set GONE so a recycled first-row view
	 * drops it.
	 */
	private void configHeadLine(View view, int position) {
		if (position != 0) {
			View lineView = view.findViewById(R.id.line_view_head);
			lineView.setVisibility(View.GONE);
		} else {
			View lineView = view.findViewById(R.id.line_view_head);
			lineView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onRefresh() {
		mHandler.sendEmptyMessage(MSG_REFRESH);
	}
	
	/**
	 * POSTs the order number as a JSON body to the detail URL with this activity as listener, so
	 * the reply arrives in onResponse; if building the JSON fails the error is logged and no
	 * request is sent.
	 */
	private void updateOrderDetail() {
		String orderNumber = mOrder.getNumber();
		try {
			JSONObject jsonObject = JsonBuilder.createQueryOrderDetailData(orderNumber);
			String url = URLRequest.GET_ORDER_DETAIL;
			InternetRequest request = InternetRequest.getInstance();
			request.startRequest(Request.Method.POST, url,
					jsonObject, this, this);
		} catch (JSONException e) {
			MyLog.e(this, "parse json error when create query order detail data");
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResponse(String url, RequestResponse responseObject) {
		// Only the detail URL is handled: the first returned order replaces mOrder and rebuilds
		// the list only when equals says it differs, and the refresh indicator stops whether or
		// not any order came back.
		if (URLRequest.GET_ORDER_DETAIL.equals(url)) {
			List<Order> orders = (List<Order>) responseObject.getResult();
			if (orders != null && orders.size() > 0 && !mOrder.equals(orders.get(0))) {
				mOrder = orders.get(0);
				setOrder(mOrder);
			}
			stopRefresh();
		}
	}

	/**
	 * Seven-row 4S timeline; getItem returns null and getItemId 0, since each row is drawn only
	 * from its position and mOrder.
	 */
	private class SendTo4sOrderListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return SEND_TO_4S_IAMGE_RES.length;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		/**
		 * Inflates a row only when no recycled view is given; the label comes from the position,
		 * then the config methods reset icon, time, center text, line and button for that
		 * position.
		 */
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_order_state, parent, false);
			} else {
				view = convertView;
			}
			TextView textView = (TextView) view.findViewById(R.id.text_order_state_name);
			textView.setText(SEND_TO_4S_ORDER_STATE_NAME[pos]);

			configCenterTextView(pos, view);
			configItemOrderState(pos, view);
			configLineMarin(view, getCount(), pos);
			configHeadLine(view, pos);
			configButton(pos, view);
			
			return view;
		}
	}
	
	/**
	 * Eight-row home timeline, built the same way as the 4S adapter but from the SEND_TO_HOME
	 * arrays.
	 */
	private class SendToHomeOrderListAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return SEND_TO_HOME_IMAGE_RES.length;
		}

		@Override
		public Object getItem(int pos) {
			return null;
		}

		@Override
		public long getItemId(int pos) {
			return 0;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_order_state, parent, false);
			} else {
				view = convertView;
			}
			TextView textView = (TextView) view.findViewById(R.id.text_order_state_name);
			textView.setText(SEND_TO_HOME_ORDER_STATE_NAME[pos]);
			
			configItemOrderState(pos, view);
			configCenterTextView(pos, view);
			configLineMarin(view, getCount(), pos);
			configHeadLine(view, pos);
			configButton(pos, view);
			
			return view;
		}
	}

	/**
	 * Ends the pull-to-refresh animation; onResponse calls it after each detail reply.
	 */
	public void stopRefresh() {
		mRefreshView.finishRefreshing();
	}

	/**
	 * Message code that makes MyHandler start a detail query.
	 */
	private static final int MSG_REFRESH = 1;
	private Handler mHandler = new MyHandler(this);

	/**
	 * Holds the activity weakly so a queued message does not keep a finished activity in memory.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<OrderTrackerActivity> mRefs;

		public MyHandler(OrderTrackerActivity activity) {
			mRefs = new WeakReference<OrderTrackerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderTrackerActivity activity = mRefs.get();
			switch (msg.what) {
			case MSG_REFRESH:
				activity.updateOrderDetail();
				break;
			default:
				break;
			}
		}
		
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.order_tracker);
	}
}
