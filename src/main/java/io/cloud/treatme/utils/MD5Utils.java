/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as 32 lowercase hex characters.
 */
package io.cloud.treatme.utils;

import java.security.MessageDigest;

/**
 * MD5摘要，用于密码和请求签名
 */
public class MD5Utils {

	/** 32位小写十六进制的MD5（UTF-8字节） */
	public static String getMD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Masking undoes sign extension: byte 0xAB is -85, -85 >> 4 is -6, and & 0xf gives
				// 10, written as 'a'; the low nibble gives 'b'.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16));
				sb.append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, comes out as a RuntimeException.
			throw new RuntimeException(e);
		}
	}
}
