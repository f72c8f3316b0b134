/*
 * Carries registration input (phone number, password, repeated password and verification key, plus
 * an optional user name, nickname and sex) as a Parcelable, and converts it to and from JSON keyed
 * as userMobile, userPwd, repeatedPwd and identifyingCode. Static helpers also read plate number,
 * travelled distance and brand fields from a car JSON object.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterInfo implements Parcelable {
	private String mPhoneNumber;
	private String mPassword;
	private String mRePassword;
	private String mAuthKey;
	private String mUserName;
	private String mNickName;
	private String mSex;
	
	/**
	 * Only the four required values are constructor arguments; user name, nickname and sex start
	 * null and are set through their setters.
	 */
	public RegisterInfo(String phoneNumber,
			String password,
			String rePassword,
			String authKey) {
		mPhoneNumber = phoneNumber;
		mPassword = password;
		mAuthKey = authKey;
		mRePassword = rePassword;
	}
	public String getNickName() {
		return mNickName;
	}
	public void setNickName(String nickName) {
		this.mNickName = nickName;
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
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getPassword() {
		return mPassword;
	}

	public String getAuthKey() {
		return mAuthKey;
	}
	
	public String getRePassword() {
		return mRePassword;
	}

	@Override
	public String toString() {
		return "RegisterInfo [mPhoneNumber=" + mPhoneNumber + ", mPassword="
				+ mPassword + ", mRePassword=" + mRePassword + ", mAuthKey="
				+ mAuthKey + ", mUserName=" + mUserName + ", mIsMan=" + getSex()
				+ "]";
	}
	
	/**
	 * Adds userName and userGender on top of the four keys that parse2JsonWithOutCarInfo writes;
	 * with org.json, putting a null value removes the key, so an unset name or sex is simply
	 * absent.
	 */
	public static JSONObject parse2Json(RegisterInfo registerInfo) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userMobile", registerInfo.getPhoneNumber());
		jsonObject.put("userPwd", registerInfo.getPassword());
		jsonObject.put("repeatedPwd", registerInfo.getRePassword());
		jsonObject.put("identifyingCode", registerInfo.getAuthKey());
		jsonObject.put("userName", registerInfo.getUserName());
		jsonObject.put("userGender", registerInfo.getSex());
		return jsonObject;
	}
	
	/**
	 * getString throws JSONException when the key is missing, so callers see absence as an
	 * exception rather than a null.
	 */
	public static String parsePlateNumber(JSONObject car) throws JSONException {
	    return car.getString("carPlateNumber");
	}
	
	public static String parseTravelledDistance(JSONObject car) throws JSONException{
		return car.getString("carTravelledDistance");
	}
	
	/**
	 * Reads only the four required keys, so user name, sex and nickname are lost in a round trip
	 * through parse2Json.
	 */
	public static RegisterInfo parseFromJsonWithOutCarInfo(JSONObject jsonObject)
			throws JSONException {
		String phoneNumber = jsonObject.getString("userMobile");
		String password = jsonObject.getString("userPwd");
		String rePassword = jsonObject.getString("repeatedPwd");
		String authKey = jsonObject.getString("identifyingCode");
		return new RegisterInfo(phoneNumber, password, rePassword, authKey);
	}
	
	public static boolean containsCarInfo(JSONObject carInfo) throws JSONException {
		// Both carBrand and carBrandType must be non-empty for true; a missing key throws
		// JSONException instead of returning false.
		return !TextUtils.isEmpty(carInfo.getString("carBrand")) && !TextUtils.isEmpty(carInfo.getString("carBrandType"));
	}
	
	public static JSONObject parse2JsonWithOutCarInfo(RegisterInfo registerInfo) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("userMobile", registerInfo.getPhoneNumber());
		jsonObject.put("userPwd", registerInfo.getPassword());
		jsonObject.put("repeatedPwd", registerInfo.getRePassword());
		jsonObject.put("identifyingCode", registerInfo.getAuthKey());
		return jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<RegisterInfo> CREATOR = new Parcelable.Creator<RegisterInfo>() {

		@Override
		public RegisterInfo[] newArray(int size) {
			return new RegisterInfo[size];
		}

		@Override
		public RegisterInfo createFromParcel(Parcel source) {
			// Reads the seven strings in the same order writeToParcel writes them, with nickname
			// last on both sides.
			String mPhoneNumber = source.readString();
			String mPassword = source.readString();
			String mRePassword = source.readString();
			String mAuthKey = source.readString();
			String mUserName = source.readString();
			String mSex = source.readString();
			String mNickName = source.readString();
			RegisterInfo registerInfo = new RegisterInfo(mPhoneNumber, 
														 mPassword,
														 mRePassword,
														 mAuthKey);
			registerInfo.setUserName(mUserName);
			registerInfo.setSex(mSex);
			registerInfo.setNickName(mNickName);
			return registerInfo;
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flag) {
		dest.writeString(mPhoneNumber);
		dest.writeString(mPassword);
		dest.writeString(mRePassword);
		dest.writeString(mAuthKey);
		dest.writeString(mUserName);
		dest.writeString(mSex);
		dest.writeString(mNickName);
	}

}
