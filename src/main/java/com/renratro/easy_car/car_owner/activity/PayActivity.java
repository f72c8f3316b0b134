/*
 * Lets the user settle an order's bill: it shows the driving fee, a coupon row and, for home
 * delivery, the amount collected for others, then pays either through a zero-pay request or
 * through Alipay. On each resume with no coupon chosen it resets the fee and queries the user's
 * coupons, and onResponse picks the best one unless the user already picked one in
 * UserCouponActivity. updateChoosedCoupon and updatePrice keep mDrivePrice, the total text and the
 * payment-way list's visibility in step. After an Alipay hand-off the mPay flag makes the next
 * onResume re-query the order, and a failed query or a successful zero payment closes the page.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.Coupon;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.Order.OrderType;
import com.renratro.easy_car.car_owner.pay.Alipay;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面，这里你可以选择优惠券和选择支付方式。
 * 必须要有订单的实体在Intent中传递过来。
 * @see Order 
 * @see Intent
 *
 */
public class PayActivity extends ActivityWithBackActionBar
        implements RequestListener, OnClickListener {
    /**
     * Key under which the caller must put the Parcelable order; without it the page closes in
     * onCreate.
     */
    public static final String EXTRA_ORDER = "order";
    
    /**
     * Request code for UserCouponActivity and, below, the extra key under which it returns the
     * chosen Coupon to onActivityResult.
     */
    private static final int REQUEST_CODE_FOR_COUPON = 1;
    public static final String EXTRA_COUPON = "coupon";
    
    private ListView mPayItemList, mPayTypeList;
    private Order mOrder;
    private PayItemListAdapter mPayItemListAdapter;
    private PayWayListAdapter mPayWayListAdapter;
    private TextView mNeedPayText;
    private Alipay mAlipay;
    
    /**
     * 用户选中的优惠券。
     */
    private Coupon mChoosedCoupon;
    /**
     * Driving fee after the coupon, clamped at zero by updatePrice; it excludes the amount
     * collected for others, which is added separately whenever a total is needed.
     */
    private double mDrivePrice;
    
    /**
     * 一个开关，保证调用支付宝后回来时更新订单详情。
     */
    private boolean mPay = false;
    
    /**
     * Opens the coupon list for this order's car; the choice comes back through onActivityResult
     * under REQUEST_CODE_FOR_COUPON.
     */
    private OnClickListener mOnChooseCouponClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String carId = mOrder.getCarid();
            Intent intent = new Intent(PayActivity.this, UserCouponActivity.class);
            intent.putExtra(UserCouponActivity.EXTRA_CAR_ID, carId);
            startActivityForResult(intent, REQUEST_CODE_FOR_COUPON);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_activity);
        
        mOrder = getIntent().getParcelableExtra(EXTRA_ORDER);
        
        if(mOrder == null) {
            finish();
        } else {
            mPayItemList = (ListView)findViewById(R.id.list_pay_items);
            mPayTypeList = (ListView)findViewById(R.id.list_pay_way);
            mNeedPayText = (TextView)findViewById(R.id.text_need_pay);
            findViewById(R.id.btn_confirm_payment).setOnClickListener(this);
            
            mPayItemListAdapter = new PayItemListAdapter();
            mPayWayListAdapter  = new PayWayListAdapter();
            
            mPayItemList.setAdapter(mPayItemListAdapter);
            mPayTypeList.setAdapter(mPayWayListAdapter);
            
            mAlipay = new Alipay(this);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the current coupon and price unchanged. Android calls this
        // before onResume, so a coupon picked here is already set when onResume checks
        // mChoosedCoupon and skips the automatic query.
        if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_FOR_COUPON) {
            Coupon coupon = data.getParcelableExtra(EXTRA_COUPON);                 
            updateChoosedCoupon(coupon);
        }
        
    }
    
    /**
     * Resets the fee to the order's full trading amount, dropping any coupon discount from the
     * displayed total.
     */
    private void setDefaultNeedPay() {
        // 行驶费用
        mDrivePrice = mOrder.getTradingAmount();
        updatePrice(mDrivePrice);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        if(mOrder == null) {
            MyLog.e(this, "For this order can not be null");
            finish();
        }
        
        // With no coupon chosen, the full fee is shown first and the coupon reply may lower it
        // later through onResponse.
        if(mChoosedCoupon == null) {
            setDefaultNeedPay();
            
            // 如果在查询优惠券前用户选择了一个优惠券，就不要再去查询最优的优惠券了
            try {
                JSONObject data = JsonBuilder.createQueryCoupon(mOrder.getCarid());
                
                // The activity is the listener, so the coupon list arrives in onResponse under
                // GET_USER_COUPONS.
                InternetRequest.getInstance().startRequest(Request.Method.POST, 
                        URLRequest.GET_USER_COUPONS, data, this);
            } catch (JSONException e) {
                MyLog.e(this, "parse json error when create query coupon");
            }
        }
        
        // 支付后回到这个界面时，重新查询订单详情
        if(mPay) {
            updateOrderDetail();
            mPay = false;
        }
    }
    
    
    /**
     * Re-fetches the order by number; onResponse only checks the result type and closes the page
     * on failure, without reading the returned order.
     */
    private void updateOrderDetail() {
        final String number = mOrder.getNumber();
        try {
            JSONObject data = JsonBuilder.createQueryOrderDetailData(number);
            InternetRequest.getInstance().startRequest(Request.Method.POST, 
                    URLRequest.GET_ORDER_DETAIL,
                    data, this, this);
        } catch (JSONException e) {
            MyLog.e(this, "parse json error when create query order detail data");
            e.printStackTrace();
        }

    }
    
    private void pay() {
        // 先得到需要支付的价格，这里加上其他代收款
        double allNeddPay = mDrivePrice + mOrder.getOrderCollectionForOthersAmount();
        
        // A total of exactly zero skips Alipay; the coupon id, or null with no coupon, goes to the
        // zero-pay endpoint, whose success closes the page.
        if(allNeddPay == 0) {
            // 0元支付
            try {
                JSONObject data = JsonBuilder.createZeroPayData(mOrder.getNumber(), 
                        mChoosedCoupon == null ? null : mChoosedCoupon.getId());
                InternetRequest.getInstance().startRequest(Request.Method.POST, 
                        URLRequest.ZERO_PAY_ORDER, data, this);
            } catch (JSONException e) {
                MyLog.e(this, "parse json error when create zero pay");
            }
        } else {
            String body = mOrder.getNumber();
            
            // 对于0元支付，这个是放在data里面的，而对于支付的时候，这个放在body里面。
            if(mChoosedCoupon != null) {
                // The coupon id follows the order number after a comma, so the body reads
                // number,couponId.
                body += "," + mChoosedCoupon.getId();
            }
            String message = mOrder.getServiceName() + " "
                    + getResources().getString(R.string.driving_cost);
            mPay = true;
            // Locale.US fixes the decimal point, so 12.5 is sent as "12.50" whatever the device
            // locale.
            mAlipay.alipay(message, body, String.format(Locale.US, "%.2f", allNeddPay),
                    mOrder.getId());
        }
    }
    
    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.pay_title);
    }
    
    /**
     * Finds the coupon row as the list's child at index 1, which is position 1 of
     * PayItemListAdapter; the list must already have laid out its rows.
     */
    private TextView getCouponShowTextView() {
        return (TextView) mPayItemList.getChildAt(1).findViewById(R.id.text_content);
    }
    
    /**
     * 选择了一个优惠券，更新选中的优惠券，同时更新后面的应该付款的内容
     * @param coupon
     */
    private void updateChoosedCoupon(Coupon coupon) {
        // 行驶费用
        double realCost = mOrder.getTradingAmount();
        
        mChoosedCoupon = coupon;
        
        // 空id，代表用户没有用优惠券
        if(TextUtils.isEmpty(coupon.getId())) {
            setDefaultNeedPay();
            getCouponShowTextView().setText(getResources().getString(R.string.do_not_use_coupon));
        } else if(coupon.isFree()) {
            // 当这个优惠券为免单的时候，直接不需要付钱
            updatePrice(0);
            getCouponShowTextView().setText(getResources().getString(R.string.free_coupon));
        } else {
            // The discount comes off the full trading amount, not the current mDrivePrice, so
            // switching coupons never stacks discounts: 50 minus a 20 coupon shows 30 plus any
            // collected amount.
            updatePrice(realCost - coupon.getNominalValue());
            String couponName = String.format(getResources().getString(R.string.coupon_price_foramt),
                    mChoosedCoupon.getNominalValue());
            getCouponShowTextView().setText(couponName);
        }
    }
    
    /**
     * 优惠券或者相关金额更新后，重新更新计算需要支付的费用
     * @param newPrice
     */
    private void updatePrice(double newPrice) {
        // A coupon larger than the fee would go negative, so 20 - 30 is clamped to 0 rather than
        // -10.
        mDrivePrice = newPrice < 0d ? 0d : newPrice;
        double allNeedPay = mDrivePrice + mOrder.getOrderCollectionForOthersAmount();
        setTextViewMoney(mNeedPayText, allNeedPay);
        
        // 如果不需要支付了，那么也不用选择支付方式了
        if(allNeedPay == 0) {
            mPayTypeList.setVisibility(View.GONE);
        } else {
            mPayTypeList.setVisibility(View.VISIBLE);
        }
    }
    
    private void setTextViewMoney(TextView textView, double price) {
        String format = getResources().getString(R.string.money_format);
        String text = String.format(format, price);
        textView.setText(text);
    }
    
    @Override
    public void onResponse(String url, RequestResponse response) {
        if(URLRequest.GET_USER_COUPONS.equals(url)) {
            if(response.getType() == ResultType.TYPE_SUCCESS) {
                @SuppressWarnings("unchecked")
                List<Coupon> coupons = (List<Coupon>) response.getResult();
                
                // 寻找一个最大的优惠券，有免单券优先免单券，没有则找一个价格最大的优惠券。
                int maxPriceCouponIndex = -1;
                double maxPrice = 0d;
                
                for(int index = 0; index < coupons.size(); index++) {
                    Coupon coupon = coupons.get(index);
                    // The first free coupon ends the search: values 10, 25, free give index 2,
                    // while 10, 25, 15 give index 1.
                    if(coupon.isFree()) {
                        maxPriceCouponIndex = index;
                        break;
                    } else if(coupon.getNominalValue() > maxPrice) {
                        maxPriceCouponIndex = index;
                        maxPrice = coupon.getNominalValue();
                    }
                }
                
                // 找到了
                if(maxPriceCouponIndex != -1 && mChoosedCoupon == null) {
                    updateChoosedCoupon(coupons.get(maxPriceCouponIndex));
                }
            }
        } else if(URLRequest.ZERO_PAY_ORDER.equals(url)) {
            showWithResponse(response);
            if(response.getType() == ResultType.TYPE_SUCCESS) {
                finish();
            }
        } else if(URLRequest.GET_ORDER_DETAIL.equals(url)) {
            // A non-success reply to the post-payment re-query closes the page; success leaves it
            // open unchanged.
            if(response.getType() != ResultType.TYPE_SUCCESS) {
                finish();
            }
        }
        
    }

    /**
     * Registered only on the confirm button in onCreate, so every click goes to pay.
     */
    @Override
    public void onClick(View v) {
        // 只能点击支付
        pay();
        
    }
    
    /**
     * Builds the fee rows by position, inflating a fresh view on each call; the titles array needs
     * at least as many entries as getCount returns.
     */
    private class PayItemListAdapter extends BaseAdapter {
        String[] titleArr = getResources().getStringArray(
                R.array.pay_item_resources);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.pay_item_layout,
                    parent, false);
            String title = titleArr[position];
            ((TextView) view.findViewById(R.id.text_tile)).setText(title);
            TextView content = (TextView) view.findViewById(R.id.text_content);
            Button button = (Button) view.findViewById(R.id.btn_action);

            // 0 为行驶费用
            // 1 为优惠券
            // 2 为其他人代收的款项
            if (position == 0) {
                // 行驶费用
                setTextViewMoney(content, mOrder.getTradingAmount());
            } else if (position == 1) {
                // 优惠券
                view.setOnClickListener(mOnChooseCouponClick);
                
                // 默认没有选择优惠券
                content.setText(R.string.no_choosed_coupon);
                button.setBackgroundResource(R.drawable.keyset_icon_arrow);
            } else if (position == 2) {
                // 其他人代收款项
                if (mOrder.getSendType() == OrderType.TYPE_SEND_TO_4S) {
                    // 送修到4s点，没有其他人代收的款项
                    view.setVisibility(View.GONE);
                } else {
                    // 送修到家
                    setTextViewMoney(content,
                            mOrder.getOrderCollectionForOthersAmount());
                }
            }

            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            // Shop orders have no collected-for-others row, so only positions 0 and 1 are built;
            // other orders get all three.
            return mOrder.getSendType() == OrderType.TYPE_SEND_TO_4S ? 2 : 3;
        }
    }
    
    /**
     * Lists the single payment way; getCount returns 1, keeping position inside the one-entry icon
     * array, and its checkbox is always shown checked.
     */
    private class PayWayListAdapter extends BaseAdapter {
        String[] payWayTitle    = getResources().getStringArray(R.array.pay_way_title_resource);
        String[] payWayComments = getResources().getStringArray(R.array.pay_way_title_comments);
        
        int[] payWayIconRes = {R.drawable.pay_icon_zhifu};
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = getLayoutInflater().inflate(R.layout.pay_type_item_view, parent, false);
            ((ImageView)view.findViewById(R.id.image_pay_type_icon))
                .setBackgroundResource(payWayIconRes[position]);
            ((TextView)view.findViewById(R.id.text_pay_type_title)).setText(payWayTitle[position]);
            ((TextView)view.findViewById(R.id.text_pay_type_comments)).setText(payWayComments[position]);
            
            ((CheckBox)view.findViewById(R.id.checkbox_pay_type_choose)).setChecked(true);
            
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public int getCount() {
            return 1;
        }
        
    }
}
