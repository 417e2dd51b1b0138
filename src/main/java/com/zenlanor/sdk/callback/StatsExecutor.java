/*
 * Runs StatsRequest.send on a shared cached thread pool, so a report never blocks the caller's
 * thread; a null request is ignored.
 */
package com.zenlanor.sdk.callback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsExecutor {

	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(final StatsRequest staticsTask) {
		if (staticsTask != null) {
			executor.execute(new Runnable() {

				@Override
				public void run() {
					staticsTask.send();
				}
			});
		}
	}
}
