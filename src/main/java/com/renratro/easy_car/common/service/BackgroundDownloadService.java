/*
 * Downloads an APK described by the VersionInfo in the start intent, shows progress in a
 * status-bar notification and opens the package installer once the file arrives. onCreate builds
 * the notification once. onStartCommand hands the address, checksum and size to FileDownloader,
 * whose listener callbacks post messages to mHandler, so notification updates, installation and
 * stopSelf run on the main thread. All updates share one notification id, so each notify replaces
 * the previous one. On failure the notification is rewired so that tapping it sends the saved
 * start intent back to this service, which restarts the download.
 */
package com.renratro.easy_car.common.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.tools.FileDownloader;
import com.renratro.easy_car.common.tools.MyLog;

import java.io.File;

public class BackgroundDownloadService extends Service {
	/**
	 * Extra key under which callers put the VersionInfo parcel; a start intent without it begins
	 * no download.
	 */
	public static final String EXTRA_VERSIONINFO = "version_info";
    private static final int MSG_UPDATE_PROGRESS = 1;
	private static final int MSG_DOWNLOAD_SUCCESS = 2;
	private static final int MSG_DOWNLOAD_FATIL = 3;
	private static final int MSG_SHOW_NOTIFICATION = 4;
	private static final int NOTIFY_ID = 1;
	
	private NotificationManager mNotificationManager;
	private NotificationCompat.Builder mNotificationBuilder;
	private Intent mStartIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		createUpNotification();
	}
	
	/**
	 * Created during service construction on the main thread and bound to its looper, so listener
	 * callbacks from any thread are serialized here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_PROGRESS:
				int rate = msg.arg1;
				// A rate of 100 or more is not drawn, since MSG_DOWNLOAD_SUCCESS cancels the
				// notification instead; for example, arg1 of 40 sets the bar to 40 of 100 and the
				// text to "40%".
				if (rate < 100) {
					mNotificationBuilder.setProgress(100, rate, false);
					mNotificationBuilder.setContentText(rate + "%");
					mNotificationManager.notify(NOTIFY_ID, mNotificationBuilder.build());
				}
				break;
			case MSG_DOWNLOAD_SUCCESS:
				String filePath = (String) msg.obj;
				mNotificationManager.cancel(NOTIFY_ID);
				installApk(filePath);
				stopSelf();
				break;
			case MSG_DOWNLOAD_FATIL:
				// PendingIntent.getService re-delivers mStartIntent with its VersionInfo extra to
				// onStartCommand, so a tap retries the same download; FLAG_UPDATE_CURRENT replaces
				// the extras of any existing matching pending intent with this one's.
				mNotificationBuilder
						.setTicker(getResources().getString(R.string.download_fail))
						.setContentInfo(getResources().getString(R.string.click_to_re_download))
						.setContentIntent(PendingIntent.getService(BackgroundDownloadService.this, 0, mStartIntent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
				mNotificationManager.notify(NOTIFY_ID, mNotificationBuilder.build());
				stopSelf();
				break;
			case MSG_SHOW_NOTIFICATION:
				mNotificationManager.notify(NOTIFY_ID, mNotificationBuilder.build());
				break;
			default:
				break;
			}
		}
	};
	
	
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	// Assigned before startDownload, so the listener callbacks and the handler cases always
    	// find the manager set.
    	mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    	if (intent != null) {
    		VersionInfo versionInfo = intent.getParcelableExtra(EXTRA_VERSIONINFO);
    		if (versionInfo != null) {
    		    // Kept only for the retry pending intent built when the download fails.
    		    mStartIntent = intent;
    		    startDownload(versionInfo);
    		}
    	}
    	
    	return super.onStartCommand(intent, flags, startId);
    }
    
    private void startDownload(VersionInfo versionInfo) {
        FileDownloader.DownloadProgressListener listener = new FileDownloader.DownloadProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                MyLog.d(this, "onProgressChanged url=" + progress);
                
                Message message = mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
                message.arg1 = progress;
                message.sendToTarget();
            }
            
            @Override
            public void onDownloadSuccess(String filePath) {
                MyLog.d(this, "onDownloadSuccess filePath=" + filePath);
                
                Message message = mHandler.obtainMessage(MSG_DOWNLOAD_SUCCESS);
                message.obj = filePath;
                message.sendToTarget();
            }
            
            @Override
            public void onDownloadFailed(FileDownloader.FailType failType) {
                MyLog.d(this, "onDownloadFailed failType=" + failType);
                
                Message message = mHandler.obtainMessage(MSG_DOWNLOAD_FATIL);
                message.sendToTarget();
            }
            
            @Override
            public void onStartDownload(String fileName, String filePath) {
                MyLog.d(this, "onStartDownload filename=" + fileName);
                // Unlike the other callbacks, this one notifies directly instead of posting to
                // mHandler, so it runs on whichever thread FileDownloader calls it from.
                mNotificationManager.notify(NOTIFY_ID, mNotificationBuilder.build());
            }
        };

        FileDownloader.downloadFile(this, versionInfo.getDownloadAddress(),
                versionInfo.getMd5(), versionInfo.getSize(), listener);
    }

	private void createUpNotification() {
		int smallIconId = R.drawable.download;

		CharSequence tickerText = getResources().getString(R.string.start_download);
		long when = System.currentTimeMillis();

		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.fileName, "AngryBird.apk");

		mNotificationBuilder = new NotificationCompat.Builder(this)
				.setSmallIcon(smallIconId)
				.setTicker(tickerText)
				.setContentTitle(getResources().getString(R.string.downloading))
				.setContentText("0%")
				.setWhen(when)
				.setProgress(100, 0, false);
	}

	private void installApk(String filePath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Uri.fromFile gives a file: URI, and the package-archive MIME type routes the intent to
		// the package installer.
		intent.setDataAndType(Uri.fromFile(new File(filePath)), 
				"application/vnd.android.package-archive");
		// A service is not an activity context, so starting an activity from it needs the new-task
		// flag.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
