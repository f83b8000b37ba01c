/*
 * Finishes the given activity after five minutes with no call to onActivity. Each onActivity
 * cancels the pending task and schedules a new one on a single daemon executor thread. When the
 * task runs, it hops to the UI thread to call finish. shutdown cancels the pending task and stops
 * the executor.
 */
package com.zk.Zxing.Demo.decoding;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * 一段时间(5分钟)没有扫描就关闭界面
 *
 */
public final class InactivityTimer {

	private static final int INACTIVITY_DELAY_SECONDS = 5 * 60;

	private final ScheduledExecutorService executor = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				public Thread newThread(Runnable runnable) {
					Thread thread = new Thread(runnable);
					// A daemon thread, so it does not keep the JVM from exiting.
					thread.setDaemon(true);
					return thread;
				}
			});
	private final Activity activity;
	private ScheduledFuture<?> inactivityFuture;

	public InactivityTimer(Activity activity) {
		this.activity = activity;
		onActivity();
	}

	/**
	 * 重新开始计时
	 */
	public void onActivity() {
		// Cancels first, so at most one finish task is pending at a time.
		cancel();
		inactivityFuture = executor.schedule(new Runnable() {
			public void run() {
				// The task runs on the executor thread, so finish is posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.finish();
					}
				});
			}
		}, INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
	}

	public void shutdown() {
		cancel();
		executor.shutdown();
	}

	private void cancel() {
		if (inactivityFuture != null) {
			// Passing true interrupts the task if it has already started.
			inactivityFuture.cancel(true);
			inactivityFuture = null;
		}
	}
}
