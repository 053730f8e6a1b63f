/*
 * Holds two shared TaskExecutor pools, short and long, built once in a static block with 4 core
 * threads, a 10-thread maximum and keep-alive times of 3 and 5 seconds. Each TaskExecutor creates
 * its ThreadPoolExecutor on first execute, and again after a shutdown. Queued tasks can be
 * withdrawn before they start.
 */
package com.zalvadex.magicstick.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPools {
	private static TaskExecutor shortPool;
	private static TaskExecutor longPool;
	static {
		shortPool = new TaskExecutor(4, 10, 3 * 1000l);
		longPool = new TaskExecutor(4, 10, 5 * 1000l);

	}

	public static TaskExecutor getShortPool() {
		return shortPool;
	}
	 

	public static TaskExecutor getLongPool() {
		return longPool;
	}

	
	public static class TaskExecutor {

		private final int corePoolSize, maxPoolSize;
		private final long keepAliveMillis;
		private ThreadPoolExecutor executor;

		public TaskExecutor(final int corePoolSize, final int maxPoolSize,
				final long keepAliveMillis) {
			this.corePoolSize = corePoolSize;
			this.maxPoolSize = maxPoolSize;
			this.keepAliveMillis = keepAliveMillis;
		}

		// Lazily (re)creates the executor if missing or shut down
		private void ensureExecutor() {
			if (this.executor == null || this.executor.isShutdown()) {
				TimeUnit timeUnit = TimeUnit.MILLISECONDS;
				// The queue is unbounded, and ThreadPoolExecutor adds threads past the core size
				// only when its queue is full, so the pool stays at 4 threads and further tasks
				// wait in line.
				LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
				ThreadFactory threadFactory = Executors.defaultThreadFactory();
				// Tasks the executor rejects, as after shutdown, are dropped without an exception.
				ThreadPoolExecutor.DiscardPolicy handler = new ThreadPoolExecutor.DiscardPolicy();
				this.executor = new ThreadPoolExecutor(this.corePoolSize,
						this.maxPoolSize, this.keepAliveMillis, timeUnit,
						workQueue, threadFactory, handler);
			}
		}

		public void execute(final Runnable runnable) {
			this.ensureExecutor();
			this.executor.execute(runnable);
		}

		public void removeTask(Runnable runnable) {
			if (this.executor != null && !this.executor.isShutdown()) {
				// Removes only a task still waiting in the queue, matched by equals, so the same
				// Runnable object given to execute must be passed; a task already running keeps
				// running.
				this.executor.getQueue().remove(runnable);
			}
		}

	}

}
