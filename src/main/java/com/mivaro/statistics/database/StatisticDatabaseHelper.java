/*
 * Creates the SQLite file statistic_cloudytrace.db with a key_value table of unique keys and a
 * remain_data table of queued values tagged by queue name. On first creation it looks for the
 * SharedPreferences file named after CloudytraceStatisticsProcessor and copies its entries in.
 * Keys with a known send-item prefix become remain_data rows, bare queue-name keys are dropped,
 * and all other keys go to key_value. The old file is then deleted. Migration errors are logged
 * rather than thrown, so table creation still succeeds.
 */
package com.mivaro.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.mivaro.statistics.CloudytraceStatisticsProcessor;
import com.mivaro.statistics.tools.StatisticsLog;

import java.io.File;
import java.util.Map;
import java.util.Set;

public final class StatisticDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases; onCreate runs only
     * when the file is new.
     */
    private static final int DB_VERSION = 1;
    private static final String DB_NAME = "statistic_cloudytrace.db";
    /**
     * Kept for onCreate, which needs the files directory and the old SharedPreferences.
     */
    private Context context;

    public StatisticDatabaseHelper(final Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String keyValueTable = "create table key_value (_id INTEGER primary key autoincrement,key text unique not null,value text)";
        db.execSQL(keyValueTable);
        // dataType holds a queue name such as sendQueuecrash, and value holds the stored text.
        String remainDataTable = "create table remain_data (_id INTEGER primary key autoincrement,dataType text,value text)";
        db.execSQL(remainDataTable);
        // Dropped first so the create statement cannot fail on an existing index of that name.
        db.execSQL("drop index if exists key_index");
        db.execSQL("create unique index key_index on key_value(key)");

        // Inside onCreate, SQLiteOpenHelper has not yet stored DB_VERSION, so getVersion returns 0
        // here and the migration runs for every new database.
        int version = db.getVersion();
        try {
            if (version == 0) {// 刚安装的程序
                // 检查是否有旧的SharedPreferences缓存如果有，将此数据读到db中
                File oldCache = new File(context.getFilesDir().getParent() + "/shared_prefs/"
                        + CloudytraceStatisticsProcessor.class.getCanonicalName() + ".xml");
                // The path is the app's shared_prefs XML file for the preferences name read below;
                // if it is absent there is nothing to migrate and onCreate ends here.
                if (!oldCache.exists()) {
                    StatisticsLog.debug("StatisticDatabaseHelper:没有旧版本SharedPreferences 直接返回");
                    return;
                }
                // 读出所有的旧SharedPreferences缓存
                SharedPreferences preferences = context.getSharedPreferences(CloudytraceStatisticsProcessor.class.getCanonicalName(), 0);
                Map<String, ?> allContent = preferences.getAll();
                Set<String> keys = allContent.keySet();
                for (String key : keys) {
                    // Non-string values are stored as text; for example, an int 5 becomes "5" and
                    // a boolean true becomes "true".
                    String value = String.valueOf(allContent.get(key));
                    // 队列标识本身不迁移
                    if ("sendQueuecrash".equals(key) || "sendQueuedns".equals(key)
                            || "sendQueuecus".equals(key) || "sendQueueJs".equals(key)
                            || "sendQueuesys".equals(key) || "sendQueueWebView".equals(key)
                            || "sendQueueAnr".equals(key) || "sendQueueCodePerf".equals(key)
                            || "sendQueueSocket".equals(key)) {

                    } else if (key.startsWith("sendcrash_id_")) {
                        // For example, the key sendcrash_id_3 becomes a remain_data row with
                        // dataType sendQueuecrash; the id part of the key is not kept.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueuecrash");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("senddns_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueuedns");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendcus_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueuecus");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendJs_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueueJs");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendsys_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueuesys");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendweb_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueueWebView");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendanr_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueueAnr");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendcodeperf_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueueCodePerf");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else if (key.startsWith("sendsocket_id_")) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("dataType", "sendQueueSocket");
                        contentValues.put("value", value);
                        db.insert("remain_data", null, contentValues);
                    } else {
                        // Any key without a known prefix keeps its name in key_value. The unique
                        // key column would reject a repeat, but SharedPreferences keys are already
                        // unique.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("key", key);
                        contentValues.put("value", value);
                        db.insert("key_value", null, contentValues);
                    }
                }

                // 读入数据库之后删除此文件
                if (oldCache.exists()) {
                    // The result is only logged; if deletion fails, the file stays on disk.
                    boolean isDelete = oldCache.delete();
                    StatisticsLog.debug("StatisticDatabaseHelper:录入旧版本数据后删除SharedPreferences 结果："
                            + isDelete);
                }
            }
        } catch (Exception e) {
            // An exception ends the migration at that point. Rows already inserted stay, and
            // onCreate returns normally, so both tables exist.
            StatisticsLog.error("第一次创建数据库，读入SharedPreferences出错！");
        }

    }

    /**
     * Called only when DB_VERSION exceeds the stored version; it makes no schema changes.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
