/*
 * Core size 0 and no thread limit; idle threads end after 60 of the given units. With a queue
 * whose offer always succeeds, such as an unbounded LinkedBlockingQueue, only one worker thread is
 * ever started.
 */
package com.mivaro.statistics.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 按需创建线程的线程池（同 Executors.newCachedThreadPool）：空闲线程 60 个时间单位后回收
 */
public final class TaskExecutor extends ThreadPoolExecutor {

    public TaskExecutor(TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        super(0, Integer.MAX_VALUE, 60L, unit, workQueue);
    }
}
