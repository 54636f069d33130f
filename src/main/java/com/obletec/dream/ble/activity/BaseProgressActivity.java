package com.obletec.dream.ble.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.dream.ble.task.BaseTask;

/**
 * Base screen: typed view lookups and a progress dialog tied to a running task.
 */
public class BaseProgressActivity extends AppCompatActivity {

	private ProgressDialog progressDialog;

	/**
	 * Subclasses set their content view and look up their views here, calling super first.
	 */
	public void initView() {
	}

	public TextView findTextViewById(int id) {
		return (TextView) findViewById(id);
	}

	/**
	 * Returned as a View, so a Button and an ImageButton both fit.
	 */
	public View findButtonById(int id) {
		return findViewById(id);
	}

	public ListView findListViewById(int id) {
		return (ListView) findViewById(id);
	}

	/**
	 * Shows the message in a progress dialog; cancelling the dialog cancels the task. A dialog
	 * still showing from an earlier task is closed first.
	 */
	public void showProgressDialogWithTask(final BaseTask task, String message) {
		// Only one dialog is kept; dismissing the earlier one does not fire its cancel listener,
		// so its task keeps running.
		hideProgressDialogWithTask();
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Fires on back or on a tap outside; hideProgressDialogWithTask dismisses without
				// cancelling.
				task.cancel(true);
			}
		});
		progressDialog.show();
	}

	public void hideProgressDialogWithTask() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so a second hide does nothing.
			progressDialog = null;
		}
	}
}
