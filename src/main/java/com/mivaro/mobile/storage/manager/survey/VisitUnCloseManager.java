/*
 * Keeps one visitUnClose_TimeInfo record per user: a last visit-unclosed time plus mob_num,
 * lfdatmin, lfdatmax, lfimg1 and lfimg2. The update overwrites all six by userId, and the insert
 * writes all seven columns; both run on a caller's SQLiteDatabase and let exceptions through.
 * findByUseIDTrans reads through the caller's database and findByUseID through the shared helper;
 * each returns the first matching row or null and logs errors. getFromCursor maps the columns by
 * position.
 */
package com.mivaro.mobile.storage.manager.survey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.VisitUnCloseModel;

public class VisitUnCloseManager {
	/** LOG标签 */
	private static final String TAG = "VisitUnCloseManager";
	/** 数据操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param context
	 */
	public VisitUnCloseManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 跟新拜访未关闭时间
	 * 
	 * @param pVisitModel
	 * @param db
	 */
	public void updateUnCloseModel(VisitUnCloseModel pVisitModel, SQLiteDatabase db) {
		String sql = "update "
				+ "visitUnClose_TimeInfo"
				+ " set "
				+ "lastVisitUnCloseTime=? ,mob_num=?,lfdatmin=?,lfdatmax=?,lfimg1=?,lfimg2=? where userId=?";
		// Values are bound in placeholder order: the six set columns first, then userId last for
		// the where clause; reordering either side shifts every value into the wrong column.
		db.execSQL(sql, new Object[] { pVisitModel.getmLastVisitUnCloseTime(), pVisitModel.getmMob_num(),
				pVisitModel.getmLfdatmin(), pVisitModel.getmLfdatmax(), pVisitModel.getmLfimg1(),
				pVisitModel.getmLfimg2(), pVisitModel.getmUserId() });
	}

	/**
	 * 插入拜访未关闭时间
	 * 
	 * @param pVisitModel
	 * @param db
	 */
	public void insertUnCloseModel(VisitUnCloseModel pVisitModel, SQLiteDatabase db) {
		String sql = "insert into " + "visitUnClose_TimeInfo"
				+ "(lastVisitUnCloseTime,userId,mob_num,lfdatmin,lfdatmax,lfimg1,lfimg2)" + "values(?,?,?,?,?,?,?)";
		// Values follow the insert's column list, with userId second rather than last as in the
		// update.
		db.execSQL(
				sql,
				new Object[] { pVisitModel.getmLastVisitUnCloseTime(), pVisitModel.getmUserId(),
						pVisitModel.getmMob_num(), pVisitModel.getmLfdatmin(), pVisitModel.getmLfdatmax(),
						pVisitModel.getmLfimg1(), pVisitModel.getmLfimg2() });
	}

	/**
	 * 根据用户ID查询记录
	 * 
	 * @param pUseID
	 *            用户ID
	 * @param db
	 *            数据库对象
	 * @return VisitUnCloseModel
	 */
	public VisitUnCloseModel findByUseIDTrans(String pUseID, SQLiteDatabase db) {
		VisitUnCloseModel result = null;
		try {
			Cursor cur = db.rawQuery("select * from " + "visitUnClose_TimeInfo"
					+ " where userId=?", new String[] { String.valueOf(pUseID) });
			// Only the first matching row is read; null is returned when no row matches or the
			// query throws.
			if (cur.moveToNext()) {
				result = getFromCursor(cur);
				cur.close();
			} else {
				cur.close();
			}

		} catch (Exception ex) {
			Log.e(TAG, "findById()-->" + ex.getMessage());
		}
		return result;
	}

	/**
	 * 根据用户ID查询记录
	 * 
	 * @param pUseID
	 *            用户ID
	 * @return VisitUnCloseModel
	 */
	public VisitUnCloseModel findByUseID(String pUseID) {
		VisitUnCloseModel result = null;
		try {
			// Same lookup as findByUseIDTrans, but through the shared helper instead of a caller's
			// database.
			Cursor cur = helper.doQuery("select * from " + "visitUnClose_TimeInfo"
					+ " where userId=?", new String[] { String.valueOf(pUseID) });
			if (cur.moveToNext()) {
				result = getFromCursor(cur);
				cur.close();
			} else {
				cur.close();
			}

		} catch (Exception ex) {
			Log.e(TAG, "findById()-->" + ex.getMessage());
		}
		return result;
	}

	/**
	 * 将cursor对象转化成VisitUnCloseModel对象
	 * 
	 * @param cur
	 * @return
	 */
	private VisitUnCloseModel getFromCursor(Cursor cur) {
		// Reads columns 0 through 6 in order with no skipped leading column, so the table's column
		// order must match the constructor's parameter order.
		return new VisitUnCloseModel(cur.getString(0), cur.getString(1), cur.getString(2), cur.getString(3),
				cur.getString(4), cur.getString(5), cur.getString(6));
	}

}
