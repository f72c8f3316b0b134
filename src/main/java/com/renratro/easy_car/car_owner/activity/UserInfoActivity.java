/*
 * Shows a form for the logged-in car owner's profile (phone, sex, nick name, name and head
 * portrait) in one of two modes, chosen by a boolean intent extra: a registration step with
 * Next/Skip buttons, or an edit screen with a Done button that is prefilled from the application's
 * login user. Submitting posts the form fields as JSON through InternetRequest. On success,
 * onResponse either moves on to the car list (register) or copies the fields into the stored login
 * user and closes (edit). Picking a head image through ImageChooseUtils starts a background
 * upload. MyHandler relays the upload's progress to the image view, and the returned URL is saved
 * to preferences and to the login user.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.toolbox.NetworkImageView;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.car_owner.internet.JsonBuilder;
import com.renratro.easy_car.car_owner.model.UserInfo;
import com.renratro.easy_car.car_owner.tools.MyLog;
import com.renratro.easy_car.car_owner.tools.PreferenceSave;
import com.renratro.easy_car.common.activity.ActivityWithBackActionBar;
import com.renratro.easy_car.common.internet.HttpPost;
import com.renratro.easy_car.common.internet.InternetRequest;
import com.renratro.easy_car.common.internet.RequestListener;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.internet.URLRequest;
import com.renratro.easy_car.common.tools.ImageChooseUtils;
import com.renratro.easy_car.common.view.ProcessImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends ActivityWithBackActionBar implements View.OnClickListener,
		ImageChooseUtils.OnImageSetUnSetListener, RequestListener {

	/**
	 * Intent extra key; true opens register mode, and an absent or false value opens edit mode.
	 */
	public static final String EXTRA_REGISTER_INFO = "register_info";

	/**
	 * Message code posted from the upload thread; arg1 carries the progress value.
	 */
	private static final int MSG_UPDATE_PROGRESS = 2;
	/**
	 * Id handed to ImageChooseUtils and checked in onImageSet and onImageReset, so only the head
	 * image slot reacts.
	 */
	private static final int ID_IMAGE_CHOOSE_HEAD = 1;
	private Button mDoneButton;
	private Button mSexButton;
	private View mTipView;
	private View mNextContainer;
	private View mPhoneContainer;

	/**
	 * Built while the activity is constructed, so it binds to the main thread's looper, and
	 * progress from the upload thread is applied to views there.
	 */
	private Handler mHandler = new MyHandler(this);
	private ProcessImageView mHeadImageView;
	private NetworkImageView mNetworkImageView;
	private ImageChooseUtils mImageChooseUtils;
	/**
	 * Set once in onCreate by setType; it decides which buttons are wired and what a successful
	 * update does.
	 */
	private Type mType;
	/**
	 * Filled only in edit mode, from the application's login user.
	 */
	private UserInfo mUserInfo;

	/**
	 * Holds the activity weakly so a queued progress message does not keep a finished activity
	 * alive; messages that arrive after it is collected are dropped.
	 */
	private static class MyHandler extends Handler {
		public WeakReference<UserInfoActivity> regfs = null;

		public MyHandler(UserInfoActivity activity) {
			regfs = new WeakReference<UserInfoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			int msgId = msg.what;
			UserInfoActivity activity = regfs.get();
			if (activity != null) {
				switch (msgId) {
				case MSG_UPDATE_PROGRESS:
					// arg1 is the value passed to onProgressChange by the upload.
					activity.mHeadImageView.setProgress(msg.arg1);
					break;
				default:
					break;
				}
			}
		}

	}

	private enum Type {
		TYPE_EDIT, TYPE_REGISTER
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity);
		mTipView = findViewById(R.id.tip_message);
		mPhoneContainer = findViewById(R.id.container_phone);
		mNextContainer = findViewById(R.id.container_next);
		mDoneButton = (Button) findViewById(R.id.btn_done);
		mSexButton = (Button) findViewById(R.id.btn_sex);
		mNetworkImageView = (NetworkImageView) findViewById(R.id.user_head_portrait);

		mSexButton.setOnClickListener(this);
		// Default label shown before any choice; in edit mode configForEditType overwrites it with
		// the stored sex.
		mSexButton.setText(getResources().getStringArray(R.array.sex_items)[2]);

		Intent intent = getIntent();
		// A missing extra counts as false, so edit mode is the default.
		boolean register = intent.getBooleanExtra(EXTRA_REGISTER_INFO, false);
		if (register) {
			setType(Type.TYPE_REGISTER);
		} else {
			setType(Type.TYPE_EDIT);
		}

		// Must run after setType because it reads mType; in register mode it does nothing.
		configForEditType();
		mHeadImageView = (ProcessImageView) findViewById(R.id.image_user_head);

		// ImageChooseUtils reports back through onImageSet and onImageReset on this activity, and
		// it relies on onActivityResult being forwarded to it.
		mImageChooseUtils = new ImageChooseUtils(ID_IMAGE_CHOOSE_HEAD,
				mHeadImageView, this, this, R.drawable.user_input_head_bg);

	}

	public Type getType() {
		return mType;
	}

	/**
	 * Register mode shows the tip and Next/Skip and hides the phone row and Done; edit mode does
	 * the reverse. Only the visible buttons get the click listener.
	 */
	private void setType(Type type) {
		mType = type;

		if (type == Type.TYPE_REGISTER) {
			mTipView.setVisibility(View.VISIBLE);
			mPhoneContainer.setVisibility(View.GONE);
			mNextContainer.setVisibility(View.VISIBLE);
			mDoneButton.setVisibility(View.GONE);
			// Looked up locally rather than kept as fields, because only register mode wires them.
			Button nextBtn = (Button) findViewById(R.id.btn_next);
			nextBtn.setOnClickListener(this);
			Button skipBtn = (Button) findViewById(R.id.btn_skip);
			skipBtn.setOnClickListener(this);

		} else {
			mTipView.setVisibility(View.GONE);
			mPhoneContainer.setVisibility(View.VISIBLE);
			mNextContainer.setVisibility(View.GONE);
			mDoneButton.setVisibility(View.VISIBLE);
			mDoneButton.setOnClickListener(this);
		}
	}

	private void configForEditType() {
		if (mType == Type.TYPE_EDIT) {
			AppApplication application = (AppApplication) getApplication();
			mUserInfo = application.getLoginUser();
			if (mUserInfo != null) {
				setTextViewText(R.id.edit_phone_number, mUserInfo.getPhoneNumber());
				setTextViewText(R.id.btn_sex, mUserInfo.getSex());
				setTextViewText(R.id.edit_nick_name, mUserInfo.getNickName());
				setTextViewText(R.id.edit_name, mUserInfo.getUserName());
				// With no stored photo path, the network image is hidden so the local head view
				// shows instead.
				if (!TextUtils.isEmpty(mUserInfo.getPhotoUrl())) {
					mNetworkImageView.setImageUrl(
							URLRequest.getCarOwnerHearImageUrl(mUserInfo
									.getPhotoUrl()),
							InternetRequest.getInstance().gerImageLoader());
				} else {
					mNetworkImageView.setVisibility(View.GONE);
				}
			}
		}
	}

	private void setTextViewText(int id, String text) {
		TextView v = (TextView) findViewById(id);
		v.setText(text);
	}

	private void showSexChooseDialog() {

		// The same array the dialog lists, so which indexes straight into it; tapping the second
		// row sets the button to sexItems[1].
		final String[] sexItems = getResources().getStringArray(R.array.sex_items);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.sex_items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String sex = sexItems[which];
				mSexButton.setText(sex);
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result is handed to ImageChooseUtils unchanged, without checking
		// requestCode here.
		mImageChooseUtils.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.user_info);
	}

	private String getTextViewText(int id) {
		TextView textView = (TextView) findViewById(id);
		return textView.getText().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btn_next:
		// Next (register) and Done (edit) send the same update; what follows depends on mType in
		// onResponse.
		case R.id.btn_done:
			AppApplication application = (AppApplication) getApplication();
			UserInfo user = application.getLoginUser();
			// Without a logged-in user, no request is made and the tap does nothing.
			if (user != null) {
				String sex = getTextViewText(R.id.btn_sex);
				try {
					JSONObject params = JsonBuilder.createUpdateUserInfo(
							getTextViewText(R.id.edit_phone_number), user.getAuthKey(),
							getTextViewText(R.id.edit_nick_name),
							getTextViewText(R.id.edit_name), TextUtils.isEmpty(sex) ? "保密"
									: sex);
					// The reply arrives in onResponse and is matched by this URL.
					InternetRequest.getInstance().startRequest(Request.Method.POST,
							URLRequest.UPDATE_USER_INFO, params, this, this);
				} catch (JSONException e) {
					MyLog.e(this, "parse json error when crewate update user info");
					e.printStackTrace();
				}
			}
			break;
		case R.id.btn_sex:
			showSexChooseDialog();
			break;

		case R.id.btn_skip:
			startAddCarInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * Finishing removes this screen, so pressing Back from the car list does not return to it.
	 */
	private void startAddCarInfo() {
		Intent intent = new Intent(this, UserCarListActivity.class);
		startActivity(intent);
		finish();
	}

	private void uploadHeadPortrait(final Bitmap bitmap) {

		// Runs HttpPost.post off the main thread; the progress callback only posts messages,
		// leaving view updates to mHandler.
		new Thread() {
			@Override
			public void run() {
				AppApplication application = (AppApplication) getApplication();
				UserInfo user = application.getLoginUser();
				if (user != null) {
					Map<String, String> params = new HashMap<String, String>();
					// The owner is identified by the auth key, sent under the ownerId field.
					params.put("ownerId", user.getAuthKey());
					Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
					bitmaps.put("headPortrait", bitmap);
					try {
						HttpPost.post(URLRequest.UPLOAD_USER_HEAD_IMAGE,
								params, bitmaps, new HttpPost.UploadListener() {

									@Override
									public void onProgressChange(int pro) {
										Message msg = mHandler
												.obtainMessage(MSG_UPDATE_PROGRESS);
										msg.arg1 = pro;
										msg.sendToTarget();
									}
								}, UserInfoActivity.this);
					} catch (IOException e) {
						// An IO failure is only printed; the progress view keeps its last value.
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	@Override
	public void onImageSet(int id, final Bitmap bitMap) {

		if (id == ID_IMAGE_CHOOSE_HEAD) {
			// The upload starts as soon as an image is chosen, not when the form is submitted.
			uploadHeadPortrait(bitMap);
			// The chosen bitmap overrides the downloaded portrait, which is hidden until
			// onImageReset shows it again.
			mHeadImageView.setShowOverride(true);
			mNetworkImageView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onImageReset(int id) {
		if (id == ID_IMAGE_CHOOSE_HEAD) {
			mHeadImageView.setShowOverride(false);
			mNetworkImageView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResponse(String url, RequestResponse response) {
		if (URLRequest.UPDATE_USER_INFO.equals(url)) {
			showWithResponse(response);
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				// Register mode continues to the car list; edit mode writes the form back into the
				// login user and closes.
				if (getType() == Type.TYPE_REGISTER) {
					startAddCarInfo();
				} else if (getType() == Type.TYPE_EDIT) {
					AppApplication application = (AppApplication) getApplication();
					UserInfo userInfo = application.getLoginUser();
					// Only nick name, name and sex are copied back; the phone number field is not.
					userInfo.setNickName(getTextViewText(R.id.edit_nick_name));
					userInfo.setUserName(getTextViewText(R.id.edit_name));
					String sex = getTextViewText(R.id.btn_sex);
					userInfo.setSex(TextUtils.isEmpty(sex) ? "保密" : sex);
					application.setLoginUser(userInfo);
					finish();
				}

			}
		} else if (URLRequest.UPLOAD_USER_HEAD_IMAGE.equals(url)) {
			if (response.getType() == RequestResponse.ResultType.TYPE_SUCCESS) {
				// The result is taken as the new photo path and stored both in preferences and on
				// the login user.
				String result = (String) response.getResult();
				PreferenceSave.getInstance(this).savePhotoUrl(result);
				AppApplication application = (AppApplication) getApplication();
				UserInfo userInfo = application.getLoginUser();
				userInfo.setPhotoUrl(result);
				application.setLoginUser(userInfo);
			}
		}

	}

}
