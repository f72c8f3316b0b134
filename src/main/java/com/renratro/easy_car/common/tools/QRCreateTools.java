/*
 * Encodes text as a QR code with ZXing using a UTF-8 hint, then copies the w-by-h bit matrix into
 * an ARGB bitmap. Set modules become opaque black and the rest opaque white.
 */
package com.renratro.easy_car.common.tools;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public class QRCreateTools {

	/**
	 * @return 二维码图片（黑白），生成失败时返回 null
	 */
	public static Bitmap createQRImage(String content, int w, int h) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, w, h, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// Pixels are row-major, so pixel (x, y) sits at y * w + x, which matches the stride w
		// passed to setPixels.
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
