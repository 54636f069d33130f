package com.obletec.dream.ble.utils;

public class StringUtils {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String text) {
		// Null is checked first, so length() is never called on null.
		return text == null || text.length() == 0;
	}
}
