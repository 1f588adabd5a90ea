/*
 * Writes shipping batches from the server into shipping_Info, keyed by shippingCode and the
 * logged-in user's id. Modify type "D" in any case deletes the row. Otherwise a count query
 * decides between update and insert. isSendData is written only on insert, so a flag already set
 * locally survives later syncs, and updateShippingSendFlag sets it to 1 after a successful send.
 */
package com.mivaro.mobile.storage.manager.survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.ShippingModel;

import java.util.List;

/**
 * 装运信息（shipping_Info）dao
 */
public class ShippingManager {
	/** 数据库操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param context
	 */
	public ShippingManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 保存服务端下发的装运数据：D 删除，已存在的更新，否则新增（已发送标记保持不变）
	 */
	public void execGetedShippingData(List<ShippingModel> list, SQLiteDatabase db) {
		// Rows belong to the logged-in user, as in PostBoxManager.
		String userId = SuningStorageApplication.getInstance().getGlobleUserId();
		// One where clause serves delete, count and update, so the key array must stay in the
		// order shippingCode, userId.
		String where = "shippingCode=? and userId=?";
		for (ShippingModel s : list) {
			String[] key = new String[] { s.getSHIPPING_ID(), userId };
			// Delete is case-insensitive, so "d" also deletes, and the rest of the loop is
			// skipped.
			if ("D".equalsIgnoreCase(s.getSHIPPING_MODIFYTYPE())) {
				db.delete("shipping_Info", where, key);
				continue;
			}
			ContentValues v = new ContentValues();
			v.put("shippingCode", s.getSHIPPING_ID());
			v.put("shippingNo", s.getSHIPPING_NO());
			v.put("shippingCollect", s.getCOLLECT_CONTENT());
			v.put("createTime", s.getSHIPPING_CREATETIME());
			v.put("mustSendMerchandise", s.getSHIPPING_MUSTSENDMERCHANDISE());
			v.put("mustCallBackMerchandise", s.getSHIPPING_MUSTCALLBACKMERCHANDISE());
			v.put("mustCarryDragBill", s.getSHIPPING_MUSTCARRYDRAGBILL());
			v.put("oldExchangeOfNewBill", s.getSHIPPING_OLDEXCHANGEOFNEWBILL());
			v.put("mustCarryIntenertBill", s.getSHIPPING_MUSTCARRYINTENERTBILL());
			v.put("movePosRepay", s.getSHIPPING_MOVEPOSREPAY());
			v.put("teleRepay", s.getSHIPPING_TELEREPAY());
			v.put("cashRepay", s.getSHIPPING_CASHREPAY());
			v.put("cashRepayvalue", s.getmCashRepayvalue());
			v.put("userId", userId);
			v.put("modifyType", s.getSHIPPING_MODIFYTYPE());
			v.put("pacNum", s.getPacNum());
			v.put("pacTai", s.getPacTai());
			Cursor cur = db.rawQuery("select count(*) from shipping_Info where " + where, key);
			// The row counts as existing when at least one row matches.
			boolean exists = cur.moveToFirst() && cur.getInt(0) > 0;
			cur.close();
			if (exists) {
				db.update("shipping_Info", v, where, key);
			} else {
				// Only new rows take isSendData from the server; on update the column is left
				// alone so the local sent state is kept.
				v.put("isSendData", s.getIsSendData());
				db.insert("shipping_Info", null, v);
			}
		}
	}

	/**
	 * 装运信息出库发送成功后置已发送标记
	 */
	public void updateShippingSendFlag(String shippingCode) {
		// Runs directly on the helper's writable database, outside any caller transaction, and
		// only for the logged-in user's row.
		helper.getWritableDatabase().execSQL(
				"update shipping_Info set isSendData=1 where shippingCode=? and userId=?",
				new Object[] { shippingCode, SuningStorageApplication.getInstance().getGlobleUserId() });
	}
}
