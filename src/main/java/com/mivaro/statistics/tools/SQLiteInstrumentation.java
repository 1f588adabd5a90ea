/*
 * Static drop-in replacements for SQLiteDatabase calls that time each call when code-performance
 * collection is enabled. Every wrapper checks StatUtils.needCollectCodePerf; when it is off, the
 * call goes straight to the database and nothing is recorded. When it is on, the wrapper creates a
 * CodePerfData tagged SQLITE and adds an operation flag, the database file name and, where a table
 * argument exists, the table name. It then runs the call, finishes the record and queues it in
 * SNInstrumentation.mCodePerfList. A message is posted to the service handler once more than 100
 * records are queued. Return values and exceptions from the database pass through unchanged.
 */
package com.mivaro.statistics.tools;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.CancellationSignal;

import com.mivaro.statistics.beans.CodePerfData;

public class SQLiteInstrumentation {
    /**
     * Records opFlag "d"; the row count the database returns is handed back as is.
     */
    public static int delete(SQLiteDatabase db, String table, String whereClause, String[] whereArgs) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.delete(table, whereClause, whereArgs);
        }
        // If the wrapped call throws, finishOperation is never reached, so failed operations leave
        // no record; every wrapper below follows this pattern.
        CodePerfData codePerf = createOperation("delete");
        codePerf.getParamsMap().put("opFlag", "d");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        int ret = db.delete(table, whereClause, whereArgs);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Same flow as the others with the collection test inverted; opFlag is "sql" and no tbName is
     * set, because the table only appears inside the SQL text.
     */
    public static void execSQL(SQLiteDatabase db, String sql) throws SQLException {
        if (StatUtils.needCollectCodePerf()) {
            CodePerfData codePerf = createOperation("execSQL");
            codePerf.getParamsMap().put("opFlag", "sql");
            codePerf.getParamsMap().put("dbName", getDatabaseName(db));
            db.execSQL(sql);
            finishOperation(codePerf);
            return;
        }
        db.execSQL(sql);
    }

    /**
     * Overload with bind arguments, recorded identically to the plain execSQL, so the two cannot
     * be told apart in the data.
     */
    public static void execSQL(SQLiteDatabase db, String sql, Object[] bindArgs) throws SQLException {
        if (StatUtils.needCollectCodePerf()) {
            CodePerfData codePerf = createOperation("execSQL");
            codePerf.getParamsMap().put("opFlag", "sql");
            codePerf.getParamsMap().put("dbName", getDatabaseName(db));
            db.execSQL(sql, bindArgs);
            finishOperation(codePerf);
            return;
        }
        db.execSQL(sql, bindArgs);
    }

    /**
     * All four insert variants share opFlag "i" and differ only in the recorded function name; the
     * returned row id, -1 when the database reports failure, is passed through.
     */
    public static long insert(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.insert(table, nullColumnHack, values);
        }
        CodePerfData codePerf = createOperation("insert");
        codePerf.getParamsMap().put("opFlag", "i");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        long ret = db.insert(table, nullColumnHack, values);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Same as insert, except the database call throws SQLException on failure, which also skips
     * recording.
     */
    public static long insertOrThrow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues values) throws SQLException {
        if (!StatUtils.needCollectCodePerf()) {
            return db.insertOrThrow(table, nullColumnHack, values);
        }
        CodePerfData codePerf = createOperation("insertOrThrow");
        codePerf.getParamsMap().put("opFlag", "i");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        long ret = db.insertOrThrow(table, nullColumnHack, values);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * conflictAlgorithm is forwarded untouched and is not added to the record.
     */
    public static long insertWithOnConflict(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues, int conflictAlgorithm) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        }
        CodePerfData codePerf = createOperation("insertWithOnConflict");
        codePerf.getParamsMap().put("opFlag", "i");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        long ret = db.insertWithOnConflict(table, nullColumnHack, initialValues, conflictAlgorithm);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Every query variant records opFlag "q"; the timing covers only the query call itself, not
     * later reads from the returned cursor.
     */
    public static Cursor query(SQLiteDatabase db, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        CodePerfData codePerf = createOperation("query");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        Cursor ret = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        finishOperation(codePerf);
        return ret;
    }

    public static Cursor query(SQLiteDatabase db, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        // Below API 16 this overload returns null without touching the database or recording
        // anything, since the CancellationSignal overloads exist only from API 16.
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        if (!StatUtils.needCollectCodePerf()) {
            return db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        }
        CodePerfData codePerf = createOperation("query");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        Cursor ret = db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Recorded under the name "queryWithFactory" rather than "query", so the factory path is
     * distinguishable even though opFlag is the same.
     */
    public static Cursor queryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        CodePerfData codePerf = createOperation("queryWithFactory");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        Cursor ret = db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Combines the factory variant with the API 16 guard; on older releases it returns null and
     * records nothing.
     */
    public static Cursor queryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit, CancellationSignal cancellationSignal) {
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        if (!StatUtils.needCollectCodePerf()) {
            return db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        }
        CodePerfData codePerf = createOperation("queryWithFactory");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        Cursor ret = db.queryWithFactory(cursorFactory, distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit, cancellationSignal);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Shortest query overload; like the others it records the table name passed in.
     */
    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        }
        CodePerfData codePerf = createOperation("query");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        Cursor ret = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Differs from the previous overload only by the limit argument, which is forwarded and not
     * recorded.
     */
    public static Cursor query(SQLiteDatabase db, String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        }
        CodePerfData codePerf = createOperation("query");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        Cursor ret = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Raw queries carry no table argument, so only opFlag "q" and dbName are recorded.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.rawQuery(sql, selectionArgs);
        }
        CodePerfData codePerf = createOperation("rawQuery");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        Cursor ret = db.rawQuery(sql, selectionArgs);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * API 16 guard applies here too; below it the method returns null and runs no SQL.
     */
    public static Cursor rawQuery(SQLiteDatabase db, String sql, String[] selectionArgs, CancellationSignal cancellationSignal) {
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        if (!StatUtils.needCollectCodePerf()) {
            return db.rawQuery(sql, selectionArgs, cancellationSignal);
        }
        CodePerfData codePerf = createOperation("rawQuery");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        Cursor ret = db.rawQuery(sql, selectionArgs, cancellationSignal);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * editTable is forwarded to the database but not recorded as tbName.
     */
    public static Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
        }
        CodePerfData codePerf = createOperation("rawQueryWithFactory");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        Cursor ret = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Guarded cancellable variant of the raw factory query; recording matches the unguarded one.
     */
    public static Cursor rawQueryWithFactory(SQLiteDatabase db, SQLiteDatabase.CursorFactory cursorFactory, String sql, String[] selectionArgs, String editTable, CancellationSignal cancellationSignal) {
        if (Build.VERSION.SDK_INT < 16) {
            return null;
        }
        if (!StatUtils.needCollectCodePerf()) {
            return db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
        }
        CodePerfData codePerf = createOperation("rawQueryWithFactory");
        codePerf.getParamsMap().put("opFlag", "q");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        Cursor ret = db.rawQueryWithFactory(cursorFactory, sql, selectionArgs, editTable, cancellationSignal);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Both replace variants use opFlag "r"; the row id from the database is returned unchanged.
     */
    public static long replace(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.replace(table, nullColumnHack, initialValues);
        }
        CodePerfData codePerf = createOperation("replace");
        codePerf.getParamsMap().put("opFlag", "r");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        long ret = db.replace(table, nullColumnHack, initialValues);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Throwing variant; an SQLException propagates to the caller and no record is queued.
     */
    public static long replaceOrThrow(SQLiteDatabase db, String table, String nullColumnHack, ContentValues initialValues) throws SQLException {
        if (!StatUtils.needCollectCodePerf()) {
            return db.replaceOrThrow(table, nullColumnHack, initialValues);
        }
        CodePerfData codePerf = createOperation("replaceOrThrow");
        codePerf.getParamsMap().put("opFlag", "r");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        long ret = db.replaceOrThrow(table, nullColumnHack, initialValues);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Both update variants use opFlag "u" and return the affected row count.
     */
    public static int update(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.update(table, values, whereClause, whereArgs);
        }
        CodePerfData codePerf = createOperation("update");
        codePerf.getParamsMap().put("opFlag", "u");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        int ret = db.update(table, values, whereClause, whereArgs);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * conflictAlgorithm is forwarded but, as with inserts, not recorded.
     */
    public static int updateWithOnConflict(SQLiteDatabase db, String table, ContentValues values, String whereClause, String[] whereArgs, int conflictAlgorithm) {
        if (!StatUtils.needCollectCodePerf()) {
            return db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        }
        CodePerfData codePerf = createOperation("updateWithOnConflict");
        codePerf.getParamsMap().put("opFlag", "u");
        codePerf.getParamsMap().put("dbName", getDatabaseName(db));
        codePerf.getParamsMap().put("tbName", table);
        int ret = db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm);
        finishOperation(codePerf);
        return ret;
    }

    /**
     * Public, so other code can queue records the same way; the static lock serialises callers,
     * and the list monitor guards against other writers.
     */
    public static synchronized void syncList(CodePerfData data) {
        if (data != null) {
            int size = 0;
            synchronized (SNInstrumentation.mCodePerfList) {
                // size is read and incremented inside the list lock, so it counts the record just
                // added; with 100 already queued it becomes 101.
                size = SNInstrumentation.mCodePerfList.size();
                SNInstrumentation.mCodePerfList.add(data);
                size++;
            }
            StatisticsLog.debug("sqlite...syncList: " + data);
            // The 101st record is the first to post message 10, and every later add while the list
            // stays above 100 posts it again.
            if (size > 100) {
                StatisticsService.getInstance().getHandler().sendEmptyMessage(10);
            }
        }
    }

    /**
     * funcName is the wrapper's own name, such as "insertOrThrow", and the class label is fixed to
     * "SQLiteDatabase" for all records.
     */
    private static CodePerfData createOperation(String funcName) {
        return new CodePerfData(CodePerfData.StorageType.SQLITE, "SQLiteDatabase", funcName);
    }

    private static void finishOperation(CodePerfData codePerf) {
        // The record is finished before it is queued, so code reading the list sees only completed
        // records.
        codePerf.finish();
        syncList(codePerf);
    }

    /**
     * Keeps only the file name: "/x/y/app.db" has its last slash at index 4, so substring(5) gives
     * "app.db".
     */
    private static String getDatabaseName(SQLiteDatabase db) {
        String path = db.getPath();
        if (path != null) {
            int lastIndex = path.lastIndexOf("/");
            if (lastIndex >= 0) {
                return path.substring(lastIndex + 1, path.length());
            }
        }
        // A null path or a path with no slash yields the empty string rather than the path.
        return "";
    }
}
