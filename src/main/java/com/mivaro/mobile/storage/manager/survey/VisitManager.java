/*
 * Keeps one visit_TimeInfo record per user with a last visit time and a message visit time. The
 * two updates and the insert run on a caller's SQLiteDatabase and let exceptions through. The two
 * lookups are findByUseIDTrans on the caller's database and findByUseID on the shared helper; each
 * returns the first matching row or null. An update for a user with no row changes nothing, so the
 * insert is what creates the record.
 */
package com.mivaro.mobile.storage.manager.survey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.VisitModel;

public class VisitManager {
	/** LOG标签 */
	private static final String TAG = "VisitManager";
	/** 数据操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param context
	 */
	public VisitManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 跟新拜访时间
	 * 
	 * @param pVisitModel
	 * @param db
	 */
	public void updatePostModel(VisitModel pVisitModel, SQLiteDatabase db) {
		String sql = "update " + "visit_TimeInfo" + " set " + "lastVisitTime=? "
				+ "where userId=?";
		// Sets only lastVisitTime and leaves visitMessageDataTime as stored.
		db.execSQL(sql, new Object[] { pVisitModel.getmLastVisitTime(), pVisitModel.getmUserId() });
	}

	/**
	 * 跟新消息访问时间
	 * 
	 * @param pVisitModel
	 * @param db
	 */
	public void updateMessageTimeModel(VisitModel pVisitModel, SQLiteDatabase db) {
		String sql = "update " + "visit_TimeInfo" + " set "
				+ "visitMessageDataTime=? where userId=?";
		// Sets only visitMessageDataTime and leaves lastVisitTime as stored.
		db.execSQL(sql, new Object[] { pVisitModel.getmVisitMessageDataTime(), pVisitModel.getmUserId() });
	}

	/**
	 * 插入拜访时间
	 * 
	 * @param pVisitModel
	 * @param db
	 */
	public void insertPostModel(VisitModel pVisitModel, SQLiteDatabase db) {
		String sql = "insert into " + "visit_TimeInfo"
				+ "(lastVisitTime,userId,visitMessageDataTime)" + "values(?,?,?)";
		// Nothing here checks for an existing row, so repeated inserts can leave several rows per
		// userId unless the table forbids it; the lookups then see only the first.
		db.execSQL(sql,
				new Object[] { pVisitModel.getmLastVisitTime(), pVisitModel.getmUserId(),
						pVisitModel.getmVisitMessageDataTime() });
	}

	/**
	 * 根据用户ID查询记录
	 * 
	 * @param pUseID
	 *            用户ID
	 * @param db
	 *            数据库对象
	 * @return VisitModel
	 */
	public VisitModel findByUseIDTrans(String pUseID, SQLiteDatabase db) {
		VisitModel result = null;
		try {
			Cursor cur = db.rawQuery("select * from " + "visit_TimeInfo"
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
	 * @return VisitModel
	 */
	public VisitModel findByUseID(String pUseID) {
		VisitModel result = null;
		try {
			// Same lookup as findByUseIDTrans, but it goes through the shared helper instead of a
			// caller's database, and errors go to LogX.
			Cursor cur = helper.doQuery("select * from " + "visit_TimeInfo"
					+ " where userId=?", new String[] { String.valueOf(pUseID) });
			if (cur.moveToNext()) {
				result = getFromCursor(cur);
				cur.close();
			} else {
				cur.close();
			}

		} catch (Exception ex) {
			LogX.e(TAG, "findById()-->" + ex.getMessage());
		}
		return result;
	}

	/**
	 * Cursor到VisitModel的映射
	 * 
	 * @param cur
	 * @return
	 */
	private VisitModel getFromCursor(Cursor cur) {
		// Column 1 fills the first constructor argument and column 0 the second, so the argument
		// order differs from the column order.
		return new VisitModel(cur.getString(1), cur.getString(0), cur.getString(2));
	}

}
