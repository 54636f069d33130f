/*
 * Base for network callbacks: onDoInBack builds a NetResult from string parameters, and onFinish
 * receives a result; onPreCall and onCancel do nothing unless a subclass overrides them.
 */
package com.obletec.dream.ble.callback;

import com.obletec.dream.ble.bean.NetResult;

import java.util.HashMap;

public abstract class NetCallBack {
	public abstract NetResult onDoInBack(HashMap<String, String> hashMap);

	public abstract void onFinish(final NetResult result);
	
	public void onPreCall(){
		
	}
	
	public void onCancel(){
		
	}
}
