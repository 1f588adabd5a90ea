/*
 * Wraps the Future of a task started by ThreadPool.addTask. The field is package-private, so only
 * this package can reach it.
 */
package com.mivaro.mobile.sdk.threadpool;

import java.util.concurrent.Future;

/**
 * 已加入线程池的任务
 */
public final class TaskController {

	final Future<?> mFuture;

	TaskController(Future<?> future) {
		mFuture = future;
	}
}
