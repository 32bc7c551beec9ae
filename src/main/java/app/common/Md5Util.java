/*
 * Derives a 16-character hex string from the MD5 digest of a string's UTF-8 bytes.
 */
package app.common;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

	/**
	 * MD5的32位小写十六进制串的中间16位(第8到24位)
	 * @param str 原文
	 * @return 16位字符串
	 */
	public static String md5Mid16(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
			// Signum 1 reads the digest as positive, and zero-padding to 32 digits keeps leading
			// zero nibbles, so for "a" the hex starts "0cc1" and indexes 8 to 24 stay aligned.
			String hex = String.format("%032x", new BigInteger(1, digest));
			return hex.substring(8, 24);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
