/*
 * Redeems a coupon for the logged-in user, using either a typed ID or a scanned code.
 * MipcaActivityCapture runs the camera preview, and this activity passes it its resume, pause and
 * destroy calls. A decoded result fills the ID field and is submitted at once. Submitting posts
 * the ID with the user's auth key, and the reply text appears in a dialog. Dismissing that dialog
 * finishes the activity after a success and restarts scanning otherwise.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.activity.MipcaActivityCapture;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCouponActivity extends ActivityWithBackActionBar implements View.OnClickListener, RequestListener {

	private MipcaActivityCapture mMipcaActivityCapture;
	private Button mOkButton;
	private EditText mCouponIdEditText;
	/**
	 * Set once a redemption succeeds; the dialog's dismiss listener reads it to choose between
	 * finishing and scanning again.
	 */
	private boolean mActivated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_coupon_activity);
		mOkButton = (Button) findViewById(R.id.btn_submit);
		mCouponIdEditText = (EditText) findViewById(R.id.edit_coupon_id);
		
		mCouponIdEditText.addTextChangedListener(new CouponEditTextWatcher());
		
		mOkButton.setOnClickListener(this);
		
		
		mMipcaActivityCapture = new MipcaActivityCapture(this) {
			
			@Override
			protected void handleDecode(String result) {
				mCouponIdEditText.setText(result);
				getCoupon(mCouponIdEditText.getText().toString());
			}
			
			@Override
			protected int getViewFinderViewId() {
				return R.id.viewfinder_view;
			}
			
			@Override
			protected int getPreviewViewId() {
				return R.id.preview_view;
			}
		};
		// The capture helper is set up only after the layout that holds its preview and viewfinder
		// views has been set.
		mMipcaActivityCapture.init();
	}
	
	private DialogInterface.OnDismissListener onDialogDismiss = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			if (mActivated) {
				finish();
			} else {
				mMipcaActivityCapture.restart();
			}
		}
	};
	
	private void showResultDialog(String message){
		AlertDialog confirmDialog = new AlertDialog.Builder(this)
		.setMessage(message)
		.setPositiveButton(R.string.ok, null)
		.create();
		// A dismiss listener runs however the dialog closes, by its button or by Back, so the
		// finish-or-rescan choice is always made.
		confirmDialog.setOnDismissListener(onDialogDismiss);
		confirmDialog.show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		mMipcaActivityCapture.onResume();;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mMipcaActivityCapture.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The capture helper is torn down before the base class destroys the activity.
		mMipcaActivityCapture.onDestroy();
		super.onDestroy();
	}
	
	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.get_coupon_title);
	}

	@Override
	public void onClick(View view) {
		String couponId = mCouponIdEditText.getText().toString();
		if(mOkButton.equals(view) && !TextUtils.isEmpty(couponId)){
			getCoupon(couponId);
		}
	}

	private void getCoupon(String couponId) {
		// With no logged-in user nothing is sent and no dialog appears, so a scanned code just
		// stays in the field.
		UserInfo userInfo = ((AppApplication)this.getApplication()).getLoginUser();
		if(userInfo != null){
			try {
				JSONObject data = JsonBuilder.createGetCouponData(couponId, userInfo.getAuthKey());
				InternetRequest.getInstance().startRequest(Request.Method.POST,
						URLRequest.GET_COUPONT, data, this, this);
			} catch (JSONException e) {
				e.printStackTrace();
				MyLog.e(this, "parse json error when create get coupon data");
			}
		}
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		// Only replies for the coupon URL are handled. The dialog appears before mActivated is
		// set, but the flag is read only when the dialog is dismissed, so this order still works.
		if(URLRequest.GET_COUPONT.equals(url)){
			showResultDialog(response.getResponseText());
			if(response.getType() == RequestResponse.ResultType.TYPE_SUCCESS){
				mActivated = true;
			}
		}
	}
	
	/**
	 * Enables the OK button only while the ID field holds text; for example, deleting the last
	 * character disables it.
	 */
	private class CouponEditTextWatcher implements TextWatcher{

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			String text = s.toString();
			if(TextUtils.isEmpty(text)){
				mOkButton.setEnabled(false);
			}else{
				mOkButton.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {}
	}
}
