package com.renratro.easy_car.common.tools;

import android.util.Log;

/**
 * 输出log，并且定制tag
 */
public class MyLog {
	
	/**
	 * Every message shares this tag and is prefixed with the caller's simple class name, so one
	 * tag filter shows all app logs.
	 */
	private static final String TAG = "EsayCar-EndUser";

	/**
	 * obj must be non-null, because its class name is read.
	 */
	public static void d(Object obj, String info) {
		Log.d(TAG, name(obj) + ": " + info);
	}
	
	public static void e(Object obj, String info) {
		Log.e(TAG, name(obj) + ": " + info);
	}

	/** The simple name of the caller's class; a static caller passes the Class itself. */
	private static String name(Object obj) {
		return obj instanceof Class ? ((Class<?>) obj).getSimpleName() : obj.getClass().getSimpleName();
	}
}
