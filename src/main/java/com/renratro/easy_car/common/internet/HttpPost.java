/*
 * Builds the whole multipart body in memory first, then opens an HttpURLConnection in fixed-length
 * streaming mode and writes the body in CHUNK_SIZE pieces. Progress is reported only when the
 * whole percentage changes. The reply is read from the input or error stream according to the
 * status code. It is then parsed as JSON and given to the shared InternetRequest parser, which
 * fills a RequestResponse. The listener is called once on either the normal or the IOException
 * path.
 */
package com.renratro.easy_car.common.internet;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 multipart/form-data 的方式 POST 参数和图片，图片以 JPEG 文件上传，文件域的名字就是 map 的 key。
 * 必须在工作线程中调用。上传进度通过 UploadListener 报告（0-100，在调用线程中），
 * 返回结果用 InternetRequest 的解析器解析后，在主线程交给 RequestListener。
 */
public class HttpPost {

	public interface UploadListener {
		void onProgressChange(int progress);
	}

	private static final String LINE_END = "\r\n";
	/**
	 * Size of each upload write and of the read buffer for the reply.
	 */
	private static final int CHUNK_SIZE = 4096;

	/**
	 * @throws IOException 网络出错时（RequestListener 同时收到 TYPE_ERROR）
	 */
	public static void post(final String url, Map<String, String> params, Map<String, Bitmap> bitmaps,
			UploadListener uploadListener, final RequestListener requestListener) throws IOException {
		final RequestResponse response = new RequestResponse();
		try {
			// Uses a new timestamp-based boundary per call; multipart parsing needs it not to
			// occur inside any part.
			String boundary = "----EasyCarBoundary" + System.currentTimeMillis();
			byte[] body = createBody(boundary, params, bitmaps);

			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Sends a Content-Length and streams without buffering the body again; exactly
			// body.length bytes must then be written.
			connection.setFixedLengthStreamingMode(body.length);
			try {
				OutputStream out = connection.getOutputStream();
				int progress = 0;
				// Reports 0 before any byte is sent.
				uploadListener.onProgressChange(progress);
				for (int written = 0; written < body.length; written += CHUNK_SIZE) {
					out.write(body, written, Math.min(CHUNK_SIZE, body.length - written));
					// Example: a 10000-byte body is written in chunks ending at 4096, 8192 and
					// 10000, giving 40, 81 and 100; the long cast keeps the multiplication by 100
					// from overflowing on large bodies.
					int newProgress = (int) ((long) Math.min(written + CHUNK_SIZE, body.length) * 100 / body.length);
					if (newProgress != progress) {
						progress = newProgress;
						uploadListener.onProgressChange(progress);
					}
				}
				out.close();

				int code = connection.getResponseCode();
				// For codes 400 and above getInputStream throws, so the reply body is read from
				// the error stream instead.
				InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
				String reply = readString(in);
				try {
					InternetRequest.getInstance().getResponseParser().parseResponse(url, new JSONObject(reply),
							response);
				} catch (JSONException e) {
					// An empty or non-JSON reply, including the empty string from a null error
					// stream, ends up as TYPE_ERROR.
					response.setType(RequestResponse.ResultType.TYPE_ERROR);
				}
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			response.setType(RequestResponse.ResultType.TYPE_ERROR);
			deliver(url, response, requestListener);
			// The throw skips the deliver below, so the listener is still called only once.
			throw e;
		}
		deliver(url, response, requestListener);
	}

	private static byte[] createBody(String boundary, Map<String, String> params, Map<String, Bitmap> bitmaps)
			throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				body.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + param.getKey() + "\"" + LINE_END
						+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
						+ param.getValue() + LINE_END).getBytes("UTF-8"));
			}
		}
		if (bitmaps != null) {
			for (Map.Entry<String, Bitmap> bitmap : bitmaps.entrySet()) {
				body.write(("--" + boundary + LINE_END
						+ "Content-Disposition: form-data; name=\"" + bitmap.getKey() + "\"; filename=\""
						+ bitmap.getKey() + ".jpg\"" + LINE_END
						+ "Content-Type: image/jpeg" + LINE_END + LINE_END).getBytes("UTF-8"));
				// Each image is JPEG-encoded at quality 90 straight into the body; the map key is
				// both field name and file name, so key "photo" gives "photo.jpg".
				bitmap.getValue().compress(Bitmap.CompressFormat.JPEG, 90, body);
				body.write(LINE_END.getBytes("UTF-8"));
			}
		}
		// The trailing "--" after the boundary marks the end of the multipart body.
		body.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
		return body.toByteArray();
	}

	private static String readString(InputStream in) throws IOException {
		if (in == null) {
			// A missing stream, as getErrorStream can return, reads as an empty reply.
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[CHUNK_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}


	/**
	 * 在主线程把结果交给 RequestListener
	 */
	private static void deliver(final String url, final RequestResponse response, final RequestListener requestListener) {
		if (requestListener == null) {
			return;
		}
		// Posting instead of calling directly makes the listener run later on the main thread,
		// after this method has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				requestListener.onResponse(url, response);
			}
		});
	}
}
