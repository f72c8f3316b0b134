/*
 * Shows a full-screen splash image while binding to CurrentPositionService and waiting for a first
 * location fix. MainActivity opens on whichever comes first: a location, or the timeout posted on
 * mHandler. A received fix is stored on the application object before leaving. stopWaiting runs
 * the teardown (cancel timeout, stop locating, unbind) at most once, so the later trigger and
 * onDestroy do nothing.
 */
package com.renratro.easy_car.car_owner.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.renratro.easy_car.car_owner.AppApplication;
import com.renratro.easy_car.car_owner.R;
import com.renratro.easy_car.common.service.CurrentPositionService;

/**
 * 欢迎界面：取得第一次定位结果后进入主界面，定位超时也进入主界面
 */
public class WelcomActivity extends Activity implements BDLocationListener {
	/**
	 * Milliseconds to wait for a location before moving on without one.
	 */
	private static final int MAX_WAIT_TIME = 3000;

	private CurrentPositionService.LocationServiceConnection mConnection;
	private Handler mHandler = new Handler();
	/**
	 * True once teardown has run; keeps startMain from opening MainActivity twice and
	 * unbindService from being called twice.
	 */
	private boolean mStopped = false;

	private Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			startMain();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView imageView = new ImageView(this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(R.drawable.welcom);
		setContentView(imageView);

		mConnection = new CurrentPositionService.LocationServiceConnection(this);
		bindService(CurrentPositionService.startServiceIntent(this), mConnection, BIND_AUTO_CREATE);
		mHandler.postDelayed(mTimeout, MAX_WAIT_TIME);
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		((AppApplication) getApplication()).setLastBDLocation(location);
		startMain();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers leaving the screen before either trigger, for example with the back key; after
		// startMain has run this is a no-op.
		stopWaiting();
	}

	private void startMain() {
		// Only the first caller, location or timeout, gets true here and opens the main screen.
		if (stopWaiting()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		}
	}

	/**
	 * 不再等待定位结果
	 * @return 已经停止过时返回 false
	 */
	private boolean stopWaiting() {
		if (mStopped) {
			return false;
		}
		mStopped = true;
		mHandler.removeCallbacks(mTimeout);
		mConnection.stopLocate();
		unbindService(mConnection);
		return true;
	}
}
