/*
 * Base activity that shows toasts, a modal loading dialog with a time limit, and JPush lifecycle
 * hooks. showUi shows a non-cancelable progress dialog and queues message 1 on mHandler for 5000
 * ms later. dismissUi hides the dialog and removes that message. If the time limit passes first,
 * MyHandler dismisses the dialog, shows the network-error string as an error toast and finishes
 * the activity. showWithResponse picks the success or error toast from the response type.
 */
package com.renratro.easy_car.common.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.internet.LoadUIControler;
import com.renratro.easy_car.common.internet.RequestResponse;
import com.renratro.easy_car.common.tools.MyLog;

import java.lang.ref.WeakReference;

public class AllBaseActivity extends Activity implements LoadUIControler{
	/**
	 * Time in milliseconds that a loading dialog may stay up before MyHandler treats the request
	 * as failed.
	 */
	private static final int NETWORK_LOAD_MAX_TIME=5000;
	/**
	 * 网络加载超时后关闭加载框、提示网络错误并结束界面
	 */
	private static final class MyHandler extends Handler{
		private final WeakReference<AllBaseActivity> mActivity;
		public MyHandler(AllBaseActivity activity){
			// The activity is held weakly, so a pending delayed message does not keep a destroyed
			// activity reachable.
			mActivity=new WeakReference<AllBaseActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			// The what value is not checked, so any message that reaches this handler closes the
			// dialog and ends the screen.
			if(mActivity.get()!=null){
				mActivity.get().dismissUi();
				mActivity.get().showErrorMessage(mActivity.get().getResources().getString(R.string.internet_error));
				mActivity.get().finish();
			}
		}
	}
	private Toast mToast;
	private ProgressDialog mProgressDialog;
	private MyHandler mHandler = new MyHandler(this);
	/**
	 * 显示操作失败信息
	 * @param string 提示信息
	 */
	public void showErrorMessage(String string){
			// Each call replaces mToast with a new toast; the earlier toast is not cancelled here.
			mToast = Toast.makeText(getApplicationContext(),string, Toast.LENGTH_SHORT);
			mToast.show();
	}
	/**
	 * 显示提示信息
	 * @param string 提示信息
	 */
	public void showHintMessage(String string){
			mToast = Toast.makeText(getApplicationContext(),string, Toast.LENGTH_SHORT);
			mToast.show();
	}
	/**
	 * 显示操作成功信息
	 * @param string 信息
	 */
	public void showSuccessMessage(String string){
			mToast = Toast.makeText(getApplicationContext(),string, Toast.LENGTH_SHORT);
			// Only success toasts are centred; error and hint toasts keep the default position.
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
	}
	@Override
	public void showUi() {
		// The dialog is created on the first call and reused on later calls, with its title reset
		// each time.
		if(mProgressDialog==null){
			mProgressDialog = new ProgressDialog(this,AlertDialog.THEME_HOLO_LIGHT);
		}
		mProgressDialog.setTitle(getLoadingMessage());
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// dismissUi must run within 5000 ms. For example, a reply at 3000 ms removes this message,
		// but with no reply by 5000 ms the screen is finished.
		mHandler.sendEmptyMessageDelayed(1, NETWORK_LOAD_MAX_TIME);
	}

	@Override
	public void dismissUi() {
		// The dialog is dismissed and the time limit removed only while the dialog is showing.
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			try {
				mProgressDialog.dismiss();
			} catch (IllegalArgumentException e) {
				// The exception is logged and swallowed, so the removal of message 1 below still
				// runs.
				MyLog.e(this, "IllegalArgumentException happen");
			}
			mHandler.removeMessages(1);
		}
	}
	/**
	 * Subclasses override this to give a different string resource for the dialog title.
	 */
	protected int getLoadingMessage(){
		return R.string.loading;
	};
	public void showWithResponse(RequestResponse requestResponse){
		if(requestResponse.getType()== RequestResponse.ResultType.TYPE_SUCCESS){
			showSuccessMessage(requestResponse.getResponseText());
		}else{
			showErrorMessage(requestResponse.getResponseText());
		}
	}
	 @Override
	    protected void onResume() {
	        super.onResume();
	        JPushInterface.onResume(this);
	    }
	    
	    
	    @Override
	    protected void onPause() {
	        super.onPause();
	        JPushInterface.onPause(this);
	    }
}
