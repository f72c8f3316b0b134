/*
 * Forced-upgrade screen. It reads a VersionInfo from the intent, shows its name and detail, and
 * starts FileDownloader with the address, md5 and size, passing itself as listener. Progress and
 * failure callbacks post messages to mHandler, which updates the bar and text on the thread that
 * built the activity. On success it starts the system package installer for the downloaded file.
 * If the extra is missing, only the layout is shown and no download starts.
 */
package com.renratro.easy_car.common.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renratro.easy_car.common.R;
import com.renratro.easy_car.common.model.VersionInfo;
import com.renratro.easy_car.common.tools.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;

public class SoftwareForceUpgradeActivity extends ActivityWithBackActionBar
		implements FileDownloader.DownloadProgressListener {
	/**
	 * Intent extra key; its value is read back as a Parcelable VersionInfo.
	 */
	public static final String EXTRA_VERSION_INFO="version_info";
	private ProgressBar mProgressBar;
	private TextView mViewProgress;
	private static class MyHandler extends Handler{
		private WeakReference<SoftwareForceUpgradeActivity> refs=null;
		public MyHandler(SoftwareForceUpgradeActivity activity){
			refs=new WeakReference<SoftwareForceUpgradeActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			int what=msg.what;
			SoftwareForceUpgradeActivity activity=refs.get();
			// Messages that arrive after the activity has been collected are dropped.
			if(activity==null)
				return;
			switch (what) {
			case MSG_UPDATE_PROGRESS:
				int progress=msg.arg1;
				activity.mProgressBar.setProgress(progress);
				String string=activity.getResources().getString(R.string.downloading);
				// For example, progress 42 gives the downloading string followed by " 42%".
				string=string+" "+progress+"%";
				activity.mViewProgress.setText(string);
				break;
			case MSG_DOWNLOAD_FAILED:
				// The failure text replaces the progress text; this class starts no retry.
				activity.mViewProgress.setText(R.string.download_fail);
				break;
			}
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.software_upgrade_activity);
		VersionInfo versionInfo=getIntent().getParcelableExtra(EXTRA_VERSION_INFO);
		if(versionInfo!=null){
			mProgressBar=(ProgressBar)findViewById(R.id.progress_download_progress);
			mViewProgress=(TextView)findViewById(R.id.text_progress);
			setTextViewText(R.id.text_version_name, versionInfo.getVersionName());
			// Each '|' in the detail becomes a line break, so "a|b" shows on two lines.
			setTextViewText(R.id.text_version_detail, versionInfo.getVersionDetail().replace("|", "\n"));
			FileDownloader.downloadFile(this, versionInfo.getDownloadAddress(), versionInfo.getMd5(),versionInfo.getSize(), this);
		}
	}
	private void setTextViewText(int id, String string) {
		((TextView)findViewById(id)).setText(string);
	}
	@Override
	protected String getActionBarTitle() {
		return getResources().getString(R.string.upgrade);
	}
	@Override
	public void onStartDownload(String fileName, String filePath) {
		
	}

	@Override
	public void onProgressChanged(int progress) {
		// arg1 carries the percentage; sending through mHandler moves the view update onto the
		// handler's thread.
		Message message=mHandler.obtainMessage(MSG_UPDATE_PROGRESS);
		message.arg1=progress;
		message.sendToTarget();
	}

	@Override
	public void onDownloadFailed(FileDownloader.FailType failType) {
		mHandler.sendEmptyMessage(MSG_DOWNLOAD_FAILED);
	}

	@Override
	public void onDownloadSuccess(String filepath) {
		// 下载完成后调起系统安装界面
		Intent intent = new Intent(Intent.ACTION_VIEW); 
		// The APK MIME type lets the installer handle the file URI.
		intent.setDataAndType(Uri.fromFile(new File(filepath)), "application/vnd.android.package-archive"); 
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
	private static final int MSG_UPDATE_PROGRESS=1;
	private static final int MSG_DOWNLOAD_FAILED=2;
	/**
	 * Field initializers run at construction, so mHandler exists before onCreate starts the
	 * download, even though it is declared last.
	 */
	private MyHandler mHandler=new MyHandler(this);

}
