/*
 * Turns JSON replies from the server into RequestResponse results, picking the parser by the
 * request URL. parseResponse tries the avatar-upload handler first, then the shared new-version
 * parser, then ResponseParser2, and the first one that claims the reply ends the call. Otherwise
 * commonParseResponse maps the numeric "status" to success or error and copies "statusMessage".
 * Only when the status is not an error does a URL-specific method read the "data" array into model
 * objects. Most list parsers drop entries that fail to parse and keep the rest, while a missing
 * top-level "data" array throws JSONException to the caller.
 */
package com.renratro.easy_car.car_owner.internet;

import android.util.Log;

import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.car_owner.model.Coupon;
import com.renratro.easy_car.car_owner.model.MealCoupon;
import com.renratro.easy_car.car_owner.model.Order;
import com.renratro.easy_car.car_owner.model.ServiceAdvisor;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.common.internet.CommonNewVersionParser;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.ResponseParserInterface;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.JsonTools;
import com.renratro.easy_car.common.tools.MyLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的结果
 */
public class ResponseParser implements ResponseParserInterface {
	/**
	 * One helper instance per parser. It is asked before the numeric status path, so any URL it
	 * claims never reaches commonParseResponse in this class.
	 */
	private ResponseParser2 mResponseParser2 = new ResponseParser2();

	public ResponseParser() {
		super();
	}

	/**
	 * 解析上传头像的返回结果
	 */
	public static void handleImageUploadResponse(String requestUrl, JSONObject responseData,
										  RequestResponse response) {
		// Acts only on the avatar-upload URL and leaves the response untouched for any other URL,
		// which parseResponse relies on. A true "success" with data ["x.jpg"] gives TYPE_SUCCESS
		// and result "x.jpg". An empty array or a false flag gives TYPE_ERROR with no text.
		if (URLRequest.UPLOAD_USER_HEAD_IMAGE.equals(
				requestUrl)) {
			try {
				// A missing or non-boolean "success" key throws here and lands in the catch below,
				// which marks the reply as an error with a parse-failure message.
				boolean success = responseData.getBoolean("success");
				if (success) {
					JSONArray data = responseData.getJSONArray("data");
					if (data.length() > 0) {
						response.setType(RequestResponse.ResultType.TYPE_SUCCESS);
						response.setResult(data.getString(0));
					} else {
						response.setType(RequestResponse.ResultType.TYPE_ERROR);
					}
				} else {
					response.setType(RequestResponse.ResultType.TYPE_ERROR);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				response.setType(RequestResponse.ResultType.TYPE_ERROR);
				response.setResponseText("解析数据出错!");
			}
		}
	}

	/**
	 * 解析更新版本号返回
	 * @return 如果已经处理，返回 true
	 */
	private boolean handleNewVersionParser(String requestUrl, JSONObject responseData,
									   RequestResponse requestResponse) throws JSONException {
		// A new parser is made for each call, so its handled flag never carries over from an
		// earlier reply.
		CommonNewVersionParser parser = new CommonNewVersionParser();
		parser.parseResponse(requestUrl, responseData, requestResponse);
		return parser.isHandled();
	}


	@Override
	public boolean parseResponse(String requestUrl, JSONObject responseData,
								 RequestResponse requestResponse) throws JSONException {
		// Stays false unless one of the URL-specific parsers below runs.
		boolean result = false;

		// 上传头像的返回：只处理它自己的 URL，处理过就设置了 type
		handleImageUploadResponse(requestUrl, responseData, requestResponse);
		// The upload handler sets a type only for its own URL, so a non-null type here means it
		// handled the reply. This depends on the response arriving with no type set.
		if (requestResponse.getType() != null) {
			return true;
		}

		if (handleNewVersionParser(requestUrl, responseData, requestResponse)) {
			return true;
		}

		// ResponseParser2 runs its own success/show check before it tests the URL, so even when it
		// returns false it has already written a type and text. The commonParseResponse call below
		// overwrites both.
		if (mResponseParser2.parseResponse(requestUrl, responseData,
				requestResponse)) {
			return true;
		}
		// 通用解析
		commonParseResponse(requestUrl, responseData, requestResponse);
		// An error status leaves the result unset and returns false, even though type and text are
		// filled. A URL not listed below also returns false, with its status already mapped.
		if (requestResponse.getType() != RequestResponse.ResultType.TYPE_ERROR) {
			if (URLRequest.GET_4S_SHOP_LIST_URL.equals(requestUrl)) {
				requestResponse.setResult(parseShop4s(responseData));
				result = true;
			} else if (URLRequest.LOGIN_URL.equals(
					requestUrl)) {
				requestResponse.setResult(parseLogin(responseData));
				result = true;
			} else if (URLRequest.QUERY_CAR_BRAND_URL.equals(
					requestUrl)) {
				requestResponse.setResult(parseCarBrand(responseData));
				result = true;
			} else if (URLRequest.REGISTER_URL.equals(
					requestUrl)) {
				requestResponse.setResult(parseRegister(responseData));
				result = true;
			} else if (URLRequest.GET_USER_CAR_LIST_URL.equals(
					requestUrl)) {
				requestResponse.setResult(parseCarInfos(responseData));
				result = true;
			} else if (URLRequest.GET_DEFAULT_CAR_BRAND.equals(
					requestUrl)) {
				requestResponse.setResult(parseACarBrand(responseData));
				result = true;
			}

			// 订单
			else if ((URLRequest.GET_SEND_TO_4S_ORDERS_URL.equals(requestUrl))
					|| (URLRequest.GET_SEND_TO_HOME_ORDERS_URL.equals(requestUrl))
					|| (URLRequest.GET_OLD_SEND_TO_4S_ORDER_URL.equals(requestUrl))
					|| (URLRequest.GET_OLD_SEND_TO_HOME_ORDER_URL.equals(requestUrl))
					|| (URLRequest.GET_ORDER_DETAIL.equals(requestUrl))
					) {
				// All five order URLs go through the same parser, so each of their replies must
				// carry the same per-order keys.
				requestResponse.setResult(parseOrder(responseData));
				result = true;
			} else if (URLRequest.GET_SHOP_ADVISOR.equals(requestUrl)) {
				requestResponse.setResult(parseAdvisor(responseData));
				result = true;
			} else if (URLRequest.GET_USER_COUPONS.equals(requestUrl)) {
				requestResponse.setResult(parseCoupons(responseData));
				result = true;
			} else if (URLRequest.GUESS_DRIVE_PRICE.equals(requestUrl)) {
				requestResponse.setResult(parseDrivePrice(responseData));
				result = true;
			} else if (URLRequest.GET_IN_SERVICE_CITY.equals(requestUrl)) {
				requestResponse.setResult(parseCityStr(responseData));
				result = true;
				// 套餐列表
			} else if (URLRequest.GET_MEAL_COUPON_LIST.equals(requestUrl)) {
				requestResponse.setResult(parseMealCouponList(responseData));
				result = true;
			}
		}

		return result;
	}

	/**
	 * Builds one MealCoupon per element of "data", and "couponIsDiscard" becomes true only when it
	 * equals 1. "couponInstructions" and "couponGenerateTime" are read with the throwing
	 * JSONObject.getString. An element missing either one is logged and dropped, and the rest are
	 * kept.
	 */
	private List<MealCoupon> parseMealCouponList(JSONObject responseData) throws JSONException {
		List<MealCoupon> mealCoupons = new ArrayList<>();
		String id, couponNumber;
		boolean isDiscard;
		int couponStatus, couponValue;
		String couponName, couponContent, couponInstrutions,
				couponGenerateTime, couponExpireTime;
		JSONArray couponsJa = responseData.getJSONArray("data");
		for (int i = 0; i < couponsJa.length(); i++) {
			try {
				JSONObject mealCouponJo = couponsJa.getJSONObject(i);

				id = JsonTools.getString(mealCouponJo, "couponId");
				couponNumber = JsonTools.getString(mealCouponJo, "couponNumber");
				isDiscard = JsonTools.getInt(mealCouponJo, "couponIsDiscard") == 1 ? true : false;
				couponStatus = JsonTools.getInt(mealCouponJo, "couponStatus");
				couponName = JsonTools.getString(mealCouponJo, "couponName");
				couponContent = JsonTools.getString(mealCouponJo, "couponContent");
				couponInstrutions = mealCouponJo.getString("couponInstructions");
				couponValue = JsonTools.getInt(mealCouponJo, "couponValue");
				couponGenerateTime = mealCouponJo.getString("couponGenerateTime");
				couponExpireTime = JsonTools.getString(mealCouponJo, "couponExpireTime");

				MealCoupon mealCoupon = new MealCoupon(
						id,
						couponGenerateTime,
						couponExpireTime,
						couponValue,
						isDiscard,
						couponNumber,
						couponStatus,
						couponName,
						couponContent,
						couponInstrutions);
				mealCoupons.add(mealCoupon);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(getClass().getSimpleName(), "parse json error when parse Coupons");
			}
		}
		return mealCoupons;
	}

	/**
	 * Collects "cityName" from each element in order. An element that fails to parse is logged and
	 * skipped.
	 */
	private List<String> parseCityStr (JSONObject responseData) throws JSONException {
		JSONArray jsonArray = responseData.getJSONArray("data");
		List<String> cityNames = new ArrayList<String>();
		for (int i = 0; i<jsonArray.length(); i++) {
			try {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String cityName = JsonTools.getString(jsonObject, "cityName");
				cityNames.add(cityName);
			} catch(JSONException e) {
				Log.e(getClass().getSimpleName(), "parse json error when parse Coupons");
			}
		}
		return cityNames;
	}

	private float parseDrivePrice(JSONObject responseData) throws JSONException {
		JSONArray jsonArray = responseData.getJSONArray("data");
		// -1 stands for an empty "data" array. Otherwise the "price" of the first entry is
		// narrowed from double to float, and any later entries are ignored.
		float price = -1;
		if (jsonArray.length() > 0) {
			price = (float) jsonArray.getJSONObject(0).getDouble("price");
		}
		return price;
	}

	/**
	 * Maps each "data" element to a Coupon. The "couponIsExpiried" and "couponIsFree" integers
	 * become true only when they equal 1. An element that throws is logged and left out.
	 */
	private List<Coupon> parseCoupons(JSONObject responseData) throws JSONException {
		List<Coupon> coupons = new ArrayList<>();
		String couponId, couponCarId;
		String couponCreateDate, couponExpiryDate;
		boolean couponIsExpired, couponIsFree;
		int couponNominalValue;

		JSONArray couponsJa = responseData.getJSONArray("data");
		for (int i = 0; i < couponsJa.length(); i++) {
			try {
				JSONObject couponJo = couponsJa.getJSONObject(i);

				couponId = JsonTools.getString(couponJo, "couponId");
				couponCarId = JsonTools.getString(couponJo, "couponCarId");
				couponCreateDate = JsonTools.getString(couponJo, "couponCreateDate");
				couponExpiryDate = JsonTools.getString(couponJo, "couponExpiryDate");
				couponNominalValue = JsonTools.getInt(couponJo, "couponNominalValue");
				couponIsExpired = JsonTools.getInt(couponJo, "couponIsExpiried") == 1 ? true : false;
				couponIsFree = JsonTools.getInt(couponJo, "couponIsFree") == 1 ? true : false;

				Coupon coupon = new Coupon(couponId, couponCarId, couponCreateDate, couponExpiryDate,
						couponNominalValue, couponIsExpired, couponIsFree);
				coupons.add(coupon);
			} catch (JSONException e) {
				Log.e(getClass().getSimpleName(), "parse json error when parse Coupons");
			}
		}
		return coupons;
	}

	/**
	 * Reads the id, real name, mobile and head portrait of each advisor. The constructor takes the
	 * portrait before the name.
	 */
	private List<ServiceAdvisor> parseAdvisor(JSONObject responseData) throws JSONException {
		List<ServiceAdvisor> advisors = new ArrayList<>();
		String advisorId, advisorName, advisorPhone, headPortrait;
		JSONArray advisorsJa = responseData.getJSONArray("data");
		for (int i = 0; i < advisorsJa.length(); i++) {
			try {
				JSONObject advisorJo = advisorsJa.getJSONObject(i);

				advisorId = JsonTools.getString(advisorJo, "advisorId");
				advisorName = JsonTools.getString(advisorJo, "advisorRealName");
				advisorPhone = JsonTools.getString(advisorJo, "advisorMobile");
				headPortrait = JsonTools.getString(advisorJo, "advisorHeadPortrait");

				ServiceAdvisor advisor = new ServiceAdvisor(advisorId,
						headPortrait, advisorName, advisorPhone);
				advisors.add(advisor);
			} catch (JSONException e) {
				Log.e(getClass().getSimpleName(), "parse json error when parse Advisor");
			}
		}
		return advisors;
	}

	private List<Order> parseOrder(JSONObject responseData) throws JSONException {
		List<Order> orders = new ArrayList<>();

		JSONArray orderJa = responseData.getJSONArray("data");

		// These locals are declared outside the loop and reassigned for each order. The continue
		// in the catch means the constructor below only sees values set in the current iteration.
		String id, orderNumber;
		int orderStatus;
		String serviceName, serviceId, carBrand, carPlateNumber;
		String serviceConfirmTime, driverConfirmTime,
				driverStartDriveTime, driverEndDriveTime, // 司机信息
				serviceReceiveCarTime,
				orderPaidTime,
				userReceiveCarTime,
				serviceAddress,
				orderStarTime // 服务信息
				;
		String iconName;

		// costInfo
		double orderTradingAmount, orderCollectionForOthersAmount;

		String carId;
		String advisorName, advisorMobile;
		String driverName, driverMobile;
		String userReceiveCarAddress;
		float driveDistance;
		String payAmount;
		String note;

		for (int i = 0; i < orderJa.length(); i++) {
			try {
				JSONObject orderJo = orderJa.getJSONObject(i);

				id = JsonTools.getString(orderJo, "orderId");
				orderNumber = JsonTools.getString(orderJo, "orderNumber");
				orderStatus = JsonTools.getInt(orderJo, "orderStatus");
				serviceName = JsonTools.getString(orderJo, "serviceName");
				serviceId = JsonTools.getString(orderJo, "serviceId");
				carBrand = JsonTools.getString(orderJo, "carBrand");
				carPlateNumber = JsonTools.getString(orderJo, "carPlateNumber");
				orderStarTime = JsonTools.getString(orderJo, "orderStartTime");
				iconName = JsonTools.getString(orderJo, "brandIconName");

				// 解析数值
				String orderTradingAmountText = orderJo.getString("orderTradingAmount");
				String orderCollectionForOthersAmountText = orderJo.getString("orderCollectionForOthersAmount");
				// The amounts are read as strings and parsed separately, so a non-numeric amount
				// such as "abc" becomes 0 and the order is kept. A missing amount key still throws
				// above and drops the order.
				try {
					orderTradingAmount = Double.parseDouble(orderTradingAmountText);
				} catch (NumberFormatException e) {
					MyLog.e(this, "parse number error reset to 0 (1)");
					orderTradingAmount = 0;
				}
				try {
					orderCollectionForOthersAmount = Double.parseDouble(orderCollectionForOthersAmountText);
				} catch (NumberFormatException e) {
					MyLog.e(this, "parse number error reset to 0 (2)");
					orderCollectionForOthersAmount = 0;
				}

				carId = JsonTools.getString(orderJo, "carId");
				advisorName = JsonTools.getString(orderJo, "advisorName");
				advisorMobile = JsonTools.getString(orderJo, "advisorMobile");
				driverName = JsonTools.getString(orderJo, "driverName");
				driverMobile = JsonTools.getString(orderJo, "driverMobile");

				// These five timestamps use the throwing getString, so an order missing any one of
				// them is skipped entirely.
				serviceConfirmTime = orderJo.getString("serviceConfirmOrderTime");
				driverConfirmTime = orderJo.getString("orderDriverConfirmOrderTime");
				driverStartDriveTime = orderJo.getString("orderDriveStartTime");
				driverEndDriveTime = orderJo.getString("orderDriveEndTime");
				serviceReceiveCarTime = orderJo.getString("serviceReceiveCarTime");
				orderPaidTime = JsonTools.getString(orderJo, "orderPayTime");

				// 判断是预约送车还是预约取车
				if (Order.isSendTo4s(orderNumber)) {
					// 预约送车
					userReceiveCarTime = orderJo.getString("orderUserSubscribeReceiveTime");
					userReceiveCarAddress = orderJo.getString("orderCarReceiveAddress");
				} else {
					// 预约取车
					userReceiveCarTime = orderJo.getString("orderUserSubscribeSendTime");
					userReceiveCarAddress = orderJo.getString("orderCarSendAddress");
				}

				serviceAddress = JsonTools.getString(orderJo, "serviceAddress");
				// getDouble throws on a missing or non-numeric "orderDistance", and that also
				// drops the order.
				driveDistance = (float) orderJo.getDouble("orderDistance");
				payAmount = JsonTools.getString(orderJo, "orderPayAmount");

				note = JsonTools.getString(orderJo, "orderComment");
			} catch (JSONException e) {
				Log.e(getClass().getSimpleName(), "parse json error when parse order");
				// Skips construction, so a half-read order never reaches the list.
				continue;
			}

			Order order = new Order(
					id,
					orderNumber,
					orderStatus,
					serviceName,
					serviceId,
					carBrand,
					carPlateNumber,
					orderStarTime,
					iconName,
					orderTradingAmount,
					orderCollectionForOthersAmount,
					carId,
					advisorName,
					advisorMobile,
					driverName,
					driverMobile,
					serviceConfirmTime,
					driverConfirmTime,
					driverStartDriveTime,
					driverEndDriveTime,
					serviceReceiveCarTime,
					orderPaidTime,
					userReceiveCarTime,
					userReceiveCarAddress,
					serviceAddress,
					driveDistance,
					payAmount);
			// The comment text is set after construction because the constructor has no parameter
			// for it.
			order.setNote(note);
			orders.add(order);
		}

		return orders;
	}

	/**
	 * Returns the "adBrandName" of the first entry, or null when "data" is empty.
	 */
	private String parseACarBrand(JSONObject responseData)
			throws JSONException {
		String carBrand = null;
		JSONArray data = responseData.getJSONArray("data");
		if (data.length() > 0) {
			JSONObject jsonObject = data.getJSONObject(0);
			carBrand = JsonTools.getString(jsonObject, "adBrandName");
		}
		return carBrand;
	}

	/**
	 * Each car becomes a CarInfo wrapping a CarType and a CarBrand that has no first letter.
	 * "carIsServicing" equal to 1 sets the servicing flag. An entry whose "carTravelledDistance"
	 * is missing or not an int throws and is dropped without any log.
	 */
	private List<CarInfo> parseCarInfos(JSONObject responseData) throws JSONException {
		List<CarInfo> carInfos = new ArrayList<>();
		JSONArray data = responseData.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject carInfoJo = data.getJSONObject(i);
				int travelledDistance;
				String plateNumber, id;
				int state;

				String brandName = JsonTools.getString(carInfoJo, "carBrand");
				String carBrandIconName = JsonTools.getString(carInfoJo, "carBrandIconPath");
				CarBrand carBrand = new CarBrand(null, brandName, carBrandIconName);
				String typeName = JsonTools.getString(carInfoJo, "carBrandType");
				String modelSeries = JsonTools.getString(carInfoJo, "carSubBrand");
				CarType carType = new CarType(modelSeries, typeName, carBrand);


				travelledDistance = carInfoJo.getInt("carTravelledDistance");
				plateNumber = JsonTools.getString(carInfoJo, "carPlateNumber");
				id = JsonTools.getString(carInfoJo, "carId");
				state = JsonTools.getInt(carInfoJo, "carIsServicing");

				CarInfo carInfo = new CarInfo(id, carType, plateNumber,
						travelledDistance, state == 1);
				carInfos.add(carInfo);
			} catch (JSONException e) {

			}
		}
		return carInfos;
	}

	private String parseRegister(JSONObject responseData) throws JSONException {
		// Here "data" is read as a single value, not as an array, and getString throws if it is
		// absent.
		return responseData.getString("data");
	}

	/**
	 * Only the first element of "data" is used. An empty array yields null instead of a UserInfo,
	 * even though the status was a success.
	 */
	private UserInfo parseLogin(JSONObject responseData) throws JSONException {
		UserInfo userInfo = null;
		JSONArray data = responseData.getJSONArray("data");
		if (data.length() > 0) {
			JSONObject authJo = data.getJSONObject(0);
			String userName = JsonTools.getString(authJo, "userName");
			String gender = JsonTools.getString(authJo, "userGender");
			String authId = JsonTools.getString(authJo, "userId");
			String phoneNumber = JsonTools.getString(authJo, "userMobile");
			String nickName = JsonTools.getString(authJo, "userNickname");
			String photoUrl = JsonTools.getString(authJo, "userHeadPortraitPath");

			userInfo = new UserInfo(phoneNumber, authId);
			userInfo.setUserName(userName);
			userInfo.setSex(gender);
			userInfo.setNickName(nickName);
			userInfo.setPhotoUrl(photoUrl);
		}

		return userInfo;
	}

	/**
	 * Builds one Shop4s per entry. Only the exact string "1" in "serviceIsPartner" marks a partner
	 * shop. An entry that throws has its stack trace printed and is skipped.
	 */
	private List<Shop4s> parseShop4s(JSONObject responseData)
			throws JSONException {
		List<Shop4s> result = new ArrayList<>();
		JSONArray data = responseData.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject info = data.getJSONObject(i);
				String name, address, mapPosion, city, carBrand, serviceId, brandIconName;
				name = JsonTools.getString(info, "serviceStoreName");
				address = JsonTools.getString(info, "serviceAddress");
				mapPosion = JsonTools.getString(info, "servicePosition");
				city = JsonTools.getString(info, "serviceCity");
				String phone = JsonTools.getString(info, "servicePhone");
				carBrand = JsonTools.getString(info, "serviceBrand");
				brandIconName = JsonTools.getString(info, "serviceBrandIconName");
				serviceId = JsonTools.getString(info, "serviceId");
				String isPartner = JsonTools.getString(info, "serviceIsPartner");
				int displayOrder = JsonTools.getInt(info, "serviceDisplayOrder");

				Shop4s shop4s = new Shop4s(name, address, phone,
						brandIconName, carBrand, serviceId, mapPosion, city, "1".equals(isPartner), displayOrder);
				result.add(shop4s);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Maps each brand to its car types and also adds every type's model series to the brand
	 * itself. The catch takes any Exception, so the whole brand is dropped if its first letter,
	 * icon name or type list is missing, or if any one of its types is bad.
	 */
	private Map<CarBrand, List<CarType>> parseCarBrand(JSONObject responseData)
			throws JSONException {
		Map<CarBrand, List<CarType>> result = new HashMap<>();

		JSONArray data = responseData.getJSONArray("data");
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject carBrandInfo = data.getJSONObject(i);
				String carBrandName, carBrandFirstLetter;
				String carBrandIconPicName;
				JSONArray carTypesArray;

				carBrandName = JsonTools.getString(carBrandInfo, "carBrandName");
				carBrandFirstLetter = carBrandInfo.getString("carBrandFirstLetter");
				carBrandIconPicName = carBrandInfo
						.getString("carBrandIconPicName");
				carTypesArray = carBrandInfo.getJSONArray("carBrandTypeList");

				CarBrand carBrand = new CarBrand(carBrandFirstLetter,
						carBrandName, carBrandIconPicName);
				List<CarType> carTypes = parseCarType(carTypesArray, carBrand);
				// Each type's series is copied onto the brand, so a brand with two types of the
				// same series passes that series twice.
				for (CarType carType : carTypes) {
					carBrand.addModelSeries(carType.getCarModelSeries());
				}
				result.put(carBrand, carTypes);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * There is no per-item catch here, so one bad element throws out of the whole list and
	 * parseCarBrand drops that brand.
	 */
	private List<CarType> parseCarType(JSONArray carTypesArray, CarBrand carBrand)
			throws JSONException {
		List<CarType> result = new ArrayList<>();
		for (int i = 0; i < carTypesArray.length(); i++) {
			JSONObject carTypeInfo = carTypesArray.getJSONObject(i);
			String carModelSeries, carModelName;
			carModelSeries = JsonTools.getString(carTypeInfo,
					"carModelSeries");
			carModelName = JsonTools.getString(carTypeInfo, "carModelName");

			CarType carType = new CarType(carModelSeries, carModelName, carBrand);
			result.add(carType);
		}
		return result;
	}

	/**
	 * 通用的解析, 设置RequestResult的Type和Text
	 *
	 * @throws JSONException
	 */
	private void commonParseResponse(String requestUrl, JSONObject responseData,
									 RequestResponse requestResponse) throws JSONException {
		// Starts as an error, so an unknown status that falls to the default branch is reported as
		// a failure.
		boolean isError = true; // true 失败, false 成功
		int code = responseData.getInt("status");
		switch (code) {
			// 101 and 108 log a format problem and then fall through, with no break, into the
			// error group.
			case 101:
			case 108:
				com.renratro.easy_car.car_owner.tools.MyLog.d(this, "request data format error for url:" + requestUrl);
			case 102:
			case 103:
			case 104:
			case 106:
			case 201:
			case 203:
			case 205:
			case 602:
			case 603:
			case 605:
			case 608:
			case 610:
			case 611:
			case 615:
			case 617:
			case 619:
			case 621:
			case 624:
			case 625:
			case 627:
			case 643:
			case 652:
			case 658:
			case 659:
			case 660:
				isError = true;
				break;
			case 105:
			case 601:
			case 604:
			case 606:
			case 607:
			case 609:
			case 612:
			case 616:
			case 618:
			case 620:
			case 622:
			case 623:
			case 626:
			case 641:
			case 642:
			case 644:
			case 651:
			case 107:
				isError = false;
				break;
			// 204 is a failure only for the register URL and a success for any other. For example,
			// 204 on LOGIN_URL sets TYPE_SUCCESS.
			case 204:
				if (URLRequest.REGISTER_URL.equals(
						requestUrl)) {
					isError = true;
				} else {
					isError = false;
				}
				break;
			default:
				com.renratro.easy_car.car_owner.tools.MyLog.e(this, "unknown code: " + code);
		}

		requestResponse.setType(isError ? RequestResponse.ResultType.TYPE_ERROR
				: RequestResponse.ResultType.TYPE_SUCCESS);
		// getString throws when "statusMessage" is missing, after the type has already been set.
		requestResponse.setResponseText(responseData.getString("statusMessage"));
	}
}
