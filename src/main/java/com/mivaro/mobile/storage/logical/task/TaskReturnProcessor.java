/*
 * Requests changed task data for a user from the server and, when the reply's errorCode is "S",
 * writes the task parcel supplied at construction into the local database in one transaction.
 * Callers store mUserId, mImei and mLastTime through setParams, then call postForRecommend with a
 * handler. The DefaultJSONListener built in the constructor later calls back onParseOver.
 * onParseOver turns the three parcel lists into shipping, post and post-box models, saves them
 * with the newest visit time, clears type "1" notifications, shows a change notification and, on a
 * manual refresh, posts message 5 or 6 to the handler. addPostData also fills mAddMap and
 * mDeleteMap, which showNotifycation reads afterwards.
 */
package com.mivaro.mobile.storage.logical.task;

import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.manager.message.StorageNotificationManager;
import com.mivaro.mobile.storage.manager.survey.PostBoxManager;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.manager.survey.ShippingManager;
import com.mivaro.mobile.storage.manager.survey.TaskManager;
import com.mivaro.mobile.storage.manager.survey.VisitManager;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.TaskReturnRequest;
import com.mivaro.mobile.storage.notify.Notifier;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.pojo.PostInfoBox;
import com.mivaro.mobile.storage.pojo.ShippingModel;
import com.mivaro.mobile.storage.pojo.VisitModel;
import com.mivaro.mobile.storage.utils.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements the parse callback so the listener created in the constructor can hand the decoded
 * reply back to this instance.
 */
public class TaskReturnProcessor implements IJSONParseOverListener {

    private static String Tag = TaskReturnProcessor.class.getSimpleName();
    /**
     * Message codes posted to mHandler only when mIsManual is true: 5 after the transaction is
     * marked successful, 6 on a non-S errorCode or a null construction parcel.
     */
    private static final int GETDATASUCCESS = 5;
    private static final int GETDATAFAILURE = 6;
    private Handler mHandler;
    /**
     * Set on each postForRecommend call; when false, onParseOver posts no handler messages at all.
     */
    private boolean mIsManual;

    /**
     * Request parameters sent by postForRecommend; they stay empty strings until setParams is
     * called.
     */
    public String mUserId = "";
    public String mImei = "";
    public String mLastTime = "";
    /**
     * Parcel holding taskData and endTime, supplied at construction; onParseOver reads task data
     * from here, not from the reply parcel, which only supplies errorCode.
     */
    private Map<String, DefaultJSONParser.JSONDataHolder> mJsonParcel;
    private DefaultJSONListener mJSONListener;

    private TaskManager mTaskManager;
    private ShippingManager mShippingManager;
    private PostManager mPostManager;
    private VisitManager mVisitManager;
    private StorageNotificationManager mStorageNotificationManager;

    // 任务数据中新增与删除的交货单，用于通知栏提示
    private Map<String, List<String>> mDeleteMap = new HashMap<>();
    /**
     * Each list holds postPkNo values in arrival order for one shipping code; addPostData adds to
     * these maps and showNotifycation reads them, and nothing in this class clears either map, so
     * entries stay for the life of the instance.
     */
    private Map<String, List<String>> mAddMap = new HashMap<>();

    private PostBoxManager postBoxManager;

    /**
     * All managers are created with the application instance, and the listener wraps this object
     * so parse results come back to onParseOver. A null pJsonParcel is accepted and leads
     * onParseOver to report failure instead of writing data.
     */
    public TaskReturnProcessor(
            Map<String, DefaultJSONParser.JSONDataHolder> pJsonParcel) {
        super();
        mJSONListener = new DefaultJSONListener(this);
        mTaskManager = new TaskManager(SuningStorageApplication.getInstance());
        mShippingManager = new ShippingManager(
                SuningStorageApplication.getInstance());

        mPostManager = new PostManager(SuningStorageApplication.getInstance());
        mVisitManager = new VisitManager(SuningStorageApplication.getInstance());

        mJsonParcel = pJsonParcel;

        mStorageNotificationManager = new StorageNotificationManager(SuningStorageApplication.getInstance());

        postBoxManager = new PostBoxManager(SuningStorageApplication.getInstance());
    }

    /**
     * 开始POST请求
     */
    public void postForRecommend(String pErrorCode, String pErrorMsg,
                                 Handler handler, boolean isManual) {
        // The flag and handler are stored before the request is sent because onParseOver reads
        // them when the reply arrives.
        mIsManual = isManual;
        mHandler = handler;

        TaskReturnRequest request = new TaskReturnRequest(mJSONListener, true);
        // Uses whatever setParams stored last; pErrorCode and pErrorMsg are passed through
        // unchanged.
        request.setParams(mUserId, mImei, mLastTime, pErrorCode, pErrorMsg);
        request.httpPost();
    }

    /**
     * 设置参数
     */
    public void setParams(String strUserId, String strImei, String strLastTime) {
        this.mUserId = strUserId;
        this.mImei = strImei;
        this.mLastTime = strLastTime;
    }

    /**
     * 接口返回数据处理
     */
    @Override
    public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {
        // Any code other than "S" sends a failure message to the handler on a manual refresh.
        // A missing errorCode key throws here.
        if (jsonParcel.get("errorCode").getString()
                .equals("S")) {
            // 装卸编号相关数据及交货单数据
            if (mJsonParcel != null) {
                // These lookups assume taskData holds all three lists and the parcel holds
                // endTime; a missing key throws outside the try block, so onParseOver ends without
                // a handler message.
                Map<String, DefaultJSONParser.JSONDataHolder> taskData =
                        mJsonParcel.get("taskData").getJsonObjectMap();

                List<Map<String, DefaultJSONParser.JSONDataHolder>> taskSimpleDescraptionList =
                        taskData.get("taskSimpleDescraptionList").getList();
                List<Map<String, DefaultJSONParser.JSONDataHolder>> taskDetailList =
                        taskData.get("taskDetailList").getList();
                List<Map<String, DefaultJSONParser.JSONDataHolder>> taskRelationList =
                        taskData.get("taskRelationList").getList();

                // 最近访问时间
                String strVisitTime =
                        mJsonParcel.get("endTime").getString();
                // When no helper is available nothing is written and no handler message is sent,
                // even on a manual refresh.
                SuningStorageDBHelper dbHelper = mTaskManager.getDBHelper();
                if (dbHelper != null) {


                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // All writes below share db inside one transaction: if any step throws before
                    // setTransactionSuccessful, endTransaction in the finally block rolls every
                    // write back.
                    try {
                        // 开启事物
                        db.beginTransaction();
                        // 查询当前登录用户最近访问表记录
                        VisitModel findVisitModel = mVisitManager.findByUseIDTrans(
                                SuningStorageApplication.getInstance().getGlobleUserId(), db);

                        // 封装数据
                        List<ShippingModel> shippingModelList = this
                                .addShippingData(taskSimpleDescraptionList);
                        // Each builder returns null for a null input list and skips single items
                        // that fail to convert, so one bad record does not stop the rest.
                        List<PostInfo> postInfoList = this.addPostData(taskDetailList);

                        List<PostInfoBox> postInfoBoxList = this.addPostBoxData(taskRelationList);

                        // 添加装运数据
                        mShippingManager.execGetedShippingData(shippingModelList, db);
                        // 添加交货单数据
                        mPostManager.execGetedPostData(postInfoList, db);

                        // 添加箱与交货单的对应关系
                        postBoxManager.execPostInfoBox(postInfoBoxList, db);


                        // 添加当前登录后最新的最近访问时间
                        if (findVisitModel == null) {
                            // First refresh for this user: a new visit row is created with endTime
                            // as the last visit time and an empty third argument.
                            VisitModel findVisitModel1 = new VisitModel(strVisitTime,
                                    SuningStorageApplication.getInstance().getGlobleUserId(), "");
                            mVisitManager.insertPostModel(findVisitModel1, db);
                        } else {
                            // Existing row: only the last visit time is replaced with endTime
                            // before the row is updated.
                            findVisitModel.setmLastVisitTime(strVisitTime);
                            mVisitManager.updatePostModel(findVisitModel, db);
                        }
                        // 删除当前用户类型为1的通知记录
                        mStorageNotificationManager.deleteByUseridAndType(SuningStorageApplication
                                .getInstance().getGlobleUserId(), "1", db);
                        // 事物成功
                        db.setTransactionSuccessful();
                        // 有变更时显示通知
                        showNotifycation(taskSimpleDescraptionList, taskDetailList);
                        // The notification and the success message go out after the transaction is
                        // marked successful but before endTransaction commits it in the finally
                        // block.
                        if (mIsManual) {
                            mHandler.sendEmptyMessage(GETDATASUCCESS);
                        }

                    } catch (Exception ex) {
                        // Any exception ends here: it is printed, the transaction rolls back
                        // unless already marked successful, and no handler message is sent.
                        ex.printStackTrace();
                    } finally {
                        // 事物结束
                        db.endTransaction();
                    }
                    return;
                }
            } else {
                // 没有任务数据
                if (mIsManual) {
                    // A failure is reported here when the construction parcel was null.
                    mHandler.sendEmptyMessage(GETDATAFAILURE);
                }
            }
        } else if (mIsManual) {
            // A non-S errorCode writes nothing to the database.
            mHandler.sendEmptyMessage(GETDATAFAILURE);
        }

    }

    /**
     * 处理通知栏显示数据变更
     *
     * @param taskSimpleDescraptionList 装卸编号返回list
     * @param taskDetailList            交货单返回list
     */
    private void showNotifycation(List<Map<String, DefaultJSONParser.JSONDataHolder>> taskSimpleDescraptionList,
                                  List<Map<String, DefaultJSONParser.JSONDataHolder>> taskDetailList) {
        // Nothing is shown when no shipping codes changed, even if posts or the add and delete
        // maps have entries. Example: 2 shipping entries and 3 post entries give a first line
        // stating that 2 shipping codes and 3 delivery orders changed.
        if (taskSimpleDescraptionList.size() > 0) {
            StringBuilder sb = new StringBuilder();
            if (taskSimpleDescraptionList.size() > 0) {
                sb.append("\t\t您有").append(String.valueOf(taskSimpleDescraptionList.size())).
                        append("个装运编号，").append(String.valueOf(taskDetailList.size())).append("个交货单发生了变化！\n");
            }
            if (mAddMap.size() > 0) {
                sb.append("\t\t其中，您有新增任务:");
                // HashMap iteration order sets the order of shipping codes in the text, so it can
                // differ from the order the records arrived in.
                Set mSet = mAddMap.entrySet();
                Iterator mIter = mSet.iterator();
                while (mIter.hasNext()) {
                    Map.Entry entry = (Map.Entry) mIter.next();
                    Object key = entry.getKey();
                    List<String> val = (List<String>) entry.getValue();
                    sb.append("\n装运编号:").append(key).append(",交货单号:");
                    // Post numbers are joined with 、 and no trailing separator: for [P1, P2, P3]
                    // the line ends P1、P2、P3.
                    for (int i = 0; i < val.size(); i++) {
                        if (i != val.size() - 1) {
                            sb.append(val.get(i)).append("、");
                        } else {
                            sb.append(val.get(i));
                        }
                    }

                }
                sb.append(",请注意查看!\n");
            }
            // Deleted tasks are listed in the same format as added ones, closed with an
            // exclamation mark instead of the reminder.
            if (mDeleteMap.size() > 0) {
                sb.append("\t\t您有删除任务:");
                Set mSet = mDeleteMap.entrySet();
                Iterator mIter = mSet.iterator();
                while (mIter.hasNext()) {
                    Map.Entry entry = (Map.Entry) mIter.next();
                    Object key = entry.getKey();
                    List<String> val = (List<String>) entry.getValue();
                    sb.append("\n装运编号:").append(key).append(",交货单号:");
                    for (int i = 0; i < val.size(); i++) {
                        if (i != val.size() - 1) {
                            sb.append(val.get(i)).append("、");
                        } else {
                            sb.append(val.get(i));
                        }
                    }

                }
                sb.append("!\n");
            }
            // Posts one system notification with the fixed title and the built text; the other
            // arguments are passed as empty strings.
            Notifier notifier = new Notifier(SuningStorageApplication.getInstance());
            notifier.notify("", "", "任务数据变更通知", sb.toString(), "");
        }
    }

    /**
     * 创建对应的交货单数据
     */
    private List<PostInfo> addPostData(
            List<Map<String, DefaultJSONParser.JSONDataHolder>> mapPostList) {
        List<PostInfo> returnShippinglist;
        // A null list yields null, while an empty list yields an empty list; the caller passes
        // either straight to the manager.
        if (mapPostList == null) {
            returnShippinglist = null;
        } else {
            returnShippinglist = new ArrayList<PostInfo>();
            if (mapPostList != null && mapPostList.size() > 0) {

                Iterator<Map<String, DefaultJSONParser.JSONDataHolder>> it = mapPostList.iterator();
                while (it.hasNext()) {
                    // Each item converts in its own try block: a missing required key (read
                    // without a null check, such as attachment or deliveryDate) or non-numeric
                    // merchandiseCount or order throws, and that item is dropped after its stack
                    // trace is printed.
                    try {
                        Map<String, DefaultJSONParser.JSONDataHolder> item_map = it.next();
                        PostInfo tempPI = new PostInfo();
                        String strBespokeTime;
                        String strRecMark;
                        // 校验是否以.字符开头，是则转换为0.**
                        String arrears = StringUtils.removeNullString(item_map.get("arrears").getString());
                        if (arrears.startsWith(".")) {
                            arrears = "0" + arrears;
                        }
                        tempPI.setmArrears(arrears);
                        tempPI.setConsignmentType(item_map.get("consignmentType") == null ? "" : item_map.get("consignmentType")
                                .getString());
                        tempPI.setmAttachment(item_map.get("attachment").getString());
                        if (item_map.get("bespokeTime") == null)
                            strBespokeTime = "";
                        else
                            strBespokeTime = item_map.get("bespokeTime").getString();
                        // recMark is upper-cased so y and Y both count as the reservation mark
                        // checked further down.
                        if (item_map.get("recMark") == null)
                            strRecMark = "";
                        else
                            strRecMark = item_map.get("recMark").getString().toUpperCase();

                        String strDeliveryDate = item_map.get("deliveryDate").getString();
                        tempPI.setmDeliveryDate(strDeliveryDate);

                        // 退货码可能为null，需要判空
                        String strQuitCode;
                        if (item_map.get("backCode") == null) {
                            strQuitCode = "";
                        } else {
                            // The return code is stored after StringTools.decrypt; an absent
                            // backCode stores an empty string without decrypting.
                            strQuitCode = StringTools.decrypt(item_map.get("backCode").getString());
                        }

                        tempPI.setmQuitCode(strQuitCode);

                        String order;
                        if (item_map.get("order") == null) {
                            order = "";
                        } else {
                            order = item_map.get("order").getString();
                        }

                        // The same order value fills both mSort and mSapNo: an absent or empty
                        // order gives 0 for both, and 7 gives 7.
                        if (TextUtils.isEmpty(order)) {
                            tempPI.setmSort(0);
                        } else {
                            tempPI.setmSort(Integer.parseInt(order));
                        }
                        if (TextUtils.isEmpty(order)) {
                            tempPI.setmSapNo(0);
                        } else {
                            tempPI.setmSapNo(Integer.parseInt(order));
                        }
                        // With recMark Y the bespoke time is fixed to 00:00:00, the state flag is
                        // set and the post sort is empty; otherwise the received bespokeTime and
                        // bespokeNo are kept, and bespokeNo must then be present.
                        if (strRecMark.equals("Y")) {
                            tempPI.setmBespokeTime("00:00:00");
                            tempPI.setmBespokeTimeState(true);
                            tempPI.setmPostSort("");
                        } else {
                            tempPI.setmBespokeTime(strBespokeTime);
                            tempPI.setmBespokeTimeState(false);
                            tempPI.setmPostSort(StringUtils.removeNullString(item_map.get("bespokeNo").getString()));
                        }

                        // This empty remark is replaced below by btcAccount, or by an empty string
                        // when that key is absent.
                        tempPI.setmBtcRemark("");
                        tempPI.setmCallbackBillCode(item_map.get("callbackBillCode")
                                .getString());
                        tempPI.setmMergeBillNum(item_map.get("mergeBillNum") == null ? "" : item_map.get("mergeBillNum")
                                .getString());
                        tempPI.setmPOSBillNum(item_map.get("POSBillNum") == null ? "" : item_map.get("POSBillNum")
                                .getString());
                        // These encrypted fields are passed through StringTools.decrypt before
                        // storing; their keys must be present.
                        tempPI.setmCheckCode(item_map.get("checkCode").getString() == "" ? "" : StringTools
                                .decrypt(item_map.get("checkCode").getString()));
                        tempPI.setmClientMobiel(item_map.get("clientPhone").getString() == "" ? ""
                                : StringTools.decrypt(item_map.get("clientPhone").getString()));
                        tempPI.setmClientTele(item_map.get("clientTele").getString() == "" ? ""
                                : StringTools.decrypt(item_map.get("clientTele").getString()));
                        // These start empty or false; mCreateBillTime is overwritten with
                        // updateDate further down, and mSuperadd with add for A or D marks.
                        tempPI.setmCreateBillTime("");
                        tempPI.setmDoneDatetime("");
                        tempPI.setmDoneFlags(false);
                        tempPI.setmDoneType("");
                        tempPI.setmGoodsName(item_map.get("clientName").getString() == "" ? "" : StringTools
                                .decrypt(item_map.get("clientName").getString()));

                        tempPI.setmConsignmentDate(item_map.get("consignmentDate") == null ? "" : item_map.get(
                                "consignmentDate").getString()); // 合约机预约日期
                        tempPI.setmConsignmentTime(item_map.get("consignmentTime") == null ? "" : item_map.get(
                                "consignmentTime").getString()); // 合约机预约时段

                        tempPI.setmBtcRemark(item_map.get("btcAccount") == null ? "" : item_map.get("btcAccount").getString()); // 合约机备注(工号信息)
                        // 商品件数
                        tempPI.setmGoodsNumber(Integer.parseInt(item_map.get("merchandiseCount").getString()));

                        tempPI.setmMerchandiseCode(item_map.get("merchandiseCode").getString());
                        tempPI.setmMerchandiseName(item_map.get("merchandiseName").getString());
                        // The upper-cased transmissionMark is stored as the modify type and,
                        // below, decides whether the post is recorded as added (A) or deleted (D).
                        tempPI.setmModifyType(item_map.get("transmissionMark").getString().toUpperCase());
                        tempPI.setmOpenBox(item_map.get("openBox").getString());
                        tempPI.setmPayMentType(item_map.get("payMentType").getString());

                        tempPI.setmPostAddress(item_map.get("clientAddress").getString() == "" ? ""
                                : StringTools.decrypt(item_map.get("clientAddress").getString()));

                        tempPI.setmPostNo(item_map.get("postPkNo").getString());
                        tempPI.setmOmsNum(item_map.get("omsNum").getString());
                        tempPI.setmRemark(item_map.get("remark").getString());
                        tempPI.setmShippingCode(item_map.get("shippingCode").getString());
                        tempPI.setmStorageArea(item_map.get("storageArea").getString());
                        tempPI.setmTransportCharge(item_map.get("transportCharge").getString());
                        tempPI.setmUserId(item_map.get("userId") == null ? "" : item_map.get("userId").getString());
                        tempPI.setmSuperadd("");
                        tempPI.setmHomologyClient(item_map.get("homologyClient") == null ? "" : item_map.get("homologyClient").getString());
                        // Example: a homologyClient of 123A stores 123 as the no-A flag; values
                        // not ending in A are stored unchanged, and an absent key gives an empty
                        // string.
                        if (tempPI.getmHomologyClient().endsWith("A")) {
                            tempPI.setmSameclientFlagNoA(
                                    tempPI.getmHomologyClient().substring(0, tempPI.getmHomologyClient().length() - 1));
                        } else {
                            tempPI.setmSameclientFlagNoA(tempPI.getmHomologyClient());
                        }
                        tempPI.setmEspecialMark(item_map.get("especialMark").getString());


                        tempPI.setmCreateBillTime(item_map.get("updateDate").getString());

                        tempPI.setmStorePlace(item_map.get("place").getString());

                        tempPI.setmWorkType(item_map.get("taskType").getString());

                        // Groups added posts by shipping code: items (S1, P1), (S1, P2), (S2, P3)
                        // marked A leave mAddMap as S1 to [P1, P2] and S2 to [P3]. The loop looks
                        // for an existing code and appends to its list; otherwise a new
                        // one-element list is put.
                        if (item_map.get("transmissionMark").getString().toUpperCase().equals("A")) { // 新增任务
                            Set mSet = mAddMap.entrySet();
                            Iterator mIter = mSet.iterator();
                            Boolean bIsExist = false;
                            while (mIter.hasNext()) {
                                Map.Entry me = (Map.Entry) mIter.next();
                                if (me.getKey().equals(item_map.get("shippingCode").getString().trim())) {
                                    List<String> postList = (List<String>) me.getValue();
                                    postList.add(item_map.get("postPkNo").getString());
                                    mAddMap.put(item_map.get("shippingCode").getString(), postList);
                                    bIsExist = true;
                                    break;
                                }

                            }
                            if (!bIsExist) {
                                List<String> postNoList = new ArrayList<String>();
                                postNoList.add(item_map.get("postPkNo").getString());
                                mAddMap.put(item_map.get("shippingCode").getString(), postNoList);
                            }

                            tempPI.setmSuperadd("add");
                        }
                        // 删除任务
                        else if (item_map.get("transmissionMark").getString().toUpperCase().equals("D")) {
                            // Deleted posts are grouped into mDeleteMap the same way as added
                            // ones.
                            Set mSet = mDeleteMap.entrySet();
                            Iterator mIter = mSet.iterator();
                            Boolean bIsExist = false;
                            while (mIter.hasNext()) {
                                Map.Entry me = (Map.Entry) mIter.next();
                                if (me.getKey().equals(item_map.get("shippingCode").getString().trim())) {
                                    List<String> postList = (List<String>) me.getValue();
                                    postList.add(item_map.get("postPkNo").getString());
                                    mDeleteMap.put(item_map.get("shippingCode").getString(), postList);
                                    bIsExist = true;
                                    break;
                                }

                            }
                            if (!bIsExist) {
                                List<String> postNoList = new ArrayList<String>();
                                postNoList.add(item_map.get("postPkNo").getString());
                                mDeleteMap.put(item_map.get("shippingCode").getString(), postNoList);
                            }

                            // Posts with an A or D mark get superadd add; any other mark leaves it
                            // empty.
                            tempPI.setmSuperadd("add");
                        }
                        tempPI.setmChangePayTypeState(true);
                        // Optional keys checked with containsKey fall back to an empty string when
                        // absent.
                        tempPI.setFixMark(item_map.containsKey("fixMark") ? item_map.get("fixMark").getString() : "");
                        // SPM申请单号
                        tempPI.setBtcOrderNo(item_map.containsKey("btcOrderNo") ? item_map.get("btcOrderNo").getString() : "");
                        // 客户分级
                        tempPI.setClientLevel(item_map.containsKey("clientLevel")?StringUtils.removeNullString(item_map.get("clientLevel").getString()) : "");
                        // 尺寸标识
                        tempPI.setSizeFlag(item_map.containsKey("sizeFlag") ? StringUtils.removeNullString(item_map.get("sizeFlag").getString()) : "");
                        // POS payment starts as false; orderSpecAttribu next is read without a
                        // check, so an item lacking it is dropped.
                        tempPI.setHasPosPayed(false); // 默认为false
                        // 订单规格属性
                        tempPI.setOrderSpecAttribu(item_map.get("orderSpecAttribu").getString());
                        // Only items that converted fully are added, so the result can be shorter
                        // than the input list.
                        returnShippinglist.add(tempPI);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

        }

        return returnShippinglist;
    }

    /**
     * 创建对应的交货单和包裹的关系数据
     */
    private List<PostInfoBox> addPostBoxData(
            List<Map<String, DefaultJSONParser.JSONDataHolder>> list) {
        List<PostInfoBox> returnPostInfoBoxlist;
        // Same null and empty handling as addPostData.
        if (list == null) {
            returnPostInfoBoxlist = null;
        } else {
            returnPostInfoBoxlist = new ArrayList<PostInfoBox>();
            if (list != null && list.size() > 0) {

                Iterator<Map<String, DefaultJSONParser.JSONDataHolder>> it = list.iterator();
                while (it.hasNext()) {
                    try {
                        // Items that throw, for example on a missing createDate, shippingCode,
                        // postPkNo or GCode key, are skipped without any output.
                        Map<String, DefaultJSONParser.JSONDataHolder> item_map = it.next();

                        PostInfoBox postInfoBox = new PostInfoBox();
                        postInfoBox.setCreateDate(item_map.get("createDate").getString());
                        // The user id comes from the logged-in global user, not from the item.
                        postInfoBox.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());
                        postInfoBox.setShippingCode(item_map.get("shippingCode").getString());
                        postInfoBox.setPostNo(item_map.get("postPkNo").getString());
                        postInfoBox.setgCode(item_map.get("GCode").getString());
                        returnPostInfoBoxlist.add(postInfoBox);

                    } catch (Exception ex) {
                    }
                }
            }

        }

        return returnPostInfoBoxlist;
    }

    /**
     * 封装装运数据
     */
    private List<ShippingModel> addShippingData(List<Map<String, DefaultJSONParser.JSONDataHolder>> mapShippingList) {
        List<ShippingModel> returnShippinglist;
        // Same null and empty handling as addPostData; an item missing any key read without a null
        // check is skipped silently.
        if (mapShippingList == null) {
            returnShippinglist = null;
        } else {
            returnShippinglist = new ArrayList<ShippingModel>();
            if (mapShippingList != null && mapShippingList.size() > 0) {

                Iterator<Map<String, DefaultJSONParser.JSONDataHolder>> it = mapShippingList.iterator();
                while (it.hasNext()) {
                    try {
                        Map<String, DefaultJSONParser.JSONDataHolder> item_map = it.next();
                        ShippingModel postInfoBox = new ShippingModel();
                        postInfoBox.setSHIPPING_ID(item_map.get("shippingCode").getString());
                        postInfoBox.setCOLLECT_CONTENT(item_map.get("shippingCollect").getString());
                        postInfoBox.setSHIPPING_CASHREPAY(item_map.get("cashRepay").getString());
                        postInfoBox.setSHIPPING_CREATETIME(item_map.get("createTime") == null ? "" : item_map.get("createTime")
                                .getString());
                        postInfoBox.setSHIPPING_MODIFYTYPE(item_map.get("modifyType").getString());
                        postInfoBox.setSHIPPING_MOVEPOSREPAY(item_map.get("movePosRepay").getString());
                        postInfoBox.setSHIPPING_MUSTCALLBACKMERCHANDISE(item_map.get("mustCallBackMerchandise").getString());
                        postInfoBox.setSHIPPING_MUSTCARRYDRAGBILL(item_map.get("mustCarryDragBill").getString());
                        postInfoBox.setSHIPPING_MUSTCARRYINTENERTBILL(item_map.get("mustCarryIntenertBill").getString());
                        postInfoBox.setSHIPPING_MUSTSENDMERCHANDISE(item_map.get("mustSendMerchandise").getString());
                        postInfoBox.setSHIPPING_NO(item_map.get("shippingNo") == null ? "" : item_map.get("shippingNo").getString());
                        postInfoBox.setSHIPPING_OLDEXCHANGEOFNEWBILL(item_map.get("oldExchangeOfNewBill").getString());
                        postInfoBox.setSHIPPING_TELEREPAY("");
                        // This overwrites the createTime set above, so the stored create time is
                        // updateDate.
                        postInfoBox.setSHIPPING_CREATETIME(item_map.get("updateDate").getString());
                        postInfoBox.setmCashRepayvalue(item_map.get("value").getString());
                        postInfoBox.setSHIPPING_USERID(item_map.get("userId").getString());
                        // packageNum and taiNum are optional and become empty strings when absent.
                        postInfoBox.setPacNum(item_map.get("packageNum") == null ? "" : item_map.get(
                                "packageNum").getString());
                        postInfoBox.setPacTai(item_map.get("taiNum")==null?"":item_map.get("taiNum").getString());

                        returnShippinglist.add(postInfoBox);

                    } catch (Exception ex) {
                    }
                }
            }

        }

        return returnShippinglist;
    }

    /**
     * A parse error is ignored here, so no handler message is sent even on a manual refresh.
     */
    @Override
    public void parserJSONError(int errorCode, String why) {
    }
}
