/*
 * Fetches the user's pending unclosed and undelivered items and replaces the local copy in one
 * database transaction. setParams must be called before postForRecommend, which posts the stored
 * user id, IMEI, type and last time; the listener then calls onParseOver. On an "S" reply with a
 * non-empty list, onParseOver converts the items and deletes the user's old rows before inserting
 * the new ones. It then updates or creates the user's visit record with range values and a sync
 * timestamp and clears type "2" notifications. It commits before showing a system notification.
 * Failures are logged and no page is notified.
 */
package com.mivaro.mobile.storage.logical.more;

import android.database.sqlite.SQLiteDatabase;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.manager.message.StorageNotificationManager;
import com.mivaro.mobile.storage.manager.survey.UnCloseManager;
import com.mivaro.mobile.storage.manager.survey.VisitUnCloseManager;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.more.NoArrivedRequest;
import com.mivaro.mobile.storage.notify.Notifier;
import com.mivaro.mobile.storage.pojo.UnCloseModel;
import com.mivaro.mobile.storage.pojo.VisitUnCloseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 未销单、未达数据自动同步逻辑处理器
 * 
 * 
 */
public final class AutoNoArriveActivityProcessor implements
		IJSONParseOverListener {

	private static String Tag = "MoreActivityProcessor";

	/**
	 * 获取未达数据成功
	 */
	public static final int MSG_NOARRIVED_SUCCESS = 0;

	/**
	 * 获取未达数据失败
	 */
	public static final int MSG_NOARRIVED_FAIL = 1;

	/**
	 * 异步请求监听
	 */
	private DefaultJSONListener mJSONListener;

	/**
	 * Manager for the unclosed rows; its DB helper also supplies the database whose transaction
	 * covers all the writes in onParseOver.
	 */
	private UnCloseManager mUnCloseManager = null;

	/**
	 * 请求 用户id
	 */
	public String mUserId = "";

	/**
	 * 请求imei
	 */
	public String mImei = "";

	/**
	 * 请求Type
	 */
	public String mType = "";

	/**
	 * Last sync time sent with the request; only setParams assigns it, so the caller must supply a
	 * fresh value for each call.
	 */
	public String mLastTime = "";

	private VisitUnCloseManager mVisitUnCloseManager = null;

	private StorageNotificationManager mStorageNotificationManager = null;

	/**
	 * 处理器初始化
	 */
	public AutoNoArriveActivityProcessor(
			UnCloseManager pUnCloseManager, VisitUnCloseManager pVisitUnCloseManager,StorageNotificationManager pStorageNotificationManager) {
		mJSONListener = new DefaultJSONListener(this);
		this.mUnCloseManager = pUnCloseManager;
		this.mVisitUnCloseManager = pVisitUnCloseManager;
		this.mStorageNotificationManager = pStorageNotificationManager;
	}

	/**
	 * 构造请求，向网络发送未达数据请求
	 */
	public void postForRecommend() {
		NoArrivedRequest adsRequest = new NoArrivedRequest(mJSONListener, true);
		adsRequest.setParams(mUserId, mImei, mType, mLastTime);
		adsRequest.httpPost();
	}

	/**
	 * 设置请求参数
	 */
	public void setParams(String strUserId, String strImei, String strType,
			String pLastTime) {
		mUserId = strUserId;
		mImei = strImei;
		mType = strType;
		mLastTime = pLastTime;
	}

	/**
	 * 回调函数，接收到未销单、未达数据列表并写入数据库
	 * 
	 * @param pResultMap
	 *            请求结果集
	 */
	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> pResultMap) {
		String strErrorCode = pResultMap.get("errorCode").getString();
		// Taken when the reply is parsed, in yyyy-MM-dd HH:mm:ss form, and stored as the visit
		// record's last sync time.
		String strLastTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date()); // 记录最后一次请求时间
		try {

			// Only an "S" code, in either case, leads to any write; anything else falls through
			// silently.
			if (strErrorCode.toUpperCase().equals("S")) {
				List<Map<String, DefaultJSONParser.JSONDataHolder>> tUnDoneList = pResultMap.get("unDoneList").getList();
				LogX.e(Tag, String.valueOf(tUnDoneList.size()));
				// An empty list skips the whole update, so existing local rows are kept rather
				// than cleared.
				if (tUnDoneList != null && tUnDoneList.size() > 0) {
					SuningStorageDBHelper dbHelper = mUnCloseManager.getDBHelper();
					List<UnCloseModel> tReturnGetUnCloseList = null;
					// The visit record is looked up before the transaction opens, and its presence
					// decides between update and insert below.
					VisitUnCloseModel updateVisitModel = mVisitUnCloseManager.findByUseID(mUserId);
					if (dbHelper != null) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						try {
							// Delete, insert, visit update and notification cleanup share one
							// transaction; any exception skips setTransactionSuccessful, so
							// endTransaction rolls all of them back.
							db.beginTransaction();
							// Conversion runs before the delete, so a malformed item throws before
							// any rows are removed.
							tReturnGetUnCloseList = addUnCloseData(tUnDoneList);
							mUnCloseManager.deleteByUseID(mUserId, db);
							LogX.e(Tag,
									String.valueOf(tReturnGetUnCloseList.size()));
							mUnCloseManager.insert(tReturnGetUnCloseList, db);
							if ( updateVisitModel != null ) {
								// Missing range keys fall back to "0000-00-00" for the dates and
								// "0" for the two image fields, in both the update and insert
								// branches.
								updateVisitModel.setmLfdatmax(pResultMap.get("lfdatmax") == null ? "0000-00-00" : pResultMap.get("lfdatmax").getString());
								updateVisitModel.setmLfdatmin(pResultMap.get("lfdatmin") == null ? "0000-00-00" : pResultMap.get("lfdatmin").getString());
								updateVisitModel.setmLfimg1(pResultMap.get("lfimg1") == null ? "0" : pResultMap.get("lfimg1").getString());
								updateVisitModel.setmLfimg2(pResultMap.get("lfimg2") == null ? "0" : pResultMap.get("lfimg2").getString());
								updateVisitModel.setmLastVisitUnCloseTime(strLastTime);
								mVisitUnCloseManager.updateUnCloseModel(updateVisitModel, db);
							} else {
								updateVisitModel = new VisitUnCloseModel();
								updateVisitModel.setmUserId(mUserId);
								updateVisitModel.setmLfdatmax(pResultMap.get("lfdatmax") == null ? "0000-00-00" : pResultMap.get("lfdatmax").getString());
								updateVisitModel.setmLfdatmin(pResultMap.get("lfdatmin") == null ? "0000-00-00" : pResultMap.get("lfdatmin").getString());
								updateVisitModel.setmLfimg1(pResultMap.get("lfimg1") == null ? "0" : pResultMap.get("lfimg1").getString());
								updateVisitModel.setmLfimg2(pResultMap.get("lfimg2") == null ? "0" : pResultMap.get("lfimg2").getString());
								updateVisitModel.setmLastVisitUnCloseTime(strLastTime);
								mVisitUnCloseManager.insertUnCloseModel(updateVisitModel, db);
							}
							// Uses the application's current global user id, not mUserId, to pick
							// which notifications are deleted.
							mStorageNotificationManager.deleteByUseridAndType(SuningStorageApplication.getInstance().getGlobleUserId(), "2", db);
							db.setTransactionSuccessful();
							// The notification is built after the transaction is marked
							// successful, so a failure here is caught but does not undo the
							// writes.
							Notifier notifier = new Notifier(
									SuningStorageApplication.getInstance());
							notifier.notify("", "", "未销单、未达数据数据变更通知",
									"您有" + String.valueOf(tReturnGetUnCloseList.size())
											+ "条未销单、未达数据发生了变化，详情请进入示例快递系统查看",
									"");
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							db.endTransaction();
						}
					}
				}
			}
		} catch (Exception ex) {
			// Errors outside the transaction, such as a missing unDoneList entry, end here with
			// only a log line.
			LogX.e(Tag, ex.getMessage());
		}
	}

	/**
	 * 网络请求异常事件
	 * 
	 * @param pErrorType
	 *            错误类型
	 * @param pErrorPresentation
	 *            错误描述
	 */
	@Override
	public void parserJSONError(int pErrorType, String pErrorPresentation) {
	}

	/**
	 * 将返回数据转换为未送达模型
	 * 
	 * @param pUnDoneList
	 *            返回的未送达数据
	 */
	private List<UnCloseModel> addUnCloseData(List<Map<String, DefaultJSONParser.JSONDataHolder>> pUnDoneList) {
		// Builds one UnCloseModel per item and tags each with mUserId. A missing postBillNo
		// becomes an empty string, while any other missing field throws and aborts the caller's
		// transaction.
		List<UnCloseModel> tGetUnCloseList = null;
		if (pUnDoneList == null) {
			return null;
		}
		tGetUnCloseList = new ArrayList<UnCloseModel>();
		if (pUnDoneList != null && pUnDoneList.size() > 0) {
			for (Map<String, DefaultJSONParser.JSONDataHolder> item_map : pUnDoneList) {
				UnCloseModel tempSM = new UnCloseModel();
				tempSM.setmClientAddress(item_map.get("clientAddress")
						.getString());
				tempSM.setmCompany(item_map.get("company").getString());
				tempSM.setmMerchandiseDesc(item_map.get("merchandiseDesc")
						.getString());
				tempSM
						.setmPostBillNo(item_map.get("postBillNo") == null ? ""
								: item_map.get("postBillNo").getString());
				tempSM.setmPostDate(item_map.get("postDate").getString());
				tempSM.setmShippingCode(item_map.get("shippingCode").getString());
				tempSM.setmType(item_map.get("type").getString());
				tempSM.setmSort(item_map.get("sort").getString());
				tempSM.setmUserId(mUserId);
				tGetUnCloseList.add(tempSM);
			}
		}
		return tGetUnCloseList;
	}

}
