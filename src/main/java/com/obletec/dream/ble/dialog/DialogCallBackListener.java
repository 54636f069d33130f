/*
 * Callback that reports a dialog choice as one of three type codes.
 */
package com.obletec.dream.ble.dialog;

public interface DialogCallBackListener {
	public static final int type_retry = 1;
	public static final int type_wifi = 2;
	public static final int type_cancel = 3;
	public void onresult(int nType);
}
