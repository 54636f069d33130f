package com.obletec.dream.ble.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.Toast;

public class Tool {

	/**
	 * The red, green and blue parts of a colour, each 0..255.
	 */
	public static int[] getRGB(int color) {
		// Alpha is dropped; only the three colour parts are returned.
		return new int[] { Color.red(color), Color.green(color), Color.blue(color) };
	}

	/**
	 * An opaque colour from red, green and blue parts of 0..255.
	 */
	public static int rgb2Int(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}

	/**
	 * Screen size in pixels: x is the width, y the height.
	 */
	public static Point getDisplayMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Blocks the calling thread. An interrupt ends the wait early and is only logged, and the
	 * thread's interrupt flag stays cleared.
	 */
	public static void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public static void ToastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void ToastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the system Wi-Fi settings.
	 */
	public static void startWifi(Activity activity) {
		activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
	}

	/**
	 * One frame value as the single byte the light reads; negative values keep their low byte.
	 */
	public static byte[] int2bytearray(int value) {
		// Only the low 8 bits are kept: 300 gives 44 and -1 gives 0xFF, so only 0..255 arrive
		// unchanged.
		return new byte[] { (byte) value };
	}
}
