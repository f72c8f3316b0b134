/*
 * Volley request whose body is form-encoded from a JSONObject's top-level fields and whose reply
 * is parsed back into a JSONObject. getParams flattens each value to a string with optString, so
 * nested objects or arrays are sent as their JSON text. Parsing uses the charset from the response
 * headers. Decoding or JSON errors become a ParseError for the error listener.
 */
package com.renratro.easy_car.common.internet;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 key/value 表单参数发送 JSON 对象的各个字段，返回结果解析为 JSON 对象
 */
public class JsonRequestWithKeyValueParam extends Request<JSONObject> {
	private final JSONObject mParams;
	private final Response.Listener<JSONObject> mListener;

	public JsonRequestWithKeyValueParam(int method, String url, JSONObject params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		if (mParams == null) {
			// With no params, Volley sends no form body.
			return null;
		}
		Map<String, String> params = new HashMap<String, String>();
		Iterator<String> keys = mParams.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// optString turns any value into text, so the number 5 is sent as "5" and true as
			// "true".
			params.put(key, mParams.optString(key));
		}
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
			// The cache entry is derived from the response headers, so Volley may reuse the reply
			// as they allow.
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this only for successful parses; failures go to the error listener given to
		// the constructor.
		mListener.onResponse(response);
	}
}
