/*
 * Sends queued monitoring records of type "sendQueuesys" through its own run() loop, since each
 * row carries five "!@!"-separated parts: system, run, HTTP, performance and time data. The parts,
 * stripped of their tags, go to config.sendMonitor with the app key, and the row is deleted when
 * that returns true.
 */
package com.mivaro.statistics.queue;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * 系统数据处理任务
 */
public final class SysTask extends DataQueueTask {

    public SysTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    public final void run() {
        Cursor cursor = db.queryByDataType("sendQueuesys");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                    continue;
                }
                String[] dataArray = value.split("!@!");
                // Empty values and rows that do not split into exactly five parts are deleted
                // without being sent; split drops trailing empty parts, so a row ending in "!@!"
                // counts as short.
                if (dataArray.length != 5) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                    continue;
                }

                String sysData = dataArray[0].replace("sys_data:", "");
                String appData = dataArray[1].replace("run_data:", "");
                String netData = dataArray[2].replace("http_data:", "");
                String perfData = dataArray[3].replace("perf_data:", "");
                String timeData = dataArray[4].replace("time_data:", "");
                // A false result leaves the row in place for the next run.
                if (config.sendMonitor(sysData, appData, netData, perfData, timeData, appKey)) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                }
            }
        }

        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    protected final String getQueueName() {
        return "sendQueuesys";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        // Never used, because run() is overridden and calls sendMonitor directly.
        return false;
    }

    @Override
    protected final String getDataPrefix() {
        return "sys_data";
    }
}
