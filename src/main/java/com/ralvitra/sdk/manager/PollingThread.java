/*
 * Runs tick in a loop, pausing interval milliseconds (500 by default), until stopRunning clears
 * the flag; an interrupt is logged and the loop goes on.
 */
package com.ralvitra.sdk.manager;

import com.ralvitra.sdk.util.Log;

public class PollingThread extends Thread {
	
	private static final String TAG = PollingThread.class.getSimpleName();

	protected volatile boolean running = true;

	protected int interval = 500;
	
	public void stopRunning() {
		running = false;
	}
	
	public void startRunning() {
		running = true;
	}
	
	// 子类在每次轮询时执行的操作
	protected void tick() throws InterruptedException {
	}
	
	@Override
	public void run() {
		while (running) {
			try {
				tick();
				Thread.sleep(interval);
			} catch (InterruptedException e) {
				Log.e(TAG, e.getMessage());
			}
		}
	}
	
}
