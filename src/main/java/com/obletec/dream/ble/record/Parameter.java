/*
 * Static values shared across classes; RecordThread loops while isblow is true.
 */
package com.obletec.dream.ble.record;

public class Parameter {
	public static final int MSG_DISCO_VALUE = 1000;
	public static volatile boolean isblow = false;

	// 灵敏度
	public static  int senvalue = 5000;
}
