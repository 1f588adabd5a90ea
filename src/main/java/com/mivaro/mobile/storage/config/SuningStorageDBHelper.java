/*
 * Creates the app's local SQLite schema and offers thin wrappers for raw queries, inserts,
 * updates, deletes and raw statements. Every schema statement uses create if not exists, so
 * onCreate and onUpgrade can both run the whole list without failing on tables that already exist.
 * Updates and deletes build an equality-only where clause from key names and bind the values
 * separately as arguments. Each call gets the readable or writable database on demand through
 * SQLiteOpenHelper, which keeps one cached connection until close.
 */
package com.mivaro.mobile.storage.config;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库帮助类：建表及通用的增删改查
 */
public class SuningStorageDBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "storage.db";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade the next time an existing database is
	 * opened.
	 */
	private static final int DB_VERSION = 1;

	/** 建表语句；按位置读取的表保持列顺序 */
	private static final String[] TABLES = {
			"create table if not exists post_Info (t_id integer primary key autoincrement, userId text, shippingCode text,"
					+ " postNo text, modifyType text, doneFlags integer default 0, doneType text, doneDatetime text,"
					+ " bespokeTime text default '00:00:00', bespokeTimeState integer default 0, bespokeNo text, sort integer,"
					+ " superadd text, clientName text, clientAddress text, clientMobiel text, clientTele text,"
					+ " merchandiseName text, merchandiseCode text, merchandiseCount integer, taskType text, especialMark text,"
					+ " SapNo integer, homologyClient text, SameclientFlagNoA text, checkCode text, btcOrderNo text, arrears text,"
					+ " payMentType text, consignmentType text, consignmentDate text, consignmentTime text, sizeFlag text,"
					+ " clientLevel text, callbackBillCode text, mergeBillNum text, posBillNum text, storageArea text,"
					+ " btcRemark text, remark text, openBox text, transportCharge text, attachment text, storePlace text,"
					+ " gCode text, quitCode text, deliveryDate text, omsNum text, changePayTypeState integer default 0,"
					+ " fixMark text, hasPosPayed integer default 0, orderSpecAttribu text, createBillTime text, remind text,"
					+ " bindMark text, billType text)",
			"create table if not exists post_Info_Box (id integer primary key autoincrement, shippingCode text, postNo text,"
					+ " gCode text, userId text, createDate text)",
			"create table if not exists shipping_Info (id integer primary key autoincrement, shippingCode text,"
					+ " shippingNo text, shippingCollect text, createTime text, mustSendMerchandise text,"
					+ " mustCallBackMerchandise text, mustCarryDragBill text, oldExchangeOfNewBill text,"
					+ " mustCarryIntenertBill text, movePosRepay text, teleRepay text, cashRepay text, cashRepayvalue text,"
					+ " userId text, modifyType text, pacNum text, pacTai text, isSendData integer default 0)",
			"create table if not exists visit_TimeInfo (userId text, lastVisitTime text, visitMessageDataTime text)",
			"create table if not exists visitUnClose_TimeInfo (userId text, mob_num text, lfdatmin text, lfdatmax text,"
					+ " lfimg1 text, lfimg2 text, lastVisitUnCloseTime text)",
			"create table if not exists unclose_Info (id integer primary key autoincrement, company text, clientAddress text,"
					+ " merchandiseDesc text, postBillNo text, postDate text, shippingCode text, sort text, type text,"
					+ " userId text)",
			"create table if not exists message_Info (messageID integer primary key autoincrement, messageDatetime text,"
					+ " messageDescription text, messageContent text, userId text, readFlag integer default 0)",
			"create table if not exists table_User (userId text, name text, phoneNo text, sex text, lockFlag text,"
					+ " passWord text, lastLoginDate text, companyCode text, messageType text, zexId text, ztmdNo text,"
					+ " pernr text)",
			"create table if not exists package_offline (id integer primary key autoincrement, packageCustomer text,"
					+ " packagetransp text, shpmntno text, lineid text, weight text, isScaned integer default 0,"
					+ " usercode text, alertMsg text, alertMusic text)",
			"create table if not exists notification_Info (autoID integer primary key autoincrement, userId text,"
					+ " notificationType text, notificationContent text, executeCount integer default 0,"
					+ " nextExecuteTime text, putaway integer default 0)" };

	public SuningStorageDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs each statement in array order. No statement refers to another table, so the order
		// has no effect on the result.
		for (String sql : TABLES) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade only adds missing tables. Existing tables keep their old columns and rows,
		// because create if not exists skips them.
		onCreate(db);
	}

	public Cursor doQuery(String sql) {
		return doQuery(sql, null);
	}

	public Cursor doQuery(String sql, String[] args) {
		// The caller owns the returned Cursor and must close it. args fill the ? placeholders in
		// order, and null means there are none.
		return getReadableDatabase().rawQuery(sql, args);
	}

	public long doInsert(String table, ContentValues values) {
		return doInsert(table, values, getWritableDatabase());
	}

	public long doInsert(String table, ContentValues values, SQLiteDatabase db) {
		// Returns the new row ID, or -1 if the insert fails. Passing a database lets several
		// inserts share one handle, e.g. inside a transaction the caller has opened.
		return db.insert(table, null, values);
	}

	public int doUpdate(String table, ContentValues values, String[] whereKeys, String[] whereValues) {
		// Returns the number of rows changed. whereValues must match whereKeys one for one; null
		// or empty keys give no where clause, so every row is updated.
		return getWritableDatabase().update(table, values, where(whereKeys), whereValues);
	}

	public int doDelete(String table, String[] whereKeys, String[] whereValues) {
		// Returns the number of rows removed. With null or empty keys the where clause is null,
		// and every row in the table is deleted.
		return getWritableDatabase().delete(table, where(whereKeys), whereValues);
	}

	public void executeSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public void closeDatabase() {
		// Closes the cached database; the next helper call opens it again.
		close();
	}

	/** 条件 "k1=? and k2=? ..." */
	private static String where(String[] keys) {
		// No keys means no clause, which SQLite treats as matching all rows.
		if (keys == null || keys.length == 0) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			// The separator is added only after the first key: {"userId","postNo"} gives userId=?
			// and postNo=?.
			sb.append(sb.length() > 0 ? " and " : "").append(key).append("=?");
		}
		return sb.toString();
	}
}
