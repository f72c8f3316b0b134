/*
 * Parses version-check responses for three sets of endpoints. Check URLs give the versionCode as a
 * String result, and detail URLs give a VersionInfo result. Any other URL returns false. mHandled
 * becomes true after the first matched URL and is never reset.
 */
package com.renratro.easy_car.common.internet;

import com.renratro.easy_car.common.model.VersionInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonNewVersionParser implements ResponseParserInterface {
	private boolean mHandled = false;
	@Override
	public boolean parseResponse(String requestUrl,JSONObject response,RequestResponse requestResponse) throws JSONException {
		// The type is set before URL matching, so unmatched URLs also leave TYPE_SUCCESS. A
		// JSONException thrown later still leaves this value, and InternetRequest then replaces it
		// with TYPE_ERROR.
		requestResponse.setType(RequestResponse.ResultType.TYPE_SUCCESS);
		if(URLRequest.getCarOwnerCheckVersionUrl().equals(requestUrl)
				||URLRequest.getDriverCheckVersionUrl().equals(requestUrl)
				||URLRequest.getServiceCheckVersionUrl().equals(requestUrl)){
			String versionNumber=parseVersionCode(response);
			requestResponse.setResult(versionNumber);
			mHandled=true;
			return true;
		}
		if(URLRequest.getCarOwnerVersionDetailUrl().equals(requestUrl)
				||URLRequest.getDriverVersionDetailUrl().equals(requestUrl)
				||URLRequest.getServiceVersionDetailUrl().equals(requestUrl)){
			VersionInfo versionInfo=parseVersionInfo(response);
			requestResponse.setResult(versionInfo);
			mHandled=true;
			return true;
		}
		return false;
	}

	public String parseVersionCode(JSONObject response) throws JSONException {
		// getString throws JSONException when the key is missing.
		return response.getString("versionCode");
	}

	public VersionInfo parseVersionInfo(JSONObject result)
			throws JSONException {
		String downloadAddress=result.getString("downloadAddress");
		String description=result.getString("description");
		String versionDetail=result.getString("versionDetail");
		// Here versionCode is read as an int, while parseVersionCode reads it as text.
		int versionCode=result.getInt("versionCode");
		String versionName=result.getString("versionName");
		boolean forceUpgrade=result.getBoolean("forceUpgrade");
		String md5=result.getString("md5");
		long size=result.getLong("size");
		// The argument order differs from the order the fields are read, so check the VersionInfo
		// constructor before changing it.
		return new VersionInfo(versionCode, versionName, downloadAddress, description, versionDetail, forceUpgrade,size,md5);
	}

	public boolean isHandled() {
		return mHandled;
	}
}
