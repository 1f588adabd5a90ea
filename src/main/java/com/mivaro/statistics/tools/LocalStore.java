/*
 * Reads and writes two kinds of rows through the statistics ContentProvider: key/value pairs and
 * cached records grouped by data type. A single shared instance is created on the first
 * getInstance call, which registers the provider authority and takes the ContentResolver from the
 * given context. If that first context is null, the resolver stays null for good and every method
 * skips the provider: reads return their default, writes do nothing and deleteById returns -1.
 * Multi-value strings are joined with the separator #@#.
 */
package com.mivaro.statistics.tools;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.mivaro.statistics.database.StatisticContract.KeyValueColumns;
import com.mivaro.statistics.database.StatisticContract.RemainDataColumns;
import com.mivaro.statistics.contentprovider.StatisticContentProvider;

/**
 * 通过ContentProvider读写键值对及缓存数据
 */
public class LocalStore {
    private ContentResolver resolver;
    private static LocalStore instance;

    private LocalStore(final Context context) {
        if (null != context) {
            StatisticContentProvider.initAuthority(context);
            this.resolver = context.getContentResolver();
        }
    }

    /**
     * Double-checked creation means the context only matters on the first call; later calls return
     * the existing instance and ignore their argument.
     */
    public static LocalStore getInstance(final Context context) {
        if (null == instance) {
            synchronized (LocalStore.class) {
                if (null == instance) {
                    instance = new LocalStore(context);
                }
            }
        }
        return instance;
    }

    public final void appendValue(final String key, String value) {
        // Reads the current value first so the new one is appended to it; an absent or empty value
        // means the new value is stored alone.
        String origin = getValueOrDefault(key, "");
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(origin)) {
            // For example, a stored value a and a new value b produce a#@#b, which is written back
            // under the same key.
            value = stringBuffer.append(origin).append("#@#").append(value).toString();
        }
        // The buffer is cleared and reused to build the log line.
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append("save append key:").append(key).append('=').append(value);
        StatisticsLog.debug(stringBuffer.toString());
        insertValue(key, value);
    }

    public final void putValue(final String key, final String value) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("save cover key:").append(key).append('=').append(value);
        StatisticsLog.debug(stringBuffer.toString());
        insertValue(key, value);
    }

    public final String getValue(final String key) {
        String str = getValueOrDefault(key, "");
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("get key:").append(key).append('=').append(str);
        StatisticsLog.debug(stringBuffer.toString());
        return str;
    }

    public final void removeValue(final String key) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("remove key:").append(key);
        StatisticsLog.debug(stringBuffer.toString());
        if (null != resolver) {
            resolver.delete(KeyValueColumns.contentUri, "key=?", new String[] {key });
        }
    }

    /**
     * Returns the value column of the first row matching the key, or defValue when there is no
     * resolver or no matching row; the cursor is closed whenever one was opened.
     */
    public final String getValueOrDefault(final String key, final String defValue) {
        String result = defValue;
        Cursor cursor = null;
        if (null != resolver) {
            cursor = resolver.query(KeyValueColumns.contentUri, new String[] {"value" },
                            "key=?", new String[] {key },
                            null);
            if (null != cursor && cursor.moveToFirst()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        }
        if (null != cursor) {
            cursor.close();
        }
        return result;
    }

    /**
     * 读取指定key的布尔值，没有记录时为true
     * 
     * @param key
     * @return 布尔值
     */
    public final boolean getBooleanValue(final String key) {
        boolean result = true;
        if (null != resolver) {
            Cursor cursor = resolver.query(KeyValueColumns.contentUri, new String[] {"value" },
                            "key=?", new String[] {key },
                            null);
            if (null != cursor && cursor.moveToFirst()) {
                // Boolean.parseBoolean yields true only for the text true in any letter case, so a
                // stored false or any other text reads as false, while a missing row keeps the
                // default true.
                result = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("value")));
            }
            if (null != cursor) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 将指定key的值设为false
     */
    public final void setFalseValue(final String key) {
        if (null != resolver) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", String.valueOf(false));
            resolver.insert(KeyValueColumns.contentUri, values);
        }
    }

    public final boolean insertValue(final String key, final String value) {
        if (null != resolver) {
            ContentValues values = new ContentValues();
            values.put("key", key);
            values.put("value", value);
            // Whether an existing row with this key is replaced is decided by the provider's
            // insert.
            resolver.insert(KeyValueColumns.contentUri, values);
        }
        // Returns true whether or not anything was written.
        return true;
    }

    /**
     * Builds and logs the joined string but stores nothing; key appears only in the log line, and
     * the caller must save the result. A null or empty origin returns value alone.
     */
    public static String appendCacheKey(final String key, final String origin, final String value) {
        StringBuffer stringBuffer = new StringBuffer();
        if (null != origin && !origin.equals("")) {
            stringBuffer.append(origin).append("#@#").append(value);
        } else {
            stringBuffer.append(value);
        }
        String result = stringBuffer.toString();
        stringBuffer.delete(0, stringBuffer.length());
        stringBuffer.append("save cache append key:").append(key).append('=').append(result);
        StatisticsLog.debug(stringBuffer.toString());
        return result;
    }

    /**
     * 指定databaseType获取表里的所有记录
     * 
     * @param dataType
     * @return cursor
     */
    public final Cursor queryByDataType(final String dataType) {
        // 指定databaseType获取表里的所有记录
        return (null != resolver ? resolver.query(RemainDataColumns.contentUri, null,
                "dataType=?", new String[] {dataType },
                null) : null);

    }

    /**
     * 删除指定id
     * 
     * @param id
     * @return int
     */
    public final int deleteById(final int id) {
        // Returns the provider's count of deleted rows, or -1 when there is no resolver.
        return (null != resolver ? resolver.delete(RemainDataColumns.contentUri,
                "_id=?",
                new String[] {String.valueOf(id) }) : -1);

    }

    /**
     * 达到最大存储空间删除最早的一条，添加新的记录到表中
     * 
     * @param dataType
     * @param value
     */
    public final void addLimitedRecord(final String dataType, final String value) {
        if (null != resolver) {
            // Ids are sorted ascending, so the first row of the cursor has the lowest id of this
            // data type.
            Cursor cursor = resolver.query(RemainDataColumns.contentUri, new String[] {"_id" },
                    "dataType=?", new String[] {dataType },
                    "_id asc");
            // At 50 or more rows, exactly one row, the lowest id, is removed before the insert, so
            // a type already at 50 stays at 50. Below 50 the record is simply added.
            if (null != cursor && cursor.getCount() >= 50) {
                cursor.moveToFirst();
                resolver.delete(RemainDataColumns.contentUri, "_id=?",
                                new String[] {cursor.getString(cursor.getColumnIndex("_id")) });

                ContentValues values = new ContentValues();
                values.put("dataType", dataType);
                values.put("value", value);
                resolver.insert(RemainDataColumns.contentUri, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("dataType", dataType);
                values.put("value", value);
                resolver.insert(RemainDataColumns.contentUri, values);
            }
            if (null != cursor) {
                cursor.close();
            }
        }

    }


    /**
     * 判断表里是否含有指定databaseType的记录
     * 
     * @param dataType
     * @return true:含有，false:没有
     */
    public final boolean hasRecord(final String dataType) {
        // 判断表里是否含有指定databaseType的记录
        boolean flag = false;
        if(null!= resolver){
            Cursor cursor = resolver.query(RemainDataColumns.contentUri, new String[] {"_id" },
                    "dataType=?", new String[] {dataType },
                    "_id asc");
            // Any matching row makes the result true; the cursor is closed in both branches.
            if (null != cursor && cursor.getCount() != 0) {
                flag = true;
                cursor.close();
            } else {
                if (null != cursor) {
                    cursor.close();
                }
            }

        }

        return flag;

    }
}
