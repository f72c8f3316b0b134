/*
 * Shows one order passed in the launching Intent and offers actions on it. onCreate reads the
 * order, closing at once if none was passed, then fills the number, time, type, state, car, route,
 * distance, prices and note through the config helpers, each reading the mOrder field. For an
 * order awaiting payment the lower button sends the order to PayActivity; in lower states it posts
 * a cancel request, and onResponse closes the page when that cancel succeeds. The tracker button
 * opens OrderTrackerActivity with the same order.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.Order.OrderType;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.car_owner.ui.OrderTrackerActivity;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示订单详情的页面。
 * @see Order
 *
 */
public class OrderDetailActivity extends ActivityWithBackActionBar 
    implements OnClickListener, RequestListener{
    
    /**
     * Order taken from the launching Intent; read by every config helper and click handler, and
     * assigned only in onCreate.
     */
    private Order mOrder;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail_activity);
        
        mOrder = getIntent().getParcelableExtra(UserOrderListActivity.EXTRA_ORDER);
        
        // With no order every helper below would dereference null, so the page closes before any
        // view is filled.
        if(mOrder == null) {
            finish();
        } else {
            configOrderNumberAndTime();
            configOrderTypeStateCar();
            configFromTo();
            configCoursePriceNote();
            findViewById(R.id.btn_order_tracker).setOnClickListener(this);
            
            configCancelButton();
        }

    }
    
    /**
     * Picks the lower button's role from the order state: awaiting payment makes it a pay button,
     * a state above ORDER_TO_BE_CONFIRMED hides it, and any other state leaves it as a cancel
     * button. The payment test runs first, so it wins whatever the relative values of the two
     * constants; onClick repeats the same test to choose the action.
     */
    private void configCancelButton() {
        View cancelButton = findViewById(R.id.btn_cancel_order);
        
        // 状态7为待支付，此时按钮用于去支付
        if(mOrder.getState() == Order.ORDER_WAITING_FOR_PAYMENT) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
            ((TextView)cancelButton).setText(R.string.pay_title);
        } else if(mOrder.getState() > Order.ORDER_TO_BE_CONFIRMED) {
            cancelButton.setVisibility(View.GONE);
        } else {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this);
        }
    }
    
    private void configOrderNumberAndTime() {
        setTextViewText(R.id.text_order_number, mOrder.getNumber());
        setTextViewText(R.id.text_create_order_time, mOrder.getOrderStarTime());
    }
    
    private void configOrderTypeStateCar() {
        setTextViewText(R.id.text_order_type, 
                mOrder.getSendType() == OrderType.TYPE_SEND_TO_4S  ?
                getResources().getString(R.string.send_car_to_shop) :
                getResources().getString(R.string.send_car_to_home));
        setTextViewText(R.id.text_order_state, Order.getOrderStateString(this, mOrder.getState()));
        // Brand and plate are joined with no separator, so a brand "X" and plate "123" show as
        // "X123".
        setTextViewText(R.id.text_order_car_info, mOrder.getCarBrand() + mOrder.getCarPlateNumber());
    }
    
    private void configFromTo() {
        String chooseAddress = mOrder.getOrderUserSubscribeSendAddress();
        String address4s = mOrder.getServiceAddress();
        String receiveCarTime = mOrder.getOrderUserSubscribeSendTime();
        
        setTextViewText(R.id.edit_receive_car_time, receiveCarTime);
        
        // 根据送修类型不同，显示不同的地址
        if(mOrder.getSendType() == OrderType.TYPE_SEND_TO_4S) {
            // Sending to the shop: the car goes from the address the user chose to the service
            // address.
            setTextViewText(R.id.edit_from, chooseAddress);
            setTextViewText(R.id.edit_send_car_to, address4s);
        } else if(mOrder.getSendType() == OrderType.TYPE_SEND_TO_HOME) {
            // Sending home reverses the route; any other send type leaves both address fields as
            // laid out.
            setTextViewText(R.id.edit_from, address4s);
            setTextViewText(R.id.edit_send_car_to, chooseAddress);
        }
    }
    
    private void configCoursePriceNote() {
        // 行驶路程
        float driveDistance = mOrder.getDriveDistance();
        String distance = getDistanceString(driveDistance);
        setTextViewText(R.id.text_driving_course, distance);
        
        // 行驶费用
        double tradingAmount = mOrder.getTradingAmount();
        
        // 其他人代收金额
        double otherAmount = mOrder.getOrderCollectionForOthersAmount();
        
        // An amount of exactly zero hides the whole price row instead of showing a zero price.
        if(tradingAmount == 0) {
            findViewById(R.id.view_line_price).setVisibility(View.GONE);
        } else {
            setTextViewText(R.id.text_driving_price, R.string.money_format, tradingAmount);
        }
        
        // Shop orders never show the collected-for-others row; home orders show it only when that
        // amount is nonzero.
        if(mOrder.getSendType() == OrderType.TYPE_SEND_TO_4S) {
            findViewById(R.id.view_line_maintenance_costs).setVisibility(View.GONE);
        } else if(mOrder.getSendType() == OrderType.TYPE_SEND_TO_HOME) {
            if(otherAmount == 0) {
                findViewById(R.id.view_line_maintenance_costs).setVisibility(View.GONE);
            } else {
                String amount = String.format(getResources().getString(R.string.money_format), otherAmount);
                setTextViewText(R.id.text_maintenance_costs, amount);
            }
        }
        
        setTextViewText(R.id.text_order_note, mOrder.getNote());
    }
    
    /**
     * 转换行驶路程为字符串，不超过1000米 显示为米，超过1000米 显示为公里
     * @param driveDistance
     * @return 行驶路程的字符串
     */
    private String getDistanceString(float driveDistance) {
        // Up to and including 1000 the value is shown in whole metres; above that, integer
        // division by 1000 drops the fraction, so 999.7 shows as 999 metres and 2500 as 2
        // kilometres.
        return driveDistance <= 1000 ? 
                (int)driveDistance + getResources().getString(R.string.meter):
                ((int)driveDistance / 1000) + getResources().getString(R.string.kilometer);
    }
    
    private void setTextViewText(int textViewID, String text) {
        ((TextView)findViewById(textViewID)).setText(text);
    }
    
    /**
     * 根据字符信息ID以及字符信息格式的参数设置文本框内容
     * @param textViewID
     * @param stringIDFormat
     * @param value
     */
    private void setTextViewText(int textViewID, int stringIDFormat, Object...value) {
        // Loads the format resource and fills it with the arguments, so a price such as 12.5 goes
        // through R.string.money_format before reaching the TextView.
        String format = getResources().getString(stringIDFormat);
        String text = String.format(format, value);
        setTextViewText(textViewID, text);
    }
    
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.order_detail);
    }
    
    /**
     * Posts the order's id and number; the activity is the listener, so the reply reaches
     * onResponse, which matches it by URL. A payload build failure is only logged and nothing is
     * sent.
     */
    private void cancelOrder() {
        try {
            JSONObject jsonObject = JsonBuilder.createCancelOrder(mOrder.getId(), mOrder.getNumber());
            InternetRequest.getInstance().startRequest(Request.Method.POST, 
                    URLRequest.CANCEL_ORDER_URL, 
                    jsonObject, this, this);
        } catch (JSONException e) {
            MyLog.e(this, "parse jason error when cancel order");
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
        case R.id.btn_order_tracker:
            // 点击后会去订单跟踪界面，查看订单的配送情况。
            Intent intent = new Intent(this, OrderTrackerActivity.class);
            intent.putExtra(OrderTrackerActivity.EXTRA_ORDER, mOrder);
            startActivity(intent);
            break;
        case R.id.btn_cancel_order:
            // An order awaiting payment goes to PayActivity and this page finishes, so Back from
            // the payment screen does not return here.
            if(mOrder.getState() == Order.ORDER_WAITING_FOR_PAYMENT) {
                Intent payIntent = new Intent(this, PayActivity.class);
                payIntent.putExtra(PayActivity.EXTRA_ORDER, mOrder);
                startActivity(payIntent);
                finish();
            } else {
                cancelOrder();
            }
            
            break;
        }
    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        // Only the cancel reply is handled; its message is shown either way, and the page closes
        // only on success.
        if(URLRequest.CANCEL_ORDER_URL.equals(url)) {
            showWithResponse(response);
            if(response.getType() == ResultType.TYPE_SUCCESS) {
                finish();
            }
            
        }
        
    }

}
