/*
 * Fills requestResponse from a JSON reply and returns whether the URL was recognised. A thrown
 * JSONException makes InternetRequest mark the response TYPE_ERROR.
 */
package com.renratro.easy_car.common.internet;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseParserInterface {
	boolean parseResponse(String requestUrl,JSONObject response,RequestResponse requestResponse) throws JSONException;
}
