/*
 * Streams a file through an MD5 digest in 8 KB chunks and renders the 16-byte hash as 32 uppercase
 * hex characters. A read failure or a missing algorithm yields null instead of an exception.
 */
package com.renratro.easy_car.common.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 计算文件的MD5，结果为大写十六进制
 */
public class Md5Counter {

	public static String getFileMD5(File file) {
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			StringBuilder builder = new StringBuilder();
			for (byte b : digest.digest()) {
				// %02X keeps leading zeros, so byte 0x0A becomes "0A" and every byte adds exactly
				// two characters.
				builder.append(String.format("%02X", b));
			}
			return builder.toString();
		} catch (IOException e) {
			MyLog.e(Md5Counter.class, "read file error " + file);
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					MyLog.e(Md5Counter.class, "close file error");
				}
			}
		}
	}
}
