/*
 * Shows a progress dialog with a countdown and posts a message to a caller's Handler when time
 * runs out. showDialog stores the timeout and tick interval, shows the dialog and starts a Timer.
 * Each tick runs on the timer thread, adds to the elapsed time and sends the remaining tick count
 * to mhandler, which rewrites the text as "message (n)". At the overall timeout the timer is
 * stopped, msgid is sent with the stored data and the dialog dismisses itself. An optional inner
 * timeout, switched on by setEnableInterCount and restarted by clearInterCount, sends the same
 * message once when no clear comes in time.
 */
package com.obletec.dream.ble.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class TimerProgressDialog extends ProgressDialog {

	private Timer timer;
	private TimerTask task;
	/**
	 * timeout, intertimeout and interval share one unit, which Timer.schedule treats as
	 * milliseconds.
	 */
	private long timeout		= 0;
	private long intertimeout	= 0;
	private long interval		= 0;
	private long timecount		= 0;
	/**
	 * -1 means the inner count is stopped; startTimer and clearInterCount set it to 0 to start
	 * counting again.
	 */
	private long interCount		= -1;
	private String strmsg;
	private int msgid			= 0;
	private String msgData		= "";
	private Handler handler;

	private final int UPDATE_MESSAGE = 1000;

	/**
	 * LOCK guards interCount and msgData against clearInterCount calls from other threads;
	 * LOCK_INTERCOUNT guards the enable flag.
	 */
	private Object LOCK = new Object();
	private Object LOCK_INTERCOUNT = new Object();
	private boolean bInterCount = false;
	
	public TimerProgressDialog(Context context) {
		super(context);
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Stopping the timer here means every dismissal, including the one at timeout, ends the ticks.
	 */
	@Override
	public void dismiss() {
		super.dismiss();
		killTimer();
	}

	/**
	 * The handler receives what = msgid with the stored data under the key "data", on both the
	 * overall and the inner timeout.
	 */
	public void setMsgHandler(Handler msgHandler, int msgid) {
		handler = msgHandler;
		this.msgid	= msgid;
	}

	public void setEnableInterCount(boolean enable) {
		synchronized(LOCK_INTERCOUNT) {
			bInterCount = enable;
		}
	}

	/**
	 * Restarts the inner count from zero and replaces the data sent with the next timeout message;
	 * this also rearms the count after it fired and went to -1.
	 */
	public void clearInterCount(String data) {
		synchronized(LOCK) {
			interCount = 0;
			msgData = data;
			System.out.println("clearInterCount:"+data);
		}
	}

	/**
	 * Does nothing unless timeout and interval are both positive. A TimerTask cannot be scheduled
	 * twice, so each start cancels any old task and makes a new one.
	 */
	private void startTimer() {
		if(timeout > 0 && interval > 0) {
			interCount = 0;
			if ( task == null ){ 
				task = new TimerTask() {
					@Override
					public void run() {
						runTask();
					}
				};    		
			} else {
				task.cancel();
				task = new TimerTask() {
					@Override
					public void run() {
						runTask();
					}
				};    		
			}
			if(timer == null) {
				timer = new Timer();  	
			}

			// First tick after one interval, then one every interval.
			timer.schedule(task, interval, interval);
		}
	}

	private void runTask() {
		timecount += interval;
		Message msg = new Message();
		msg.what = UPDATE_MESSAGE;
		// Example: timeout 10000 and interval 1000; the first tick makes timecount 1000 and shows
		// 9, the tenth shows 0 and ends the countdown.
		msg.getData().putInt("value", (int)((timeout-timecount)/interval));
		// This runs on the Timer thread, so the text change is posted to mhandler rather than made
		// here.
		mhandler.sendMessage(msg);

		boolean bOver = false;
		
		// bOver records that the overall message went out, so the inner check below cannot send a
		// second one on the same tick.
		if(timecount >= timeout) {
			timecount = 0;
			killTimer();

			if(handler != null) {
				Message msge = new Message();
				msge.what = msgid;
				msge.getData().putString("data", msgData);
				handler.sendMessage(msge);
				bOver = true;
			}
			dismiss();
		}
		
		// report an inner timeout once, unless the overall timeout already fired
		synchronized(LOCK_INTERCOUNT) {
			// Example: intertimeout 3000, interval 1000 and no clearInterCount; interCount reaches
			// 3000 on the third tick, one message is sent, and -1 stops more until the next clear.
			if(bInterCount) {
				synchronized(LOCK) {
					if(interCount >= 0) {
						interCount += interval;
						if(interCount >= intertimeout && bOver == false){
							Message msge = new Message();
							msge.what = msgid;
							msge.getData().putString("data", msgData);
							handler.sendMessage(msge);
							System.out.println("interCount timeout:"+msgData);
							interCount = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * Resetting timecount lets the next startTimer count from zero.
	 */
	private void killTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (task != null) {
			task.cancel();
			task = null;
		}
		timecount = 0;
	}

	/**
	 * The first text shows timeout / interval whole ticks, so interval must not be zero and
	 * message must be a String for the cast. intertimeout keeps its earlier value, 0 on a new
	 * dialog, so with the inner count on it fires on the first tick.
	 */
	public void showDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			long timeout, long interval, String data) {
		this.timeout	= timeout;
		this.interval	= interval;
		strmsg = (String)message;
		msgData = data;
		
		setTitle(title);
		setMessage(message + " (" + timeout / interval + ")");
		setIndeterminate(indeterminate);
		setCancelable(cancelable);
		setOnCancelListener(null);
		show();
		startTimer();
	}

	/**
	 * Same as the other overload, but also sets the inner timeout before the timer starts.
	 */
	public void showDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable,
			long timeout, long interval, long intertimeout, String data) {
		this.timeout	= timeout;
		this.interval	= interval;
		strmsg = (String)message;
		msgData = data;
		this.intertimeout = intertimeout;

		setTitle(title);
		setMessage(message + " (" + timeout / interval + ")");
		setIndeterminate(indeterminate);
		setCancelable(cancelable);
		setOnCancelListener(null);
		show();
		startTimer();
	}
    
	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the dialog,
	 * normally the main thread, where setMessage may run.
	 */
	private Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_MESSAGE:
				int nTime = msg.getData().getInt("value");
				String strMsg = String.format("%s (%d)", strmsg, nTime);
				setMessage(strMsg);
				break;

			default:
				break;
			}
		}	
	};
}
