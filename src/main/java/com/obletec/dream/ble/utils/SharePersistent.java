package com.obletec.dream.ble.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Settings kept in SharedPreferences. Objects are stored as Base64 text of their Java
 * serialization, so they must be Serializable (beans and ArrayLists of beans).
 */
public class SharePersistent {

	private static final String PREFS_NAME = "ble_settings";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void savePreference(Context context, String key, int value) {
		// commit() writes to disk before returning, so a value saved here can be read straight
		// back after a restart.
		getPrefs(context).edit().putInt(key, value).commit();
	}

	public static void savePreference(Context context, String key, String value) {
		// Same synchronous commit() as for ints.
		getPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * 0 when nothing is stored under the key.
	 */
	public static int getInt(Context context, String key) {
		return getPrefs(context).getInt(key, 0);
	}

	/**
	 * "" when nothing is stored under the key.
	 */
	public static String getPreference(Context context, String key) {
		return getPrefs(context).getString(key, "");
	}

	/**
	 * A value that cannot be serialized is only logged, and nothing is written, so any earlier
	 * value under the key stays.
	 */
	public static void setObjectValue(Context context, String key, Object value) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bos);
			oos.writeObject(value);
			// Closing first flushes the object stream's buffered bytes into bos; reading bos
			// before this could miss the end of the data.
			oos.close();
			savePreference(context, key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The object stored under the key, or null when there is none or it cannot be read back.
	 */
	public static Object getObjectValue(Context context, String key) {
		String text = getPreference(context, key);
		// An empty string is treated as no value, so an object can never be stored as "".
		if (text.length() == 0)
			return null;
		try {
			ObjectInputStream ois = new ObjectInputStream(
					new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
			Object value = ois.readObject();
			ois.close();
			return value;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
