package com.renratro.easy_car.common.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools {
	/**
	 * 读取json的字段，字段不存在时返回默认值
	 * 
	 * @param jo
	 * @param value
	 * @throws JSONException
	 */
	public static String getString(JSONObject jo, String value) throws JSONException {
		return jo.has(value) ? jo.getString(value) : null;
	}

	public static int getInt(JSONObject jo, String value) throws JSONException {
		return jo.has(value) ? jo.getInt(value) : -1;
	}

	public static boolean getBoolean(JSONObject jo, String value) throws JSONException {
		return jo.has(value) ? jo.getBoolean(value) : false;
	}

	public static double getDouble(JSONObject jo, String value) throws JSONException {
		return jo.has(value) ? jo.getDouble(value) : 0;
	}

}
