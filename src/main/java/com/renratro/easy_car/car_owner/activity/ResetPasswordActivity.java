/*
 * Lets the logged-in user change their password. onCreate takes the login user from the
 * application object and closes the screen if there is none. Pressing OK reads the old password
 * and the new one typed twice, adds the user's auth key, and posts the JSON to the modify-password
 * URL with this activity as listener. onResponse shows the outcome and closes the screen only on
 * success.
 */
package com.renratro.easy_car.car_owner.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordActivity extends ActivityWithBackActionBar implements View.OnClickListener, RequestListener {

    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_layout);
        mUserInfo = ((AppApplication) getApplication()).getLoginUser();
        if (mUserInfo == null) {
            finish();
        }
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected String getActionBarTitle() {
        return getResources().getString(R.string.reset_password);
    }

    @Override
    public void onClick(View v) {
        String origPassword = getTextViewText(R.id.edit_old_password);
        String passwdFirst = getTextViewText(R.id.register_text_password);
        String passwdSecond = getTextViewText(R.id.register_text_re_password);
        // No local check compares the two new entries or rejects empty fields; all three strings
        // go into the request exactly as typed.
        String authKey = mUserInfo.getAuthKey();
        try {
            JSONObject requestJson = JsonBuilder.createUpdatePasswordData(origPassword, passwdFirst, 
                    passwdSecond, authKey);
            InternetRequest.getInstance().startRequest(Method.POST, URLRequest.MODIFY_PASSWORD, requestJson, this);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String getTextViewText(int id) {
        // The id must name a TextView, or a subclass such as EditText, in the current layout, or
        // the cast or the getText call fails.
        return ((TextView) findViewById(id)).getText().toString();
    }

    @Override
    public void onResponse(String url, RequestResponse response) {
        showWithResponse(response);
        // On any other result type the screen stays open, so the user can correct the fields after
        // seeing the message.
        if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
            finish();
        }
    }

}
