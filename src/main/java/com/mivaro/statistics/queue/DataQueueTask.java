/*
 * Drains one stored send queue: run() reads each row whose type is getQueueName(), splits its
 * value into system data and payload, and deletes it once shouldRemove reports it handled.
 * Subclasses supply the queue name, payload tag and send call, and rows that stay are read again
 * on the next run.
 */
package com.mivaro.statistics.queue;

import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.tools.LocalStore;
import com.mivaro.statistics.d.StatisticsReporter;

public abstract class DataQueueTask implements Runnable {

    public LocalStore db;
    protected String appKey;
    protected StatisticsReporter config;

    public DataQueueTask(LocalStore db, String appKey, StatisticsReporter config) {
        this.db = db;
        this.appKey = appKey;
        this.config = config;
    }

    protected abstract String getQueueName();

    protected abstract boolean shouldRemove(String sysData, String data, String appKey);

    protected abstract String getDataPrefix();

    @Override
    public void run() {
        // Rows must expose a "value" text column and an integer "_id" column; a null cursor skips
        // the loop entirely.
        Cursor cursor = db.queryByDataType(getQueueName());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(cursor.getColumnIndex("value"));
                if (TextUtils.isEmpty(value)) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                    continue;
                }
                // 记录格式: "sys_data:..." + "!@!" + "<数据前缀>:..."
                String[] dataArray = value.split("!@!");
                if (dataArray.length != 2) {
                    db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                } else {
                    // For "sys_data:abc!@!anr_data:xyz" with prefix "anr_data", sysData is "abc"
                    // and data is "xyz"; a false result from shouldRemove leaves the row for a
                    // retry.
                    String sysData = dataArray[0].replace("sys_data:", "");
                    String data = dataArray[1].replace(getDataPrefix() + ":", "");
                    if (shouldRemove(sysData, data, appKey)) {
                        db.deleteById(cursor.getInt(cursor.getColumnIndex("_id")));
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }
}
