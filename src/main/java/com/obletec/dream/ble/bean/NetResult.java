package com.obletec.dream.ble.bean;

/**
 * Result of a background task; a non-null result means the task succeeded.
 */
public class NetResult {
}
