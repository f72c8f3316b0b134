/*
 * Two-level image cache for Volley's ImageLoader, shared as a process-wide singleton. An LRU map
 * in memory is bounded by total bitmap bytes and backed by PNG files in an "images" folder of the
 * app cache directory. Reads check memory first, then the file, and put a decoded file back into
 * memory; writes go to both levels. Files are named by the hex hash of the URL.
 */
package com.renratro.easy_car.common.internet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;
import com.renratro.easy_car.common.tools.MyLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缓存：内存中保留最近使用的图片，同时写入应用的缓存目录
 */
public class DiskBaseImageCache implements ImageLoader.ImageCache {
	/**
	 * Budget in bytes because sizeOf returns each bitmap's byte count: 4 MiB holds about four
	 * 512x512 ARGB_8888 images at 1 MiB each.
	 */
	private static final int MEMORY_CACHE_SIZE = 4 * 1024 * 1024;
	private static DiskBaseImageCache sInstance;

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mCacheDir;

	public static synchronized DiskBaseImageCache getInstance(Context context) {
		if (sInstance == null) {
			// Keeps only the application context, so the singleton does not hold on to an
			// activity.
			sInstance = new DiskBaseImageCache(context.getApplicationContext());
		}
		return sInstance;
	}

	private DiskBaseImageCache(Context context) {
		mMemoryCache = new LruCache<String, Bitmap>(MEMORY_CACHE_SIZE) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
		mCacheDir = new File(context.getCacheDir(), "images");
		mCacheDir.mkdirs();
	}

	private File getFile(String url) {
		// Example: a URL whose hashCode is 255 maps to file "ff"; negative hashes give eight hex
		// digits, so -1 gives "ffffffff".
		return new File(mCacheDir, Integer.toHexString(url.hashCode()));
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mMemoryCache.get(url);
		if (bitmap == null) {
			File file = getFile(url);
			if (file.exists()) {
				// A file that fails to decode yields null here and stays on disk.
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
				if (bitmap != null) {
					mMemoryCache.put(url, bitmap);
				}
			}
		}
		return bitmap;
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFile(url));
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			MyLog.e(this, "save image error " + url);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					MyLog.e(this, "close image file error");
				}
			}
		}
	}
}
