/*
 * Holds only the observer interface, which receives a thread's execution time when the thread
 * ends.
 */
package com.mivaro.mobile.sdk.threadpool;

/**
 * 异步处理线程
 */
public class TunneledThread {

	/**
	 * 线程结束观察者
	 */
	public interface TunneledThreadObserver {
		void onThreadDead(long executeTime);
	}
}
