/*
 * Runs the app's local validator on request bodies made by the same builders the app uses, without
 * any network call. `check` gives null when the validator leaves the response untouched, otherwise
 * asserts the local check error type and returns its message. Several calls fail more than one
 * rule at once, so the message returned shows which check runs first.
 */
package com.renratro.easy_car.car_owner.internet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renratro.easy_car.car_owner.AppTestCase;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.CarBrand;
import com.renratro.easy_car.car_owner.model.CarInfo;
import com.renratro.easy_car.car_owner.model.CarType;
import com.renratro.easy_car.car_owner.model.RegisterInfo;
import com.renratro.easy_car.common.internet.RequestResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

/** Each check of the local validator, with the bodies the app's builders make. */
public class DataValidaterTest extends AppTestCase {
    /**
     * Seventeen characters, one more than the longest allowed password.
     */
    private static final String LONG = "12345678901234567";
    /**
     * Expected messages are read from the app's resources, so the tests follow any change to their
     * wording.
     */
    private final String phone = app.getString(R.string.phone_number_format_error);
    private final String code = app.getString(R.string.auth_code_can_note_empty);
    private final String format = app.getString(R.string.password_format_error);
    private final String differ = app.getString(R.string.password_not_eaquals_repassword);

    /** The message of the failed check, or null when the body passes. */
    private String check(String path, JSONObject body) {
        RequestResponse response = new RequestResponse();
        new DataValidater(app).requestDatCheck(API + path, body, response);
        // A passing body leaves the response type unset.
        if (response.getType() == null) {
            return null;
        }
        assertEquals(RequestResponse.ResultType.TYPE_LOCAL_CHECK_ERROR, response.getType());
        return response.getResponseText();
    }

    private String login(String mobile, String password) throws JSONException {
        return check("login.do", new JSONObject().put("userMobile", mobile).put("userPwd", password));
    }

    private String register(String mobile, String password, String repeat, String authCode) throws JSONException {
        return check("carOwner/v2/register.do", JsonBuilder.createRegisterUserV2(new RegisterInfo(mobile, password, repeat, authCode)));
    }

    private String reset(String mobile, String password, String repeat, String authCode) throws JSONException {
        return check("login/resetPwd.do", RegisterInfo.parse2JsonWithOutCarInfo(new RegisterInfo(mobile, password, repeat, authCode)));
    }

    private String addCar(String plate, int distance) throws JSONException {
        // A fixed car type, so only the plate and distance vary between calls.
        CarType type = new CarType("A4L", "2015款 35TFSI", new CarBrand("A", "奥迪", "1.png"));
        return check("car/add.do", CarInfo.createAddCarData(new CarInfo(null, type, plate, distance, false), "u1001"));
    }

    private String contact(String path, String name, String number) throws JSONException {
        // The body holds only a car id plus the contact fields added by the builder.
        JSONObject order = new JSONObject().put("carId", "c2002");
        JsonBuilder.addServiceContactInfo(order, name, number);
        return check(path, order);
    }

    private String modify(String old, String password, String repeat) throws JSONException {
        return check("carOwner/v2/modifyPwd.do", JsonBuilder.createUpdatePasswordData(old, password, repeat, "u1001"));
    }

    @Test
    public void loginNeedsAMobileOfElevenDigitsAndAPasswordOfSixToSixteen() throws JSONException {
        assertEquals(phone, login("", "123456"));
        // Twelve digits is rejected just like an empty mobile.
        assertEquals(phone, login("138001380001", "123456"));
        assertEquals(format, login("13800138000", "12345"));
        assertEquals(format, login("13800138000", LONG));
        assertNull(login("13800138000", "123456"));
    }

    @Test
    public void registerChecksMobileThenCodeThenPasswordThenItsRepeat() throws JSONException {
        // Every field is wrong here, and the mobile message wins, so the mobile is checked first.
        assertEquals(phone, register("1380013800", "1", "2", "1"));
        // A five-digit code is rejected before the bad passwords are looked at.
        assertEquals(code, register("13800138000", "1", "2", "12345"));
        assertEquals(format, register("13800138000", "12345", "12345", "123456"));
        assertEquals(format, register("13800138000", LONG, LONG, "123456"));
        assertEquals(differ, register("13800138000", "123456", "123457", "123456"));
        assertNull(register("13800138000", "123456", "123456", "123456"));
    }

    @Test
    public void resetPasswordChecksMobileThenCodeThenPasswordThenItsRepeat() throws JSONException {
        assertEquals(phone, reset("138001380001", "1", "2", "1"));
        // A seven-digit code is rejected too.
        assertEquals(code, reset("13800138000", "1", "2", "1234567"));
        assertEquals(format, reset("13800138000", "12345", "12345", "123456"));
        assertEquals(differ, reset("13800138000", "654321", "123456", "123456"));
        assertNull(reset("13800138000", "654321", "654321", "123456"));
    }

    @Test
    public void addCarNeedsFiveLettersOrDigitsAfterThePrefixWithAtMostTwoLettersAndADistance() throws JSONException {
        String plate = app.getString(R.string.plate_number_length_error);
        assertNull(addCar("京A12345", 12000));
        // Lower-case letters and a distance of zero are accepted.
        assertNull(addCar("粤b8k2d7", 0));
        assertEquals(plate, addCar("京A1234", 12000));
        assertEquals(plate, addCar("京A123456", 12000));
        // Three letters after the prefix is one too many.
        assertEquals(plate, addCar("京A1BC2D", 12000));
        assertEquals(plate, addCar("京A12-45", 12000));
        // A negative distance fails with its own message while the plate is valid.
        assertEquals(app.getString(R.string.travelled_distance_error), addCar("京A12345", -1));
    }

    @Test
    public void ordersOfBothDirectionsNeedAServiceContactNameAndNumber() throws JSONException {
        // Both order directions run through the same contact checks.
        for (String path : new String[] {"order/orderReceiveDrive.do", "order/orderSendDrive.do"}) {
            assertEquals(app.getString(R.string.you_need_input_a_service_contact_name), contact(path, "", "13900000001"));
            assertEquals(app.getString(R.string.you_need_input_a_service_contact_number), contact(path, "王强", ""));
            assertNull(contact(path, "王强", "13900000001"));
        }
    }

    @Test
    public void modifyPasswordChecksTheOldThenTheNewThenItsRepeat() throws JSONException {
        // An old password too short fails with the format message even when the new pair is valid.
        assertEquals(format, modify("12345", "654321", "654321"));
        assertEquals(format, modify("123456", LONG, LONG));
        assertEquals(differ, modify("123456", "654321", "654320"));
        assertNull(modify("123456", "654321", "654321"));
    }
}
