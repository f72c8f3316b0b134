/*
 * Shows a meal coupon passed in as a Parcelable extra: its name, price, validity period, content
 * and instructions, plus a QR code of the coupon number. The QR bitmap is built on a background
 * thread each time the activity resumes. It is kept in a volatile field and handed to the main
 * thread through a Handler that holds the activity only weakly.
 */
package com.renratro.easy_car.car_owner.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.MealCoupon;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.tools.MeasureTools;
import com.renratro.easy_car.common.tools.QRCreateTools;

import java.lang.ref.WeakReference;

/**
 * 套餐详细
 */
public class MealCouponDetailActivity extends ActivityWithBackActionBar {

	public static final String EXTRA_MEAL_COUPON = "meal_coupon";

	private static final int MSG_SHOW_UI = 1;
	private static final int MSG_SET_BITMAP = 2;

	/**
	 * Created during activity construction on the main thread, so its messages run there, where
	 * touching mImageView is allowed.
	 */
	private MyHandler mHandler = new MyHandler(this);
	private ImageView mImageView;
	/**
	 * Written by the QR thread and read by the handler on the main thread; volatile makes the
	 * write visible across threads.
	 */
	private volatile Bitmap mBitmap;
	private MealCoupon mCoupon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meal_coupon_detail_activity);

		mImageView = (ImageView) findViewById(R.id.image_qr_view);
		mCoupon = getIntent().getParcelableExtra(EXTRA_MEAL_COUPON);
		// Without a coupon there is nothing to show, so the screen closes.
		if (mCoupon == null) {
			finish();
		} else {
			setTextViewText(R.id.text_coupon_name, mCoupon.getName());
			setTextViewText(R.id.text_coupon_price, "￥" + mCoupon.getNominalValue());
			setTextViewText(R.id.text_coupon_time, createTime(mCoupon.getCreateDate(), mCoupon.getExpiryDate()));
			setTextViewText(R.id.text_coupon_content, mCoupon.getContent());
			setTextViewText(R.id.text_coupon_desc, mCoupon.getInstructions());

		}

	}

	private String createTime(String createTime, String endTime) {
		// Fills the two placeholders of the coupon_time string with the creation and expiry
		// values.
		return String.format(getResources().getString(R.string.coupon_time), createTime, endTime);
	}

	private void setTextViewText(int viewId, String value) {
		((TextView) findViewById(viewId)).setText(value);
	}

	private void setTextViewText(int viewId, int formatStringId, Object... value) {
		String str = String.format(getResources().getString(formatStringId), value);
		setTextViewText(viewId, str);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The QR image is regenerated on every resume, not only on first creation.
		startCreateQrImageThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 开始创建二维码线程
	 */
	private void startCreateQrImageThread() {
		new Thread() {
			@Override
			public void run() {
				// Encodes the coupon number into a 200 dp square image, converted to pixels for
				// this screen's density.
				mBitmap = QRCreateTools.createQRImage(mCoupon.getNumber(),
						(int) MeasureTools.dp2px(MealCouponDetailActivity.this, 200.0F),
						(int) MeasureTools.dp2px(MealCouponDetailActivity.this, 200.0F));
				mHandler.sendEmptyMessage(MSG_SET_BITMAP);
			}
		}.start();
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.coupon_detail_title);
	}

	private static class MyHandler extends Handler {

		/**
		 * The weak reference keeps a pending message from holding a closed activity alive;
		 * messages that arrive after it is collected are dropped.
		 */
		private WeakReference<MealCouponDetailActivity> refs;

		public MyHandler(MealCouponDetailActivity activity) {
			refs = new WeakReference<MealCouponDetailActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			MealCouponDetailActivity activity = refs.get();
			if (activity != null) {
				switch (what) {
				case MSG_SHOW_UI:
					activity.showUi();
					break;
				case MSG_SET_BITMAP:
					activity.mImageView.setImageBitmap(activity.mBitmap);
					break;
				default:
					break;
				}
			}
		}

	}
}
