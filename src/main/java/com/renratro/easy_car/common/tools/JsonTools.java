/*
 * Reads optional fields from an org.json JSONObject: a missing key yields a fixed default (null,
 * -1, false or 0) instead of an exception, while a key that is present with the wrong type still
 * throws JSONException.
 */
package com.renratro.easy_car.common.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
	/**
	 * 读取json的字段，字段不存在时返回默认值
	 * 
	 * @param jo
	 * @param key
	 * @throws JSONException
	 */
	public static String getString(JSONObject jo, String key) throws JSONException {
		return jo.has(key) ? jo.getString(key) : null;
	}

	public static int getInt(JSONObject jo, String key) throws JSONException {
		return jo.has(key) ? jo.getInt(key) : -1;
	}

	public static boolean getBoolean(JSONObject jo, String key) throws JSONException {
		return jo.has(key) ? jo.getBoolean(key) : false;
	}

	public static double getDouble(JSONObject jo, String key) throws JSONException {
		return jo.has(key) ? jo.getDouble(key) : 0;
	}

}
