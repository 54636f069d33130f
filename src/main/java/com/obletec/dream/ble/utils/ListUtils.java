package com.obletec.dream.ble.utils;

import java.util.List;

public class ListUtils {

	/**
	 * True for null and for a list with no items.
	 */
	public static boolean isEmpty(List<?> list) {
		// The null check comes first, so a null list gives true instead of throwing.
		return list == null || list.isEmpty();
	}
}
