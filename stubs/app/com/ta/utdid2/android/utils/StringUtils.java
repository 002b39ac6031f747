package com.ta.utdid2.android.utils;

/** Stand-in for the utdid string helper (not served by any registry). */
public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
