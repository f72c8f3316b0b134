/*
 * Registers a new user by phone number, verification code and password. The code button checks the
 * number's length and sends a GET request, starting the button's countdown only on success; the
 * submit button posts the form once the protocol box is ticked. On a successful registration
 * onResponse stores the returned auth id as the logged-in user, saves the phone number with an
 * empty password and photo URL, and opens UserInfoActivity flagged as coming from registration.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.RegisterInfo;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.RequestResponse.ResultType;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.view.TimerButton;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************
 * 用户注册
 *
 ***************************************/
public class RegisterActivity extends ActivityWithBackActionBar implements
		RequestListener {
	/**
	 * 获取验证码Btn
	 */
	private TimerButton mTimerButton;
	private EditText mPhoneNumberEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		mTimerButton = (TimerButton) findViewById(R.id.btn_getAuthCode);
		mTimerButton
				.setOnClickListener(new ButtonAuthCodeClickListener());
		mPhoneNumberEditText = ((EditText) findViewById(R.id.register_text_phone_number));
		findViewById(R.id.btn_submit).setOnClickListener(
				new ButtonSubmitClickListener());

		findViewById(R.id.text_protocol).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegisterActivity.this,
								ServiceProtocolActivity.class);
						startActivity(intent);
					}
				});
	}

	private class ButtonAuthCodeClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String phoneNumber = mPhoneNumberEditText.getText().toString();
			// Only emptiness and a length of exactly 11 characters are checked; the characters
			// themselves are not.
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() != 11) {
				showErrorMessage(getResources().getString(
						R.string.phone_number_format_error));
			} else {
				// Uses its own listener, so this reply never reaches the activity's onResponse.
				InternetRequest.getInstance().startRequest(Request.Method.GET,
						URLRequest.createGetIdentifyAuthUrl(phoneNumber), null,
						new RequestListener() {
							
							@Override
							public void onResponse(String url, RequestResponse response) {
								// 只有请求成功才会去触发计时器
								if(response.getType() == ResultType.TYPE_SUCCESS) {
			                         mTimerButton.startTimer(-1);
			                     }
								showWithResponse(response);
								
							}
						});

				
				// Runs as soon as the request is queued, not after its reply, so focus moves to
				// the code field even if sending the code fails.
				findViewById(R.id.register_text_auth_code).requestFocus();
			} 
		}
	}

	private class ButtonSubmitClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			String authCode = ((EditText) findViewById(R.id.register_text_auth_code))
					.getText().toString();
			String phoneNumber = mPhoneNumberEditText.getText().toString();
			String password = ((EditText) findViewById(R.id.register_text_password))
					.getText().toString();
			String rePassowrd = ((EditText) findViewById(R.id.register_text_re_password))
					.getText().toString();
			// Both password entries are passed as typed; this method does not compare them.
			RegisterInfo registerInfo = new RegisterInfo(phoneNumber, password,
					rePassowrd, authCode);
			boolean agreeProtocol = ((CheckBox) findViewById(R.id.ckb_agree_protocol))
					.isChecked();

			// The agreement checkbox is the only condition checked before posting; a JSON build
			// failure is logged and nothing is sent.
			if (agreeProtocol) {
				try {
					JSONObject data = JsonBuilder
							.createRegisterUserV2(registerInfo);
					InternetRequest.getInstance().startRequest(
							Request.Method.POST,
							URLRequest.REGISTER_V2, data,
							RegisterActivity.this);
				} catch (JSONException e) {
					MyLog.e(this, "parse json error when create register data");
					e.printStackTrace();
				}
			} else {
				showErrorMessage(getResources().getString(
						R.string.must_agree_protocol));
			}

		}

	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.register_title);
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		// Every reply's message is shown, failures included, before the URL is checked.
		showWithResponse(response);

		if (URLRequest.REGISTER_V2.equals(url)) {
			if (response.getType() == ResultType.TYPE_SUCCESS) {
                Intent intent = new Intent(this, UserInfoActivity.class);
                // The result is cast to String as the auth id, and the phone number is read from
                // the field again at reply time.
                String authId = (String) response.getResult();
                String phoneNumber = mPhoneNumberEditText.getText().toString();
                UserInfo userInfo = new UserInfo(phoneNumber, authId);
                ((AppApplication)getApplication()).setLoginUser(userInfo);
                // Only the phone number is kept for later logins; the password slot and the photo
                // URL are saved empty.
                PreferenceSave.getInstance(this).saveUserNameAndPassword(new String[]{phoneNumber,""});
                PreferenceSave.getInstance(this).savePhotoUrl("");
                
                // 告诉基本信息界面，我是注册进来的。
                intent.putExtra(UserInfoActivity.EXTRA_REGISTER_INFO, true);
                
                startActivity(intent);
                
                // Finishing removes the registration screen, so Back from the user info screen
                // does not return here.
                finish();
            }
		}

	}

}
