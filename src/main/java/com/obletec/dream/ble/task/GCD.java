/*
 * Mimics a dispatch-queue API. The "main" queue posts blocks to one shared Handler, any other name
 * starts a new thread with that name, and dispatch_after posts to the Handler after a delay in
 * milliseconds.
 */
package com.obletec.dream.ble.task;

import android.os.Handler;

public class GCD {
	public static String dispatch_get_main_queue() {
		return "main";
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * loads this class.
	 */
	static Handler handler = new Handler();

	public static void dispatch_async(String queueName,
			final Block block) {
		if ("main".equals(queueName)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					if (block != null) {
						block.IBuild();
					}
				}
			});
		} else {
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					if (block != null) {
						block.IBuild();
					}
				}
			});
			thread.setName(queueName);
			thread.start();
		}

	}

	public static void dispatch_after(int time, final Block block) {
		if(time < 0) {
			return;
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (block != null) {
					block.IBuild();
				}
			}
		}, time);
	}

	public interface Block {
		void IBuild();
	}

}
