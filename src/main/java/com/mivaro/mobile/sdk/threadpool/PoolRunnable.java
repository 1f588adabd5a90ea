package com.mivaro.mobile.sdk.threadpool;

/**
 * 线程池任务：由 {@link ThreadPool#addTask(PoolRunnable)} 在池中线程上执行
 */
public abstract class PoolRunnable {

	/**
	 * An InterruptedException thrown here re-sets the thread's interrupt flag.
	 */
	public abstract void run() throws InterruptedException;
}
