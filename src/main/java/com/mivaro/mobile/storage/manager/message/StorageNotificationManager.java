/*
 * DAO for the notification_Info table. insert and deleteByUseridAndType write through the
 * SQLiteDatabase the caller passes, so they can run inside the caller's transaction.
 * findAllByUserID reads through the shared helper from the config singleton.
 */
package com.mivaro.mobile.storage.manager.message;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.NotificationModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端通知（notification_Info）dao
 */
public class StorageNotificationManager {
	/** 数据库工具类 */
	private SuningStorageDBHelper helper;

	public StorageNotificationManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	public SuningStorageDBHelper getDBHelper() {
		return helper;
	}

	/**
	 * 批量插入通知
	 */
	public void insert(List<NotificationModel> list, SQLiteDatabase db) {
		// One insert per element, with no transaction of its own; an empty list writes nothing.
		String sql = "insert into notification_Info(userId,notificationType,notificationContent,executeCount,"
				+ "nextExecuteTime,putaway)values(?,?,?,?,?,?)";
		for (NotificationModel n : list) {
			db.execSQL(sql, new Object[] { n.getmUserId(), n.getmNotificationType(), n.getmNotificationContent(),
					n.getmExecuteCount(), n.getmNextExecuteTime(), n.ismPutaway() });
		}
	}

	/**
	 * 查询用户的全部通知，按接收顺序
	 */
	public List<NotificationModel> findAllByUserID(String userId) {
		List<NotificationModel> result = new ArrayList<NotificationModel>();
		// Rows come back in autoID order; a user with no rows gets an empty list, never null.
		Cursor cur = helper.doQuery("select * from notification_Info where userId=? order by autoID",
				new String[] { userId });
		while (cur.moveToNext()) {
			result.add(new NotificationModel(cur.getInt(cur.getColumnIndex("autoID")),
					cur.getString(cur.getColumnIndex("userId")),
					cur.getString(cur.getColumnIndex("notificationType")),
					cur.getString(cur.getColumnIndex("notificationContent")),
					cur.getInt(cur.getColumnIndex("executeCount")),
					cur.getString(cur.getColumnIndex("nextExecuteTime")),
					cur.getInt(cur.getColumnIndex("putaway")) > 0));
		}
		cur.close();
		return result;
	}

	/**
	 * 删除用户某一类型的通知（已处理）
	 */
	public void deleteByUseridAndType(String userId, String type, SQLiteDatabase db) {
		// Removes every row of that type for the user, however many there are.
		db.execSQL("delete from notification_Info where userId=? and notificationType=?", new Object[] { userId, type });
	}
}
