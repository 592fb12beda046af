/*
 * Decrypts a Base64 token with AES in ECB mode and PKCS5 padding, keyed by the 16-byte MD5 digest
 * of the decimal timestamp string, which makes an AES-128 key. Every failure, including empty
 * input, bad Base64, a wrong key or bad padding, is caught and becomes a null result.
 */
package io.cloud.treatme.platform.aes;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 服务器token的解密：AES/ECB/PKCS5Padding，密钥为时间戳字符串的MD5（16字节），密文为Base64文本
 */
public class EncodeUtil {

	/** 返回明文token，不能解码或解密时返回null */
	public static String aesDecrypt(String token, long timestamp) {
		try {
			byte[] data = decodeBase64(token);
			byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(timestamp).getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return new String(cipher.doFinal(data), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Turns null, empty and malformed Base64 input into CEFormatException, so the single catch in
	 * aesDecrypt covers all of them.
	 */
	private static byte[] decodeBase64(String text) throws CEFormatException {
		if (text == null || text.length() == 0) {
			throw new CEFormatException("no text");
		}
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new CEFormatException("bad base64: " + e.getMessage());
		}
	}
}
