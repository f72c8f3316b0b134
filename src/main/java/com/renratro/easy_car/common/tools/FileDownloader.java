/*
 * Downloads a URL on a new background thread into a "download" folder under the app's external
 * cache directory, then checks the saved file against an expected MD5. Each run first empties that
 * folder and names the new file with the current millisecond time. It reports to the listener in
 * order: start, rising progress percentages, and then either success with the file path or a
 * failure type. Every listener callback runs on the worker thread, not on the caller's thread.
 */
package com.renratro.easy_car.common.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载文件 目前只提供 下载到cache目录
 */
public class FileDownloader {

	/**
	 * The %s takes the millisecond timestamp, so a time of 12345 gives "apk_12345.apk".
	 */
	private static final String FILE_NAME_FORMAT = "apk_%s.apk";
	private static final String DOWNLOAD_DIR_NAME = "download";

	/**
	 * 下载listener
	 */
	public interface DownloadProgressListener {
		public void onStartDownload(String fileName, String path);

		public void onProgressChanged(int progress);

		public void onDownloadSuccess(String path);

		public void onDownloadFailed(FailType type);
	}

	/**
	 * DOWNLOAD_FAIL covers any error before the stream ends; CHECK_ERROR means the full file was
	 * saved but its MD5 did not match.
	 */
	public enum FailType {
		DOWNLOAD_FAIL, CHECK_ERROR;
	}

	/**
	 * download file from url
	 * 
	 * @param context
	 * @param downloadUrl
	 * @param md5
	 * @param fileSize
	 * @param listener
	 */
	public static void downloadFile(final Context context, final String downloadUrl, final String md5,
			final long fileSize, final DownloadProgressListener listener) {
		new Thread() {
			@Override
			public void run() {
				// Starting at -1 lets the first computed percentage, even 0, pass the p > progress
				// test and be reported.
				int progress = -1;
				URL url;
				boolean download_succ = false;
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				File downloadDir = getDownloadDir(context);
				// 首先清空文件夹的内容
				clearDirs(downloadDir);
				final String name = createDownloadFileName();
				final File file = new File(downloadDir, name);
				// Called before any network I/O, so a listener sees this even for downloads that
				// later fail.
				listener.onStartDownload(name, file.getAbsolutePath());
				try {
					url = new URL(downloadUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					bis = new BufferedInputStream(conn.getInputStream());
					bos = new BufferedOutputStream(new FileOutputStream(file));
					long downloadedLength = 0;
					byte[] cache = new byte[512];
					int readLen = -1;
					while ((readLen = bis.read(cache)) != -1) {
						downloadedLength += readLen;
						bos.write(cache, 0, readLen);
						// With a fileSize of 2000, 500 bytes read gives 25. The value is capped at
						// 100 once the byte count reaches fileSize, so a fileSize of 0 reports 100
						// on the first read.
						int p = (int) (downloadedLength >= fileSize ? 100 : (float) downloadedLength / fileSize * 100);
						bos.flush();
						// Only increases are reported, so the listener gets strictly rising values
						// and at most 101 calls.
						if (p > progress) {
							progress = p;
							listener.onProgressChanged(progress);
						}
					}
					download_succ = true;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bos != null) {
						try {
							bos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// This runs after both streams are closed and also fires when an unchecked
					// exception leaves the try block.
					if (!download_succ) {
						listener.onDownloadFailed(FailType.DOWNLOAD_FAIL);
					}
				}
				if (!download_succ)
					return;

				// 校验
				if (checkSum(md5, file)) {
					listener.onDownloadSuccess(file.getAbsolutePath());
				} else {
					listener.onDownloadFailed(FailType.CHECK_ERROR);
				}
			}
		}.start();
	}

	/**
	 * 校验文件是否完整 现在使用md5校验
	 * 
	 * @param authMd5
	 * @param file
	 * @return is file all right
	 */
	private static boolean checkSum(String authMd5, File file) {
		// A null or empty digest never matches; otherwise the comparison is an exact,
		// case-sensitive String.equals.
		String md5 = Md5Counter.getFileMD5(file);
		System.out.println();
		return !TextUtils.isEmpty(md5) && md5.equals(authMd5);
	}

	/**
	 * 创建下载apk的文件名
	 */
	private static String createDownloadFileName() {
		String dateTime = System.currentTimeMillis() + "";
		return String.format(FILE_NAME_FORMAT, dateTime);
	}

	/**
	 * 获取apk的下载dir，文件夹如果不存在则新建
	 * 
	 * @param context
	 */
	private static File getDownloadDir(Context context) {
		File dir = new File(context.getExternalCacheDir(), DOWNLOAD_DIR_NAME);
		if (!dir.exists() || dir.isFile()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * Deletes files recursively but keeps the subdirectories themselves; a null listing (not a
	 * directory, or an I/O error) is skipped.
	 */
	private static void clearDirs(File dir) {
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files) {
				if (f.isFile())
					f.delete();
				else
					clearDirs(f);
			}
	}
}
