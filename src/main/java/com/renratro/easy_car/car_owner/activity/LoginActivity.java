/*
 * Signs a car owner in and loads their car list before handing the user to the app. On start it
 * reads the saved phone number to choose between the full form and a saved-account mode that shows
 * only the stored number, the head image and the password field. The login button posts the phone
 * number and password to LOGIN_URL. On success, onResponse saves the credentials and photo URL and
 * requests the car list with the returned auth key; once that succeeds, it stores the completed
 * UserInfo in AppApplication and closes. Both requests report back to this activity through
 * RequestListener.
 */
package com.renratro.easy_car.car_owner.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆页面
 */
public class LoginActivity extends ActivityWithBackActionBar implements RequestListener {

	private EditText mPhoneNumberEdt;
	private EditText mPasswordEdt;
	private View mPhotoContainer;
	private Button mChangeAccountButton;
	private View mPhoneTab;
	private View mPhoneLineView;
	/**
	 * Starts as a bare object holding the typed phone number. It is replaced by the server's
	 * UserInfo on login success and receives the car list before being stored.
	 */
	private UserInfo mUserInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);

		findViewById(R.id.btn_register).setOnClickListener(new RegisterClickListener());
		findViewById(R.id.btn_forget_password).setOnClickListener(new OnForgetPasswordListener());
		findViewById(R.id.btn_login).setOnClickListener(new OnLoginListener());
		findViewById(R.id.btn_change_user).setOnClickListener(new OnChangeAccountClick());

		mPhoneNumberEdt = (EditText) findViewById(R.id.edit_text_phone_number);
		mPasswordEdt = (EditText) findViewById(R.id.edit_text_password);
		mPhotoContainer = findViewById(R.id.container_head);
		mChangeAccountButton = (Button) findViewById(R.id.btn_change_user);
		mPhoneTab = findViewById(R.id.text1);
		mPhoneLineView = findViewById(R.id.view_line);

		checkForSavedNameAndPassword();
	}

	private void setPhoneNumberInputTextVisible(boolean show) {
		int visible = show ? View.VISIBLE : View.GONE;
		mPhoneNumberEdt.setVisibility(visible);
		mPhoneTab.setVisibility(visible);
		mPhoneLineView.setVisibility(visible);
	}

	/**
	 * 检测是否有保存的用户名密码
	 */
	private void checkForSavedNameAndPassword() {
		// Index 0 is the saved phone number; null there means nothing was saved, so the full form
		// is shown.
		String[] userNameAndPasswor = PreferenceSave.getInstance(this).getUserNameAndPassword(this);
		if (userNameAndPasswor[0] == null) {
			changeModel(true);
		} else {// 有用户信息
			changeModel(false);
		}

		// The number is written into the phone field even when that field is hidden, because
		// OnLoginListener reads the number from it in both modes.
		mPhoneNumberEdt.setText(userNameAndPasswor[0]);
	}

	/**
	 * 改变当前用户模式，true 表示输入用户名与密码，false表示已保存用户信息，只输入密码模式。
	 * 
	 * @param restMode
	 */
	private void changeModel(boolean restMode) {
		if (restMode) {
			mPhotoContainer.setVisibility(View.GONE);
			mChangeAccountButton.setVisibility(View.GONE);
			setPhoneNumberInputTextVisible(true);
		} else {
			mPhotoContainer.setVisibility(View.VISIBLE);
			mChangeAccountButton.setVisibility(View.VISIBLE);
			setPhoneNumberInputTextVisible(false);

			// Shows the stored phone number and loads the stored head image through the shared
			// Volley image loader.
			String[] userNameAndPasswor = PreferenceSave.getInstance(this).getUserNameAndPassword(this);
			((TextView) findViewById(R.id.text_phonenumber)).setText(userNameAndPasswor[0]);

			String photoUrl = PreferenceSave.getInstance(this).getPhotoUrl();
			NetworkImageView headImage = (NetworkImageView) findViewById(R.id.image_head);
			headImage.setImageUrl(URLRequest.getCarOwnerHearImageUrl(photoUrl), InternetRequest.getInstance()
					.gerImageLoader());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.login);
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		// Responses are told apart by request URL, since both requests use this listener.
		if (URLRequest.LOGIN_URL.equals(url)) {
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				mUserInfo = (UserInfo) response.getResult();
				// The credentials are read back from the fields at response time.
				String phoneNumber = mPhoneNumberEdt.getText().toString();
				String password = mPasswordEdt.getText().toString();

				// 登陆成功后保存用户名密码以便于下次登陆。
				PreferenceSave.getInstance(this).saveUserNameAndPassword(new String[] { phoneNumber, password });

				// 保存用户头像对应的url。
				PreferenceSave.getInstance(this).savePhotoUrl(mUserInfo.getPhotoUrl());

				try {
					JSONObject data = UserInfo.createAuth(mUserInfo.getAuthKey());
					InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.GET_USER_CAR_LIST_URL,
							data, LoginActivity.this);
				} catch (JSONException e) {
					MyLog.e(this, "parse jason error");
				}
			}
			// Runs for both success and failure of the login request, so the user sees its outcome
			// before the car list request finishes.
			showWithResponse(response);
		} else if (URLRequest.GET_USER_CAR_LIST_URL.equals(url)) {// 返回车辆信息
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				// The user is registered as logged in only after the car list arrives. If that
				// request fails, the activity stays open and shows the failure.
				mUserInfo.setCarInfos((List) response.getResult());
				((AppApplication) getApplication()).setLoginUser(mUserInfo);
				finish();
			} else {
				showWithResponse(response);
			}
		}
	}

	private class RegisterClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
			startActivity(intent);
			// The login screen closes once registration opens.
			finish();
		}
	}

	/**
	 * 忘记密码
	 */
	private class OnForgetPasswordListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LoginActivity.this, ForgetPasswordActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 登录监听
	 */
	private class OnLoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String phoneNumber = mPhoneNumberEdt.getText().toString();
			String password = mPasswordEdt.getText().toString();

			mUserInfo = new UserInfo();
			mUserInfo.setPhoneNumber(phoneNumber);

			JSONObject data = new JSONObject();
			try {
				data.put("userMobile", phoneNumber);
				data.put("userPwd", password);
				InternetRequest.getInstance().startRequest(Request.Method.POST, URLRequest.LOGIN_URL, data,
						LoginActivity.this);
			} catch (JSONException e) {
				MyLog.e(LoginActivity.this, "meet error when parse json");
			}

		}
	}

	private class OnChangeAccountClick implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Switching account reveals the phone field but keeps the previous number in it; only
			// the password is cleared.
			changeModel(true);
			mPasswordEdt.setText(null);
		}
	}

}
