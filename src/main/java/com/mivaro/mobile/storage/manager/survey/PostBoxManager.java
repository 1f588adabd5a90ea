package com.mivaro.mobile.storage.manager.survey;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.PostInfoBox;

import java.util.List;

/**
 * 正常件dao
 * 
 */
public class PostBoxManager {
	/** 数据库操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param context
	 */
	public PostBoxManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 实现一次入库整包件，已存在的记录跳过
	 * 
	 * @param list
	 *            实体
	 * @param db
	 *            数据库对象
	 */
	public void execPostInfoBox(List<PostInfoBox> list, SQLiteDatabase db) {
		// Rows already stored are skipped, so rerunning the same list inserts nothing twice.
		for (PostInfoBox postInfoBox : list) {
			if (!isExist(postInfoBox, db)) {
				insertPostInfoBox(postInfoBox, db);
			}

		}
	}

	/**
	 * 判断当前运单号是否已经存在，查询出错时视为存在
	 * 
	 * @param postInfoBox
	 *            运单实体
	 * @param db
	 *            数据库对象
	 */
	public boolean isExist(PostInfoBox postInfoBox, SQLiteDatabase db) {
		try {
			// A row counts as existing only when shippingCode, postNo, gCode and userId all match.
			String sql = "select count(gCode) as count from post_Info_Box"
					+ " where shippingCode=? and postNo=? and gCode=? and userId=?";
			Cursor cursor = db.rawQuery(
					sql,
					new String[] { postInfoBox.getShippingCode(),
							postInfoBox.getPostNo(), postInfoBox.getgCode(),
							postInfoBox.getUserId() });
			String count = "0";
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					count = cursor.getString(cursor.getColumnIndex("count"));
				}
				cursor.close();
			}
			// The count comes back as text; anything other than "0" means a match.
			if ("0".equals(count)) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			// A failed query is treated as a match, so on error the caller skips the insert and
			// does not risk a duplicate.
			return true;
		}

	}

	/**
	 * 插入数据，用户ID取当前登录用户
	 * 
	 * @param postInfoBox
	 *            运单实体
	 * @param db
	 *            数据库实体
	 */
	public void insertPostInfoBox(PostInfoBox postInfoBox, SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("insert into ")
				.append("post_Info_Box")
				.append(" (shippingCode,postNo,gCode,userId,createDate) values(?,?,?,?,?)");
		String sql = sb.toString();
		db.execSQL(
				sql,
				new Object[] {
						postInfoBox.getShippingCode(),
						postInfoBox.getPostNo(),
						postInfoBox.getgCode(),
						SuningStorageApplication.getInstance().getGlobleUserId(),
						postInfoBox.getCreateDate() });
	}
}
