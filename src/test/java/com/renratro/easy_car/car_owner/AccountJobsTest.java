/*
 * Robolectric tests that drive the car-owner account screens end to end: registering, logging in,
 * resetting and changing passwords, editing user info with a head image upload, and logging out.
 * Each test clicks and types into real activities, uses next to reach the activity started by the
 * previous one, and waits for toasts or conditions while the base class's test server answers
 * requests. After each step the tests check server records, stored preferences and the app's login
 * user.
 */
package com.renratro.easy_car.car_owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.activity.ForgetPasswordActivity;
import com.renratro.easy_car.car_owner.activity.LoginActivity;
import com.renratro.easy_car.car_owner.activity.MainActivity;
import com.renratro.easy_car.car_owner.activity.RegisterActivity;
import com.renratro.easy_car.car_owner.activity.ResetPasswordActivity;
import com.renratro.easy_car.car_owner.activity.UserCarListActivity;
import com.renratro.easy_car.car_owner.activity.UserInfoActivity;
import com.renratro.easy_car.car_owner.model.UserInfo;

import easycar.host.Host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class AccountJobsTest extends AppTestCase {
    private static final String NEW_MOBILE = "13900139000";

    @Test
    public void registerMakesTheAccountLogsInAndLeadsThroughUserInfoToTheCarList() {
        MainActivity main = openMain();
        click(main, R.id.button_main_right_action);
        RegisterActivity register = next(main, RegisterActivity.class);
        // Ten digits, one fewer than the number that later passes, so the format check rejects it
        // and the timer stays enabled.
        type(register, R.id.register_text_phone_number, "1390013900");
        click(register, R.id.btn_getAuthCode);
        waitForToast(string(R.string.phone_number_format_error));
        TextView timer = register.findViewById(R.id.btn_getAuthCode);
        assertTrue(timer.isEnabled());

        type(register, R.id.register_text_phone_number, NEW_MOBILE);
        click(register, R.id.btn_getAuthCode);
        waitFor("code sent", () -> !timer.isEnabled());
        // The countdown starts at 60, and one second of host time runs one TimerButton tick,
        // giving 59.
        assertEquals(string(R.string.timer_send_sms, 60), timer.getText().toString());
        Host.runFor(1000);
        assertEquals(string(R.string.timer_send_sms, 59), timer.getText().toString());

        type(register, R.id.register_text_auth_code, server.lastCode(NEW_MOBILE));
        // With matching five-character passwords, the first submit fails on the unticked protocol
        // box and the second on the password format.
        type(register, R.id.register_text_password, "12345");
        type(register, R.id.register_text_re_password, "12345");
        click(register, R.id.btn_submit);
        waitForToast(string(R.string.must_agree_protocol));
        click(register, R.id.ckb_agree_protocol);
        click(register, R.id.btn_submit);
        waitForToast(string(R.string.password_format_error));

        // Six characters mixing letters and digits pass, and registration logs the user in.
        type(register, R.id.register_text_password, "abc123");
        type(register, R.id.register_text_re_password, "abc123");
        click(register, R.id.btn_submit);
        waitFor("registered", app::haveLoginUser);
        assertEquals(NEW_MOBILE, app.getLoginUser().getPhoneNumber());
        assertTrue(app.getLoginUser().getAuthKey().startsWith("u"));
        UserInfoActivity info = next(register, UserInfoActivity.class);
        assertTrue(info.findViewById(R.id.tip_message).isShown());
        assertFalse(info.findViewById(R.id.btn_done).isShown());
        ImageView head = info.findViewById(R.id.image_user_head);
        // A new user's head shows the placeholder drawable.
        assertEquals(R.drawable.user_input_head_bg, shadowOf(head.getDrawable()).getCreatedFromResId());
        type(info, R.id.edit_nick_name, "小新");
        type(info, R.id.edit_name, "王新");
        click(info, R.id.btn_sex);
        // Item 1 of the sex dialog is stored as 女, as checked below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(info, R.id.btn_next);
        waitFor("info saved", info::isFinishing);
        Map<String, Object> saved = server.record("users", "userMobile", NEW_MOBILE);
        assertEquals(Arrays.asList("小新", "王新", "女"),
                Arrays.asList(saved.get("userNickname"), saved.get("userName"), saved.get("userGender")));
        next(info, UserCarListActivity.class);
    }

    @Test
    public void logInSavesTheUserLoadsItsCarsAndTheNextVisitAsksOnlyThePassword() {
        MainActivity main = openMain();
        click(main, R.id.button_main_left_action);
        LoginActivity login = next(main, LoginActivity.class);
        assertFalse(login.findViewById(R.id.container_head).isShown());
        type(login, R.id.edit_text_phone_number, OWNER_MOBILE);
        type(login, R.id.edit_text_password, "654321");
        click(login, R.id.btn_login);
        waitForToast("密码错误");
        assertNull(app.getLoginUser());

        server.refuse("/easy_car/car/list.do"); // the password is right but the cars do not come: no log-in
        type(login, R.id.edit_text_password, OWNER_PASSWORD);
        click(login, R.id.btn_login);
        waitForToast(string(R.string.internet_error));
        assertNull(app.getLoginUser());
        assertFalse(login.isFinishing());

        server.refuse(null);
        click(login, R.id.btn_login);
        waitFor("logged in", app::haveLoginUser);
        assertTrue(login.isFinishing());
        assertEquals(OWNER_ID, app.getLoginUser().getAuthKey());
        // Log-in sets the push alias to the phone number; the log-out test checks that it is
        // cleared.
        assertEquals(OWNER_MOBILE, JPushInterface.getAlias());
        assertEquals(2, app.getLoginUser().getCarInfos().size());
        // The data_save preferences keep the phone number and photo id for the next visit.
        assertEquals(OWNER_MOBILE, prefs().getString("user_name", null));
        assertEquals("u1001_0", prefs().getString("photo_url", null));
        Host.returnResult(login);
        // Back on the main screen, the left button switches from the log-in background to the
        // receive background.
        assertEquals(R.drawable.btn_main_receive_bg, backgroundOf(main, R.id.button_main_left_action));

        app.setLoginUser(null); // the next start of the app: the login user lives in memory only
        Host.leaveAndReturn(main);
        click(main, R.id.button_main_left_action);
        login = next(main, LoginActivity.class);
        // The stored user appears as a fixed phone number and a head image built from the saved
        // photo id. The phone field stays hidden until change user is clicked.
        assertEquals(OWNER_MOBILE, text(login, R.id.text_phonenumber));
        assertTrue(((NetworkImageView) login.findViewById(R.id.image_head)).getImageURL().endsWith("/u1001_0.do"));
        assertFalse(login.findViewById(R.id.edit_text_phone_number).isShown());
        click(login, R.id.btn_change_user);
        assertTrue(login.findViewById(R.id.edit_text_phone_number).isShown());
        assertFalse(login.findViewById(R.id.container_head).isShown());
        click(login, R.id.btn_register);
        next(login, RegisterActivity.class);
    }

    @Test
    public void forgottenPasswordIsResetWithTheSentCodeAndLogInTakesTheNewOne() {
        MainActivity main = openMain();
        click(main, R.id.button_main_left_action);
        LoginActivity login = next(main, LoginActivity.class);
        click(login, R.id.btn_forget_password);
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        assertFalse(forget.findViewById(R.id.container_protocol).isShown());
        type(forget, R.id.register_text_phone_number, OWNER_MOBILE);
        click(forget, R.id.btn_getAuthCode);
        // Waits for the server to hold a code for the owner's number rather than watching the
        // button state.
        waitFor("code sent", () -> server.lastCode(OWNER_MOBILE) != null);
        type(forget, R.id.register_text_auth_code, server.lastCode(OWNER_MOBILE));
        type(forget, R.id.register_text_password, "654321");
        type(forget, R.id.register_text_re_password, "654321");
        click(forget, R.id.btn_submit);
        waitFor("reset", forget::isFinishing);

        // On the log-in screen, which is still open, the new password is accepted.
        type(login, R.id.edit_text_phone_number, OWNER_MOBILE);
        type(login, R.id.edit_text_password, "654321");
        click(login, R.id.btn_login);
        waitFor("logged in", app::haveLoginUser);
    }

    @Test
    public void changePasswordChecksTheRulesAndTheOldPassword() {
        ResetPasswordActivity reset = openFromMenu(R.string.alter_password, ResetPasswordActivity.class);
        type(reset, R.id.edit_old_password, OWNER_PASSWORD);
        // Five characters fail the format rule before the two entries are compared. Then 654321
        // against 65432 fails the match check.
        type(reset, R.id.register_text_password, "65432");
        type(reset, R.id.register_text_re_password, "65432");
        click(reset, R.id.btn_ok);
        waitForToast(string(R.string.password_format_error));
        type(reset, R.id.register_text_password, "654321");
        click(reset, R.id.btn_ok);
        waitForToast(string(R.string.password_not_eaquals_repassword));

        // Valid, matching new passwords reach the server, which rejects the wrong old password and
        // then accepts the right one.
        type(reset, R.id.edit_old_password, "000000");
        type(reset, R.id.register_text_re_password, "654321");
        click(reset, R.id.btn_ok);
        waitForToast("原密码错误");
        type(reset, R.id.edit_old_password, OWNER_PASSWORD);
        click(reset, R.id.btn_ok);
        waitForToast("密码修改成功");
        assertTrue(reset.isFinishing());
    }

    @Test
    public void userInfoShowsTheUserSavesItAndUploadsTheChosenHeadImage() throws Exception {
        UserInfo user = loginOwner();
        user.setUserName("张伟");
        user.setNickName("小张");
        user.setSex("男");
        user.setPhotoUrl("u1001_0");
        MainActivity main = openMain();
        openMenu(main);
        click(main, R.id.user_head_portrait);
        UserInfoActivity info = next(main, UserInfoActivity.class);
        assertEquals(OWNER_MOBILE, text(info, R.id.edit_phone_number));
        assertEquals("男", text(info, R.id.btn_sex));
        assertEquals("小张", text(info, R.id.edit_nick_name));
        assertEquals("张伟", text(info, R.id.edit_name));

        click(info, R.id.image_user_head);
        // Item 0 of the head dialog starts a GET_CONTENT pick, answered below with a 40x40 PNG
        // served through the shadow content resolver.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle();
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        // The upload replaces the photo id with one that starts with the owner id and an
        // underscore, and saves it to preferences.
        waitFor("head uploaded", () -> !"u1001_0".equals(user.getPhotoUrl()));
        String uploaded = user.getPhotoUrl();
        assertTrue(uploaded.startsWith(OWNER_ID + "_"));
        assertEquals(uploaded, prefs().getString("photo_url", null));
        ImageView head = info.findViewById(R.id.image_user_head);
        assertTrue(head.getDrawable() instanceof BitmapDrawable);
        assertFalse(info.findViewById(R.id.user_head_portrait).isShown());
        // The overlay is still on at 100, where the dark area has height 0 and only the 100% text
        // is drawn.
        assertEquals(100, (int) ReflectionHelpers.getField(head, "mProgress"));
        assertTrue((boolean) ReflectionHelpers.getField(head, "mShowOverride"));

        click(info, R.id.btn_sex);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        type(info, R.id.edit_nick_name, "阿伟");
        click(info, R.id.btn_done);
        waitForToast("个人信息已保存");
        assertTrue(info.isFinishing());
        assertEquals("女", app.getLoginUser().getSex());
        assertEquals("阿伟", app.getLoginUser().getNickName());

        // Back on the main screen, the menu head loads the URL for the new id and ends up showing
        // the 40px-wide uploaded image.
        Host.returnResult(info);
        NetworkImageView menuHead = main.findViewById(R.id.user_head_portrait);
        assertTrue(menuHead.getImageURL().endsWith("/" + uploaded + ".do"));
        waitFor("menu head shows the upload", () -> {
            Bitmap shown = ((BitmapDrawable) menuHead.getDrawable()).getBitmap();
            return shown != null && shown.getWidth() == 40;
        });
    }

    @Test
    public void logOutClearsTheUserAndOpensTheLoginScreen() {
        loginOwner();
        MainActivity main = openMain();
        menu(main, R.string.login_out);
        // Confirming the dialog clears the user and the push alias and opens log-in. On return,
        // the main buttons show the log-in and register backgrounds.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(app.haveLoginUser());
        assertNull(JPushInterface.getAlias());
        Host.returnResult(next(main, LoginActivity.class));
        assertEquals(R.drawable.btn_main_login_bg, backgroundOf(main, R.id.button_main_left_action));
        assertEquals(R.drawable.btn_main_register_bg, backgroundOf(main, R.id.button_main_right_action));
    }

    private android.content.SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. data_save is where the checks above find the user name and photo
        // id.
        return app.getSharedPreferences("data_save", 0);
    }
}
