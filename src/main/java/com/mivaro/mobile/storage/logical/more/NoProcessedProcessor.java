/*
 * Requests the user's undone-item list with the four stored parameters and, when the reply code is
 * "S" and the list is non-empty, swaps the user's stored rows for the new ones inside one SQLite
 * transaction. The same transaction stamps the user's visit record with the current time, updating
 * it if one exists or inserting it otherwise. setParams must precede postForRecommend, since both
 * methods and the reply handler share those fields. Results reach the Handler as what 0 or 1. An
 * exception inside the transaction block is caught and printed, so the reply still reports 0.
 */
package com.mivaro.mobile.storage.logical.more;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.manager.survey.UnCloseManager;
import com.mivaro.mobile.storage.manager.survey.VisitUnCloseManager;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser.JSONDataHolder;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.more.NoArrivedRequest;
import com.mivaro.mobile.storage.pojo.UnCloseModel;
import com.mivaro.mobile.storage.pojo.VisitUnCloseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NoProcessedProcessor implements IJSONParseOverListener {

	/**
	 * Delivered through sendEmptyMessage. 1 results from parse errors or from exceptions thrown
	 * outside the inner transaction block.
	 */
	public static final int MSG_NOARRIVED_SUCCESS = 0;
	public static final int MSG_NOARRIVED_FAIL = 1;

	private static String Tag = "NoArrivedProcessor";

	private VisitUnCloseManager mVisitUnCloseManager = null;
	private UnCloseManager mUnCloseManager = null;
	private Handler mHandler;
	public String mUserId = "";
	public String mImei = "";
	public String mType = "";
	public String mLastTime = "";

	/**
	 * Shared by all requests this processor sends; it is built around this object, so onParseOver
	 * and parserJSONError handle each reply.
	 */
	private DefaultJSONListener mJSONListener = new DefaultJSONListener(this);

	public NoProcessedProcessor(Handler pHandler,
								UnCloseManager pUnCloseManager,VisitUnCloseManager pVisitUnCloseManager) {

		this.mHandler = pHandler;
		this.mUnCloseManager = pUnCloseManager;
		this.mVisitUnCloseManager = pVisitUnCloseManager;

	}

	/**
	 * The request reuses the shared listener and sends whatever the four fields currently hold, so
	 * unset fields go out as empty strings.
	 */
	public void postForRecommend() {
		NoArrivedRequest request = new NoArrivedRequest(
				this.mJSONListener, true);
		request.setParams(mUserId, mImei, mType, mLastTime);
		request.httpPost();
	}
	
	public void setParams(String strUserId, String strImei, String strType,
			String pLastTime) {
		this.mUserId = strUserId;
		this.mImei = strImei;
		this.mType = strType;
		this.mLastTime = pLastTime;
	}

	@Override
	public void onParseOver(Map<String, JSONDataHolder> jsonParcel) {

		String errorCode;
		String strLastTime = "";
		// The errorCode is read outside the try block, so a reply lacking it throws to the caller
		// with no Handler message.
		errorCode = jsonParcel.get("errorCode").getString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The timestamp is formatted in the device's default time zone and is written to the visit
		// record below.
		strLastTime = sdf.format(new Date());
		try {
			// "S" matches regardless of letter case. Any other code stores nothing but still ends
			// with the success message.
			if (errorCode.toUpperCase().equals("S")) {
				List<Map<String, JSONDataHolder>> tUnDoneList = jsonParcel
						.get("unDoneList").getList();
				LogX.e(Tag, String.valueOf(tUnDoneList.size()));
				// An empty list leaves the database untouched and still reports success.
				if ((tUnDoneList != null) && (tUnDoneList.size() > 0)) {
					SuningStorageDBHelper dbHelper = mUnCloseManager.getDBHelper();
					// Read before the transaction starts; a null result chooses insertion below.
					VisitUnCloseModel updateVisitModel = mVisitUnCloseManager.findByUseID(mUserId);
					if (dbHelper != null) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						try {
							// The delete, the insert and the visit-record write are committed as
							// one unit.
							db.beginTransaction();
							// Conversion runs before the delete, so a reply item missing a
							// required key stops the work while the old rows are still in place.
							List<UnCloseModel> tReturnGetUnCloseList = addUnCloseData(tUnDoneList);
							mUnCloseManager.deleteByUseID(mUserId, db);
							LogX.e(Tag, String.valueOf(tReturnGetUnCloseList.size()));
							mUnCloseManager.insert(tReturnGetUnCloseList, db);

							if (updateVisitModel != null) {
								// An existing record only gets its last-time value replaced.
								updateVisitModel.setmLastVisitUnCloseTime(strLastTime);
								mVisitUnCloseManager.updateUnCloseModel(updateVisitModel,
										db);
							} else {
								// A new record holds only the user id and the timestamp.
								VisitUnCloseModel pModel = new VisitUnCloseModel();
								pModel.setmUserId(mUserId);
								pModel.setmLastVisitUnCloseTime(strLastTime);
								mVisitUnCloseManager.insertUnCloseModel(pModel,
										db);
							}

							db.setTransactionSuccessful();
						} catch (Exception ex) {
							// After printing, the exception goes no further: the transaction rolls
							// back and the success message is still sent.
							ex.printStackTrace();
						} finally {
							db.endTransaction();
						}
					}
				}
			}
			mHandler.sendEmptyMessage(MSG_NOARRIVED_SUCCESS);
		} catch (Exception e) {
			LogX.e(Tag, e.getMessage());
			mHandler.sendEmptyMessage(MSG_NOARRIVED_FAIL);
		}
	}

	@Override
	public void parserJSONError(int errorCode, String why) {

		// Both the error code and the reason are discarded; the Handler only learns that the
		// request failed.
		mHandler.sendEmptyMessage(MSG_NOARRIVED_FAIL);
	}

	/**
	 * Builds one UnCloseModel per reply item, stamped with mUserId, in iteration order. A null
	 * list returns null and an empty list returns an empty list. postBillNo may be absent and then
	 * becomes an empty string; a missing value for any other key makes getString throw.
	 */
	private List<UnCloseModel> addUnCloseData(List<Map<String, JSONDataHolder>> pUnDoneList) {
		List<UnCloseModel> tGetUnCloseList = null;
		Map<String, JSONDataHolder> item_map;
		UnCloseModel tempSM;
		if (pUnDoneList == null) {
			return tGetUnCloseList;
		}

		tGetUnCloseList = new ArrayList<>();
		if ((pUnDoneList != null) && (pUnDoneList.size() > 0)) {

			for (Iterator<Map<String, JSONDataHolder>> iter = pUnDoneList
					.iterator(); iter.hasNext();) {
				item_map = iter.next();
				tempSM = new UnCloseModel();
				tempSM.setmClientAddress(item_map.get("clientAddress")
						.getString());
				tempSM.setmCompany(item_map.get("company").getString());
				tempSM.setmMerchandiseDesc(item_map.get("merchandiseDesc")
						.getString());
				tempSM.setmPostBillNo((item_map.get("postBillNo") == null ? "" :
						item_map.get("postBillNo").getString()));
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
