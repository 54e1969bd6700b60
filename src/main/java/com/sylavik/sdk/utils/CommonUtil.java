/*
 * Gives the current Unix time in whole seconds, and a string's MD5 digest as 32 lowercase hex
 * characters.
 */
package com.sylavik.sdk.utils;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtil {
	/**
	 * 当前时间, 自1970年起的秒数
	 */
	public static String getTime() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 小写十六进制的MD5
	 */
	public static String getMd5Str(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			// %032x restores the leading zeros that BigInteger drops. Without it, a digest
			// starting with byte 0x0a would print only 31 characters.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
