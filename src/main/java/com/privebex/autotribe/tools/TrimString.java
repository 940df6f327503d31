/*
 * String helpers that treat null and empty strings alike.
 */
package com.privebex.autotribe.tools;

public class TrimString {
	public static boolean checkStringIsEmpty(String string) {
		if (null == string || string.isEmpty()) {
			return true;
		}
		return false;
	}
	public static String trimBlank(String string) {
		if (checkStringIsEmpty(string)) {
			return "";
		} else {
			// Removes only space characters, leaving tabs and newlines in place.
			return string.replaceAll(" ", "");
		}
	}
}
