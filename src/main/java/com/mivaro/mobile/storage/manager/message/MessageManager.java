/*
 * Lists and deletes rows of message_Info for a user through the shared helper, which is taken from
 * the storage config singleton when the object is built; the context argument is not used. findAll
 * filters by the global user id held by the application singleton and maps rows with
 * getFromCursor. delete reports false only when the helper throws.
 */
package com.mivaro.mobile.storage.manager.message;

import android.content.Context;
import android.database.Cursor;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.MessageModel;

import java.util.ArrayList;
import java.util.List;

public class MessageManager {
	/** 数据库工具类 */
	private SuningStorageDBHelper helper = SuningStorageConfig.getConfigInstance()
			.getDBHelper();

	/**
	 * 构造方法
	 * 
	 * @param context
	 */
	public MessageManager(Context context) {
	}

	/**
	 * 查询所有消息
	 * 
	 * @return List<MessageModel> 返回消息集合
	 */
	public List<MessageModel> findAll() {
		List<MessageModel> result = new ArrayList<MessageModel>();
		Cursor cur = null;
		try {
			// Rows come back ordered by messageID descending, so the list starts with the highest
			// id.
			cur = helper
					.doQuery("select * from message_Info where userId = "
							+ SuningStorageApplication.getInstance()
									.getGlobleUserId()
							+ " order by messageID desc");
			while (cur.moveToNext()) {
				result.add(getFromCursor(cur));
			}
			cur.close();
		} catch (Exception ex) {

		} finally {
			// Runs on success and on failure alike, so every findAll ends with closeDatabase on
			// the shared helper.
			helper.closeDatabase();
		}
		return result;
	}

	/**
	 * 删除数据库信息表中的一条信息
	 * 
	 * @param id
	 * @param userId
	 * @return boolean
	 */
	public boolean delete(String id, String userId) {
		boolean result = true;
		try {
			helper.doDelete("message_Info", new String[] { "messageID",
					"userId" }, new String[] { id, userId });
		} catch (Exception ex) {
			// Only an exception gives false; true does not confirm that a row matched.
			result = false;
		}
		return result;
	}

	/**
	 * 将cursor对象转化成MessageModel对象
	 * 
	 * @param cur
	 * 
	 * @return MessageModel
	 */
	private MessageModel getFromCursor(Cursor cur) {
		// Column 5 becomes a boolean that is true for any positive value, e.g. 1 gives true and 0
		// gives false.
		return new MessageModel(cur.getInt(0), cur.getString(1),
				cur.getString(2), cur.getString(3), cur.getString(4),
				cur.getInt(5) > 0);
	}

}
