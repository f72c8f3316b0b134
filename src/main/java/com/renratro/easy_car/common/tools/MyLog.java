package com.renratro.easy_car.common.tools;

import android.util.Log;

/**
 * 输出log，并且定制tag
 */
public class MyLog {
	
	private static final String TAG = "EsayCar-EndUser";

	public static void d(Object obj, String info) {
		Log.d(TAG, (obj instanceof Class ? ((Class<?>) obj).getSimpleName() : obj.getClass().getSimpleName()) + ": " + info);
	}
	
	public static void e(Object obj, String info) {
		Log.e(TAG, (obj instanceof Class ? ((Class<?>) obj).getSimpleName() : obj.getClass().getSimpleName()) + ": " + info);
	}
}
