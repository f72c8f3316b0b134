package com.renratro.easy_car.common.tools;

public class TextUtils {

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}
}
