package com.welvero.jds.util;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * Lowercase hex of the MD5 digest of the UTF-8 bytes of str.
	 */
	public static String MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Two zero-padded hex digits per byte, so the result is always 32 characters: byte
				// 0x0a becomes "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// The Java platform always provides UTF-8 and MD5.
			throw new RuntimeException(e);
		}
	}
}
