/*
 * Handles replies that carry boolean "success" and "show" flags instead of a numeric status, and
 * claims the register-v2, user-info update and password-change URLs. parseResponse always fills
 * type and text first, then returns false for other URLs so the caller can redo the status
 * handling.
 */
package com.renratro.easy_car.car_owner.internet;

import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.ResponseParserInterface;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.JsonTools;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResponseParser的拆分, 专门解析json
 */
public class ResponseParser2 implements ResponseParserInterface {
	public ResponseParser2() {
		super();
	}

	@Override
	public boolean parseResponse(String requestUrl, JSONObject responseData,
								 RequestResponse requestResponse) throws JSONException {
		// Returns true for the three URLs below. UPDATE_USER_INFO and MODIFY_PASSWORD need only
		// the type and text, so no result is set for them.
		boolean result = false; // true 已处理, false 未处理
		commonParseResponse(requestUrl, responseData, requestResponse);
		result = true;

		if (URLRequest.REGISTER_V2.equals(
				requestUrl)) {
			if (requestResponse.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				parseRegisterSuccessData(responseData, requestResponse);
			}
		} else if (URLRequest.UPDATE_USER_INFO.equals(
				requestUrl)) {

		} else if (URLRequest.MODIFY_PASSWORD.equals(
				requestUrl)) {


		} else {
			result = false;
		}
		return result;
	}

	private void parseRegisterSuccessData(JSONObject responseData,
			RequestResponse requestResponse) throws JSONException {
		// The result is the "userId" of the first data entry, or null when "data" is empty.
		String resultText = null;
		JSONArray data = responseData.getJSONArray("data");
		if (data.length() > 0) {
			resultText = data.getJSONObject(0).getString("userId");
		}
		requestResponse.setResult(resultText);
	}

	/**
	 * 通用的解析, 设置RequestResult的Type和Text
	 *
	 * @param responseData 服务器返回的json数据
	 * @param requestResponse 结果保存在这里
	 * @throws JSONException
	 */
	private void commonParseResponse(String requestUrl, JSONObject responseData,
									 RequestResponse requestResponse) throws JSONException {
		boolean success = JsonTools.getBoolean(responseData, "success");
		if (success) {
			requestResponse.setType(RequestResponse.ResultType.TYPE_SUCCESS);
		} else {
			requestResponse.setType(RequestResponse.ResultType.TYPE_ERROR);
		}
		boolean show = JsonTools.getBoolean(responseData, "show");
		// When "show" is false, the server message is replaced by a fixed generic error text.
		if (show) {
			requestResponse.setResponseText(JsonTools.getString(responseData, "statusMessage"));
		} else {
			requestResponse.setResponseText("系统异常");
		}
	}
}
