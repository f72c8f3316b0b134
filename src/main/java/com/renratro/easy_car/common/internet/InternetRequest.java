/*
 * Process-wide singleton around a Volley queue and an image loader. init must be called before
 * startRequest or gerImageLoader; until then the queue, parser and validator are null.
 * startRequest first runs the validator; a local check error is handed straight to the listener
 * with no UI or network. Otherwise it shows the loading UI and queues the request. A response is
 * parsed into the same RequestResponse, then passed to onRequestSuccess and the listener, and
 * finally dismissUi runs. A Volley error sets TYPE_ERROR with the network-error text.
 */
package com.renratro.easy_car.common.internet;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class InternetRequest {
	private Context mContext;
	private RequestQueue mRequestQueue;
	private ImageLoader mImageLoader;
	private static InternetRequest sInstance;
	private ResponseParserInterface mResponseParser;
	private DataValidateInterface mDataValidater;
	
	/**
	 * synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized InternetRequest getInstance(){
		if(sInstance==null){
			sInstance=new InternetRequest();
		}
		return sInstance;
	}
	private InternetRequest(){
		
	}
	/**
	 * Calling init again builds a new queue and replaces the parser and validator.
	 */
	public void init(Context context,ResponseParserInterface responseParser,DataValidateInterface dataValidater){
		mContext=context;
		mRequestQueue=Volley.newRequestQueue(context);
		mImageLoader=new ImageLoader(mRequestQueue, DiskBaseImageCache.getInstance(context));
		mResponseParser=responseParser;
		mDataValidater=dataValidater;
	}
	public RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
	public ImageLoader gerImageLoader(){
		return mImageLoader;
	}
	public ResponseParserInterface getResponseParser(){
		return mResponseParser;
	}
	public void startRequest(int method,final String url,JSONObject jsonRequest,final RequestListener listener,final LoadUIControler uiControler){
		MyLog.d(this, "request date = " + jsonRequest);
		final RequestResponse requestResponse=new RequestResponse();
		// The new response has a null type until the validator or the parser sets it.
		mDataValidater.requestDatCheck(url, jsonRequest, requestResponse);
		if((requestResponse.getType()==RequestResponse.ResultType.TYPE_LOCAL_CHECK_ERROR)){
			returnResponse(listener, requestResponse,url);
			return;
		}
		if(uiControler!=null){
			uiControler.showUi();
		}
		JsonRequestWithKeyValueParam jsonRequestWithKeyValueParam=new JsonRequestWithKeyValueParam(method, url, jsonRequest, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				MyLog.d(InternetRequest.this, "onResponse :" + response);
				try {
					// The boolean result is ignored, so an unmatched URL keeps whatever type the
					// parser set.
					mResponseParser.parseResponse(url, response, requestResponse);
				} catch (JSONException e) {
					requestResponse.setType(RequestResponse.ResultType.TYPE_ERROR);
					requestResponse.setResponseText(mContext.getResources().getString(R.string.parse_json_error));
				}
				// This runs after every HTTP success, including JSON parse failures, and before
				// the listener.
				onRequestSuccess(url, requestResponse);
				returnResponse(listener, requestResponse,url);
				// The UI is dismissed only after the listener returns, so the dialog is still
				// visible during the callback.
				if(uiControler!=null){
					uiControler.dismissUi();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				requestResponse.setType(RequestResponse.ResultType.TYPE_ERROR);
				requestResponse.setResponseText(mContext.getResources().getString(R.string.internet_error));
				MyLog.d(InternetRequest.this, "onErrorResponse :" + error + error.getLocalizedMessage());
				returnResponse(listener, requestResponse,url);
				if(uiControler!=null){
					uiControler.dismissUi();
				}
			}
		});
		mRequestQueue.add(jsonRequestWithKeyValueParam);
	}
	/**
	 * Empty hook, called with the parsed response before delivery.
	 */
	protected void onRequestSuccess(String url,RequestResponse requestResponse){
		
	}
	/**
	 * Overload with no loading UI.
	 */
	public void startRequest(int method,String url,JSONObject jsonRequest,final RequestListener listener){
		startRequest(method, url, jsonRequest, listener,null);
	}
	private void returnResponse(RequestListener listener,RequestResponse response,String url){
		// A null listener is allowed; the response is then dropped.
		if(listener!=null){
			listener.onResponse(url, response);
		}
	}
}
