/*
 * Resets a password using the registration form: configView hides the protocol section and
 * relabels the button and the password caption. The auth-code button first checks for an
 * 11-character phone number. It then requests a code by GET, starts its countdown on success and
 * moves focus to the code field. The submit button puts the phone number, code and both password
 * fields into a RegisterInfo and posts it as JSON to the reset URL. The activity finishes once the
 * server reports success.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.RegisterInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.view.TimerButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码的Activity
 */
public class ForgetPasswordActivity extends ActivityWithBackActionBar implements View.OnClickListener,
        RequestListener {
    private TimerButton mTimerButton;
    private EditText mPhoneNumberEditText;
    private Button mDoneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_activity);
        mDoneButton = (Button) findViewById(R.id.btn_submit);
        mPhoneNumberEditText = (EditText) findViewById(R.id.register_text_phone_number);
        mDoneButton.setOnClickListener(this);
        mTimerButton = (TimerButton) findViewById(R.id.btn_getAuthCode);
        mTimerButton.setOnClickListener(new ButtonAuthCodeClickListener());
        configView();
    }

    private void configView() {
        mDoneButton.setText(R.string.ok);
        findViewById(R.id.container_protocol).setVisibility(View.GONE);
        TextView text3 = (TextView) findViewById(R.id.text3);
        text3.setText(R.string.new_password);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.forget_password);
    }

    /**
     * Looks up the field by id on every call, so each value is the text at click time.
     */
    private String getEditText(int id) {
        return ((EditText) findViewById(id)).getText().toString();
    }

    /**
     * The four fields are read when the button is clicked and sent to the server unchanged; the
     * server's reply message decides what the user sees.
     */
    @Override
    public void onClick(View view) {
        String number = getEditText(R.id.register_text_phone_number);
        String authCode = getEditText(R.id.register_text_auth_code);
        String newPassword = getEditText(R.id.register_text_password);
        String rePassword = getEditText(R.id.register_text_re_password);
        RegisterInfo info = new RegisterInfo(number, newPassword, rePassword, authCode);
        try {
            JSONObject jsonObject = RegisterInfo.parse2JsonWithOutCarInfo(info);
            InternetRequest.getInstance().startRequest(
                    Request.Method.POST,
                    URLRequest.RESET_PASSWORD_URL, jsonObject,
                    this);
        } catch (JSONException e) {
            // If building the JSON fails, the error is only logged: no request is sent and the
            // user sees nothing.
            MyLog.e(this, "parse json object error");
        }

    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        // The reply is shown for both success and error; only success closes the screen.
        showWithResponse(response);
        if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
            finish();
        }
    }

    private class ButtonAuthCodeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            String phoneNumber = mPhoneNumberEditText.getText().toString();
            // The check only counts characters, so any 11-character text passes, digits or not. An
            // empty field, or one of 10 or 12 characters, shows the format error.
            if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
                showErrorMessage(getResources().getString(R.string.phone_number_format_error));
            } else {
                String url = URLRequest.createGetIdentifyAuthUrl(phoneNumber);

                InternetRequest.getInstance().startRequest(Request.Method.GET, url, null,
                        new RequestListener() {

                            @Override
                            public void onResponse(String url, RequestResponse response) {
                                if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
                                    // The countdown starts only after the server confirms the code
                                    // was sent, so a failed request does not start it.
                                    mTimerButton.startTimer(-1);
                                }
                                showWithResponse(response);
                            }
                        });
                // Focus moves to the code field as soon as the request is sent, before any reply
                // arrives.
                EditText authCodeEditText = (EditText) findViewById(R.id.register_text_auth_code);
                authCodeEditText.requestFocus();

            }

        }

    }
}
