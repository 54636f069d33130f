package com.obletec.dream.ble.utils;

import android.util.Log;

/**
 * Logging over android.util.Log; a null message is logged as "null" instead of throwing.
 */
public class LogUtil {

	/**
	 * Only the message is guarded; the tag is passed on unchanged.
	 */
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}
}
