/*
 * Exposes two SQLite tables, key_value and remain_data, to other components through a
 * ContentProvider whose authority is built from the app's package name. onCreate maps each
 * contract URI path to a match code (0 for key_value, 1 for remain_data), and every query, insert,
 * delete and update branches on that code to pick the table. A URI that matches neither path does
 * nothing: query and insert return null, and delete and update return -1. The write methods are
 * synchronized, and they notify registered observers only when at least one row was written.
 */
package com.mivaro.statistics.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.mivaro.statistics.database.StatisticContract.KeyValueColumns;
import com.mivaro.statistics.database.StatisticContract.RemainDataColumns;
import com.mivaro.statistics.database.StatisticDatabaseHelper;
import com.mivaro.statistics.tools.StatisticsLog;

public class StatisticContentProvider extends ContentProvider {

    /**
     * Static, so every instance of the provider shares one matcher; it is rebuilt from scratch
     * each time onCreate runs.
     */
    private static UriMatcher uriMatcher;
    /**
     * Static, and set either by an explicit initAuthority call or lazily in onCreate; getAuthority
     * returns null until one of those has run.
     */
    private static String authority;
    private StatisticDatabaseHelper dbHelper;

    /**
     * <p> 获取授权 </p>
     */
    public static String getAuthority() {
        return authority;
    }

    /**
     * <p> 设置授权 </p>
     */
    public static void initAuthority(Context context) {
        // For example, package "a.b" gives "a.b.cloudytrace.StatisticContentProvider"; URIs built
        // elsewhere must use this same string, because onCreate registers both paths under it.
        authority = context.getPackageName() + ".cloudytrace.StatisticContentProvider";
    }

    @Override
    public boolean onCreate() {

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // The authority is filled in only when it is still unset, so a value from an earlier
        // initAuthority call is kept rather than overwritten.
        if (authority == null) {
            initAuthority(getContext());
        }

        // The codes 0 and 1 are the case labels used by every switch below; any other path matches
        // UriMatcher.NO_MATCH and falls through to default.
        uriMatcher.addURI(authority, KeyValueColumns.contentUri.getPath(), 0);
        uriMatcher.addURI(authority, RemainDataColumns.contentUri.getPath(), 1);

        dbHelper = new StatisticDatabaseHelper(getContext());
        return (dbHelper != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Stays null for an unmatched URI, so the caller gets null rather than an exception.
        Cursor cursor = null;
        // The database is opened before the match, so even an unmatched URI opens it.
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
        case 0: {
            // 键值对表查询
            cursor =
                database.query("key_value", projection, selection, selectionArgs, null, null, sortOrder);
        }
        break;
        case 1: {
            // 剩余数据表查询
            cursor =
                database.query("remain_data", projection, selection, selectionArgs, null, null, sortOrder);
        }
        break;
        default:
            break;
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for either table.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues contentValues) {
        Uri result = null;
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
        case 0: {

            // 如果添加一个已经存在的key，会把相同key的value自动替换成最新的value。
            long row =
                database.insertWithOnConflict("key_value",
                                              null,
                                              contentValues,
                                              SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict returns -1 on failure, which this check treats like any other
            // non-positive id: it logs the failure and leaves result null.
            if (row > 0) {
                // The new row id is appended to the contract URI (row 7 gives .../7), and
                // observers of that URI are notified.
                result = ContentUris.appendId(KeyValueColumns.contentUri.buildUpon(), row).build();
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                StatisticsLog.info("Error: Failed to insert row into " + uri);
            }
        }
        break;
        case 1: {
            long row =
                database.insertWithOnConflict("remain_data",
                                              null,
                                              contentValues,
                                              SQLiteDatabase.CONFLICT_REPLACE);
            if (row > 0) {
                result = ContentUris.appendId(RemainDataColumns.contentUri.buildUpon(), row).build();
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                StatisticsLog.info("Error: Failed to insert row into " + uri);
            }

        }
        break;
        default:
            break;
        }
        return result;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        // -1 is kept only for an unmatched URI, which separates it from 0, meaning the selection
        // matched no rows.
        int affected = -1;
        switch (uriMatcher.match(uri)) {
        case 0: {
            affected = database.delete("key_value", selection, selectionArgs);

            // Deleting zero rows is logged as an error, and no notification is sent.
            if (affected > 0) {
                // The id appended here is the count of deleted rows, not a row id; deleting 3 rows
                // notifies .../3.
                Uri result = ContentUris.appendId(KeyValueColumns.contentUri.buildUpon(), affected).build();
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                StatisticsLog.info("Error: Failed to delete row " + uri);
            }

        }
        break;
        case 1: {
            affected = database.delete("remain_data", selection, selectionArgs);

            if (affected > 0) {
                Uri result = ContentUris.appendId(RemainDataColumns.contentUri.buildUpon(), affected).build();
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                StatisticsLog.info("Error: Failed to delete row " + uri);
            }

        }
        break;
        default:
            break;
        }
        return affected;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int affected = -1;
        switch (uriMatcher.match(uri)) {
        case 0: {
            // Follows the same pattern as delete: the count is returned, and on success the count
            // is appended to the notified URI.
            affected = database.update("key_value", contentValues, selection, selectionArgs);
            if (affected > 0) {
                Uri result = ContentUris.appendId(KeyValueColumns.contentUri.buildUpon(), affected).build();
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                StatisticsLog.info("Error: Failed to update row " + uri);
            }

        }
        break;
        case 1: {
            affected = database.update("remain_data", contentValues, selection, selectionArgs);
            if (affected > 0) {
                Uri result = ContentUris.appendId(RemainDataColumns.contentUri.buildUpon(), affected).build();
                getContext().getContentResolver().notifyChange(result, null);
            } else {
                StatisticsLog.info("Error: Failed to update row " + uri);
            }

        }
        break;
        default:
            break;
        }
        return affected;
    }

}
