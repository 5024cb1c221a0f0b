/*
 * A single process-wide scheduled pool that runs one-off, delayed and fixed-delay tasks for the
 * stack; callers reach it only through getInstance.
 */
package com.beltenor.base.android.util;

import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stack's shared pool for background, delayed and periodic work.
 */
public class TaskEngine {
	private static TaskEngine instance = new TaskEngine();
	private ScheduledThreadPoolExecutor executor;

	private TaskEngine() {
		final AtomicInteger count = new AtomicInteger();
		// A ScheduledThreadPoolExecutor keeps to its core size, so at most four tasks run at once
		// and the rest wait in the queue. The threads are daemons named TaskEngine-1, TaskEngine-2
		// and so on.
		executor = new ScheduledThreadPoolExecutor(4, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "TaskEngine-" + count.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static TaskEngine getInstance() {
		return instance;
	}

	public Future<?> submit(Runnable task) {
		// An exception thrown by the task is kept in the returned Future and is not logged.
		return executor.submit(task);
	}

	/**
	 * Runs the task once, after delayMs.
	 */
	public ScheduledFuture<?> schedule(Runnable task, long delayMs) {
		return executor.schedule(task, delayMs, TimeUnit.MILLISECONDS);
	}

	/** runs task after delayMs, then every periodMs after the previous run ended */
	public ScheduledFuture<?> schedule(Runnable task, long delayMs, long periodMs) {
		return executor.scheduleWithFixedDelay(task, delayMs, periodMs, TimeUnit.MILLISECONDS);
	}
}
