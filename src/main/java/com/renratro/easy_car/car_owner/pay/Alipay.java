/*
 * Builds a quoted key=value order string for the Alipay SDK, runs PayTask.pay on a new thread and
 * logs the raw result. It then extracts the resultStatus field and posts a toast to the main
 * looper through mHandler. Only status "9000" counts as paid; any other status, or none at all,
 * shows failure.
 */
package com.renratro.easy_car.car_owner.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.internet.URLRequest;

/**
 * 支付宝支付：生成订单信息，在工作线程中调用支付，在主线程提示支付结果。
 */
public class Alipay {
	private static final String RESULT_STATUS_PAID = "9000";

	private Activity mActivity;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public Alipay(Activity activity) {
		mActivity = activity;
	}

	/**
	 * @param subject 商品名称
	 * @param body 商品详情
	 * @param totalFee 金额（元）
	 * @param orderId 订单号
	 */
	public void alipay(String subject, String body, String totalFee, String orderId) {
		// Values are wrapped in double quotes and joined with "&"; the notify URL comes from
		// URLRequest.
		final String orderInfo = "subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + totalFee + "\""
				+ "&out_trade_no=\"" + orderId + "\""
				+ "&notify_url=\"" + URLRequest.ALIPAY_RETURN_URL + "\"";
		new Thread() {
			@Override
			public void run() {
				String result = new PayTask(mActivity).pay(orderInfo, true);
				MyLog.d(Alipay.this, "pay result: " + result);
				// A null result or one without a resultStatus gives null here, and equals then
				// yields false, so it is reported as a failure.
				final boolean paid = RESULT_STATUS_PAID.equals(getResultStatus(result));
				// The toast must be shown on the main thread, hence the post instead of calling
				// Toast from this worker thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(mActivity, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/**
	 * 从 "resultStatus={9000};memo={...};result={...}" 中取出 resultStatus
	 */
	private static String getResultStatus(String result) {
		String prefix = "resultStatus={";
		// Example: for "resultStatus={6001};memo={}" the prefix is found at 0, start moves 14
		// characters past it, the first '}' is at 18, and the method returns "6001".
		int start = result == null ? -1 : result.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		int end = result.indexOf('}', start);
		return end < 0 ? null : result.substring(start, end);
	}
}
