package com.mivaro.mobile.storage.addfunction.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.bean.ShippingBean;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;
import java.util.List;

public class DeliverDBManager {
	//获取批次列表
	public List<ShippingBean> getShippingList(){
		List<ShippingBean> shippingBeans=null;
		try {
			//查询批次相关信息
			final String shipsql = "SELECT a.shippingCode, a.shippingCollect, a.createTime, a.mustSendMerchandise, " +
					"a.mustCallBackMerchandise, a.mustCallBackMerchandise, a.mustCarryDragBill, a.mustCarryIntenertBill, " +
					"a.movePosRepay, a.pacNum, a.pacTai, a.cashRepay, a.cashRepayvalue, a.createTime, a.userId " +
					"FROM shipping_Info a, ( SELECT shippingCode, count(postNo) AS postNoCount FROM post_Info " +
					"WHERE userId = ? AND doneFlags = '0' GROUP BY shippingCode ) b WHERE a.shippingCode = b.shippingCode " +
					"AND b.postNoCount > 0 ORDER BY a.createTime DESC";
			// 执行查询
			Cursor shippingCursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(shipsql, new String[]{SuningStorageApplication.getInstance().getGlobleUserId()});
			// 判断cousor是否为空，并且游标不为空
			if (shippingCursor != null) {
				shippingBeans=new ArrayList<ShippingBean>();
				ShippingBean tps = null;
				while (shippingCursor.moveToNext()) {
					tps = new ShippingBean();
					tps.setShippingCode(shippingCursor.getString(shippingCursor.getColumnIndex("shippingCode")));
					tps.setShippingCollect(shippingCursor.getString(shippingCursor.getColumnIndex("shippingCollect")));
					tps.setMustSendMerchandise(shippingCursor.getString(shippingCursor.getColumnIndex("mustSendMerchandise")));
					tps.setMustCallBackMerchandise(shippingCursor.getString(shippingCursor.getColumnIndex("mustCallBackMerchandise")));
					tps.setMustCarryDragBill(shippingCursor.getString(shippingCursor.getColumnIndex("mustCarryDragBill")));
					tps.setMustCarryIntenertBill(shippingCursor.getString(shippingCursor.getColumnIndex("mustCarryIntenertBill")));
					tps.setMovePosRepay(shippingCursor.getString(shippingCursor.getColumnIndex("movePosRepay")));
					tps.setPacNum(shippingCursor.getString(shippingCursor.getColumnIndex("pacNum")));
					tps.setCashRepay(shippingCursor.getString(shippingCursor.getColumnIndex("cashRepay")));
					tps.setCashRepayvalue(shippingCursor.getString(shippingCursor.getColumnIndex("cashRepayvalue")));
					tps.setCreateTime(shippingCursor.getString(shippingCursor.getColumnIndex("createTime")));
					shippingBeans.add(tps);
				}
			}
			if (null != shippingCursor) {
				shippingCursor.close();
			}
		}catch (Exception e){
		}
		return shippingBeans;
	}
	//获取单个批次列表
	public void getTaskList(String shippingCode,List<PostInfo> readyUp,List<PostInfo> unReadyUp){
		PostInfo pi;
		//请求去做查询
		Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery("select * from post_Info where shippingCode = ? and userId = ? order by t_id",new String[]{shippingCode,SuningStorageApplication.getInstance().getGlobleUserId()});
		int idColumn ;
		int postNoColumn ;
		int clientAddressColumn ;
		int merchandiseColumn ;
		int merCountColumn ;
		int workTypeColumn ;
		//预约编号
		int bespokeNoColumn;
		int bespokeColumn;
		int especialMark;
		int doneFlags;
		int superadd;
		int bespokeTimeState;
		int checkCode;
		//SAP单号
		int SapNo;
		int homologyClient;
		int sameclientFlagNoA;
		int clientName;
		int payMent;
		//客户手机号
		int mobieNo;
		//btcOrderNo(订单号field)
		int btcOrderNo;
		int arrears;
		//取预约方式
		int consignmentType;
		int sizeFlag;
		int clientLevel;
		int shippingCodeColumn;
		
		if (cursor!= null) {
			//获取相应的行索引
			idColumn = cursor.getColumnIndex("t_id"); 
			postNoColumn = cursor.getColumnIndex("postNo"); 
			clientAddressColumn= cursor.getColumnIndex("clientAddress");
			merchandiseColumn= cursor.getColumnIndex("merchandiseName");
			merCountColumn= cursor.getColumnIndex("merchandiseCount");
			workTypeColumn= cursor.getColumnIndex("taskType");
			bespokeNoColumn= cursor.getColumnIndex("bespokeNo");
			bespokeColumn= cursor.getColumnIndex("bespokeTime");
			especialMark= cursor.getColumnIndex("especialMark");
			doneFlags= cursor.getColumnIndex("doneFlags");
			superadd= cursor.getColumnIndex("superadd");
			bespokeTimeState= cursor.getColumnIndex("bespokeTimeState");
			SapNo= cursor.getColumnIndex("SapNo");
			homologyClient= cursor.getColumnIndex("homologyClient");
			sameclientFlagNoA= cursor.getColumnIndex("SameclientFlagNoA");
			checkCode= cursor.getColumnIndex("checkCode");
			mobieNo= cursor.getColumnIndex("clientMobiel");
			btcOrderNo= cursor.getColumnIndex("btcOrderNo");
			arrears= cursor.getColumnIndex("arrears");
			payMent= cursor.getColumnIndex("payMentType");
			consignmentType= cursor.getColumnIndex("consignmentType");
			sizeFlag= cursor.getColumnIndex("sizeFlag");
			clientName= cursor.getColumnIndex("clientName");
			clientLevel= cursor.getColumnIndex("clientLevel");
			shippingCodeColumn= cursor.getColumnIndex("shippingCode");
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				pi = new PostInfo();
				//获取内容
				pi.mTId = cursor.getInt(idColumn);
				pi.mSapNo = cursor.getInt(SapNo);
				pi.mPostNo = cursor.getString(postNoColumn);
				pi.mPostAddress = cursor.getString(clientAddressColumn);
				pi.mGoodsName = cursor.getString(merchandiseColumn);
				pi.mGoodsNumber = cursor.getInt(merCountColumn);
				pi.mWorkType = cursor.getString(workTypeColumn);
				pi.mPostSort = cursor.getString(bespokeNoColumn);
				pi.mEspecialMark = cursor.getString(especialMark);
				pi.mDoneFlags = cursor.getInt(doneFlags)>0;
				pi.mSuperadd = cursor.getString(superadd);
				pi.mBespokeTime = cursor.getString(bespokeColumn);
				pi.mBespokeTimeState = cursor.getInt(bespokeTimeState)>0;
				pi.mHomologyClient = cursor.getString(homologyClient);
				pi.mSameclientFlagNoA = cursor.getString(sameclientFlagNoA);
				pi.mCheckCode = cursor.getString(checkCode);
				pi.mClientName = cursor.getString(clientName);
				pi.mClientMobiel = cursor.getString(mobieNo);
				pi.btcOrderNo = cursor.getString(btcOrderNo);
				pi.mArrears = cursor.getString(arrears);
				pi.mPayMentType = cursor.getString(payMent);
				pi.consignmentType = cursor.getString(consignmentType);
				pi.sizeFlag = cursor.getString(sizeFlag);
				pi.clientLevel = cursor.getString(clientLevel);
				pi.mShippingCode = cursor.getString(shippingCodeColumn);
				//加入到对应的列表中
				if (!pi.mDoneFlags) {
					unReadyUp.add(pi);
				} else {
					readyUp.add(pi);
				}
				cursor.moveToNext();
			}
			cursor.close();
		}
	}
	//获取该批次下订单对应的所有运单号，以分号分隔
	public String autoTakePostNo(String shippingCode,String btcOrderNo) {
		String result = "";
		SQLiteDatabase db = SuningStorageConfig.getConfigInstance().getDBHelper().getWritableDatabase();
		final Cursor cursor = db.rawQuery("select postNo from post_Info where btcOrderNo=? and shippingCode=?", new String[]{btcOrderNo,shippingCode});
		if (null != cursor){
			StringBuffer sbPostNo = new StringBuffer();
			cursor.moveToFirst();
			while(!cursor.isAfterLast()){
				String postNo = cursor.getString(cursor.getColumnIndex("postNo"));
				if(sbPostNo.length()<1){
					sbPostNo.append(postNo);
				}else{
					sbPostNo.append(";").append(postNo);
				}
				cursor.moveToNext();
			}
			cursor.close();
			result = sbPostNo.toString();
		}
		return result;
	}
	//获取单个任务详细内容
	public PostInfo getOneTaskDetail(String userId,String postNo,String shippingCode) {
		PostInfo pi = null;
		int postNoColumn;
		int clientTeleColumn;
		int clientNameColumn;
		int clientMobiel;
		int clientAddress;
		int merName;
		int merCount;
		int merCode;
		int consignmentDate;
		int consignmentTime;
		int deliveryDate;
		int superadd;
		int especialMark;
		int doneFlags;
		int doneType;
		int bespokeTimeState;
		int bespokeTime;
		int callbackBillCodeColumn;
		int mergeBillNumColumn;
		int POSBillNumColumn;
		int workTypeColumn;
		int storageAreaColumn;
		int btcRemarkColumn;
		int arrearsColumn;
		int payMentTypeColumn;
		int remarkColumn;
		int openBoxColumn;
		int transportChargeColumn;
		int attachmentColumn;
		int storePlacecolumn;
		int mSameclientFlagNoA;
		int shippingCode_cloum;
		int mChangePayTypeState;
		int checkCode;  //反馈核对码
		int fixMark;
		int clientLevel;
		int hasPosPayed;
		int consignmentType;//预约方式
		int gCode;//是否换单

		int quitCode;//是否取退货
		int omsNum;
		int userIdColumn;

		final String sql = "select * from post_Info where userId = ? and postNo = ? and shippingCode = ? ";

		final Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(sql,new String[]{userId,postNo,shippingCode});

		if (null != cursor && cursor.getCount() > 0) {
			pi = new PostInfo();

			cursor.moveToNext();

			doneType = cursor.getColumnIndex("doneType");
			clientNameColumn = cursor.getColumnIndex("clientName");
			clientMobiel = cursor.getColumnIndex("clientMobiel");
			shippingCode_cloum=cursor.getColumnIndex("shippingCode");
			clientTeleColumn = cursor.getColumnIndex("clientTele");
			consignmentDate = cursor.getColumnIndex("consignmentDate");
			consignmentTime = cursor.getColumnIndex("consignmentTime");
			clientAddress = cursor.getColumnIndex("clientAddress");
			merName = cursor.getColumnIndex("merchandiseName");
			merCode = cursor.getColumnIndex("merchandiseCode");
			merCount = cursor.getColumnIndex("merchandiseCount");
			callbackBillCodeColumn = cursor.getColumnIndex("callbackBillCode");
			mergeBillNumColumn = cursor.getColumnIndex("mergeBillNum");
			POSBillNumColumn = cursor.getColumnIndex("posBillNum");
			workTypeColumn = cursor.getColumnIndex("taskType");
			storageAreaColumn = cursor.getColumnIndex("storageArea");
			btcRemarkColumn = cursor.getColumnIndex("btcRemark");
			arrearsColumn = cursor.getColumnIndex("arrears");
			payMentTypeColumn = cursor.getColumnIndex("payMentType");
			superadd = cursor.getColumnIndex("superadd");
			especialMark = cursor.getColumnIndex("especialMark");
			remarkColumn = cursor.getColumnIndex("remark");
			openBoxColumn = cursor.getColumnIndex("openBox");
			transportChargeColumn = cursor.getColumnIndex("transportCharge");
			attachmentColumn = cursor.getColumnIndex("attachment");
			postNoColumn = cursor.getColumnIndex("postNo");
			bespokeTimeState = cursor.getColumnIndex("bespokeTimeState");
			bespokeTime = cursor.getColumnIndex("bespokeTime");
			doneFlags = cursor.getColumnIndex("doneFlags");
			storePlacecolumn = cursor.getColumnIndex("storePlace");
			mSameclientFlagNoA = cursor.getColumnIndex("SameclientFlagNoA");
			checkCode = cursor.getColumnIndex("checkCode");
			consignmentType = cursor.getColumnIndex("consignmentType");
			gCode = cursor.getColumnIndex("gCode");
			quitCode = cursor.getColumnIndex("quitCode");
			deliveryDate = cursor.getColumnIndex("deliveryDate");
			omsNum = cursor.getColumnIndex("omsNum");
			mChangePayTypeState = cursor.getColumnIndex("changePayTypeState");
			userIdColumn = cursor.getColumnIndex("userId");
			fixMark = cursor.getColumnIndex("fixMark");
			clientLevel = cursor.getColumnIndex("clientLevel");
			hasPosPayed = cursor.getColumnIndex("hasPosPayed");

			pi.mDoneType = cursor.getString(doneType);
			pi.mClientName = cursor.getString(clientNameColumn);
			pi.mShippingCode = cursor.getString(shippingCode_cloum);
			pi.mClientMobiel = cursor.getString(clientMobiel);
			pi.mClientTele = cursor.getString(clientTeleColumn);
			pi.mConsignmentDate = cursor.getString(consignmentDate);
			pi.mConsignmentTime = cursor.getString(consignmentTime);
			pi.mPostAddress = cursor.getString(clientAddress);
			pi.mMerchandiseName = cursor.getString(merName);
			pi.mMerchandiseCode = cursor.getString(merCode);
			pi.mGoodsNumber = cursor.getInt(merCount);
			pi.mCallbackBillCode = cursor.getString(callbackBillCodeColumn);
			pi.mMergeBillNum = cursor.getString(mergeBillNumColumn);
			pi.mPOSBillNum = cursor.getString(POSBillNumColumn);
			pi.mWorkType = cursor.getString(workTypeColumn);
			pi.mStorageArea = cursor.getString(storageAreaColumn);
			pi.mBtcRemark = cursor.getString(btcRemarkColumn);
			pi.mArrears = cursor.getString(arrearsColumn);
			pi.mPayMentType = cursor.getString(payMentTypeColumn);
			pi.mSuperadd = cursor.getString(superadd);
			pi.mRemark = cursor.getString(remarkColumn);
			pi.mOpenBox = cursor.getString(openBoxColumn);
			pi.mTransportCharge = cursor.getString(transportChargeColumn);
			pi.mDoneFlags = cursor.getInt(doneFlags)>0;
			pi.mAttachment = cursor.getString(attachmentColumn);
			pi.mEspecialMark = cursor.getString(especialMark);
			pi.mPostNo = cursor.getString(postNoColumn);
			pi.mBespokeTimeState = cursor.getInt(bespokeTimeState)>0;
			pi.mBespokeTime = cursor.getString(bespokeTime);
			pi.mStorePlace = cursor.getString(storePlacecolumn);
			pi.mSameclientFlagNoA = cursor.getString(mSameclientFlagNoA);
			pi.mCheckCode = cursor.getString(checkCode);
			pi.consignmentType = cursor.getString(consignmentType);
			pi.mGCode = cursor.getString(gCode);
			pi.mQuitCode = cursor.getString(quitCode);
			pi.mDeliveryDate = cursor.getString(deliveryDate);
			pi.mOmsNum = cursor.getString(omsNum);
			pi.mChangePayTypeState = cursor.getInt(mChangePayTypeState)>0;
			pi.mUserId = cursor.getString(userIdColumn);
			pi.fixMark = cursor.getString(fixMark);
			pi.clientLevel = cursor.getString(clientLevel);
			pi.hasPosPayed = cursor.getInt(hasPosPayed)>0;
			pi.orderSpecAttribu = cursor.getString(cursor.getColumnIndex("orderSpecAttribu"));
			cursor.close();
		}
		return pi;
	}
	//首页获取未读信息数量
	public int getMessageCount(final String userId){
		int result = 0;
		try {
			SQLiteDatabase db = SuningStorageConfig.getConfigInstance().getDBHelper().getReadableDatabase();
			// 等待数据库不繁忙
			while (true){
				if(!(db.isDbLockedByOtherThreads()||db.isDbLockedByCurrentThread())){
					break;
				}
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
			}
			// 查询未读数量
			String msg = "SELECT count(1) count FROM message_Info WHERE userId= ? and readFlag='0'";
			final Cursor msgCursor = db.rawQuery(msg, new String[]{userId});
			if (null != msgCursor){
				if ( msgCursor.moveToFirst()) {
					result = msgCursor.getInt(msgCursor.getColumnIndex("count"));
				}
				msgCursor.close();
			}
		}catch (Exception e){
		}
		return result;
	}

}
