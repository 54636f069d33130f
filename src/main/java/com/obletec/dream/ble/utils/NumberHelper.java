package com.obletec.dream.ble.utils;

public class NumberHelper {

	/**
	 * At least two digits, e.g. 6 gives "06" and 12 gives "12".
	 */
	public static String leftPadTwoZero(int number) {
		// Negative numbers also get the zero: -5 gives "0-5". Numbers of three or more digits pass
		// unchanged.
		return number < 10 ? "0" + number : String.valueOf(number);
	}
}
