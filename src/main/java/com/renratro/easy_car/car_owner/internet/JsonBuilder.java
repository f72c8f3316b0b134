/*
 * Builds the JSON request bodies this client sends. Each static helper fills an org.json
 * JSONObject with the field names the server expects. Order bodies are made in two steps:
 * createCommonOrder builds the shared fields, then an add method puts the pickup or delivery time
 * and address into the same object. addServiceContactInfo can set the advisor fields by hand. The
 * order, register-v2 and password-change bodies carry the keys DataValidater reads for those URLs.
 */
package com.renratro.easy_car.car_owner.internet;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.RegisterInfo;
import com.renratro.easy_car.car_owner.model.ServiceAdvisor;
import com.renratro.easy_car.car_owner.model.Shop4s;
import com.renratro.easy_car.common.tools.MapTools;
import com.renratro.easy_car.common.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonBuilder {

    /**
     * carInfo, shop4s and location are dereferenced, so each must be non-null, while
     * serviceAdvisor may be null. With Android's JSONObject, putting a null value removes the key,
     * so a null note or price leaves that field out. A NaN or infinite distance throws
     * JSONException.
     */
    public static JSONObject createCommonOrder(String phoneNumber, CarInfo carInfo,Shop4s shop4s,
                                         BDLocation location, String note, double distance,
                                               ServiceAdvisor serviceAdvisor, String orderStartPosition, String orderEndPosition, String guessPrice)
            throws JSONException {
        JSONObject returnJson = new JSONObject();
        returnJson.put("orderContactNumber", phoneNumber);
        returnJson.put("orderComment", note);
        String city = MapTools.getCityFromBdLocation(location);
        returnJson.put("orderCity", city);
        returnJson.put("orderProvince", location.getProvince());
        returnJson.put("serviceName", shop4s.getName());
        returnJson.put("serviceId", shop4s.getServiceId());
        returnJson.put("serviceAddress", shop4s.getAddress());
        returnJson.put("carPlateNumber", carInfo.getPlateNumber());
        returnJson.put("carId",carInfo.getId());
        returnJson.put("orderDistance", distance);
        returnJson.put("orderStartPosition", orderStartPosition);
        returnJson.put("orderEndPosition", orderEndPosition);

        // Without an advisor the three advisor keys are absent. addServiceContactInfo can supply
        // the name and mobile later, and the order check in DataValidater reads both.
        if (serviceAdvisor != null) {
            returnJson.put("advisorId", serviceAdvisor.getId());
            returnJson.put("advisorName", serviceAdvisor.getName());
            returnJson.put("advisorMobile", serviceAdvisor.getPhoneNumber());
        }
        returnJson.put("orderEstimateCost", guessPrice);
        MyLog.d(JsonBuilder.class, "order common = " + returnJson);
        return returnJson;
    }

    /**
     * Changes the order body in place for the 4S variant, so call it after createCommonOrder. The
     * date goes under the receive-time key and carSendAddress under orderCarReceiveAddress.
     */
    public static void addReceiveTo4SOrderParameter(JSONObject jsonObject, String date, String carSendAddress)
            throws JSONException {
        jsonObject.put("orderUserSubscribeReceiveTime", date);
        jsonObject.put("orderCarReceiveAddress", carSendAddress);
    }

    /**
     * Home-delivery counterpart of the method above. The date goes under the send-time key, and
     * the carReceiveAddress argument is stored under orderCarSendAddress.
     */
    public static void addSendToHomeOrderParameter(JSONObject jsonObject, String date, String carReceiveAddress)
            throws JSONException {
        jsonObject.put("orderUserSubscribeSendTime", date);
        jsonObject.put("orderCarSendAddress", carReceiveAddress);
    }

    /**
     * Replaces any advisor name and mobile set by createCommonOrder, since put overwrites an
     * existing key.
     */
    public static void addServiceContactInfo(JSONObject returnJson, String name, String phoneNumber)
            throws JSONException {
        returnJson.put("advisorName", name);
        returnJson.put("advisorMobile", phoneNumber);
    }

    public static JSONObject createShop4sQuery(String city, String name) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("serviceCity", city);
        result.put("serviceStoreName", name);
        return result;
    }

    public static JSONObject createCancelOrder(String id, String number) throws JSONException {
        JSONObject returnJson = new JSONObject();
        returnJson.put("orderNumber", number);
        returnJson.put("orderId", id);
        return returnJson;
    }

    public static JSONObject createUserKey(String userId) throws JSONException {
        JSONObject returnJson = new JSONObject();
        returnJson.put("carOwnerId", userId);
        return returnJson;
    }

    public static JSONObject createQueryCoupon(String carId) throws JSONException {
        JSONObject returnJson = new JSONObject();
        returnJson.put("carId", carId);
        return returnJson;
    }

    public static JSONObject createZeroPayData(String orderNumber, String couponId) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("orderNumber", orderNumber);
        result.put("couponId", couponId);

        return result;
    }

    /**
     * The distance is sent as a JSON number, so NaN or infinity throws JSONException here as well.
     */
    public static JSONObject createGuessPriceData(double distance, String orderCity) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("distance", distance);
        result.put("orderCity", orderCity);
        return result;

    }

    public static JSONObject createQueryOrderDetailData(String orderNumber) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("orderNumber", orderNumber);
        return result;
    }

    /**
     * The coupon id is sent under the key number and the user id under uid.
     */
    public static JSONObject createGetCouponData(String couponId, String userId) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("number", couponId);
        result.put("uid", userId);
        return result;
    }

    /**
     * These four keys are the ones checkRegisterV2 reads, so the body can be checked for the
     * REGISTER_V2 URL.
     */
    public static JSONObject createRegisterUserV2(RegisterInfo info) throws JSONException {
        JSONObject returnValue = new JSONObject();
        returnValue.put("userMobile", info.getPhoneNumber());
        returnValue.put("userPwd", info.getPassword());
        returnValue.put("identifyingCode", info.getAuthKey());
        returnValue.put("repassword", info.getRePassword());
        return returnValue;
    }

    /**
     * userPwd holds the old password, repeatedPwd the new one and repeatedPwd2 its repeat, the
     * same mapping checkModifyPassword reads.
     */
    public static JSONObject createUpdatePasswordData(String oldPassword, String newPassword, String repassword, String userId) throws JSONException {
        JSONObject returnValue = new JSONObject();
        returnValue.put("userId", userId);
        returnValue.put("userPwd", oldPassword);
        returnValue.put("repeatedPwd", newPassword);
        returnValue.put("repeatedPwd2", repassword);
        return returnValue;
    }

    public static JSONObject createUpdateUserInfo(String phoneNumber, String userId, String nickName, String userName, String gender) throws JSONException {
        JSONObject returnValue = new JSONObject();
        returnValue.put("userId", userId);
        returnValue.put("userMobile",phoneNumber);
        // Empty or null names are left out rather than sent as empty strings. Phone, id and gender
        // are always put, and a null among them removes its key.
        if (!TextUtils.isEmpty(userName)) {
            returnValue.put("userName", userName);
        }
        if (!TextUtils.isEmpty(nickName)) {
            returnValue.put("userNickname", nickName);
        }
        returnValue.put("userGender", gender);
        return returnValue;
    }
}
