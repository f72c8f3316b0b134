/*
 * Lists the logged-in user's orders: current ones, or past ones when opened with the old-orders
 * extra. Each reload clears the list and fires two POST requests, one for send-to-service orders
 * and one for send-to-home orders. The first response is only buffered in mDatas; the second
 * merges both, sorts them by time and fills the adapter. Reloads go through MyHandler and are
 * triggered by onResume, pull-to-refresh, a push-notification broadcast registered between
 * onResume and onPause, and a finished cancel request. Each row's button acts on the order's state
 * (cancel, open payment, or hidden), and tapping a row opens the order detail.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.view.RefreshableView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserOrderListActivity extends ActivityWithBackActionBar implements
        RequestListener, View.OnClickListener, AdapterView.OnItemClickListener,
        RefreshableView.PullToRefreshListener {

    /**
     * Key under which an Order is passed to PayActivity and OrderDetailActivity, so Order must be
     * storable as an Intent extra.
     */
    public static final String EXTRA_ORDER = "order";

    /**
     * The only message MyHandler acts on; each one starts a full reload.
     */
    private static final int MESSAGE_REFRESH_ORDER = 1;
    /**
     * Set only when this activity launches itself from the right action-bar button.
     */
    private static final String EXTRA_IS_OLD = "old_orders";

    private boolean mIsOldOrder;

    // 下拉刷新
    private RefreshableView mRefreshableView;
    private ListView mListView;
    private OrderListAdapter mAdapter;
    /**
     * Buffer shared by the two order responses; access is synchronized on the list itself.
     */
    private List<Order> mDatas = new ArrayList<Order>();
    /**
     * False until the first of the two order responses arrives; the second one sees true and
     * publishes the merged list.
     */
    private boolean mFirstLoaded = false;

    /**
     * Any received JPush notification triggers a reload, sent through the handler rather than made
     * directly.
     */
    private BroadcastReceiver mJPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mHandler.sendEmptyMessage(MESSAGE_REFRESH_ORDER);
        }
    };

    private Handler mHandler = new MyHandler(this);

    /**
     * Routes every reload request through one place on the main thread, holding the activity only
     * weakly.
     */
    private static class MyHandler extends Handler {
        private WeakReference<UserOrderListActivity> reference;

        public MyHandler(UserOrderListActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            int msgId = msg.what;
            switch (msgId) {
                case MESSAGE_REFRESH_ORDER:
                    reference.get().startGetOrders();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Keeps its own copy of the rows, which the activity fills from mDatas after each complete
     * load.
     */
    private class OrderListAdapter extends BaseAdapter {

        private List<Order> orders = new ArrayList<>();

        public OrderListAdapter() {
        }

        public void clearData() {
            orders.clear();
            notifyDataSetChanged();
        }

        public void addData(List<Order> data) {
            orders.addAll(data);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders == null ? 0 : orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are not used; onItemClick fetches rows by position.
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                // Recycled views are reused, so every field below is set again on each bind,
                // including the icon's visibility.
                view = getLayoutInflater().inflate(R.layout.list_item_order, mListView, false);
            }
            Order order = orders.get(position);
            getTextViewById(view, R.id.text_order_time).setText(order.getOrderStarTime());
            String iconUrl = URLRequest.getCarBrandIconUrl(order.getIconName());
            NetworkImageView iconView = (NetworkImageView) view.findViewById(R.id.car_brand_icon);
            // No icon is shown when the service id is empty or is the literal text "null".
            if (TextUtils.isEmpty(order.getServiceId()) || "null".equals(order.getServiceId())) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageUrl(iconUrl, InternetRequest.getInstance().gerImageLoader());
            }
            getTextViewById(view, R.id.text_shop_name).setText(order.getServiceName());

            getTextViewById(view, R.id.text_order_state).setText(Order.getOrderStateString(
                    UserOrderListActivity.this, order.getState()));
            // Stays null for any other send type, which leaves the type text empty.
            String orderTypeStr = null;
            if (order.getSendType() == Order.OrderType.TYPE_SEND_TO_4S) {
                orderTypeStr = getResources().getString(R.string.send_car_to_service);
            } else if (order.getSendType() == Order.OrderType.TYPE_SEND_TO_HOME) {
                orderTypeStr = getResources().getString(R.string.receive_car_from_service);
            }
            getTextViewById(view, R.id.text_address).setText(order.getOrderUserSubscribeSendAddress());
            getTextViewById(view, R.id.text_order_type).setText(orderTypeStr);
            getTextViewById(view, R.id.text_car_info).setText(order.getCarPlateNumber());
            Button btn = (Button) view.findViewById(R.id.btn_order_action);
            configOrderActionButton(order, btn);
            // The order rides on the button tag, so the shared onClick knows which row was tapped.
            btn.setTag(order);
            btn.setOnClickListener(UserOrderListActivity.this);
            return view;
        }

        public TextView getTextViewById(View view, int id) {
            return (TextView) view.findViewById(id);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a login user this opens LoginActivity and finishes, but onCreate still goes on
        // to set up the layout.
        checkLoginUser();
        Intent intent = getIntent();
        mIsOldOrder = intent.getBooleanExtra(EXTRA_IS_OLD, false);
        setContentView(R.layout.user_order_list_activity);
        mListView = (ListView) findViewById(R.id.list_orders);
        mRefreshableView = (RefreshableView) findViewById(R.id.refreshj_view);
        mRefreshableView.setOnRefreshListener(this, R.id.refreshj_view);
        mAdapter = new OrderListAdapter();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        configRightButton();
    }

    public void checkLoginUser() {
        AppApplication application = (AppApplication) getApplication();
        UserInfo loginUser = application.getLoginUser();
        if (loginUser == null) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void configRightButton() {
        Button button = getRightButton();
        // The button leads to the old-orders list, so it is hidden on that list itself.
        if (!mIsOldOrder) {
            button.setVisibility(View.VISIBLE);
            button.setText(R.string.old_order);
            button.setOnClickListener(this);
        } else {
            button.setVisibility(View.INVISIBLE);

        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void dismissUi() {
        super.dismissUi();
        // Also ends the pull-to-refresh animation whenever the UI is dismissed.
        mRefreshableView.finishRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opening the list clears this app's notifications from the status bar.
        cancelAllNotification();
        // Reloads on every return to the screen, so changes made in the payment or detail screens
        // show up.
        mHandler.sendEmptyMessage(MESSAGE_REFRESH_ORDER);
        IntentFilter intentFilter = new IntentFilter(JPushInterface.ACTION_NOTIFICATION_RECEIVED);
        // Limits the receiver to notification broadcasts that carry this app's package as a
        // category.
        intentFilter.addCategory(getApplicationInfo().packageName);
        registerReceiver(mJPushReceiver, intentFilter);
    }

    private void cancelAllNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no broadcasts are handled while paused.
        unregisterReceiver(mJPushReceiver);
    }

    /**
     * Also resets mFirstLoaded, so the next two responses are counted from the start.
     */
    private void clearAdapterData() {
        synchronized (mDatas) {
            mFirstLoaded = false;
            mDatas.clear();
            mAdapter.clearData();
        }
    }

    private void startGetOrders() {
        AppApplication application = (AppApplication) getApplication();
        UserInfo user = application.getLoginUser();
        if (user != null) {
            // Cleared before sending, so old rows disappear while the requests are in flight.
            clearAdapterData();
            try {
                JSONObject json = new JSONObject();
                json.put("userId", user.getAuthKey());
                // Both requests share one body and run independently; whichever arrives second
                // publishes the merge.
                InternetRequest.getInstance().startRequest(
                        Request.Method.POST,
                        mIsOldOrder ? URLRequest.GET_OLD_SEND_TO_4S_ORDER_URL
                                : URLRequest.GET_SEND_TO_4S_ORDERS_URL, json, this, this);
                InternetRequest.getInstance().startRequest(
                        Request.Method.POST,
                        mIsOldOrder ? URLRequest.GET_OLD_SEND_TO_HOME_ORDER_URL
                                : URLRequest.GET_SEND_TO_HOME_ORDERS_URL, json, this);
            } catch (JSONException e) {
                Log.e(getClass().getSimpleName(), "parse json error when get orders");
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return mIsOldOrder ? getResources().getString(R.string.old_order) : getResources()
                .getString(R.string.my_order);
    }

    /**
     * Maps state to the button: to-be-confirmed shows cancel, waiting-for-payment shows pay, and
     * paid, canceled or unknown states hide it.
     */
    private void configOrderActionButton(Order order, Button button) {
        int state = order.getState();
        button.setVisibility(View.VISIBLE);
        switch (state) {
            case Order.ORDER_TO_BE_CONFIRMED:
                button.setBackgroundResource(R.drawable.order_btn_cacel);
                break;
            // Falls into default, so a canceled order also logs the not-found message.
            case Order.ORDER_CAR_OWNER_CANCELED:
                button.setVisibility(View.GONE);
                // falls through
            default:
                button.setVisibility(View.GONE);
                MyLog.d(this, "order state not find state:" + state);
                break;
            // Cases after default are still matched by value; default runs only for states no case
            // lists.
            case Order.ORDER_WAITING_FOR_PAYMENT:
                button.setBackgroundResource(R.drawable.order_btn_pay);
                break;
            case Order.ORDER_ALREADY_PAID:
                button.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        if (URLRequest.GET_SEND_TO_4S_ORDERS_URL.equals(url)
                || URLRequest.GET_SEND_TO_HOME_ORDERS_URL.equals(url)
                || URLRequest.GET_OLD_SEND_TO_4S_ORDER_URL.equals(url)
                || URLRequest.GET_OLD_SEND_TO_HOME_ORDER_URL.equals(url)) {
            if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                @SuppressWarnings("unchecked")
                List<Order> orders = (List<Order>) response.getResult();
                // Hides the empty-list hint as soon as either response has rows.
                if (orders != null && orders.size() > 0) {
                    findViewById(R.id.text_no_order_commments).setVisibility(View.GONE);
                }
                synchronized (mDatas) {
                    if (orders != null) {
                        mDatas.addAll(orders);
                    }
                    // Example: send-to-service returns 2 orders first, which are only buffered;
                    // send-to-home then returns 3, so mDatas holds 5, which are sorted by time and
                    // added to the adapter at once. A failed response does not flip mFirstLoaded,
                    // so the other response alone only buffers.
                    if (mFirstLoaded) {
                        Collections.sort(mDatas, new Order.OrderTimeComparator());
                        mAdapter.addData(mDatas);
                    } else {
                        mFirstLoaded = true;
                    }
                }
            } else {
                // Failures are shown to the user and leave mDatas and mFirstLoaded untouched.
                showWithResponse(response);
            }
        } else if (URLRequest.CANCEL_ORDER_URL.equals(url)) {
            showWithResponse(response);
            // Reloads whether or not the cancel succeeded.
            mHandler.sendEmptyMessage(MESSAGE_REFRESH_ORDER);
        }
    }

    private void cancelOrder(Order order) {
        try {
            JSONObject json = JsonBuilder.createCancelOrder(order.getId(), order.getNumber());
            InternetRequest.getInstance().startRequest(Request.Method.POST,
                    URLRequest.CANCEL_ORDER_URL, json, this, this);
        } catch (JSONException e) {
            MyLog.e(this, "parse jason error when cancel order");
        }
    }

    /**
     * Mirrors configOrderActionButton: only states that show a button do anything here.
     */
    private void onOrderActionClick(Order order) {
        int state = order.getState();
        switch (state) {
            case Order.ORDER_TO_BE_CONFIRMED:
                cancelOrder(order);
                break;
            case Order.ORDER_CAR_OWNER_CANCELED:
                break;
            case Order.ORDER_WAITING_FOR_PAYMENT:
                Intent intent = new Intent(this, PayActivity.class);
                intent.putExtra(EXTRA_ORDER, order);
                startActivity(intent);
                break;
            case Order.ORDER_ALREADY_PAID:
                break;
            default:
                MyLog.e(this, "unknown state :" + state);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_order_action) {
            Order order = (Order) v.getTag();
            onOrderActionClick(order);
        } else if (v.equals(getRightButton())) {
            Intent intent = new Intent(this, UserOrderListActivity.class);
            intent.putExtra(EXTRA_IS_OLD, true);
            startActivity(intent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's own list, which is the sorted order shown on screen.
        Order order = (Order) mAdapter.getItem(position);
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.putExtra(EXTRA_ORDER, order);
        startActivity(intent);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh uses the same handler message as every other reload.
        mHandler.sendEmptyMessage(MESSAGE_REFRESH_ORDER);
    }
}
