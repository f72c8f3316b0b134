/*
 * Describes one car of an owner: its id, type, plate number, travelled distance and whether it is
 * in service. It can be written to and read from a Parcel with its CarType nested inside. Its
 * static helpers build the JSON bodies for deleting, updating and adding a car; the last two read
 * brand and type names through getType().getCarBrand(). getDefaultCarInfo picks a default car from
 * a list.
 */
package com.renratro.easy_car.car_owner.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfo implements Parcelable {
	private String mId;
	private CarType mType;
	private String mPlateNumber;
	private int mTravlledDistance;
	private boolean mCarInService;

	public CarInfo(String id, CarType type, String plateNumber, int travlledDistance, boolean carInService) {
		mId = id;
		mType = type;
		mPlateNumber = plateNumber;
		mTravlledDistance = travlledDistance;
		mCarInService = carInService;
	}

	public boolean isCarInService() {
		return mCarInService;
	}
	
	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public void setPlateNumber(String mPlateNumber) {
		this.mPlateNumber = mPlateNumber;
	}

	public void setTravlledDistance(int mTravlledDistance) {
		this.mTravlledDistance = mTravlledDistance;
	}

	public CarType getType() {
		return mType;
	}

	public void setType(CarType mType) {
		this.mType = mType;
	}

	public String getPlateNumber() {
		return mPlateNumber;
	}

	public int getTravlledDistance() {
		return mTravlledDistance;
	}

	@Override
	public String toString() {
		return "CarInfo [mId=" + mId + " mType=" + mType + ", mPlateNumber=" + mPlateNumber + ", mTravlledDistance=" + mTravlledDistance + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The field order here is the contract with createFromParcel. The in-service flag is
		// written as an int, 1 for true and 0 for false, because it is read back as an int.
		dest.writeString(mId);
		dest.writeParcelable(mType, flags);
		dest.writeString(mPlateNumber);
		dest.writeInt(mTravlledDistance);
		dest.writeInt(mCarInService ? 1 : 0);
	}

	public static final Parcelable.Creator<CarInfo> CREATOR = new Parcelable.Creator<CarInfo>() {

		@Override
		public CarInfo[] newArray(int size) {
			return new CarInfo[size];
		}

		@Override
		public CarInfo createFromParcel(Parcel source) {
			String id = source.readString();
			// The CarType class loader lets readParcelable find CarType's CREATOR, which in turn
			// reads the nested CarBrand.
			CarType carType = source.readParcelable(CarType.class.getClassLoader());
			String plateNumber = source.readString();
			int travlledDistance = source.readInt();
			boolean carIsInService = source.readInt() == 1 ? true : false;
			return new CarInfo(id, carType, plateNumber, travlledDistance, carIsInService);
		}
	};

	public static JSONObject createDeleteJson(String carInfoId) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("carid", carInfoId);
		return jsonObject;
	}

	/**
	 * Needs a non-null type with a non-null brand, or getCarBrand().getName() throws
	 * NullPointerException. Unlike createAddCarData, it does not send the model series.
	 */
	public static JSONObject createUpdateCarInfoJson(CarInfo carInfo) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("carId", carInfo.getId());
		jsonObject.put("carBrand", carInfo.getType().getCarBrand().getName());
		jsonObject.put("carBrandType", carInfo.getType().getTypeName());
		jsonObject.put("carPlateNumber", carInfo.getPlateNumber());
		jsonObject.put("carTravelledDistance", carInfo.getTravlledDistance());
		return jsonObject;
	}

	public static JSONObject createAddCarData(CarInfo carInfo, String carOwnerAuthId) throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("carOwnerId", carOwnerAuthId);
		jsonObject.put("carBrand", carInfo.getType().getCarBrand().getName());
		jsonObject.put("carSubBrand", carInfo.getType().getCarModelSeries());
		jsonObject.put("carBrandType", carInfo.getType().getTypeName());
		// Upper-cases the plate using the device's default locale, so "abc123" is sent as
		// "ABC123"; a null plate throws NullPointerException.
		jsonObject.put("carPlateNumber", carInfo.getPlateNumber().toUpperCase(Locale.getDefault()));
		jsonObject.put("carTravelledDistance", carInfo.getTravlledDistance());
		return jsonObject;
	}

	/**
	 * Returns the first car in list order that is not in service. It returns null when the list is
	 * null or empty, or when every car is in service. For the list [A in service, B not in
	 * service, C not in service] it returns B.
	 */
	public static CarInfo getDefaultCarInfo(List<CarInfo> mCarInfoList) {
		if (mCarInfoList != null && mCarInfoList.size() > 0) {
			for (CarInfo carInfo : mCarInfoList) {
				if (!carInfo.isCarInService()) {
					return carInfo;
				}
			}
		}
		return null;
	}
}
