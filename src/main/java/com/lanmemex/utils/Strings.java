package com.lanmemex.utils;

import java.security.MessageDigest;

public class Strings {

	/**
	 * Lower-case hex SHA-1 of the UTF-8 text, e.g. "test" gives
	 * "a94a8fe5ccb19ba61c4c0873d391e987982fbbd3".
	 */
	public static String getSHA1(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
