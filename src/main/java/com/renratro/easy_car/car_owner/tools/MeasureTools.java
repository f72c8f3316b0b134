/*
 * Forwards dp-to-pixel conversion unchanged to the common module's class of the same simple name,
 * hence the fully qualified call.
 */
package com.renratro.easy_car.car_owner.tools;

import android.content.Context;

public class MeasureTools {

	public static float dp2px(Context context, float dp) {
		return com.renratro.easy_car.common.tools.MeasureTools.dp2px(context, dp);
	}
}
