/*
 * Stores and reads unclose_Info rows, which are keyed by user id and type. insert and
 * deleteByUseID run on a SQLiteDatabase the caller supplies and let exceptions through, so the
 * caller decides whether they share one transaction, such as deleting a user's rows and then
 * inserting a fresh list. findAllByUseID reads through the shared helper and turns any error into
 * a log line. getFromCursor maps the rows by column position.
 */
package com.mivaro.mobile.storage.manager.survey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.UnCloseModel;

import java.util.ArrayList;
import java.util.List;

public class UnCloseManager {
	/** LOG标签 */
	private static final String TAG = "UnCloseManager";
	/** 数据操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库管理类
	 * 
	 * @param context
	 */
	public UnCloseManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 取得数据库操作管理类
	 * 
	 * @return SuningStorageDBHelper
	 */
	public SuningStorageDBHelper getDBHelper() {
		if (helper != null) {
			return helper;
		}
		return null;
	}

	/**
	 * 批量插入未关闭任务
	 * 
	 * @param pUnCloseList
	 *            未关闭任务列表
	 * @param db
	 *            数据库对象
	 */
	public void insert(List<UnCloseModel> pUnCloseList, SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ");
		sb.append("unclose_Info");
		sb.append("(company,clientAddress,merchandiseDesc," + "postBillNo,postDate,shippingCode,sort," + "type,userId");
		// Nine placeholders match the nine listed columns, and the values array in the loop must
		// follow the same order.
		sb.append(")values(?,?,?,?,?,?,?,?,?)");
		// 执行插入
		String sql = sb.toString();
		// Each element runs its own execSQL with the same SQL; an empty list inserts nothing, and
		// an exception stops the loop and leaves earlier rows written unless the caller's
		// transaction rolls back.
		for (int i = 0; i < pUnCloseList.size(); i++) {
			db.execSQL(
					sql,
					new Object[] { pUnCloseList.get(i).getmCompany(),
							pUnCloseList.get(i).getmClientAddress(), pUnCloseList.get(i).getmMerchandiseDesc(),
							pUnCloseList.get(i).getmPostBillNo(), pUnCloseList.get(i).getmPostDate(),
							pUnCloseList.get(i).getmShippingCode(), pUnCloseList.get(i).getmSort(),
							pUnCloseList.get(i).getmType(), pUnCloseList.get(i).getmUserId() });
		}

	}

	/**
	 * 删除指定用户的所有未终件签收信息
	 * 
	 * @param pUseID
	 *            用户ID
	 * @param db
	 *            数据库对象
	 * 
	 */
	public void deleteByUseID(String pUseID, SQLiteDatabase db) {
		// Removes every row of the user, whatever its type.
		db.execSQL(" delete from unclose_Info where userId =?", new Object[] { pUseID });
	}

	/**
	 * 查询所有未终件签收任务
	 * 
	 * @return
	 */
	public List<UnCloseModel> findAllByUseID(String pUseID, String pType) {
		List<UnCloseModel> result = new ArrayList<UnCloseModel>();
		try {
			// String.valueOf turns a null id or type into the text "null" rather than a null
			// binding, so such a query matches only rows holding that text.
			Cursor cur = helper.doQuery("select * from unclose_Info" + " where userId=?" + " and type=?",
					new String[] { String.valueOf(pUseID), String.valueOf(pType) });
			while (cur.moveToNext()) {
				result.add(getFromCursor(cur));
			}
			cur.close();
		} catch (Exception ex) {
			// The error is logged and the rows collected so far are returned.
			Log.e(TAG, "findAll()-->" + ex.getMessage());
		}
		return result;
	}

	/**
	 * cursor到UnCloseModel的映射
	 * 
	 * @param cur
	 * @return UnCloseModel
	 */
	private UnCloseModel getFromCursor(Cursor cur) {
		// Skips column 0 and passes columns 1 through 9 in order, relying on the columns after the
		// first lining up with the constructor's parameters.
		return new UnCloseModel(cur.getString(1), cur.getString(2), cur.getString(3), cur.getString(4),
				cur.getString(5), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9));
	}
}
