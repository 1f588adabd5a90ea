/*
 * Sends a request built from a user id, device id, type and last-time string, then stores the
 * reply. On a successful reply it replaces that user's stored undone-item rows and refreshes the
 * user's visit record, all inside one SQLite transaction. setParams fills the four shared fields
 * that postForRecommend sends and onParseOver reads, so it must run first. addUnCloseData turns
 * the reply list into UnCloseModel rows. The Handler then gets what 0 on success or 1 on failure.
 * A failed database step counts as a failure here, because it is rethrown to the outer catch.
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

public final class MoreActivityProcessor implements IJSONParseOverListener {

	/**
	 * These are sent to the Handler as empty messages: 0 after a handled reply, 1 after a parse
	 * error or any exception caught in onParseOver.
	 */
	public static final int MSG_NOARRIVED_SUCCESS = 0;
	public static final int MSG_NOARRIVED_FAIL = 1;

	private static String Tag = "MoreActivityProcessor";

	private VisitUnCloseManager mVisitUnCloseManager = null;
	private UnCloseManager mUnCloseManager = null;
	private Handler mHandler;
	public String mUserId = "";
	public String mImei = "";
	public String mType = "";
	public String mLastTime = "";

	/**
	 * One listener is created per processor and reused by every request. It is built around this
	 * object, so replies come back through onParseOver and parserJSONError.
	 */
	private DefaultJSONListener mJSONListener = new DefaultJSONListener(this);

	public MoreActivityProcessor(Handler pHandler,
								 UnCloseManager pUnCloseManager,VisitUnCloseManager pVisitUnCloseManager) {

		this.mHandler = pHandler;
		this.mUnCloseManager = pUnCloseManager;
		this.mVisitUnCloseManager = pVisitUnCloseManager;

	}

	/**
	 * The four fields are read when this runs, so setParams, or direct writes to the public
	 * fields, must come first; otherwise the empty-string defaults are sent.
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
		// This is read before the try block, so a reply without an errorCode entry throws out of
		// this method and no Handler message is sent.
		errorCode = jsonParcel.get("errorCode").getString();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// One timestamp is taken per reply, in the device's default time zone, and becomes the
		// visit record's last time whether that record is updated or inserted.
		strLastTime = sdf.format(new Date());
		try {
			// Only "S" triggers storage, in any letter case, so "s" matches too. Any other code
			// falls straight to the success message, because only a thrown exception leads to
			// MSG_NOARRIVED_FAIL.
			if (errorCode.toUpperCase().equals("S")) {
				List<Map<String, JSONDataHolder>> tUnDoneList = jsonParcel
						.get("unDoneList").getList();
				LogX.e(Tag, String.valueOf(tUnDoneList.size()));
				// An empty list leaves the stored rows and the visit record unchanged, yet success
				// is still reported.
				if ((tUnDoneList != null) && (tUnDoneList.size() > 0)) {
					SuningStorageDBHelper dbHelper = mUnCloseManager.getDBHelper();
					// This lookup happens before the transaction opens. Its result decides below
					// whether the visit record is updated or inserted.
					VisitUnCloseModel updateVisitModel = mVisitUnCloseManager.findByUseID(mUserId);
					if (dbHelper != null) {
						SQLiteDatabase db = dbHelper.getWritableDatabase();
						try {
							// The delete, the insert and the visit-record write share this
							// transaction, so a failure in any of them rolls back all three and
							// the old rows remain.
							db.beginTransaction();
							// The rows are built before the delete, so a reply item missing a
							// required key throws here and nothing is removed.
							List<UnCloseModel> tReturnGetUnCloseList = addUnCloseData(tUnDoneList);
							mUnCloseManager.deleteByUseID(mUserId, db);
							LogX.e(Tag, String.valueOf(tReturnGetUnCloseList.size()));
							mUnCloseManager.insert(tReturnGetUnCloseList, db);

							if (updateVisitModel != null) {
								// Each of these five values falls back to a fixed literal when its
								// key is absent from the reply; otherwise it is read through
								// getString.
								updateVisitModel.setmMob_num(jsonParcel.get("mob_num") == null ? "13900000000" : jsonParcel.get("mob_num").getString());
								updateVisitModel.setmLfdatmax(jsonParcel.get("lfdatmax") == null ? "2011-11-31" : jsonParcel.get("lfdatmax").getString());
								updateVisitModel.setmLfdatmin(jsonParcel.get("lfdatmin") == null ? "2011-11-01" : jsonParcel.get("lfdatmin").getString());
								updateVisitModel.setmLfimg1(jsonParcel.get("lfimg1") == null ? "15" : jsonParcel.get("lfimg1").getString());
								updateVisitModel.setmLfimg2(jsonParcel.get("lfimg2") == null ? "36" : jsonParcel.get("lfimg2").getString());
								updateVisitModel.setmLastVisitUnCloseTime(strLastTime);
								mVisitUnCloseManager.updateUnCloseModel(updateVisitModel,
										db);
							} else {
								// This is the first visit record for this user, so the user id is
								// set here; the update branch keeps the id already stored.
								VisitUnCloseModel pModel = new VisitUnCloseModel();
								pModel.setmUserId(mUserId);
								pModel.setmMob_num(jsonParcel.get("mob_num") == null ? "13900000000" : jsonParcel.get("mob_num").getString());
								pModel.setmLfdatmax(jsonParcel.get("lfdatmax") == null ? "2011-11-31" : jsonParcel.get("lfdatmax").getString());
								pModel.setmLfdatmin(jsonParcel.get("lfdatmin") == null ? "2011-11-01" : jsonParcel.get("lfdatmin").getString());
								pModel.setmLfimg1(jsonParcel.get("lfimg1") == null ? "15" : jsonParcel.get("lfimg1").getString());
								pModel.setmLfimg2(jsonParcel.get("lfimg2") == null ? "36" : jsonParcel.get("lfimg2").getString());
								pModel.setmLastVisitUnCloseTime(strLastTime);
								mVisitUnCloseManager.insertUnCloseModel(pModel,
										db);
							}

							// This marks the work for commit. The endTransaction call in finally
							// commits only if this line was reached, and rolls back otherwise.
							db.setTransactionSuccessful();
						} catch (Exception ex) {
							ex.printStackTrace();
							// The exception is rethrown after logging, so the outer catch sends
							// MSG_NOARRIVED_FAIL once endTransaction has rolled back.
							throw ex;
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

		// The error code and reason are both dropped; only the fail message is sent.
		mHandler.sendEmptyMessage(MSG_NOARRIVED_FAIL);
	}

	/**
	 * Maps each reply item to an UnCloseModel tagged with the current user id, keeping input
	 * order. A null list returns null and an empty list returns an empty list. Every key except
	 * postBillNo must be present, because Map.get returns null for a missing key and the getString
	 * call then throws; a missing postBillNo becomes an empty string.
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
