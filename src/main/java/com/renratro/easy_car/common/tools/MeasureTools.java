/*
 * Converts density-independent pixels to physical pixels and reports the screen width, both read
 * from the context's display metrics.
 */
package com.renratro.easy_car.common.tools;

import android.content.Context;

/**
 * 尺寸换算
 */
public class MeasureTools {

	public static float dp2px(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static int getWindowWidthpx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}
}
