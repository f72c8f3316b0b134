/*
 * Holds the server endpoints the app calls as string constants, and builds the few URLs that need
 * a value known only at run time. Most endpoints are BASE_URL plus a fixed path; the
 * version-check, price, about and protocol pages sit on a separate portal host. Public constants
 * built only from literals are compile-time constants, so other classes inline them and must be
 * recompiled when a path or BASE_URL changes. The static methods either fill a single %s template
 * with String.format, add an encoded query parameter through android.net.Uri, or append a plain
 * query string to the price page. Nothing is mutable, so the methods can be called in any order.
 */
package com.renratro.easy_car.common.internet;

import android.net.Uri;
import android.text.TextUtils;

public class URLRequest {

	private static final boolean TEST = false;

	/**
	 * Prefix joined to every BASE_URL path below; it has no trailing slash, so each path must
	 * begin with "/".
	 */
	private static final String BASE_URL = "http://203.0.113.10:8080";

	/**
	 * Callers use these fixed endpoints unchanged and attach any request parameters themselves;
	 * this class adds nothing to them.
	 */
	public static final String LOGIN_URL = BASE_URL + "/easy_car/login.do";
	public static final String REGISTER_URL = BASE_URL + "/easy_car/login/register.do";
	public static final String RESET_PASSWORD_URL = BASE_URL + "/easy_car/login/resetPwd.do";
	public static final String GET_USER_CAR_LIST_URL = BASE_URL + "/easy_car/car/list.do";
	public static final String ADD_USER_CAR_URL = BASE_URL + "/easy_car/car/add.do";
	public static final String UPDATE_CAR_INFO_URL = BASE_URL + "/easy_car/car/modify.do";
	public static final String REMOVE_USER_CAR_URL = BASE_URL + "/easy_car/car/delete.do";
	public static final String QUERY_CAR_BRAND_URL = BASE_URL + "/easy_car/carBrand/carBrandInfo.do";
	public static final String SEND_ORDER_TO_4S_URL = BASE_URL + "/easy_car/order/orderReceiveDrive.do";
	public static final String SEND_ORDER_TO_HOME_URL = BASE_URL + "/easy_car/order/orderSendDrive.do";
	/**
	 * Kept private because callers get it only through createGetIdentifyAuthUrl, which adds the
	 * mobileNumber parameter.
	 */
	private static final String GET_PHONE_IDENTIFY_AUTH_URL = BASE_URL + "/easy_car/login/IdentifyingCode.do";

	public static final String GUESS_DRIVE_PRICE = BASE_URL + "/easy_car/price/estimate.do";

	/**
	 * DRIVER_UPLOAD_ID_CARD_URL and DRIVER_UPLOAD_DRIVER_ID_CARD_URL differ only by the "/work/"
	 * segment, as do the two driver licence uploads, so choose one by its path.
	 */
	public static final String DRIVER_LOGIN_URL = BASE_URL + "/easy_car/driver/login.do";
	public static final String DRIVER_UPLOAD_CAR_LICENSE_CARD_URL = BASE_URL + "/easy_car/driver/work/carPermitUpload.do";
	public static final String DRIVER_UPLOAD_DRIVER_LICENSE_CARD_URL = BASE_URL + "/easy_car/driver/work/driverLisenceUpload.do";
	public static final String DRIVER_UPLOAD_ID_CARD_URL = BASE_URL + "/easy_car/driver/driverIdCardUpload.do";
	public static final String DRIVER_REGISTER_URL = BASE_URL + "/easy_car/driver/register.do";
	public static final String DRIVER_UPLOAD_DRIVER_ID_CARD_URL = BASE_URL + "/easy_car/driver/work/driverIdCardUpload.do";
	public static final String DRIVER_UPLOAD_DRIVER_DRIVE_LICENSE_URL = BASE_URL + "/easy_car/driver/driverLisenceUpload.do";
	public static final String DRIVER_START_WORK_URL = BASE_URL + "/easy_car/driver/work/on.do";
	public static final String DRIVER_STOP_WORK_URL = BASE_URL + "/easy_car/driver/work/off.do";
	public static final String DRIVER_RECEIVE_ORDER_URL = BASE_URL + "/easy_car/driver/work/receiveOrder.do";
	public static final String DRIVER_UPLOAD_POSITION_URL = BASE_URL + "/easy_car/driver/work/position.do";
	public static final String DRIVER_UPLOAD_ORDER_NUMERURL = BASE_URL + "/easy_car/driver/work/carMaintenanceUpload.do";
	public static final String DRIVER_START_DRIVING_URL = BASE_URL + "/easy_car/driver/work/reachPosition.do";
	public static final String DRIVER_END_DRIVING_URL = BASE_URL + "/easy_car/driver/work/driverFinish.do";
	public static final String DRIVER_RESET_PASSWORD_URL = BASE_URL + "/easy_car/driver/resetPwd.do";

	public static final String GET_4S_SHOP_LIST_URL = BASE_URL + "/easy_car/4S/list4SShop.do";

	/**
	 * Active and history lists each come in a send-to-home and a receive-to-4S form; the constant
	 * name's direction matches the path's Send or Receive word.
	 */
	public static final String GET_SEND_TO_HOME_ORDERS_URL = BASE_URL + "/easy_car/order/listActiveSendOrder.do";
	public static final String GET_SEND_TO_4S_ORDERS_URL = BASE_URL + "/easy_car/order/listActiveReceiveOrder.do";
	public static final String GET_OLD_SEND_TO_HOME_ORDER_URL = BASE_URL + "/easy_car/order/listHistorySendOrder.do";
	public static final String GET_OLD_SEND_TO_4S_ORDER_URL = BASE_URL + "/easy_car/order/listHistoryReceiveOrder.do";

	public static final String DRIVER_QUERY_WORKING_SEND_ORDER = BASE_URL + "/easy_car/driver/work/listRunningSendOrder.do";
	public static final String DRIVER_QUERY_WORKING_RECEIVE_ORDER = BASE_URL + "/easy_car/driver/work/listRunningReceiveOrder.do";
	public static final String DRIVER_GET_HISTORY_SEND_CAR_ORDER = BASE_URL + "/easy_car/driver/work/listMonthSendHistory.do";
	public static final String DRIVER_GET_HISTORY_RECEIVE_CAR_ORDER = BASE_URL + "/easy_car/driver/work/listMonthReceiveHistory.do";

	public static final String GET_ORDER_DETAIL = BASE_URL + "/easy_car/order/detail.do";

	public static final String ZERO_PAY_ORDER = BASE_URL + "/easy_car/order/zeroPay.do";

	public static final String CANCEL_ORDER_URL = BASE_URL + "/easy_car/order/cancel.do";

	public static final String ALIPAY_RETURN_URL = BASE_URL + "/easy_car/pay/alipayNotify.do";

	public static final String UPDATE_USER_INFO = BASE_URL + "/easy_car/carOwner/v2/addInfo.do";

	public static final String UPLOAD_HEAD_IMAGE = BASE_URL + "/easy_car/driver/v2/headPortraitUpload.do";

	public static final String UPLOAD_USER_HEAD_IMAGE = BASE_URL + "/easy_car/carOwner/v2/headPortraitUpload.do";

	/**
	 * Private template filled by getCarOwnerHearImageUrl; an image name of "a1" yields BASE_URL +
	 * "/easy_car/carOwner/v2/headPortraitDownload/a1.do".
	 */
	private static final String HEAD_IMAGE_URL_FORMAT = BASE_URL + "/easy_car/carOwner/v2/headPortraitDownload/%s.do";

	private static final String DRIVER_HEAD_IMAGE_URL_FORMAT = BASE_URL + "/easy_car/driver/v2/headPortraitDownload/%s.do";

	private static final String ADVISOR_HEAD_IMAGE_URL_FORMAT = BASE_URL + "/easy_car/advisor/v2/headPortraitDownload/%s.do";

	/**
	 * Unlike the head image templates this one is public, so a caller can format it directly as
	 * well as through getCarBrandIconUrl.
	 */
	public static final String CAR_BRAND_ICON_URL = BASE_URL + "/easy_car/carBrand/icon/%s.do";

	/**
	 * Served from the portal host rather than BASE_URL; its %s receives one of the appCode values
	 * passed by the check-version methods below.
	 */
	private static final String CHECK_FOR_NEW_VERSION = "http://www.app-portal.example/mobile/version.do?appCode=%s";

	private static final String GET_NEW_VERSION_DETAILS = "http://www.app-portal.example/mobile/versiondetail.do?appCode=%s";

	public static final String GET_SHOP_ADVISOR = BASE_URL + "/easy_car/advisor/listShopAdvisor.do";

	public static final String GET_DEFAULT_CAR_BRAND = BASE_URL + "/easy_car/ad/adBrand.do";

	/**
	 * Private and reached only through getDrivePricePage, which appends a query string starting
	 * with "?", so this value must not already carry one.
	 */
	private static final String DRIVE_PRICE = "http://www.app-portal.example/mobile/app/initprice.do";

	public static final String GET_USER_COUPONS = BASE_URL + "/easy_car/coupons/listCoupons.do";

	public static final String REGISTER_NEW_SERVICE = BASE_URL + "/easy_car/4S/register.do";

	public static final String REGISTER_NEW_ADVISOR = BASE_URL + "/easy_car/advisor/register.do";

	public static final String GET_IN_SERVICE_CITY = BASE_URL + "/easy_car/city/listBusinessCoveredCity.do";

	public static final String ABOUT_PAGE = "http://www.app-portal.example/mobile/app/aboutus.do";

	/**
	 * Endpoints for the 4S advisor role; list, receive and reject calls sit under
	 * "/advisor/work/", while login and password reset do not.
	 */
	public static final String ADVISOR_4S_LOGIN_URL = BASE_URL + "/easy_car/advisor/login.do";
	public static final String ADVISOR_4S_LIST_ACTIVE_RECEIVE_ORDER = BASE_URL + "/easy_car/advisor/work/listActiveReceiveOrder.do";
	public static final String ADVISOR_4S_LIST_ACTIVE_SEND_ORDER = BASE_URL + "/easy_car/advisor/work/listActiveSendOrder.do";
	public static final String ADVISOR_4S_LIST_HISTORY_RECEIVE_ORDER = BASE_URL + "/easy_car/advisor/work/listHistoryReceiveOrder.do";
	public static final String ADVISOR_4S_LIST_HISTORY_SEND_ORDER = BASE_URL + "/easy_car/advisor/work/listHistorySendOrder.do";
	public static final String ADVISOR_4S_RECEIVE_CAR = BASE_URL + "/easy_car/advisor/work/receiveCar.do";
	public static final String ADVISOR_4S_RECEIVE_ORDER = BASE_URL + "/easy_car/advisor/work/receiveOrder.do";
	public static final String ADVISOR_4S_REJECT_ORDER = BASE_URL + "/easy_car/advisor/work/rejectOrder.do";
	public static final String UPLOAD_ADVISOR_HEAD_IMAGE = BASE_URL + "/easy_car/advisor/v2/headPortraitUpload.do";
	public static final String ADVISOR_4s_GET_MAINTENANCE_PAID = BASE_URL + "/easy_car/advisor/work/maintainCost.do";
	public static final String ADVISOR_RESET_PASSWORD = BASE_URL + "/easy_car/advisor/resetPwd.do";

	public static final String MODIFY_PASSWORD = BASE_URL + "/easy_car/carOwner/v2/modifyPwd.do";

	public static final String REGISTER_V2 = BASE_URL + "/easy_car/carOwner/v2/register.do";

	public static final String GET_COUPONT = BASE_URL + "/easy_car/setMealCoupon/active.do";

	public static final String GET_MEAL_COUPON_LIST = BASE_URL + "/easy_car/setMealCoupon/show.do";

	public static final String DRIVER_CARRY_COUPON = BASE_URL + "/easy_car/setMealCoupon/carry.do";

	public static final String ADVISOR_CHECK_COUPON = BASE_URL + "/easy_car/setMealCoupon/consume.do";

	public static final String DRIVE_SERVICE_PROTOCOL = "http://www.app-portal.example/mobile/app/registdeal.do";

	/**
	 * Produces GET_PHONE_IDENTIFY_AUTH_URL with a single mobileNumber query parameter appended.
	 */
	public static String createGetIdentifyAuthUrl(final String phoneNumber) {
		Uri uri = Uri.parse(GET_PHONE_IDENTIFY_AUTH_URL);
		// appendQueryParameter percent-encodes the value, so characters such as spaces or "+" in
		// the number do not break the query.
		uri = uri.buildUpon().appendQueryParameter("mobileNumber", phoneNumber).build();
		return uri.toString();
	}

	/**
	 * The name is inserted unencoded; with String.format a null name becomes the text "null",
	 * giving a path ending in "/null.do".
	 */
	public static String getCarOwnerHearImageUrl(final String imageName) {
		return String.format(HEAD_IMAGE_URL_FORMAT, imageName);
	}

	/**
	 * Same shape as the car-owner version, but under the driver download path.
	 */
	public static String getDriverHearImageUrl(final String imageName) {
		return String.format(DRIVER_HEAD_IMAGE_URL_FORMAT, imageName);
	}

	/**
	 * Same shape again, under the advisor download path.
	 */
	public static String getAdvisorHearImageUrl(final String imageName) {
		return String.format(ADVISOR_HEAD_IMAGE_URL_FORMAT, imageName);
	}

	public static String getCarBrandIconUrl(final String iconName) {
		return String.format(CAR_BRAND_ICON_URL, iconName);
	}

	/**
	 * Each role has its own appCode: "androidowner", "androiddriver" or "androidservice"; the
	 * matching detail methods pass the same codes to GET_NEW_VERSION_DETAILS.
	 */
	public static String getCarOwnerCheckVersionUrl() {
		return String.format(CHECK_FOR_NEW_VERSION, "androidowner");
	}

	public static String getDriverCheckVersionUrl() {
		return String.format(CHECK_FOR_NEW_VERSION, "androiddriver");
	}

	public static String getServiceCheckVersionUrl() {
		return String.format(CHECK_FOR_NEW_VERSION, "androidservice");
	}

	public static String getCarOwnerVersionDetailUrl() {
		return String.format(GET_NEW_VERSION_DETAILS, "androidowner");
	}

	public static String getDriverVersionDetailUrl() {
		return String.format(GET_NEW_VERSION_DETAILS, "androiddriver");
	}

	public static String getServiceVersionDetailUrl() {
		return String.format(GET_NEW_VERSION_DETAILS, "androidservice");
	}

	/**
	 * Builds the price page URL for a location, adding parameters only when a city is known.
	 */
	public static String getDrivePricePage(final String city, final String province) {
		// TextUtils.isEmpty is true for both null and "", so without a city the page is returned
		// bare and any province is ignored.
		if (TextUtils.isEmpty(city)) {
			return DRIVE_PRICE;
		} else {
			String driveUrl = DRIVE_PRICE;
			String param;

			if (!TextUtils.isEmpty(province)) {
				// Values are concatenated without encoding; city "Hangzhou" with province
				// "Zhejiang" gives DRIVE_PRICE + "?province=Zhejiang&city=Hangzhou", and an empty
				// province gives DRIVE_PRICE + "?city=Hangzhou".
				param = "?province=" + province + "&city=" + city;
			} else {
				param = "?city=" + city;
			}

			driveUrl += param;

			return driveUrl;
		}
	}

}
