/*
 * Delegates to Android's TextUtils.isEmpty, which is true for null or zero-length text.
 */
package com.renratro.easy_car.common.tools;

public class TextUtils {

	public static boolean isEmpty(CharSequence str) {
		return android.text.TextUtils.isEmpty(str);
	}
}
