/*
 * Queues network-diagnosis tasks and runs them one after another on a single worker thread.
 * addTask rejects an entry when no Context is set, when 100 tasks are waiting or when the URL has
 * no host. It also rejects an entry whose host, exception code and connection type were queued in
 * the last 30 minutes. Accepted tasks are time-stamped in taskCache, and a worker is started if
 * none is alive. When the queue is empty, the worker asks the service handler for message 1 three
 * minutes later, unless one is already pending.
 */
package com.mivaro.statistics.tools.traceroute;

import android.content.Context;
import android.text.TextUtils;

import com.mivaro.statistics.beans.NetworkDiagnosticInfo;
import com.mivaro.statistics.d.StatisticsReporter;
import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.StatisticsService;

import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 监测信息的管理类。负责控制任务队列，确保网络监测的频率在可控范围内
 */
public final class NetCheckManager {

    private static NetCheckManager instance;

    // 保持一个待执行的任务队列
    private final LinkedBlockingQueue<NetCheckTask> taskQueue = new LinkedBlockingQueue<>();

    // 已添加到任务队列中的任务标志缓存
    private final HashMap<String, String> taskCache = new HashMap<>();

    private TaskThread checkThread;

    private Context context;

    public static NetCheckManager getInstance() {
        if (null == instance) {
            instance = new NetCheckManager();
        }
        return instance;
    }

    /**
     * addTask refuses every entry while context is null, so this must be called first; the same
     * context is handed to each NetCheckTask.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 过滤规则
     * 1、异常异常超100直接过滤
     * 2、根据domain，exceptCode，网络，半个小时内去重
     */
    public synchronized boolean addTask(final NetworkDiagnosticInfo entry) {
        // The 100 limit counts only tasks still waiting; a task already taken by the worker no
        // longer counts toward it.
        if (null == context || null == entry || taskQueue.size() >= 100) {
            return false;
        }

        String host;
        try {
            // Only the host of the entry's request URL is used; a malformed URL or an empty host
            // rejects the entry.
            URL url = new URL(entry.getRequestHostUrl());
            host = url.getHost();
        } catch (Exception e) {
            StatisticsLog.debug("task manager URL Exception..." + e.getMessage());
            return false;
        }
        if (TextUtils.isEmpty(host)) {
            StatisticsLog.debug("task manager host isEmpty...");
            return false;
        }
        // The key is the MD5 of host, exception code and the service's validConnectType joined
        // together. So the same host failing with another code, or on another connection type,
        // gets a separate key and is not deduplicated against the first.
        String taskId = StatisticsReporter.md5(host + entry.getExceptionCode() + StatisticsService.getInstance().validConnectType);
        synchronized (taskCache) {
            String taskTime = taskCache.get(taskId);
            if (!TextUtils.isEmpty(taskTime)) {
                long time = Long.valueOf(taskTime);
                if ((System.currentTimeMillis() - time) < 30 * 60 * 1000) {
                    StatisticsLog.debug("task taskQueue repeat: " + host + " , net: " + StatisticsService.getInstance().validConnectType);
                    return false;
                }
            }
        }

        NetCheckTask netCheckTask = new NetCheckTask(context, entry, host);
        netCheckTask.setTaskId(taskId);
        synchronized (taskQueue) {
            taskQueue.add(netCheckTask);
            // Entries are only replaced, never removed, in this class, so each key keeps the time
            // of its latest accepted task.
            taskCache.put(taskId, String.valueOf(System.currentTimeMillis()));
            StatisticsLog.debug("task addTask size: " + taskQueue.size());
        }

        // A new worker starts only when none exists or the previous one has finished; the worker
        // clears checkThread itself once it finds the queue empty.
        if (null == checkThread || !checkThread.isAlive()) {
            StatisticsLog.debug("task manager new thread...");
            checkThread = new TaskThread();
            checkThread.start();
        }

        return true;
    }

    /**
     * Takes tasks from the queue until it is empty and runs each on this thread, so tasks run one
     * after another rather than in parallel.
     */
    final class TaskThread extends Thread {
        @Override
        public void run() {
            try {
                NetCheckTask task;
                synchronized (taskQueue) {
                    task = taskQueue.poll();
                }
                // An exception escaping a task ends the loop; tasks still queued wait until a
                // later addTask starts a new worker.
                while (null != task) {
                    StatisticsLog.debug("task Thread run size: " + taskQueue.size());
                    task.run();

                    synchronized (taskQueue) {
                        task = taskQueue.poll();
                    }
                }
            } catch (Exception e) {
                StatisticsLog.error("NetCheckService TaskThread run failure, " + e.getMessage());
            }
            checkThread = null;
            StatisticsLog.debug("task Thread complete...");

            // Message 1 is handled by the service's handler. Checking hasMessages avoids queuing a
            // second one while one is pending, and the delay is 3 * 60 * 1000 = 180,000 ms.
            if (!StatisticsService.getInstance().getHandler().hasMessages(1)) {
                StatisticsService.getInstance().getHandler().sendEmptyMessageDelayed(1, 3 * 60 * 1000);
                StatisticsLog.debug("send message to handler...");
            }
        }
    }
}
