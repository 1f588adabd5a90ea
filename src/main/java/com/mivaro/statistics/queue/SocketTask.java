/*
 * Sends queued socket records with its own run() in place of the base loop, because each
 * "sendQueueSocket" row holds five "!@!"-separated parts: system, basic, read/write, exception and
 * timing data, each with its own tag. The parts go to config.sendSocket with the app key, and the
 * row is deleted when that returns true.
 */
package com.mivaro.statistics.queue;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

/**
 * socket数据处理任务
 *
 */
public final class SocketTask extends DataQueueTask {

    public SocketTask(LocalStore db, String appKey, StatisticsReporter config) {
        super(db, appKey, config);
    }

    @Override
    public final void run() {
        Cursor cursor = db.queryByDataType("sendQueueSocket");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                    continue;
                }
                String[] dataArray = value.split("!@!");
                // Exactly five parts are required; empty values and any other count are deleted at
                // once, so a malformed row is never retried.
                if (dataArray.length != 5) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                    continue;
                }

                // Each replace strips its tag wherever it appears, e.g. "socket_data_time:12"
                // becomes "12".
                String sysData = dataArray[0].replace("sys_data:", "");
                String data = dataArray[1].replace("socket_data_basic:", "");
                String rwData = dataArray[2].replace("socket_data_rw:", "");
                String errorData = dataArray[3].replace("socket_data_exception:", "");
                String timeData = dataArray[4].replace("socket_data_time:", "");
                // A false result keeps the row, so it is sent again on a later run.
                if (config.sendSocket(sysData, data, rwData, errorData, timeData, appKey)) {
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
        return "sendQueueSocket";
    }

    @Override
    protected final boolean shouldRemove(String sysData, String data, String appKey) {
        return false;
    }

    @Override
    protected final String getDataPrefix() {
        return "socket_data";
    }
}
