/*
 * Mutable holder for the signed-in user: phone number, auth key, name, sex, nickname, photo URL
 * and car list. Fields start null unless set by the two-argument constructor or the setters.
 */
package com.renratro.easy_car.car_owner.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

	private String mPhoneNumber;
	private String mAuthKey;
	private String mUserName;
	private String mSex;
	private String mNickName;
	private String photoUrl;
	private List<CarInfo> mCarInfos;

	/**
	 * Leaves every field null, so callers fill it through setters.
	 */
	public UserInfo(){}
	
	/**
	 * Sets only the phone number and auth key; the profile fields and car list stay null until
	 * set.
	 */
	public UserInfo(String phoneNumber, String authKey) {
		this.mPhoneNumber = phoneNumber;
		this.mAuthKey = authKey;
	}
	
	public String getPhotoUrl() {
		return photoUrl;
	}
	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
	
	public String getNickName() {
		return mNickName;
	}

	public void setNickName(String mNickName) {
		this.mNickName = mNickName;
	}

	public String getUserName() {
		return mUserName;
	}

	public void setUserName(String mUserName) {
		this.mUserName = mUserName;
	}

	public String getSex() {
		return mSex;
	}

	public void setSex(String mSex) {
		this.mSex = mSex;
	}

	public void setPhoneNumber(String mPhoneNumber) {
		this.mPhoneNumber = mPhoneNumber;
	}

	public void setAuthKey(String mAuthKey) {
		this.mAuthKey = mAuthKey;
	}

	/**
	 * Returns the stored list itself, so changes made by a caller show up in this object.
	 */
	public List<CarInfo> getCarInfos() {
		return mCarInfos;
	}

	public void setCarInfos(List<CarInfo> mCarInfos) {
		this.mCarInfos = mCarInfos;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getAuthKey() {
		return mAuthKey;
	}

	@Override
	public String toString() {
		// Nickname and photo URL are not part of this text.
		return "UserInfo [mPhoneNumber=" + mPhoneNumber + ", mAuthKey="
				+ mAuthKey + ", mUserName=" + mUserName + ", mSex=" + mSex
				+ ", mCarInfos=" + mCarInfos + "]";
	}

	/**
	 * Wraps the auth key as {"uid": authKey}, the JSON body used to identify the user in requests.
	 */
	public static JSONObject createAuth(String authKey) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("uid", authKey);
		return json;
	}
	
}
