/*
 * Checks request bodies on the device before they are sent, choosing a rule set by comparing the
 * request URL with the URLRequest constants. Each check reads fields from the JSON data. When a
 * rule fails, it sets the response type to a local-check error and its text to a string resource.
 * A body that passes leaves the response untouched, as does any URL not listed. Length limits come
 * from integer resources in checkRegister and checkLogin but are literals in checkRegisterV2 and
 * checkModifyPassword. Registration chains into the car-info check when the body carries car data.
 */
package com.renratro.easy_car.car_owner.internet;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.RegisterInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.internet.DataValidateInterface;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class DataValidater implements DataValidateInterface {
    private Context mContext;
    private Resources mResources;
    /**
     * Caches the context's Resources so that every message lookup in getString reuses it.
     */
    public DataValidater(Context context) {
        mContext = context;
        mResources = mContext.getResources();
    }

    @Override
    public void requestDatCheck(String requestUrl, JSONObject data, RequestResponse response) {
        // Only one branch runs. Registration and password reset share one rule set, and the two
        // order URLs share another.
        if (URLRequest.LOGIN_URL.equals(requestUrl)) {
            checkLogin(data, response);
        } else if (URLRequest.REGISTER_URL.equals(requestUrl) || URLRequest.RESET_PASSWORD_URL.equals(requestUrl)) {
            checkRegister(data, response);
        } else if (URLRequest.ADD_USER_CAR_URL.equals(requestUrl)) {
            checkCarInfo(data, response);
        } else if (URLRequest.REGISTER_V2.equals(requestUrl)) {
            checkRegisterV2(data, response);
        } else if (URLRequest.SEND_ORDER_TO_4S_URL.equals(requestUrl)
                || URLRequest.SEND_ORDER_TO_HOME_URL.equals(requestUrl)) {
            checkOrder(data, response);
        } else if (URLRequest.MODIFY_PASSWORD.equals(requestUrl)) {
            checkModifyPassword(data, response);
        }

    }

    private void checkModifyPassword(JSONObject data, RequestResponse response) {
        try {
            String oldPassword = JsonTools.getString(data, "userPwd");
            String password = JsonTools.getString(data, "repeatedPwd");
            String repeatPassword = JsonTools.getString(data, "repeatedPwd2");

            // Three rules in order, each ending the chain: old password 6 to 16 characters, new
            // password 6 to 16 characters, and the repeat equal to the new one. If the repeat is
            // null, equals returns false and the mismatch message is shown. Any exception from
            // reading the fields gives the generic data-check message.
            if (TextUtils.isEmpty(oldPassword)
                    || oldPassword.length() < 6
                    || oldPassword.length() > 16) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.password_format_error));
            } else if (TextUtils.isEmpty(password)
                    || password.length() < 6
                    || password.length() > 16) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.password_format_error));
            } else if (!password.equals(repeatPassword)) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.password_not_eaquals_repassword));
            }
        } catch (Exception e) {
            markAsError(response);
            response.setResponseText(
                    getString(R.string.data_check_error));
        }
    }

    private void checkOrder(JSONObject data, RequestResponse response) {
        try {
            String advisorName = JsonTools.getString(data, "advisorName");
            String advisorMobile = JsonTools.getString(data, "advisorMobile");
            // These two checks are separate ifs, not a chain. When both fields are empty, the
            // mobile-number message replaces the name message.
            if (TextUtils.isEmpty(advisorName)) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.you_need_input_a_service_contact_name));
            }

            if (TextUtils.isEmpty(advisorMobile)) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.you_need_input_a_service_contact_number));
            }
        } catch (Exception e) {
            markAsError(response);
            response.setResponseText(
                    getString(R.string.data_check_error));
        }
    }

    private void checkRegisterV2(JSONObject data,
                                 RequestResponse response) {
        try {
            // getString throws JSONException when a key is absent. That exception is only logged
            // below, so the response keeps its type and gets no message.
            String phoneNumber = data.getString("userMobile");
            String password = data.getString("userPwd");
            String repassword = data.getString("repassword");
            String authCode = data.getString("identifyingCode");
            // Limits here are literals: 11 characters for the number, 6 for the code, 6 to 16 for
            // the password. For example, a 10-character number fails the first test and the later
            // fields are not examined.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                markAsError(response);
                response.setResponseText(getString(R.string.phone_number_format_error));
            } else if (TextUtils.isEmpty(authCode) || authCode.length() != 6) {
                markAsError(response);
                response.setResponseText(getString(R.string.auth_code_can_note_empty));
            } else if (TextUtils.isEmpty(password) || password.length() < 6 ||
                    password.length() > 16) {
                markAsError(response);
                response.setResponseText(getString(R.string.password_format_error));
            } else if (!repassword.equals(password)) {
                markAsError(response);
                response.setResponseText(getString(R.string.password_not_eaquals_repassword));
            }
        } catch (JSONException e) {
            MyLog.e(this, "json error when check register info");
            e.printStackTrace();
        }
    }

    private void checkRegister(JSONObject data, RequestResponse response) {
        // All four limits are read from resources on every call.
        int phoneNumberLength = mContext.getResources()
                .getInteger(R.integer.phone_number_length);
        int authCodeLength = mContext.getResources()
                .getInteger(R.integer.auth_code_length);
        int minPasswordLength = mContext.getResources()
                .getInteger(R.integer.password_min_length);
        int maxPasswordLength = mContext.getResources()
                .getInteger(R.integer.password_max_length);
        try {
            RegisterInfo info = RegisterInfo.parseFromJsonWithOutCarInfo(data);
            if (TextUtils.isEmpty(info.getPhoneNumber()) ||
                    info.getPhoneNumber().length() != phoneNumberLength) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.phone_number_format_error));
            } else if (TextUtils.isEmpty(info.getAuthKey())
                    || info.getAuthKey().length() != authCodeLength) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.auth_code_can_note_empty));
            } else if (TextUtils.isEmpty(info.getPassword())
                    || info.getPassword().length() < minPasswordLength
                    || info.getPassword().length() > maxPasswordLength) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.password_format_error));
            } else if (!(info.getPassword().equals(info.getRePassword()))){
                markAsError(response);
                response.setResponseText(
                        getString(R.string.password_not_eaquals_repassword));
            } else if (RegisterInfo.containsCarInfo(data)) {
                checkCarInfo(data, response);
            }
        } catch (JSONException e) {
            MyLog.e(this, "check register error:" + e.getMessage());
        }
    }

    private void checkCarInfo(JSONObject data,
                              RequestResponse response) {
        try {
            String plateNumber = RegisterInfo.parsePlateNumber(data);
            String travelledDistance = RegisterInfo.parseTravelledDistance(data);
            // The first two characters of the plate are dropped and only the tail is checked, so a
            // seven-character plate gives the five characters checkPlateNumber needs. For example,
            // a tail of "AB123" passes and the distance is parsed next.
            if (!checkPlateNumber(plateNumber.substring(2))) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.plate_number_length_error)
                );

            } else {
                try {
                    // The distance must parse as a whole int of zero or more. "12.5", an empty
                    // string or null all throw NumberFormatException and get the same message as
                    // "-3".
                    int _travelledDistance = Integer.parseInt(travelledDistance);
                    if (_travelledDistance < 0) {
                        markAsError(response);
                        response.setResponseText(
                                getString(R.string.travelled_distance_error)
                        );
                    }
                } catch (NumberFormatException e) {
                    markAsError(response);
                    response.setResponseText(
                            getString(R.string.travelled_distance_error)
                    );
                }
            }
        } catch (JSONException e) {
            MyLog.e(this, "check car info error:" + e.getMessage());
            e.printStackTrace();
        }

    }

    /**
     * Accepts exactly five characters: ASCII digits plus at most two ASCII letters, in any
     * position. "AB123" passes. "ABC12" fails on its third letter, and "A-123" fails on the
     * hyphen. A four-character string skips the loop and returns false.
     */
    private static boolean checkPlateNumber(String plateNumber) {
        boolean returnValue = false;
        if (plateNumber.length() == 5) {
            int charLength = 0;
            char[] chars = plateNumber.toCharArray();
            for (char c : chars) {
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
                    charLength++;
                    if (charLength > 2) {
                        // return false when more than two letters
                        return returnValue;
                    }
                } else if (c >= '0' && c <= '9') {
                    // digits are allowed
                } else {
                    // return false when c is neither a letter nor a digit
                    return returnValue;
                }
            }
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * Only sets the type. Each caller then sets the text itself, and a full error needs both
     * steps.
     */
    private void markAsError(RequestResponse response) {
        response.setType(RequestResponse.ResultType.TYPE_LOCAL_CHECK_ERROR);
    }
    private String getString(int id) {
        return mResources.getString(id);
    }

    private void checkLogin(JSONObject data, RequestResponse response) {
        try {
            int phoneNumberLength = mContext.getResources()
                    .getInteger(R.integer.phone_number_length);
            int minPasswordLength = mContext.getResources()
                    .getInteger(R.integer.password_min_length);
            int maxPasswordLength = mContext.getResources()
                    .getInteger(R.integer.password_max_length);
            String userName = data.getString("userMobile");
            String password = data.getString("userPwd");
            // The mobile number must match the resource length exactly. The password length must
            // fall within the inclusive min to max range from resources.
            if (TextUtils.isEmpty(userName) || userName.length() != phoneNumberLength) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.phone_number_format_error)
                );
            } else if (TextUtils.isEmpty(password) || password.length() < minPasswordLength
                    || password.length() > maxPasswordLength) {
                markAsError(response);
                response.setResponseText(
                        getString(R.string.password_format_error)
                );
            }
        } catch (JSONException e) {
            MyLog.e(this, e.getMessage());
        }
    }
}
