/*
 * Wraps a Baidu LocationClient in a bound service so that clients receive periodic fixes through
 * their own BDLocationListener. A client binds with startServiceIntent and a
 * LocationServiceConnection. onServiceConnected registers the listener and starts the client if it
 * isn't running, and LocationServiceConnection.stopLocate stops the client and unregisters the
 * listener. All connections share one LocationClient, so a stop from any of them halts updates for
 * every listener; onDestroy stops the client as well.
 */
package com.renratro.easy_car.common.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.renratro.easy_car.common.tools.MyLog;

public class CurrentPositionService extends Service {
	public static final int SCADULE_TIME = 30000;
	
	private LocationClient mLocationClient = null;
	private LocationClientOption mLocationOption;
	
	public static Intent startServiceIntent(Context context) {
		return new Intent(context, CurrentPositionService.class);
	}
	
	private LocationClientOption createOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		option.setAddrType("all");
		option.setIsNeedAddress(true);
		// This later call replaces the 1000 set above, so the option keeps SCADULE_TIME as its
		// scan span.
		option.setScanSpan(SCADULE_TIME);
		
		return option;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new MyBinder();
	}
	
	@Override
	public void onCreate() {
		MyLog.d(this, "onCreate called");
		super.onCreate();
		mLocationClient = new LocationClient(this);
		mLocationOption = createOption();
		mLocationClient.setLocOption(mLocationOption);
	}
	
	public class MyBinder extends Binder {
		public CurrentPositionService getService() {
			return CurrentPositionService.this;
		}
	}
	
	@Override
	public void onDestroy() {
		MyLog.d(this, "onDestroy called");
		super.onDestroy();
		stopLocate();
	}
	
	private void stopLocate(){
		MyLog.d(this, "stopLocate here");
		// Guarded so that stopping twice, once from a connection and once from onDestroy, doesn't
		// call stop on an idle client.
		if (mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}
	
	public boolean isStart() {
		return mLocationClient.isStarted();
	}
	
	private void startLocate(BDLocationListener listener) {
		MyLog.d(this, "startLocate here");
		// The listener is registered whether or not the client is already running, so each
		// connection adds its own listener to the shared client.
		mLocationClient.registerLocationListener(listener);
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}
	
	private void unregisterLocationListener(BDLocationListener listener) {
		mLocationClient.unRegisterLocationListener(listener);
	}
	
	public static class LocationServiceConnection implements ServiceConnection {
		private BDLocationListener mListener;
		private CurrentPositionService mService;
		
		public LocationServiceConnection(BDLocationListener listener) {
			mListener = listener;
		}
		
		public CurrentPositionService getService() {
			return mService;
		}
		
		public void stopLocate(){
			if (mService != null) {
				mService.stopLocate();
				mService.unregisterLocationListener(mListener);
			}
		}
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService.unregisterLocationListener(mListener);
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			MyLog.d(this, "onServiceConnected");
			// The cast holds only because this service's onBind always returns a MyBinder.
			mService = ((MyBinder)binder).getService();
			mService.startLocate(mListener);
		}
	}
}
