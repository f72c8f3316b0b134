/*
 * Listens for JPush broadcasts and, when the user taps a push notification, opens the order list
 * screen. Other actions are only logged.
 */
package com.renratro.easy_car.car_owner.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.renratro.easy_car.car_owner.activity.UserOrderListActivity;
import com.renratro.easy_car.common.tools.MyLog;

public class JPushReceiver extends BroadcastReceiver {

	public static final String EXTRA_ORDER = "order";

	@Override
	public void onReceive(Context context, Intent intent) {
		MyLog.d(this, "on receive message = " + intent.getAction());
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent startIntent = new Intent(context, UserOrderListActivity.class);
			// A receiver's context is not an Activity, so Android requires NEW_TASK to start an
			// activity from it.
			startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(startIntent);
		}
	}

}
