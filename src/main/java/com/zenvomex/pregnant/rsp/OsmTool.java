/*
 * Holds the upload type codes and key constants, and two helpers. One gives the current time in
 * whole seconds. The other signs a timestamp with the MD5 hex digest of AK, SK and the timestamp
 * concatenated in that order.
 */
package com.zenvomex.pregnant.rsp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

public class OsmTool {
	public final static String AK = "YOUR_OSM_ACCESS_KEY";
	public final static String SK = "YOUR_OSM_SECRET_KEY";
	public final static String userAvatar = "1000";
	public final static String userImage = "1001";
	public final static String askImage = "1001";

	public static int getTimestamp() {
		String string = String.valueOf(new Date().getTime());
		int length = string.length();
		int timestamp = 0;
		// Cutting the last three digits of the millisecond string gives seconds: 12345678 becomes
		// 12345. A string of three digits or fewer yields 0.
		if (length > 3){
			timestamp = Integer.valueOf(string.substring(0, length-3));
		}
		return timestamp;
	}

	public static String getSign(int timestamp) {
		try {
			String s = AK + SK + timestamp;
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			// Signum 1 reads the digest as positive. toString(16) omits leading zeros, so the sign
			// can be shorter than 32 hex characters.
			String sign = new BigInteger(1, digest.digest()).toString(16);
			return sign;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned only when hashing threw.
		return null;
	}
}
