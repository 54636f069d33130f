/*
 * Runs one network call as an AsyncTask and forwards each stage to a NetCallBack. onPreCall runs
 * on the UI thread, onDoInBack on the background thread, then onFinish gets the NetResult on the
 * UI thread, or onCancel runs if the task was cancelled.
 */
package com.obletec.dream.ble.task;

import android.os.AsyncTask;

import com.obletec.dream.ble.bean.NetResult;
import com.obletec.dream.ble.callback.NetCallBack;

import java.util.HashMap;

public class BaseTask extends AsyncTask<HashMap<String, String>, Void, NetResult> {

	NetCallBack mCallBack;

	public BaseTask(NetCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mCallBack != null) {
			mCallBack.onPreCall();
		}
	}

	@Override
	protected NetResult doInBackground(HashMap<String, String>... params) {

		NetResult result = null;

		if (mCallBack != null) {
			if (params == null || params.length == 0) {
				result = mCallBack.onDoInBack(null);
			} else {
				HashMap<String, String> paramMap = params[0];
				result = mCallBack.onDoInBack(paramMap);
			}
		}

		return result;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mCallBack != null) {
			mCallBack.onCancel();
		}
	}

	@Override
	protected void onPostExecute(NetResult result) {
		super.onPostExecute(result);
		if (mCallBack != null) {
			mCallBack.onFinish(result);
		}
	}
}
