/*
 * Attaches to one ImageView: a click opens a dialog offering gallery or camera, plus a remove
 * entry once an image is set. Gallery and camera start an activity for result with request codes
 * derived from the id. handleActivityResult matches those codes, downsamples gallery images or
 * takes the camera's returned bitmap, shows it and notifies the listener. Remove restores the
 * default drawable and calls onImageReset. mImageSet is the shared state that decides which dialog
 * entries appear.
 */
package com.renratro.easy_car.common.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.renratro.easy_car.common.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 点击图片时让用户从相册选择、拍照或者移除图片，选好的图片显示在这个 ImageView 上。
 * 使用它的 Activity 要在 onActivityResult 中调用 handleActivityResult。
 */
public class ImageChooseUtils implements View.OnClickListener {

	public interface OnImageSetUnSetListener {
		void onImageSet(int id, Bitmap bitmap);

		void onImageReset(int id);
	}

	/**
	 * 从相册选择的图片，长边缩小到不超过这个像素
	 */
	private static final int MAX_IMAGE_SIZE = 800;

	/**
	 * Given back to the listener callbacks and used to derive this instance's request codes.
	 */
	private int mId;
	private ImageView mImageView;
	private Activity mActivity;
	private OnImageSetUnSetListener mListener;
	private int mDefaultDrawableRes;
	private int mGalleryRequestCode;
	private int mCameraRequestCode;
	/**
	 * True only while a chosen image, not the default drawable, is shown.
	 */
	private boolean mImageSet = false;

	public ImageChooseUtils(int id, ImageView view, Activity activity, OnImageSetUnSetListener listener,
			int defaultDrawableRes) {
		mId = id;
		mImageView = view;
		mActivity = activity;
		mListener = listener;
		mDefaultDrawableRes = defaultDrawableRes;
		// Example: id 3 gives 31 for gallery and 32 for camera, so instances with different ids on
		// one activity can share its onActivityResult.
		mGalleryRequestCode = id * 10 + 1;
		mCameraRequestCode = id * 10 + 2;
		mImageView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String[] items;
		// The remove entry is offered only while an image is shown, so the third choice can only
		// come from the three-item list.
		if (mImageSet) {
			items = new String[] { mActivity.getString(R.string.choose_from_gallery),
					mActivity.getString(R.string.take_a_pickture), mActivity.getString(R.string.remove_image) };
		} else {
			items = new String[] { mActivity.getString(R.string.choose_from_gallery),
					mActivity.getString(R.string.take_a_pickture) };
		}
		new AlertDialog.Builder(mActivity).setTitle(R.string.choose_image_title)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Indices follow the items array: 0 gallery, 1 camera, anything else
						// remove.
						if (which == 0) {
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							mActivity.startActivityForResult(intent, mGalleryRequestCode);
						} else if (which == 1) {
							mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE),
									mCameraRequestCode);
						} else {
							mImageSet = false;
							mImageView.setImageResource(mDefaultDrawableRes);
							mListener.onImageReset(mId);
						}
					}
				}).show();
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or missing data leaves the current image and mImageSet unchanged.
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		// A request code belonging to another instance leaves bitmap null, so nothing changes
		// here.
		if (requestCode == mGalleryRequestCode) {
			bitmap = decodeImage(data.getData());
		} else if (requestCode == mCameraRequestCode) {
			// Without an output file the camera app returns a small bitmap in the "data" extra.
			bitmap = data.getParcelableExtra("data");
		}
		if (bitmap != null) {
			mImageSet = true;
			mImageView.setImageBitmap(bitmap);
			mListener.onImageSet(mId, bitmap);
		}
	}

	/**
	 * 读取选中的图片，缩小到长边不超过 MAX_IMAGE_SIZE
	 */
	private Bitmap decodeImage(Uri uri) {
		byte[] bytes;
		try {
			InputStream in = mActivity.getContentResolver().openInputStream(uri);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int count;
				while ((count = in.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				// The whole file is kept in memory so it can be decoded twice: once for bounds and
				// once for pixels.
				bytes = out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
		int sampleSize = 1;
		// Example: for 3000x2000 the long side gives 3000, then 1500, then 750, which fits 800, so
		// sampleSize is 4 and the result is about 750x500; an unreadable image reports -1 sizes,
		// keeps sampleSize 1 and decodes to null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIZE) {
			sampleSize *= 2;
		}
		// Fresh options so the real decode is not bounds-only.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
}
