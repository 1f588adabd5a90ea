/*
 * DAO for post_Info, whose rows are keyed by userId, shippingCode and postNo. List queries go
 * through the shared helper. findPostModel, updatePost and execGetedPostData use the caller's
 * SQLiteDatabase, so a sync can apply all changes in one transaction. toValues and getFromCursor
 * are the two halves of one column mapping, so a new column has to be added to both.
 */
package com.mivaro.mobile.storage.manager.survey;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 交货单（post_Info）dao
 */
public class PostManager {
	/** 数据库操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param context
	 */
	public PostManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 取得数据库操作管理类
	 * 
	 * @return SuningStorageDBHelper
	 */
	public SuningStorageDBHelper getDBHelper() {
		return helper;
	}

	/**
	 * 查询当前登录用户的一条交货单，不存在时返回null
	 */
	public PostInfo findPostModel(String shippingCode, String postNo, SQLiteDatabase db) {
		// The user id comes from the application, not a parameter, so only the logged-in user's
		// rows are found.
		Cursor cur = db.rawQuery("select * from post_Info where shippingCode=? and postNo=? and userId=?",
				new String[] { shippingCode, postNo, SuningStorageApplication.getInstance().getGlobleUserId() });
		// Returns null when no row matches.
		PostInfo result = cur.moveToFirst() ? getFromCursor(cur) : null;
		cur.close();
		return result;
	}

	/**
	 * 更新交货单的完成状态
	 */
	public void updatePost(String userId, String shippingCode, String postNo, boolean doneFlags, String doneType,
			String doneDatetime, SQLiteDatabase db) {
		// Keys come last in the argument array, in where-clause order: userId, postNo,
		// shippingCode.
		db.execSQL("update post_Info set doneFlags=?,doneType=?,doneDatetime=? where userId=? and postNo=? and shippingCode=? ",
				new Object[] { doneFlags, doneType, doneDatetime, userId, postNo, shippingCode });
	}

	/**
	 * 统计同一装运编号下预约时间在 [hourFrom, hourTo) 小时内的未完成交货单数
	 * 
	 * @param hourFrom
	 *            起始小时，如 "09"
	 * @param hourTo
	 *            结束小时，如 "10"
	 */
	public int checkSameTimePosts(String userId, String shippingCode, String hourFrom, String hourTo,
			SuningStorageDBHelper dbHelper) {
		// Times are compared as text, so hours must be two digits. With "09" and "10" the range is
		// "09:00:00" inclusive to "10:00:00" exclusive: "09:30:00" counts and "10:00:00" does not.
		// "9" would build "9:00:00", which sorts after "10:00:00".
		Cursor cur = dbHelper.doQuery("select count(t_id) from post_Info where userId=? and shippingCode=?"
				+ " and doneFlags='0' and bespokeTime>=? and bespokeTime<?",
				new String[] { userId, shippingCode, hourFrom + ":00:00", hourTo + ":00:00" });
		// Returns 0 when the query yields no row.
		int count = cur.moveToFirst() ? cur.getInt(0) : 0;
		cur.close();
		return count;
	}

	/**
	 * 按预约时间排序的未完成交货单
	 */
	public List<PostInfo> findAllOrderbyTime(String userId, String shippingCode) {
		// Only unfinished rows. t_id breaks ties in bespokeTime, so tasks with the same time keep
		// a stable order; TaskListActivity numbers tasks by their position in this list.
		return findAll("select * from post_Info where userId=? and shippingCode=? and doneFlags='0'"
				+ " order by bespokeTime, t_id", userId, shippingCode);
	}

	/**
	 * 装运编号下的全部交货单
	 */
	public List<PostInfo> findAllBySC(String userId, String shippingCode) {
		return findAll("select * from post_Info where userId=? and shippingCode=? order by t_id", userId,
				shippingCode);
	}

	/**
	 * 保存服务端下发的交货单变更：D 删除，本地没有的新增，其余按服务端数据更新
	 */
	public void execGetedPostData(List<PostInfo> list, SQLiteDatabase db) {
		// Rows belong to the logged-in user, as in PostBoxManager.
		String userId = SuningStorageApplication.getInstance().getGlobleUserId();
		// Per row: modify type "D" (exact case) deletes. Otherwise the row is inserted if
		// findPostModel finds none, or has all its columns overwritten if it exists.
		for (PostInfo p : list) {
			String[] key = new String[] { userId, p.mShippingCode, p.mPostNo };
			if ("D".equals(p.mModifyType)) {
				db.delete("post_Info", "userId=? and shippingCode=? and postNo=?", key);
			} else if (findPostModel(p.mShippingCode, p.mPostNo, db) == null) {
				db.insert("post_Info", null, toValues(p, userId));
			} else {
				db.update("post_Info", toValues(p, userId), "userId=? and shippingCode=? and postNo=?", key);
			}
		}
	}

	private List<PostInfo> findAll(String sql, String userId, String shippingCode) {
		List<PostInfo> result = new ArrayList<PostInfo>();
		Cursor cur = helper.doQuery(sql, new String[] { userId, shippingCode });
		while (cur.moveToNext()) {
			result.add(getFromCursor(cur));
		}
		cur.close();
		return result;
	}

	/** PostInfo 到 post_Info 列的映射（客户姓名存放在 mGoodsName 中） */
	private ContentValues toValues(PostInfo p, String userId) {
		// mGoodsName goes to clientName, mPostSort to bespokeNo and mGoodsNumber to
		// merchandiseCount; getFromCursor reads them back into the same fields.
		ContentValues v = new ContentValues();
		v.put("userId", userId);
		v.put("shippingCode", p.mShippingCode);
		v.put("postNo", p.mPostNo);
		v.put("modifyType", p.mModifyType);
		v.put("doneFlags", p.mDoneFlags);
		v.put("doneType", p.mDoneType);
		v.put("doneDatetime", p.mDoneDatetime);
		v.put("bespokeTime", p.mBespokeTime);
		v.put("bespokeTimeState", p.mBespokeTimeState);
		v.put("bespokeNo", p.mPostSort);
		v.put("sort", p.mSort);
		v.put("superadd", p.mSuperadd);
		v.put("clientName", p.mGoodsName);
		v.put("clientAddress", p.mPostAddress);
		v.put("clientMobiel", p.mClientMobiel);
		v.put("clientTele", p.mClientTele);
		v.put("merchandiseName", p.mMerchandiseName);
		v.put("merchandiseCode", p.mMerchandiseCode);
		v.put("merchandiseCount", p.mGoodsNumber);
		v.put("taskType", p.mWorkType);
		v.put("especialMark", p.mEspecialMark);
		v.put("SapNo", p.mSapNo);
		v.put("homologyClient", p.mHomologyClient);
		v.put("SameclientFlagNoA", p.mSameclientFlagNoA);
		v.put("checkCode", p.mCheckCode);
		v.put("btcOrderNo", p.btcOrderNo);
		v.put("arrears", p.mArrears);
		v.put("payMentType", p.mPayMentType);
		v.put("consignmentType", p.consignmentType);
		v.put("consignmentDate", p.mConsignmentDate);
		v.put("consignmentTime", p.mConsignmentTime);
		v.put("sizeFlag", p.sizeFlag);
		v.put("clientLevel", p.clientLevel);
		v.put("callbackBillCode", p.mCallbackBillCode);
		v.put("mergeBillNum", p.mMergeBillNum);
		v.put("posBillNum", p.mPOSBillNum);
		v.put("storageArea", p.mStorageArea);
		v.put("btcRemark", p.mBtcRemark);
		v.put("remark", p.mRemark);
		v.put("openBox", p.mOpenBox);
		v.put("transportCharge", p.mTransportCharge);
		v.put("attachment", p.mAttachment);
		v.put("storePlace", p.mStorePlace);
		v.put("gCode", p.mGCode);
		v.put("quitCode", p.mQuitCode);
		v.put("deliveryDate", p.mDeliveryDate);
		v.put("omsNum", p.mOmsNum);
		v.put("changePayTypeState", p.mChangePayTypeState);
		v.put("fixMark", p.fixMark);
		v.put("hasPosPayed", p.hasPosPayed);
		v.put("orderSpecAttribu", p.orderSpecAttribu);
		v.put("createBillTime", p.mCreateBillTime);
		v.put("remind", p.mRemind);
		v.put("bindMark", p.mBindMark);
		v.put("billType", p.mBillType);
		return v;
	}

	/** post_Info 行到 PostInfo 的映射，与 toValues 对应 */
	private PostInfo getFromCursor(Cursor c) {
		PostInfo p = new PostInfo();
		p.mTId = c.getInt(c.getColumnIndex("t_id"));
		p.mUserId = str(c, "userId");
		p.mShippingCode = str(c, "shippingCode");
		p.mPostNo = str(c, "postNo");
		p.mModifyType = str(c, "modifyType");
		// Flag columns are stored as integers; any positive value reads as true.
		p.mDoneFlags = c.getInt(c.getColumnIndex("doneFlags")) > 0;
		p.mDoneType = str(c, "doneType");
		p.mDoneDatetime = str(c, "doneDatetime");
		p.mBespokeTime = str(c, "bespokeTime");
		p.mBespokeTimeState = c.getInt(c.getColumnIndex("bespokeTimeState")) > 0;
		p.mPostSort = str(c, "bespokeNo");
		p.mSort = c.getInt(c.getColumnIndex("sort"));
		p.mSuperadd = str(c, "superadd");
		p.mGoodsName = str(c, "clientName");
		// clientName fills both mGoodsName and mClientName, so either field gives the same value
		// after a read.
		p.mClientName = p.mGoodsName;
		p.mPostAddress = str(c, "clientAddress");
		p.mClientMobiel = str(c, "clientMobiel");
		p.mClientTele = str(c, "clientTele");
		p.mMerchandiseName = str(c, "merchandiseName");
		p.mMerchandiseCode = str(c, "merchandiseCode");
		p.mGoodsNumber = c.getInt(c.getColumnIndex("merchandiseCount"));
		// The count is kept twice: as an int and as its decimal text, e.g. 3 and "3".
		p.mMerchandiseCount = String.valueOf(p.mGoodsNumber);
		p.mWorkType = str(c, "taskType");
		p.mEspecialMark = str(c, "especialMark");
		p.mSapNo = c.getInt(c.getColumnIndex("SapNo"));
		p.mHomologyClient = str(c, "homologyClient");
		p.mSameclientFlagNoA = str(c, "SameclientFlagNoA");
		p.mCheckCode = str(c, "checkCode");
		p.btcOrderNo = str(c, "btcOrderNo");
		p.mArrears = str(c, "arrears");
		p.mPayMentType = str(c, "payMentType");
		p.consignmentType = str(c, "consignmentType");
		p.mConsignmentDate = str(c, "consignmentDate");
		p.mConsignmentTime = str(c, "consignmentTime");
		p.sizeFlag = str(c, "sizeFlag");
		p.clientLevel = str(c, "clientLevel");
		p.mCallbackBillCode = str(c, "callbackBillCode");
		p.mMergeBillNum = str(c, "mergeBillNum");
		p.mPOSBillNum = str(c, "posBillNum");
		p.mStorageArea = str(c, "storageArea");
		p.mBtcRemark = str(c, "btcRemark");
		p.mRemark = str(c, "remark");
		p.mOpenBox = str(c, "openBox");
		p.mTransportCharge = str(c, "transportCharge");
		p.mAttachment = str(c, "attachment");
		p.mStorePlace = str(c, "storePlace");
		p.mGCode = str(c, "gCode");
		p.mQuitCode = str(c, "quitCode");
		p.mDeliveryDate = str(c, "deliveryDate");
		p.mOmsNum = str(c, "omsNum");
		p.mChangePayTypeState = c.getInt(c.getColumnIndex("changePayTypeState")) > 0;
		p.fixMark = str(c, "fixMark");
		p.hasPosPayed = c.getInt(c.getColumnIndex("hasPosPayed")) > 0;
		p.orderSpecAttribu = str(c, "orderSpecAttribu");
		p.mCreateBillTime = str(c, "createBillTime");
		p.mRemind = str(c, "remind");
		p.mBindMark = str(c, "bindMark");
		p.mBillType = str(c, "billType");
		return p;
	}

	/**
	 * Reads a column by name as a string.
	 */
	private static String str(Cursor c, String column) {
		return c.getString(c.getColumnIndex(column));
	}
}
