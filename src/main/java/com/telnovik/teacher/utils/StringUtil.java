/*
 * Null-or-empty test; a string of only spaces counts as non-empty.
 */
package com.telnovik.teacher.utils;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
