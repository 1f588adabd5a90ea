/*
 * addTask starts a new thread named "pool" for every task and never reuses threads. It returns a
 * TaskController that wraps the task's FutureTask.
 */
package com.mivaro.mobile.sdk.threadpool;

import com.mivaro.mobile.sdk.logger.LogX;

import java.util.concurrent.FutureTask;

/**
 * 线程池：每个任务在自己的线程上执行（任务可以在线程上准备 Looper）
 */
public class ThreadPool {

	public TaskController addTask(final PoolRunnable task) {
		FutureTask<Void> future = new FutureTask<Void>(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch (InterruptedException e) {
					// Restores the interrupt flag so the thread's status still records the
					// interruption. RuntimeExceptions are logged and swallowed, so the future
					// completes normally with a null result.
					Thread.currentThread().interrupt();
				} catch (RuntimeException e) {
					LogX.je(ThreadPool.this, e);
				}
			}
		}, null);
		new Thread(future, "pool").start();
		return new TaskController(future);
	}
}
