/*
 * Keeps all local data access for the app behind one lazily created instance: the logged-in user
 * goes to SharedPreferences and table_User, and orders, box codes, payments and offline packages
 * are read and written in the post_Info, post_Info_Box and package_offline tables. Each method
 * takes the DB helper from the config singleton, runs a parameterized query or execSQL, copies
 * cursor rows into PostInfo, PayBill or PackageReceiveBean objects and closes the cursor. The
 * payment methods use one rule: a row is payable while doneFlags = '0' and hasPosPayed = '0', and
 * setting hasPosPayed drops it from later payment lists. Offline packages move in order:
 * savePackageOffline inserts them unscanned, checkPackageOffline marks a match scanned,
 * getScanedOfflinePackage reads scanned rows for upload, and deletePkg removes those uploaded
 * rows.
 */
package com.mivaro.mobile.storage.addfunction.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;
import com.mivaro.mobile.storage.addfunction.bean.PayBill;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.pojo.UserBean;
import com.mivaro.mobile.storage.utils.StringTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class CommonDBManager {

	/**
	 * Lazily created single instance; the class keeps no other state, so every caller shares the
	 * same stateless manager.
	 */
	private static CommonDBManager manager;
	/**
	 * Synchronized so two threads making the first call cannot both see null and build two
	 * managers.
	 */
	public static synchronized CommonDBManager getInstance() {
		if (manager == null) {
			manager = new CommonDBManager();
		}
		return manager;
	}

	/**
	 * Writes the user twice: a subset of fields into the default SharedPreferences for quick
	 * reads, then a full row into table_User through the DB helper.
	 */
	public void saveLoginUser(UserBean user) {
		// 保存登录用户信息到share_perferences
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(SuningStorageApplication
						.getInstance());
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("name", user.name);
		editor.putString("companyCode", user.companyCode);
		editor.putString("messageType", user.messageType);
		editor.putString("zexId", user.zexId);
		editor.putString("ztmdNo", user.ztmdNo);
		editor.putString("pernr", user.pernr);
		editor.putString("siteDesc", user.siteDesc);
		editor.putString("rdcDesc", user.rdcDesc);
		// commit() writes synchronously, so the preferences are on disk before the database work
		// below starts.
		editor.commit();
		// The delete by userId runs before the insert, so logging in again replaces this user's
		// stored row instead of adding a second one.
		SuningStorageDBHelper suningStorageDBHelper = SuningStorageConfig.getConfigInstance()
				.getDBHelper();
		ContentValues cv = new ContentValues();
		// 先删除原来的
		suningStorageDBHelper.doDelete("table_User", new String[] { "userId" },
				new String[] { user.userId });
		// Login time is stored as text in yyyy-MM-dd HH:mm:ss form using the device's local time
		// zone.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
		cv.put("userId", user.userId);
		cv.put("name", user.name);
		// The password column holds the output of StringTools.encrypt rather than the raw field
		// value.
		cv.put("passWord",StringTools.encrypt( user.password));
		cv.put("phoneNo", user.phoneNo);
		cv.put("sex", user.sex);
		cv.put("lockFlag", user.lockFlag);
		cv.put("lastLoginDate", now);
		cv.put("companyCode", user.companyCode);
		cv.put("messageType", user.messageType);
		cv.put("zexId", user.zexId);
		cv.put("ztmdNo", user.ztmdNo);
		cv.put("pernr", user.pernr);
		suningStorageDBHelper.doInsert("table_User", cv);
		// This method closes the helper after its write; the other methods here leave the helper
		// open.
		suningStorageDBHelper.close();
	}



    /**
     * 分页获取post_Info表未处理的post数据
     * @param page 页码
     * @param pageCount 每页的数据量
     * @param userId 用户id
     * @param searchContent 输入的搜索内容
     * @param DayType 日期范围类型
     * @return 返回list<PostInfo>
     */
    public List<PostInfo> getUnhandledData(int page,int pageCount, String userId,
                                           String searchContent,int DayType) {
        // Stays null when the query returns no cursor, so callers must tell null apart from an
        // empty page.
        List<PostInfo> unhandledList = null;
        // Base filter: only this user's rows whose doneFlags is still '0'; the later clauses
        // narrow it further.
        StringBuffer stringBuffer =  new StringBuffer("select * from post_Info where userId = ? AND doneFlags = '0'");
        List<String> args = new ArrayList<String>();
        // userId goes through StringUtils.removeNullString before binding as the first
        // placeholder.
        args.add(StringUtils.removeNullString(userId));
        // Search is a substring match on either postNo or posBillNum; the same %text% pattern is
        // bound twice, once per LIKE. Any % or _ typed by the user also acts as a LIKE wildcard.
        if (!TextUtils.isEmpty(searchContent)) {
            stringBuffer.append(" and (postNo LIKE ? or posBillNum LIKE ?)");
            args.add("%" + searchContent + "%");
            args.add("%" + searchContent + "%");
        }
        // Date ranges match the counts in getUnhandledDataCount: ONE_WEEK is the last 7 days,
        // TWO_WEEKS is 7 to 14 days back, MORE is older than 14 days. Any other non-ALL value adds
        // no date clause. DATETIME('now') is UTC text, so consignmentDate must be stored in the
        // same form for the string comparison to hold.
        if (DayType != StringConstants.DAY_ALL) {
            if (DayType == StringConstants.DAY_ONE_WEEK) {
                stringBuffer.append(" and consignmentDate >= DATETIME('now', '-7 days')");
            } else if (DayType == StringConstants.DAY_TWO_WEEKS) {
                stringBuffer.append(" and consignmentDate < DATETIME('now', '-7 days') and consignmentDate >= DATETIME('now', '-14 days')");
            } else if (DayType == StringConstants.DAY_MORE) {
                stringBuffer.append(" and consignmentDate < DATETIME('now', '-14 days')");
            }
        }
        // Ordering by t_id keeps the pages stable, so consecutive page numbers do not repeat or
        // skip rows.
        stringBuffer.append(" order by t_id");
        // LIMIT 偏移量,数量
        stringBuffer.append(" LIMIT " + (page * pageCount) + "," + pageCount);
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();

        Cursor cursor = dbHelper.doQuery(
        		stringBuffer.toString(),
                args.toArray(new String[args.size()]));
        // A cursor with no rows still produces an empty list, because isAfterLast is already true
        // after moveToFirst.
        if (cursor != null) {
        	unhandledList = new ArrayList<PostInfo>();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                PostInfo postInfo = new PostInfo();
                // Column indexes are looked up again for every row; they are the same on each pass
                // because the query is SELECT *.
                int postInfoIdColumn = cursor.getColumnIndex("t_id");
                int postNoColumn = cursor.getColumnIndex("postNo");
                int postShippingCode = cursor.getColumnIndex("shippingCode");
                int postAddressColumn = cursor.getColumnIndex("clientAddress");
                int goodsNameColumn = cursor.getColumnIndex("merchandiseName");
                int goodsNumberColumn = cursor.getColumnIndex("merchandiseCount");
                int workTypyColumn = cursor.getColumnIndex("taskType");
                int postSortColumn = cursor.getColumnIndex("bespokeNo");
                int postTimeColumn = cursor.getColumnIndex("bespokeTime");
                int especialMark = cursor.getColumnIndex("especialMark");
                int downFlag = cursor.getColumnIndex("doneFlags");
                int isAddColor = cursor.getColumnIndex("superadd");
                int bespokeTimeState = cursor.getColumnIndex("bespokeTimeState");
                int postSapNo = cursor.getColumnIndex("SapNo");
                int homologyClient = cursor.getColumnIndex("homologyClient");
                int sameClientFlagNoA = cursor.getColumnIndex("SameclientFlagNoA");
                int checkCode = cursor.getColumnIndex("checkCode");
                int clientMobiel = cursor.getColumnIndex("clientMobiel");
                
                int btcOrderNo = cursor.getColumnIndex("btcOrderNo");
                int arrears = cursor.getColumnIndex("arrears");
                int payMentType = cursor.getColumnIndex("payMentType");
                
                int clientName = cursor.getColumnIndex("clientName");
                int clientLevel = cursor.getColumnIndex("clientLevel");
                
                // Integer-like flags are turned into booleans by testing > 0, so a stored 1 reads
                // as true and 0 as false.
                postInfo.mTId =  cursor.getInt(postInfoIdColumn);
                postInfo.mSapNo =  cursor.getInt(postSapNo);
                postInfo.mPostNo =  cursor.getString(postNoColumn);
                postInfo.mShippingCode =  cursor.getString(postShippingCode);
                postInfo.mPostAddress = cursor.getString(postAddressColumn);
                postInfo.mGoodsName = cursor.getString(goodsNameColumn);
                postInfo.mGoodsNumber = cursor.getInt(goodsNumberColumn);
                postInfo.mWorkType =  cursor.getString(workTypyColumn);
                postInfo.mPostSort = cursor.getString(postSortColumn);
                postInfo.mEspecialMark = cursor.getString(especialMark);
                postInfo.mDoneFlags = cursor.getInt(downFlag)>0;
                postInfo.mSuperadd = cursor.getString(isAddColor);
                postInfo.mBespokeTime =  cursor.getString(postTimeColumn);
                postInfo.mBespokeTimeState = cursor.getInt(bespokeTimeState) > 0;
                postInfo.mHomologyClient = cursor.getString(homologyClient);
                postInfo.mSameclientFlagNoA = cursor.getString(sameClientFlagNoA);
                postInfo.mCheckCode = cursor.getString(checkCode);
                postInfo.mClientMobiel = cursor.getString(clientMobiel);
                postInfo.btcOrderNo = cursor.getString(btcOrderNo);
                
                postInfo.mArrears = cursor.getString(arrears);
                postInfo.mPayMentType = cursor.getString(payMentType);
                
                postInfo.mClientName = cursor.getString(clientName);
                postInfo.clientLevel = cursor.getString(clientLevel);
                
                //此处筛选已完成的
                if (!postInfo.mDoneFlags)
                    unhandledList.add(postInfo);
                cursor.moveToNext();
            }
            cursor.close();
            return unhandledList;
        }
        return unhandledList;
    }

    /**
     * 获取未配的总数
     * @param userId
     * @return
     */
    public String getUnhandledDataCount(String userId) {
        // Four comma-separated counts, all zero; this value is also returned for an empty userId
        // or when no cursor comes back.
        String unhandledCount = "0,0,0,0";
        if (TextUtils.isEmpty(userId)){
            return unhandledCount;
        }
        // Builds one text value in the form total,week,twoWeeks,older. For example, 12 open orders
        // split 5/4/3 across the ranges return "12,5,4,3". The buckets use the same date bounds as
        // getUnhandledData. All four placeholders take the same userId, so binding order does not
        // matter.
        StringBuffer stringBuffer = new StringBuffer("SELECT count(t_id) || ',' || " +
                "( SELECT count(t_id) FROM post_Info WHERE consignmentDate >= DATETIME('now', '-7 days') " +
                "AND doneFlags = '0' and  userId = ? ) || ',' || ( SELECT count(t_id) FROM " +
                "post_Info WHERE consignmentDate < DATETIME('now', '-7 days') AND consignmentDate " +
                ">= DATETIME('now', '-14 days') AND doneFlags = '0' and userId = ?) " +
                "|| ',' || ( SELECT count(t_id) FROM post_Info WHERE consignmentDate " +
                "< DATETIME('now', '-14 days') AND doneFlags = '0' and userId = ?) " +
                "count FROM post_Info WHERE doneFlags = '0' AND userId =  ?");

        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();

        Cursor cursor = dbHelper.doQuery(stringBuffer.toString(),
                new String[]{userId, userId, userId, userId});
        if (cursor != null) {
            // An aggregate with no GROUP BY always returns exactly one row, so moveToFirst
            // succeeds whenever the query ran.
            if (cursor.moveToFirst()) {
                int countColumn = cursor.getColumnIndex("count");
                unhandledCount = cursor.getString(countColumn);
            }
            cursor.close();
        }
        return unhandledCount;
    }

    /**
     * 获取当前同一手机号、同一面单下未配送的订单，用于整单关闭时显示列表。
     */
    public List<PostInfo> getColseBillList(String shippingCode, String clientMobiel){
        // Open orders sharing both the mobile number and the shippingCode. Only the listed columns
        // are read into PostInfo; the other fields keep their defaults.
        String sql = "SELECT t_id,orderSpecAttribu,postNo,shippingCode,clientName,clientAddress,clientMobiel," +
                "merchandiseName,deliveryDate,checkCode,merchandiseCount,especialMark,fixMark FROM post_Info WHERE clientMobiel=? and doneFlags='0' and" +
                " shippingCode=?";
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        // Arguments go in placeholder order: mobile first, then shippingCode.
        Cursor cursor = dbHelper.doQuery(sql,new String[]{clientMobiel, shippingCode});
        List<PostInfo> list = null;
        if(cursor!=null){
            list = new ArrayList<PostInfo>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                PostInfo info = new PostInfo();
                info.mTId = cursor.getInt(cursor.getColumnIndex("t_id"));
                info.mPostNo = cursor.getString(cursor.getColumnIndex("postNo"));
                info.mShippingCode = cursor.getString(cursor.getColumnIndex("shippingCode"));
                info.mClientMobiel = cursor.getString(cursor.getColumnIndex("clientMobiel"));
                info.mClientName = cursor.getString(cursor.getColumnIndex("clientName"));
                info.mMerchandiseName = cursor.getString(cursor.getColumnIndex("merchandiseName"));
                info.mPostAddress = cursor.getString(cursor.getColumnIndex("clientAddress"));
                info.mDeliveryDate = cursor.getString(cursor.getColumnIndex("deliveryDate"));
                info.mCheckCode = cursor.getString(cursor.getColumnIndex("checkCode"));
                info.mGoodsNumber = cursor.getInt(cursor.getColumnIndex("merchandiseCount"));
                info.mEspecialMark = cursor.getString(cursor.getColumnIndex("especialMark"));
                info.fixMark = cursor.getString(cursor.getColumnIndex("fixMark"));
                info.orderSpecAttribu = cursor.getString(cursor.getColumnIndex("orderSpecAttribu"));
                list.add(info);
                cursor.moveToNext();
            }
            cursor.close();
        }
        // Unlike most readers here, this one never returns null; a missing cursor gives an empty
        // list.
        if(list==null){
            list = new ArrayList<PostInfo>();
        }
        return list;
    }

    /**
     * 获取需要支付的账单集合,oms单号。
     */
    public List<PayBill> getPayBillOMSList(String shippingCode, String clientMobiel, String postNo) {
        List<PayBill> allPayBillList = null;
        // Starts from open, unpaid rows for one shippingCode; one of two extra keys is added
        // below.
        StringBuilder sql = new StringBuilder("SELECT t_id, postNo, shippingCode, clientName, clientMobiel, merchandiseName," +
                " posBillNum, omsNum, mergeBillNum, arrears, merchandiseCount,payMentType FROM post_Info WHERE shippingCode = ? and doneFlags='0' and hasPosPayed='0'");
        List<String> args = new ArrayList<String>();
        args.add(shippingCode);
        // The filter uses the mobile number when one is given, otherwise the single postNo, so the
        // list covers either a whole customer or one order.
        if(!TextUtils.isEmpty(clientMobiel)){
            sql.append(" and clientMobiel = ?");
            args.add(clientMobiel);
        } else {
            sql.append(" and postNo = ?");
            args.add(String.valueOf(postNo));
        }
        // Rows that have a mergeBillNum come first (descending text order), then rows are ordered
        // by omsNum ascending within each.
        sql.append(" ORDER BY mergeBillNum DESC, omsNum ASC");
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor c = dbHelper.doQuery(sql.toString(), args.toArray(new String[args.size()]));
        if (c != null) {
            allPayBillList = new ArrayList<PayBill>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PayBill payBill = new PayBill();
                // 若订单omsNum字段有值， 才放入allPayBillList中
                String omsNum = c.getString(c.getColumnIndex("omsNum"));
                String arrears = c.getString(c.getColumnIndex("arrears"));
                String payMentType = c.getString(c.getColumnIndex("payMentType"));
                // omsNum 不能为空，支付方式需包含 02，欠费为空或大于 0
                if (!TextUtils.isEmpty(omsNum) && StringUtils.removeNullString(payMentType).contains("02") &&
                    !(!TextUtils.isEmpty(arrears) && Float.parseFloat(arrears) <= 0)) {
                    payBill.setPayBillNo(omsNum);
                    // The label marks payBillNo as an OMS number; getPayBillMergeList uses the
                    // same field for a merge number with its own label.
                    payBill.setPayBillNoType("OMS单号:");
                    payBill.setPostNo(c.getString(c.getColumnIndex("postNo")));
                    payBill.setMerchandiseName(c.getString(c.getColumnIndex("merchandiseName")));
                    payBill.setPosBillNum(c.getString(c.getColumnIndex("posBillNum")));
                    payBill.setArrear(c.getString(c.getColumnIndex("arrears")));
                    payBill.setMerchandiseCount(c.getString(c.getColumnIndex("merchandiseCount")));
                    payBill.setPayMentType(c.getString(c.getColumnIndex("payMentType")));
                    allPayBillList.add(payBill);
                }
                c.moveToNext();
            }
            c.close();
        }

        // Null when no cursor came back; otherwise a possibly empty list.
        return allPayBillList;
    }

    /**
     * 按合并单号分组获取支付集合，一个合并单号里面可能有多个oms单
     */
    public List<PayBill> getPayBillMergeList(String shippingCode, String clientMobiel, String mergeBillNum) {
        List<PayBill> allPayBillList = null;
        // Groups payable rows by mergeBillNum. A row counts only if it has the 02 payment prefix,
        // arrears >= 0, is open and unpaid, and has non-empty omsNum and mergeBillNum (nullif
        // turns '' into NULL, and NULL != '' is not true). For each group, postNo and
        // merchandiseName values are joined with ';' and arrears and counts are summed. For
        // example, rows A1 (arrears 10) and A2 (arrears 5) under merge M give postNo "A1;A2" and
        // countArrears 15. SQLite gives no fixed order inside group_concat.
        StringBuilder sql = new StringBuilder("SELECT group_concat(postNo, ';') postNo,sum(arrears) countArrears, sum(merchandiseCount) countMerchandiseCount, " +
                "mergeBillNum, group_concat(merchandiseName, ';') merchandiseNames FROM post_Info WHERE clientMobiel = ? AND " +
                "shippingCode = ? and arrears>=0 AND  substr(payMentType,1,2)='02'" +
                " and doneFlags='0' and hasPosPayed='0' AND nullif(omsNum,'')!='' AND nullif(mergeBillNum,'') !='' GROUP BY mergeBillNum");
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor c = dbHelper.doQuery(sql.toString(), new String[]{clientMobiel, shippingCode});
        if (c != null) {
            allPayBillList = new ArrayList<PayBill>();
            c.moveToFirst();
            while (!c.isAfterLast()) {
                PayBill payBill = new PayBill();
                String merchandiseNames = c.getString(c.getColumnIndex("merchandiseNames"));
                // Treats both an empty value and the literal text "null" as no names.
                if (TextUtils.isEmpty(merchandiseNames) || "null".equals(merchandiseNames)) {
                    payBill.setMerchandiseName("");
                } else {
                    // Splits the joined names and re-joins them one per line, dropping empty
                    // pieces: "TV;;Fridge" becomes "TV\nFridge". A name that itself contains ';'
                    // is also split.
                    if (merchandiseNames.contains(";")) {
                        String[] merchandiseNamesArray = merchandiseNames.split(";");
                        StringBuffer merchandiseName = new StringBuffer();
                        for (String item : merchandiseNamesArray) {
                            if (!TextUtils.isEmpty(item)) {
                                if (merchandiseName.length() == 0) {
                                    merchandiseName.append(item);
                                } else {
                                    merchandiseName.append("\n" + item);
                                }
                            }
                        }
                        payBill.setMerchandiseName(merchandiseName.toString());
                    } else {
                        payBill.setMerchandiseName(merchandiseNames);
                    }
                }
                payBill.setPostNo(c.getString(c.getColumnIndex("postNo")));
                // payBillNo carries the merge number here, and the type label tells the UI which
                // kind of number it is.
                payBill.setPayBillNo(c.getString(c.getColumnIndex("mergeBillNum")));
                payBill.setPayBillNoType("合并单号:");
                // Arrears and count come back as SQL sums read as text, not as per-order values.
                payBill.setArrear(c.getString(c.getColumnIndex("countArrears")));
                payBill.setMerchandiseCount(c.getString(c.getColumnIndex("countMerchandiseCount")));
                allPayBillList.add(payBill);
                c.moveToNext();
            }
            c.close();
        }

        return allPayBillList;
    }

    /**
     * 更新一个订单支付结果
     */
    public void updateOmsNum(String userId, String shippingCode, String postNo, String clientMobiel, String omsNum) {
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "update post_Info set hasPosPayed=? where userId=? and shippingCode=? and postNo=? and clientMobiel=? and omsNum=?";
        // The Boolean true is bound as integer 1, so the row no longer matches hasPosPayed = '0'
        // in the payment queries. Every key must match exactly; if nothing matches, no row changes
        // and no error is raised.
        db.execSQL(sql, new Object[]{true, userId, shippingCode,postNo,clientMobiel,omsNum});
    }
    /**
     * 合并单号最终付款流程
     */
    public void updateMergeBillNum(String userId, String shippingCode, String clientMobiel, String mergeBillNum) {
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Marks paid the same subset that getPayBillMergeList summed for this merge number,
        // limited to the given user: 02 prefix, open and still unpaid.
        String sql = "update post_Info set hasPosPayed=? where userId=? and shippingCode=? and " +
                "clientMobiel=? and mergeBillNum=? AND substr(payMentType, 1, 2) = '02' AND doneFlags = '0' and hasPosPayed='0'";
        // A single statement runs inside the transaction, so its update commits as one unit.
        db.beginTransaction();
        db.execSQL(sql, new Object[]{true, userId, shippingCode,clientMobiel,mergeBillNum });
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 获取合并单号下未支付的运单号，以;分隔
     */
    public String getMergeBillNumPostNo(String userId, String mergeBillNum, String clientMobiel, String shippingCode) {
        // Uses the same filter as updateMergeBillNum. Calling this before that update returns
        // exactly the postNos the update will mark paid.
        String sql = "SELECT postNo FROM post_Info WHERE userId=? and mergeBillNum=? and clientMobiel=? and shippingCode=? " +
                "AND substr(payMentType, 1, 2) = '02' AND doneFlags = '0' and hasPosPayed='0'";
        Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(sql,
                new String[]{userId, mergeBillNum, clientMobiel, shippingCode});
        // Postnos are joined with ';', for example "A1;A2". updatePostNoStatus splits on that same
        // separator.
        StringBuffer postNos = new StringBuffer();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            if (postNos.length() == 0) {
                postNos.append(cursor.getString(cursor.getColumnIndex("postNo")));
            } else {
                postNos.append(";" + cursor.getString(cursor.getColumnIndex("postNo")));
            }
            cursor.moveToNext();
        }
        cursor.close();
        // The joined text goes through StringUtils.removeNullString before it is returned.
        return StringUtils.removeNullString(postNos.toString());
    }


    /**
     * 获取安装件数
     * @param userId
     * @param shippingCode
     * @return
     */
    public String getInstallNumber(String userId, String shippingCode) {
        String installNumber = "0";
        // Counts rows flagged fixMark = 'X' for this user and shippingCode, whatever their done
        // state. The result comes back as text, and "0" is returned when no cursor is returned.
        StringBuffer stringBuffer =  new StringBuffer("SELECT count(fixMark) count FROM post_Info WHERE fixMark='X' and userId= ? and shippingCode=?");
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor cursor = dbHelper.doQuery(stringBuffer.toString(),new String[]{userId, shippingCode});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                installNumber = cursor.getString(cursor.getColumnIndex("count"));
            }
            cursor.close();
        }
        return installNumber;
    }

    /**
     * 按 gCode 或运单号搜索未配订单
     * @return
     */
    public PostInfo searchPostNoOrGCode(String userId,String shippingCode, String searchContent){
        List<PostInfo> SearchResult = null;
        // The LEFT JOIN keeps orders that have no box rows, so a postNo search still finds them;
        // their b.gCode is NULL and never matches LIKE. An order with several boxes appears once
        // per box.
        StringBuffer stringBuffer = new StringBuffer("SELECT a.shippingCode, a.postNo, a.userId, b.gCode FROM post_Info a LEFT JOIN post_Info_Box b ON " +
                "a.postNo = b.postNo AND a.userId = b.userId AND a.shippingCode = b.shippingCode " +
                "WHERE a.userId = ? AND a.doneFlags = '0'");
        List<String> args = new ArrayList<String>();
        args.add(userId);
        if (!TextUtils.isEmpty(shippingCode)){
            stringBuffer.append("AND a.shippingCode = ?");
            args.add(shippingCode);
        }
        // As in getUnhandledData, the same substring pattern is bound twice, once for the gCode
        // and once for the postNo.
        if(!TextUtils.isEmpty(searchContent)){
            stringBuffer.append(" AND (b.gCode LIKE ? OR a.postNo LIKE ?)");
            args.add("%" + searchContent + "%");
            args.add("%" + searchContent + "%");
        }
        // At most one row is fetched; the method returns that order's postNo and shippingCode, or
        // null when nothing matches.
        stringBuffer.append(" LIMIT 0,1");
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor cursor = dbHelper.doQuery(stringBuffer.toString(),args.toArray(new String[args.size()]));
        if(cursor != null){
            SearchResult = new ArrayList<PostInfo>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()){
                PostInfo postInfo = new PostInfo();
                postInfo.mPostNo = cursor.getString(cursor.getColumnIndex("postNo"));
                postInfo.mShippingCode = cursor.getString(cursor.getColumnIndex("shippingCode"));
                SearchResult.add(postInfo);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return SearchResult != null && SearchResult.size()>0?SearchResult.get(0):null;
    }

    /**
     * 获取 gCode 及箱数
     * @param userId
     * @param shippingCode
     * @param postNo
     * @return
     */
    public CharSequence getGCode(String userId, String shippingCode, String postNo) {
        String gCode = "";
        // Returns the box count for one order, plus a gCode taken from one of the matching rows,
        // since SQLite picks a bare column's value from an arbitrary row in an aggregate.
        String sql = "SELECT count(id) count, gCode FROM post_Info_Box WHERE userId = ? AND postNo = ? AND shippingCode = ?";
        Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(sql, new String[]{userId,postNo,shippingCode});
        if (cursor != null) {
            String count = "0";
            if (cursor.moveToFirst()) {
                count = cursor.getString(cursor.getColumnIndex("count"));
                gCode = cursor.getString(cursor.getColumnIndex("gCode"));
            }
            cursor.close();
            // With zero boxes the result is an empty string. Otherwise it is HTML rendered by
            // Html.fromHtml: the gCode, two non-breaking spaces, then 共, the count wrapped by
            // StringUtils.fontColorRed, and 箱. For example, G1 with 3 boxes shows as "G1  共3箱"
            // with the 3 styled.
            return "0".equals(count) ? "" : Html.fromHtml(gCode + "&nbsp;&nbsp;" + "共" + StringUtils.fontColorRed(count) + "箱");
        }
        // Reached only when no cursor came back; returns the initial empty gCode.
        return gCode;
    }

    /**
     * 校验离线的包裹
     *
     * @param packageNO （包裹号、运单号）
     * @return 包裹对象, 若扫描成功则 会设置isScaned标志位为true同步更新数据库
     */
    public PackageReceiveBean checkPackageOffline(String packageNO) {
        PackageReceiveBean packageReceiveBean = null;
        // Substring match on packageCustomer with the first match only. With no ORDER BY, which
        // row wins among several matches is not fixed.
        StringBuffer stringBuffer =  new StringBuffer(
                "SELECT packageCustomer,packagetransp,shpmntno," +
                        "weight,lineid,isScaned,alertMsg,alertMusic " +
                        "FROM package_offline WHERE packageCustomer LIKE ? LIMIT 1");
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor cursor = dbHelper.doQuery(stringBuffer.toString(), new String[]{"%" + packageNO + "%"});
        if (cursor != null) {

            if (cursor.moveToFirst()){
                packageReceiveBean = new PackageReceiveBean();
                packageReceiveBean.setPackId(cursor.getString(cursor.getColumnIndex("packageCustomer")));
                packageReceiveBean.setPackagetransp(cursor.getString(cursor.getColumnIndex("packagetransp")));
                packageReceiveBean.setShpmntno(cursor.getString(cursor.getColumnIndex("shpmntno")));
                packageReceiveBean.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                packageReceiveBean.setLineid(cursor.getString(cursor.getColumnIndex("lineid")));
                packageReceiveBean.setAlertMsg(cursor.getString(cursor.getColumnIndex("alertMsg")));
                packageReceiveBean.setAlertMusic(cursor.getString(cursor.getColumnIndex("alertMusic")));
                // isScaned was written as a Boolean, which is stored as 1 or 0, so the text "1" or
                // "0" parses to true or false here. A NULL value makes Integer.parseInt throw.
                packageReceiveBean.setScaned(Integer.parseInt(cursor.getString(cursor.getColumnIndex("isScaned")))>0);
            }
            cursor.close();
        }
        if(packageReceiveBean!=null){
            // A package scanned before only gets a repeat-scan message; the row is not updated
            // again.
            if(packageReceiveBean.isScaned()){
                packageReceiveBean.setMessage("包裹:"+packageReceiveBean.getPackId()+"已扫");
            }else{
                // First scan: the row keyed by the exact packageCustomer just read is set to
                // scanned, and the bean is flagged too, so getScanedOfflinePackage will now return
                // it.
                ContentValues cv = new ContentValues();
                cv.put("isScaned", true);
                SuningStorageConfig.getConfigInstance().getDBHelper().doUpdate("package_offline", cv,
                        new String[] { "packageCustomer" },
                        new String[] { packageReceiveBean.getPackId() });
                packageReceiveBean.setScaned(true);
            }
        }else{
            // With no package match, the code falls back to a substring search on packagetransp. A
            // hit returns a bean with only packagetransp and a success message, and nothing is
            // marked scanned.
            String packagetransp ="";
            stringBuffer =  new StringBuffer(
                    "SELECT packagetransp " +
                            "FROM package_offline WHERE packagetransp LIKE ? LIMIT 1");
            cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(stringBuffer.toString(),
                    new String[]{"%" + packageNO + "%"});
            if (cursor != null) {
                if (cursor.moveToFirst()){
                    packagetransp = cursor.getString(cursor.getColumnIndex("packagetransp"));
                }
                cursor.close();
            }
            if(!TextUtils.isEmpty(packagetransp)){
                packageReceiveBean = new PackageReceiveBean();
                packageReceiveBean.setPackagetransp(packagetransp);
                packageReceiveBean.setMessage("运输包装:"+packagetransp+"校验成功");
            }
        }
        // Null when neither the package number nor the transport-package search found a row.
        return packageReceiveBean;
    }

    /**
     * 保存离线下载的包裹
     * @param pkgs
     * @param nextSteps
     */
    public boolean savePackageOffline(List<PackageReceiveBean> pkgs, List<PackageReceiveBean> nextSteps){
        SuningStorageDBHelper suningStorageDBHelper = SuningStorageConfig.getConfigInstance()
                .getDBHelper();
        // All inserts share one transaction on this writable handle, passed to doInsert, so they
        // commit together or not at all.
        SQLiteDatabase db = suningStorageDBHelper.getWritableDatabase();
        db.beginTransaction();
        // Any exception inside the loop skips setTransactionSuccessful. endTransaction in finally
        // then rolls back every insert, and the method returns false.
        boolean result =true;
        try
        {
            for (PackageReceiveBean packageReceiveBean : pkgs) {
                ContentValues cv = new ContentValues();
                cv.put("packageCustomer", packageReceiveBean.getPackagecustomer());
                cv.put("packagetransp", packageReceiveBean.getPackagetransp());
                cv.put("shpmntno", packageReceiveBean.getShpmntno());
                cv.put("lineid", packageReceiveBean.getLineid());
                cv.put("weight", packageReceiveBean.getWeight());
                // New rows always start unscanned; only checkPackageOffline sets them to scanned.
                cv.put("isScaned", false);
                // Owner comes from the application's global user code, not from a parameter. The
                // read, count and delete methods filter on this column.
                cv.put("usercode", SuningStorageApplication.getInstance().getGlobleUserCode());
                cv.put("alertMsg", packageReceiveBean.getAlertMsg());
                cv.put("alertMusic", packageReceiveBean.getAlertMusic());
                suningStorageDBHelper.doInsert("package_offline",cv,db);
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e){
            result = false;
            e.printStackTrace();
        }
        finally
        {
            db.endTransaction();
        }
        return result;
    }

    /**
     * 获取已扫包裹，用于上传
     * @param upload  是否数量限制，true时最多取20
     * @return
     */
    public List<PackageReceiveBean> getScanedOfflinePackage(String userCode, boolean upload){
        List<PackageReceiveBean> result = null;
        // isScaned = '1' matches rows that checkPackageOffline flagged. alertMusic is not selected
        // here, so beans from this method leave it unset.
        StringBuffer stringBuffer =  new StringBuffer(
                "SELECT packageCustomer,packagetransp,shpmntno," +
                        "weight,lineid,isScaned,alertMsg " +
                        "FROM package_offline WHERE isScaned ='1' and usercode=?");
        // Upload mode takes a batch of at most 20 rows; other callers get every scanned row for
        // the user.
        if(upload){
            stringBuffer.append(" LIMIT 20");
        }
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor cursor = dbHelper.doQuery(stringBuffer.toString(),new String[]{userCode});
        if (cursor != null) {
            result = new ArrayList<PackageReceiveBean>();
            cursor.moveToFirst();
            while(!cursor.isAfterLast()){
                PackageReceiveBean packageReceiveBean = new PackageReceiveBean();
                packageReceiveBean.setPackId(cursor.getString(cursor.getColumnIndex("packageCustomer")));
                packageReceiveBean.setPackagetransp(cursor.getString(cursor.getColumnIndex("packagetransp")));
                packageReceiveBean.setShpmntno(cursor.getString(cursor.getColumnIndex("shpmntno")));
                packageReceiveBean.setWeight(cursor.getString(cursor.getColumnIndex("weight")));
                packageReceiveBean.setLineid(cursor.getString(cursor.getColumnIndex("lineid")));
                packageReceiveBean.setAlertMsg(cursor.getString(cursor.getColumnIndex("alertMsg")));
                packageReceiveBean.setScaned(Integer.parseInt(cursor.getString(cursor.getColumnIndex("isScaned")))>0);
                result.add(packageReceiveBean);
                cursor.moveToNext();
            }
            cursor.close();
        }
        return result;
    }

    /**
     * 获取离线包裹数量。
     */
    public int getOfflinePkgCount(String userCode){
        // Counts every package row for the user, scanned or not, and returns 0 when no cursor
        // comes back.
        int count = 0;
        StringBuffer stringBuffer = new StringBuffer(
                "SELECT count(id) count " +
                        "FROM package_offline WHERE usercode = ?");
        SuningStorageConfig sns = SuningStorageConfig.getConfigInstance();
        SuningStorageDBHelper dbHelper = sns.getDBHelper();
        Cursor cursor = dbHelper.doQuery(stringBuffer.toString(), new String[]{userCode});
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getInt(cursor.getColumnIndex("count"));
            }
            cursor.close();
        }
        return count;

    }
    /**
     * 删除上传后的包裹
     * @param pkgs
     */
    public void deletePkg(List<PackageReceiveBean> pkgs){
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // The isScaned = '1' guard means only scanned rows are deleted; an unscanned row with the
        // same packageCustomer stays. usercode comes from the global user code, not from the
        // beans.
        String sql = "DELETE FROM package_offline WHERE usercode = ? AND packageCustomer = ? AND isScaned = '1' ";
        // All deletes share one transaction, so the batch commits together.
        db.beginTransaction();
        for (PackageReceiveBean packageReceiveBean:pkgs){
            db.execSQL(sql, new Object[]{SuningStorageApplication.getInstance().getGlobleUserCode(), packageReceiveBean.getPackId()});
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // The printed number is the size of the list passed in, not the number of rows actually
        // deleted.
        System.out.println("删除 "+pkgs.size()+"条 离线包裹成功");
    }

    /**
     * 删除该用户的全部离线包裹
     * @param usercode
     */
    public void deletePkgTable(String usercode){
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String sql = "DELETE FROM package_offline where usercode = ?";
        //将自增主键的当前值置为0,重新开始自增编号.
        String sql_addprimary = "update sqlite_sequence SET seq = 0 where name ='package_offline'";
        db.beginTransaction();
        db.execSQL(sql, new Object[]{usercode});
        db.execSQL(sql_addprimary);
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * 更新订单完成状态
     * @param user
     * @param shippingCode
     * @param postNos
     * @param doneFlags
     * @param doneType
     * @param doneDatetime
     */
    public void updatePostNoStatus(String user,String shippingCode,String postNos, boolean doneFlags,
                                 String doneType,String doneDatetime) {
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        String sql = "update post_Info set doneFlags=?,doneType=?,doneDatetime=? where userId=? and postNo=? and shippingCode=? ";
        // postNos is either one postNo or several joined with ';', as produced by
        // getMergeBillNumPostNo and getPostNoByB2C. "A1;A2" runs two updates inside the same
        // transaction. An empty value updates nothing but still commits.
        if(!TextUtils.isEmpty(postNos)&&postNos.contains(";")){
            String[] multiPosNo = postNos.split(";");
            for (String postNo:multiPosNo){
                // The boolean doneFlags is bound as 1 or 0, so true removes the row from every
                // doneFlags = '0' query.
                db.execSQL(sql, new Object[]{doneFlags, doneType, doneDatetime, user, postNo, shippingCode});
            }
        }else{
            if(!TextUtils.isEmpty(postNos)){
                db.execSQL(sql, new Object[]{doneFlags, doneType, doneDatetime, user, postNos, shippingCode});
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /** 获取顾客的B2C单号 */
    public String getCustomerB2C(String shippingCode, String clientMobiel) {
        String b2cNos = "";
        // Compares the first two characters of payMentType with StringConstants.PAY_QRCODE and
        // skips empty btcOrderNo values, so only open, unpaid QR-payment orders count.
        String sql = "SELECT btcOrderNo FROM post_Info WHERE clientMobiel = ? AND shippingCode = ? AND substr(payMentType, 1, 2) = ? AND btcOrderNo!='' AND doneFlags = '0' AND hasPosPayed = '0'";
        Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(sql,new String[]{clientMobiel, shippingCode, StringConstants.PAY_QRCODE});
        // The HashSet removes repeated order numbers, since several orders can share one
        // btcOrderNo.
        HashSet<String> hashSet = null;
        if (cursor != null) {
            hashSet = new HashSet<String>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                hashSet.add(cursor.getString(cursor.getColumnIndex("btcOrderNo")));
                cursor.moveToNext();
            }
            cursor.close();
        }
        if (hashSet != null) {
            Iterator<String> iterator = hashSet.iterator();
            while (iterator.hasNext()) {
                // Joined with a trailing comma, for example {B1, B2} gives "B1,B2,". HashSet order
                // is not fixed. getPostNoByB2C and updatePayCodeStatus split on ';', not ','.
                b2cNos += iterator.next() + ",";
            }
            return b2cNos;
        } else {
            return b2cNos;
        }
    }

    /**
     * Returns the postNos of open, unpaid QR-payment orders for the given btcOrderNo values, with
     * the values separated by ';'.
     */
    public String getPostNoByB2C(String shippingCode, String clientMobiel, String b2cNOs) {
        String postNos = "";
        // The group_concat aggregate returns one row per query, holding that B2C number's postNos
        // joined with ';'.
        String sql = "SELECT group_concat(postNo, ';') postNo FROM post_Info WHERE clientMobiel = ? AND shippingCode = ? AND btcOrderNo =? AND substr(payMentType, 1, 2) = ? AND doneFlags = '0' AND hasPosPayed = '0'";

        // Several B2C numbers: each result gets a trailing ';'. For example, B1 gives "A1;A2" and
        // B2 gives "A3", so the result is "A1;A2;A3;". updatePostNoStatus splits it back into
        // single postNos.
        if(!TextUtils.isEmpty(b2cNOs)&&b2cNOs.contains(";")){
            String[] multiB2cNO = b2cNOs.split(";");
            for (String b2cNO:multiB2cNO){
                Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(sql,new String[]{clientMobiel, shippingCode, b2cNO, StringConstants.PAY_QRCODE});
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        postNos+=cursor.getString(cursor.getColumnIndex("postNo"))+";";
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
            }
        }else{
            // A single B2C number takes the joined value as is, with no trailing separator.
            if(!TextUtils.isEmpty(b2cNOs)){
                Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(sql,new String[]{clientMobiel, shippingCode, b2cNOs, StringConstants.PAY_QRCODE});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        postNos = cursor.getString(cursor.getColumnIndex("postNo"));
                    }
                    cursor.close();
                }
            }
        }
        return postNos;
    }

    /** 更新扫码支付后的支付状态 */
    public boolean updatePayCodeStatus(String userId, String shippingCode, String clientMobiel, String b2cNos) {
        boolean result = true;
        // Any exception makes the method return false.
        try {
            SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "update post_Info set hasPosPayed=? where userId=? and shippingCode=? and " +
                    "clientMobiel=? and btcOrderNo=? AND substr(payMentType, 1, 2) = ? AND doneFlags = '0' and hasPosPayed='0'";
            db.beginTransaction();
            // One update runs per ';'-separated B2C number inside one transaction, each limited to
            // open, unpaid QR-payment rows.
            if(!TextUtils.isEmpty(b2cNos)&&b2cNos.contains(";")){
                String[] multib2cNo = b2cNos.split(";");
                for (String b2cNo:multib2cNo){
                    db.execSQL(sql, new Object[]{true, userId, shippingCode,clientMobiel,b2cNo, StringConstants.PAY_QRCODE});
                }
            }else if(!TextUtils.isEmpty(b2cNos)){
                db.execSQL(sql, new Object[]{true, userId, shippingCode,clientMobiel,b2cNos, StringConstants.PAY_QRCODE});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /** 根据OMS单号获取运单号 */
    public String getPostNoByOMS(String shippingCode, String userId, String omsNum) {
        String postNo = null;
        // No done or paid filter here; the postNo from the first matching row is returned, or null
        // when none matches.
        String sql = "SELECT postNo FROM post_Info where shippingCode=? and userId=? AND omsNum=?";
        Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper()
                .doQuery(sql, new String[]{shippingCode,userId, omsNum});
        if(cursor!=null){
            if(cursor.moveToFirst()){
                postNo = cursor.getString(cursor.getColumnIndex("postNo"));
            }
            cursor.close();
        }
        return postNo;
    }

    /**
     * 清除app缓存
     * @return
     */
    public boolean clearAppCache() {
        boolean result = true;
        try {
            SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance(
            ).getDBHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Clears the order, box, message, shipping and visit tables in one transaction;
            // table_User and package_offline are left as they are.
            String sql_message_Info = "DELETE FROM message_Info";
            String sql_post_Info = "DELETE FROM post_Info";
            String sql_post_Info_Box = "DELETE FROM post_Info_Box";
            String sql_shipping_Info = "DELETE FROM shipping_Info";
            String sql_visit_TimeInfo = "DELETE FROM visit_TimeInfo";
            db.beginTransaction();
            db.execSQL(sql_message_Info);
            db.execSQL(sql_post_Info);
            db.execSQL(sql_post_Info_Box);
            db.execSQL(sql_shipping_Info);
            db.execSQL(sql_visit_TimeInfo);
            db.setTransactionSuccessful();
            db.endTransaction();
            //清空其他缓存。
            File file = new File(SuningStorageApplication.getInstance().getFilesDir().getParentFile().getPath()+"/shared_prefs/", "com.mivaro.statistics.tools.b.xml");
            if(file.exists()){
                file.delete();
            }

        } catch (Exception e) {
            // Any exception during the deletes or the file removal returns false.
            result = false;
        }
        return result;
    }
}
