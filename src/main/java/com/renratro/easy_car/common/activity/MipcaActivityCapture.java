/*
 * Runs a loop across three places: the camera delivers one preview frame, a HandlerThread decodes
 * it with a QRCodeReader, and mHandler on the main thread either requests the next frame or
 * reports the text. mCamera and mDecodeHandler are both null while scanning is stopped, and each
 * step checks them, so late frames or results after a pause are dropped. Scanning starts only once
 * a surface exists, either directly from onResume or from surfaceCreated. stopScan releases the
 * camera, ends the decode thread and clears queued results together.
 */
package com.renratro.easy_car.common.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.qrcode.decoding.DecodeControlInterface;
import com.renratro.easy_car.common.qrcode.view.ViewfinderView;
import com.renratro.easy_car.common.tools.MyLog;

import java.io.IOException;

/**
 * 二维码扫描，不是 Activity：由使用它的 Activity 创建，并在 Activity 的 onResume、onPause、onDestroy 中调用同名方法。
 * 相机预览显示在 getPreviewViewId() 指定的 SurfaceView 上，每次取一帧交给解码线程，
 * 解码失败就取下一帧，成功后提示音并回调 handleDecode(String)，要再次扫描时调用 restart()。
 */
public abstract class MipcaActivityCapture implements DecodeControlInterface, SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Activity mActivity;
	private ViewfinderView mViewfinderView;
	private SurfaceView mSurfaceView;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; decides whether onResume can start at
	 * once or must wait for the surface callback.
	 */
	private boolean mHasSurface = false;
	/**
	 * Non-null only between a successful startScan and the next stopScan.
	 */
	private Camera mCamera;
	/**
	 * Handler on the decode thread's looper; each startScan starts a new thread, and stopScan
	 * tells it to quit.
	 */
	private Handler mDecodeHandler;

	/**
	 * Returned by getHandler; receives MSG_DECODE_SUCCESS and MSG_DECODE_FAIL from DecodeHandler
	 * on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DECODE_SUCCESS:
				// 暂停后才解出来的结果不再处理
				if (mCamera != null) {
					// After a success no further frame is requested, so scanning stays idle until
					// restart() is called.
					handleDecode((Result) msg.obj, null);
				}
				break;
			case MSG_DECODE_FAIL:
				// A failed frame just asks for the next one, so scanning continues until a code is
				// found or the scanner is paused.
				requestFrame();
				break;
			default:
				break;
			}
		}
	};

	public MipcaActivityCapture(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 扫描到的内容
	 */
	protected abstract void handleDecode(String result);

	protected abstract int getViewFinderViewId();

	protected abstract int getPreviewViewId();

	/**
	 * Must run after the activity's content view is set and before onResume, which uses
	 * mSurfaceView.
	 */
	public void init() {
		mViewfinderView = (ViewfinderView) mActivity.findViewById(getViewFinderViewId());
		mSurfaceView = (SurfaceView) mActivity.findViewById(getPreviewViewId());
	}

	public void onResume() {
		SurfaceHolder holder = mSurfaceView.getHolder();
		if (mHasSurface) {
			startScan(holder);
		} else {
			// surfaceCreated will start scanning once the surface is ready.
			holder.addCallback(this);
		}
	}

	/**
	 * 再扫描一次
	 */
	public void restart() {
		requestFrame();
	}

	public void onPause() {
		stopScan();
		if (!mHasSurface) {
			// Removes the pending callback so a surface created while paused does not open the
			// camera; once the surface exists the callback stays registered to receive
			// surfaceDestroyed.
			mSurfaceView.getHolder().removeCallback(this);
		}
	}

	public void onDestroy() {
		stopScan();
	}

	private void startScan(SurfaceHolder holder) {
		try {
			// Opening or attaching the camera can throw, for example when another app holds it;
			// the catch then releases whatever was opened and leaves scanning stopped.
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(holder);
		} catch (IOException | RuntimeException e) {
			MyLog.e(this, "open camera error: " + e);
			stopScan();
			return;
		}
		// Rotates only the on-screen preview; frame buffers keep the sensor orientation, which is
		// why DecodeHandler is given the unrotated preview size.
		mCamera.setDisplayOrientation(90);
		Camera.Size size = mCamera.getParameters().getPreviewSize();
		HandlerThread decodeThread = new HandlerThread("decode");
		decodeThread.start();
		mDecodeHandler = new DecodeHandler(decodeThread.getLooper(), size.width, size.height);
		mCamera.startPreview();
		drawViewfinder();
		// Starts the frame loop; later frames are requested only from MSG_DECODE_FAIL or
		// restart().
		requestFrame();
	}

	private void stopScan() {
		if (mCamera != null) {
			// Clears any pending one-shot callback so no frame arrives for a released camera.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		if (mDecodeHandler != null) {
			// The quit is queued behind any frame already waiting, so that decode still finishes;
			// its result is dropped by the removals below or, if it arrives later, by the mCamera
			// null checks.
			mDecodeHandler.sendEmptyMessage(MSG_QUIT);
			mDecodeHandler = null;
		}
		// Drops results already queued on the main thread so none is acted on after stopping.
		mHandler.removeMessages(MSG_DECODE_SUCCESS);
		mHandler.removeMessages(MSG_DECODE_FAIL);
	}

	/**
	 * 向相机要一帧预览画面，画面到了之后交给解码线程
	 */
	private void requestFrame() {
		if (mCamera != null) {
			// One-shot: the camera delivers a single frame to onPreviewFrame and then stops
			// calling back, so frames are decoded strictly one at a time.
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDecodeHandler != null) {
			mDecodeHandler.obtainMessage(MSG_DECODE, data).sendToTarget();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Ignores a repeat call while the surface already exists, so the camera is not opened a
		// second time.
		if (!mHasSurface) {
			mHasSurface = true;
			startScan(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag; the camera is released by onPause or onDestroy.
		mHasSurface = false;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public void drawViewfinder() {
		mViewfinderView.drawViewfinder();
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public ViewfinderView getViewfinderView() {
		return mViewfinderView;
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode) {
		playBeep();
		// Runs on the main thread from mHandler, so the abstract handleDecode(String) may touch
		// views.
		handleDecode(rawResult.getText());
	}

	/**
	 * 响铃模式下播放提示音，声音播放不了时不影响扫描结果
	 */
	private void playBeep() {
		try {
			AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
			// Silent and vibrate modes skip the sound entirely.
			if (audioManager == null || audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
				return;
			}
			MediaPlayer player = MediaPlayer.create(mActivity, R.raw.beep);
			if (player != null) {
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// Each beep creates its own player and releases it when playback ends.
						mp.release();
					}
				});
				player.start();
			}
		} catch (RuntimeException e) {
			MyLog.e(this, "play beep error: " + e);
		}
	}

	/**
	 * 在解码线程中解码预览画面（NV21），结果发回主线程
	 */
	private class DecodeHandler extends Handler {
		/**
		 * Preview size fixed at creation; it must match the dimensions of the frames sent here.
		 */
		private final int mWidth;
		private final int mHeight;
		private final QRCodeReader mReader = new QRCodeReader();

		DecodeHandler(Looper looper, int width, int height) {
			super(looper);
			mWidth = width;
			mHeight = height;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DECODE:
				// Decodes the whole frame, from 0,0 at full width and height, not just the square
				// drawn by ViewfinderView; the final false means no horizontal flip.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) msg.obj,
						mWidth, mHeight, 0, 0, mWidth, mHeight, false);
				try {
					// A frame with no readable code throws a ReaderException subtype, which
					// becomes MSG_DECODE_FAIL and so another frame request.
					Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
					mHandler.obtainMessage(MSG_DECODE_SUCCESS, result).sendToTarget();
				} catch (ReaderException e) {
					mHandler.sendEmptyMessage(MSG_DECODE_FAIL);
				} finally {
					// Resets after every attempt so no state carries over to the next frame.
					mReader.reset();
				}
				break;
			case MSG_QUIT:
				// Ends the decode thread's loop; messages still queued behind this one are not
				// handled.
				getLooper().quit();
				break;
			default:
				break;
			}
		}
	}
}
