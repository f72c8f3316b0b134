/*
 * Pre-send check; setting TYPE_LOCAL_CHECK_ERROR on requestResponse makes InternetRequest skip the
 * network call.
 */
package com.renratro.easy_car.common.internet;

import org.json.JSONObject;

public interface DataValidateInterface {
	void requestDatCheck(String address,JSONObject data,RequestResponse requestResponse);
}
