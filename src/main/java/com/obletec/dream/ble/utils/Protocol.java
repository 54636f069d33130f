/*
 * Builds fixed 20-byte command packets, converts bytes to hex text and splits that text into
 * chunks. It also maps device names, compared against string resources, to an icon, a display name
 * and a numeric type; each check runs in turn, so the last match wins.
 */
package com.obletec.dream.ble.utils;

import android.content.Context;
import android.text.TextUtils;

import com.obletec.dream.ble.R;

import java.util.ArrayList;

public class Protocol {

	/**
	 * 消息包长度
	 */
	public static final int PACK_LENGTH = 20;
	/**
	 * 二级命令控制请求
	 */
	public static final byte SEC_READ_DATA = 0X00;
	/**
	 * 二级命令写请求
	 */
	public static final byte SEC_WRITE_DATA = 0X00;
	/**
	 * 二级命令接收数据
	 */
	public static final byte SEC_RECEIVE_DATA = 0X00;
	/**
	 * 二级命令指令
	 */
	public static final byte SEC_SET_DATA = 0X01;
	/**
	 * 二级时间指令
	 */
	public static final byte SEC_TIME_DATA = 0X00;
	/**
	 * 一级控制请求
	 */
	public static final byte TOKEN_READ_DATA = 0X11;
	/**
	 * 一级写请求
	 */
	public static final byte TOKEN_WRITE_DATA = 0X10;
	/**
	 * 一级接收数据
	 */
	public static final byte TOKEN_RECEIVE_DATA = 0X12;
	/**
	 * 设置数据
	 */
	public static final byte TOKEN_SET_DATA = 0X14;

	/**
	 * 消息包头部
	 */
	public static final byte TOKEN_PACKAGE_HEADER = 2;

	/**
	 * bytearray2string
	 */
	public final static char[] hexArray = "0123456789ABCDEF".toCharArray();

	/**
	 * create a data package
	 */
	public static byte[] createPackage(byte token, byte second, byte[] data) {
		// Null or empty data gives null. The first byte is the data length plus 2 for the token
		// and second bytes: 3 data bytes give {5, token, second, d0, d1, d2} and fourteen zeros.
		// Data must be at most 17 bytes to fit.
		byte[] receive = null;
		if (data == null || data.length == 0)
			return receive;
		int size = data.length;
		receive = new byte[PACK_LENGTH];
		receive[0] = (byte) ((size + 2) & 0xff);
		receive[1] = token;
		receive[2] = second;
		if (data.length > 0) {
			System.arraycopy(data, 0, receive, 3, size);
		}
		return receive;
	}

	public static int getIcon(Context context, String name) {
		// name must not be null; any other name falls back to the unknown-device icon.
		int icon = R.drawable.unknown_device;
		if (name.equals(context.getString(R.string.text_dreamble))) {
			icon = R.drawable.bulb;
		}
		if (name.equals(context.getString(R.string.text_spi))) {
			icon = R.drawable.bulb;
		}
		if (name.equals(context.getString(R.string.text_hv_5))) {
			icon = R.drawable.bulb;
		}
		if (name.equals(context.getString(R.string.text_hv_4))) {
			icon = R.drawable.bulb;
		}
		return icon;
	}

	public static int getName(Context context, String name) {
		// Unmatched names get the same RGB label that the dreamble name gets.
		int nameint = R.string.text_rgb_device;
		if (name.equals(context.getString(R.string.text_dreamble))) {
			nameint = R.string.text_rgb_device;
		}
		if (name.equals(context.getString(R.string.text_spi))) {
			nameint = R.string.text_spi_device;
		}
		if (name.equals(context.getString(R.string.text_hv_5))) {
			nameint = R.string.text_rgb_cw_hv_device;
		}
		if (name.equals(context.getString(R.string.text_hv_4))) {
			nameint = R.string.text_rgbw_hv_device;
		}
		return nameint;
	}

	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length * 2];
		for (int j = 0; j < bytes.length; j++) {
			// Masking with 0xFF turns -1 into 255, printed as "FF"; each byte gives two
			// characters.
			int v = bytes[j] & 0xFF;
			hexChars[j * 2] = hexArray[v >>> 4];
			hexChars[j * 2 + 1] = hexArray[v & 0x0F];
		}
		return new String(hexChars);
	}

	public static ArrayList<String> parseData(String input, int devide) {
		ArrayList<String> result = new ArrayList<String>();
		// input length must be a multiple of devide or the last substring call throws; "A1B2C3"
		// with 2 gives A1, B2, C3.
		for (int i = 0; i < input.length(); i += devide) {
			result.add(input.substring(i, (i + devide)));
		}
		return result;
	}

	public static int getTypeByName(Context context, String sourcename) {
		int retype = 0;
		if (!TextUtils.isEmpty(sourcename)) {
			// Only the input is upper-cased, so resources match only if stored in upper case;
			// empty, null or unmatched names give 0.
			String name = sourcename.toUpperCase();
			 if (name.equals(context.getString(R.string.text_spi))) {
				retype = 1;
			}
			if (name.equals(context.getString(R.string.text_hv_4))) {
				retype = 3;
			}
			if (name.equals(context.getString(R.string.text_hv_3))) {
				retype = 2;
			}
			if (name.equals(context.getString(R.string.text_hv_5))) {
				retype = 4;
			}
			if (name.equals(context.getString(R.string.text_dreamble)) || name.equals(context.getString(R.string.text_dreamble_w))) {
				retype = 5;
			}

		}
		return retype;
	}
}
