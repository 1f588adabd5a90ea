/*
 * Fetches server messages for the current user, stores them, and then acts on the stored ones.
 * setParams fills the request fields, and postForRecommend posts them. The parsed reply reaches
 * onParseOver, which runs one database transaction that saves the messages and records the reply's
 * end time on the user's visit row. It then notifies the user when new-message items arrived. A
 * background thread then reads the stored messages and, by type, starts a task fetch or a
 * follow-up request, and the handler hears results only for manual requests.
 */
package com.mivaro.mobile.storage.logical.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.logical.more.AutoNoArriveActivityProcessor;
import com.mivaro.mobile.storage.manager.message.StorageNotificationManager;
import com.mivaro.mobile.storage.manager.survey.UnCloseManager;
import com.mivaro.mobile.storage.manager.survey.VisitManager;
import com.mivaro.mobile.storage.manager.survey.VisitUnCloseManager;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.task.NotiticationRequest;
import com.mivaro.mobile.storage.notify.Notifier;
import com.mivaro.mobile.storage.pojo.NotificationModel;
import com.mivaro.mobile.storage.pojo.VisitModel;
import com.mivaro.mobile.storage.pojo.VisitUnCloseModel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetNotiticationProcessor implements IJSONParseOverListener
{
	private static String Tag = GetNotiticationProcessor.class.getSimpleName();
	
	public String mUserId = "";
	public String mImei = "";
	public String mLastTime = "";
	public String mCompanyCode = "";
	
	private Handler mHandler;
	private StorageNotificationManager mStorageNotificationManager;
	private DefaultJSONListener mJSONListener;
	
	private boolean mIsManual;
	
	private VisitManager mVisitManager;
	private UnCloseManager mUnCloseManager;
	
	/**
	 * Handler codes for manual callers: SUCCESS after the save path, FAILURE on an "E" reply or a
	 * parse error, and ERROR when saving throws.
	 */
	private static final int SUCCESS = 0x00 ;
	private static final int FAILURE = 0x01 ;
	private static final int ERROR = 0x02 ;
	
	private GetTaskProcessor mGetTaskProcessor;
	private Context mContext;
	//这边获取消息时，有消息推送提醒
	private int mMessageCount = 0;
	
	private AutoNoArriveActivityProcessor mMoreActivityProcessor;
	private VisitUnCloseManager mVisitUnCloseManager;
	
	public GetNotiticationProcessor(Context pContext, StorageNotificationManager pNotificationManager, VisitManager pVisitManager)
	{
		this.mStorageNotificationManager = pNotificationManager;
		this.mJSONListener = new DefaultJSONListener(this);
		this.mVisitManager = pVisitManager;
		this.mContext = pContext;
		this.mUnCloseManager = new UnCloseManager(mContext);
		this.mGetTaskProcessor = new GetTaskProcessor();
		this.mVisitUnCloseManager = new VisitUnCloseManager(mContext);
		this.mMoreActivityProcessor = new AutoNoArriveActivityProcessor(mUnCloseManager, mVisitUnCloseManager, pNotificationManager);
	}
	
	public void postForRecommend(Handler handler, boolean isManual)
	{
		//初始化，每次请求服务器都要重新置为0
		mMessageCount = 0;
		
		this.mIsManual = isManual ;
		this.mHandler = handler ;
		NotiticationRequest request = new NotiticationRequest(this.mJSONListener, true);
		request.setParams(mUserId,
				mImei,
				mLastTime,
				mCompanyCode);
		request.httpPost();
	}
	
	public void setParams(String strUserId,
			String strImei,
			String strLastTime,
			String pCompanyCode)
	{
		this.mUserId = strUserId;
		this.mImei = strImei;
		this.mLastTime = strLastTime;
		this.mCompanyCode = pCompanyCode;
	}
	
	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel)
	{
		// Both keys are read before the code is checked, so a reply lacking either throws here.
		// The code is matched case-insensitively, and any value other than S or E reports nothing.
		String strErrorCode = jsonParcel.get("errorCode").getString();
		final String strVisitTime = jsonParcel.get("endTime").getString();
		
		if (strErrorCode.toUpperCase().equals("S"))
		{
			List<Map<String, DefaultJSONParser.JSONDataHolder>> notificationList = jsonParcel.get("messageList").getList();
			
			SuningStorageDBHelper dbHelper = this.mStorageNotificationManager.getDBHelper();
			// With no helper, nothing is stored and no background pass starts, yet a manual
			// request still gets SUCCESS.
			if (dbHelper != null)
			{
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				try
				{
					// One transaction covers the message insert and the visit-time update, so they
					// are committed together or not at all.
					db.beginTransaction();
					
					VisitModel findVisitModel = this.mVisitManager.findByUseIDTrans(SuningStorageApplication.getInstance().getGlobleUserId(), db);
					
					List<NotificationModel> NotificationModelList = addNotificationModelData(notificationList);
					
					this.mStorageNotificationManager.insert(NotificationModelList, db);
					
					if (findVisitModel == null)
					{
						VisitModel findVisitModel1 = new VisitModel("", SuningStorageApplication.getInstance().getGlobleUserId(), strVisitTime);
						this.mVisitManager.insertPostModel(findVisitModel1, db);
					}
					else
					{
						findVisitModel.setmVisitMessageDataTime(strVisitTime);
						this.mVisitManager.updateMessageTimeModel(findVisitModel, db);
					}

					// The transaction is marked successful before the notification is built. If
					// the notification throws, the catch still sends ERROR, but endTransaction
					// commits the data.
					db.setTransactionSuccessful();
					
					//有最新消息条数进行推送
					if (mMessageCount > 0) {
						//调用推送通知显示最新消息条数
						Notifier notifier = new Notifier(SuningStorageApplication.getInstance());
						notifier.notify("", "1", "新消息提示", "您有" + String.valueOf(mMessageCount) + "条新的消息通知，请注意查收！", "");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					// The early return skips the SUCCESS below, while the finally block still
					// runs.
					if (mIsManual)
					{
						this.mHandler.sendEmptyMessage(ERROR);
					}
					return;
				}
				finally
				{
					// The pass over stored messages is started in finally, so it runs after both a
					// completed and a failed save. Its exceptions are only printed.
					db.endTransaction();
					new Thread()
					{
						public void run()
						{
							try
							{
								ExecuteNotificationQueryData();
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}.start();
				}
			}
			if (mIsManual)
			{
				this.mHandler.sendEmptyMessage(SUCCESS);
			}
		}
		else if (strErrorCode.toUpperCase().equals("E"))
		{
			if (mIsManual)
			{
				this.mHandler.sendEmptyMessage(FAILURE);
			}
		}
	}
	
	/**
	 * Dispatches each stored message of the current user by numeric type. Type 1 fetches tasks
	 * since the user's last visit time, type 2 asks the follow-up processor for data since the
	 * last un-close time, and other types are ignored. A non-numeric type makes parseInt throw,
	 * which ends the loop.
	 */
	public void ExecuteNotificationQueryData()
	{
		List<NotificationModel> tUnExecList = this.mStorageNotificationManager.findAllByUserID(SuningStorageApplication.getInstance().getGlobleUserId());
		if (tUnExecList == null || tUnExecList.size() <= 0)
		{
			return;
		}
		int tNotificationCount = tUnExecList.size();
		for (int i = 0; i < tNotificationCount; ++i)
		{
			switch (Integer.parseInt(tUnExecList.get(i).getmNotificationType()))
			{
				case 1 ://实时查询任务
					String strLoginUser = SuningStorageApplication.getInstance().getGlobleUserId();
					// An empty last time is sent when the user has no visit row.
					String s = this.mVisitManager.findByUseID(strLoginUser) == null ? "" : this.mVisitManager.findByUseID(strLoginUser).mLastVisitTime;
					this.mGetTaskProcessor.setParams(strLoginUser, SuningStorageConfig.getConfigInstance().getImei(), s);
					// The same handler and manual flag are passed on, so the task reply reports to
					// this processor's caller.
					this.mGetTaskProcessor.postForRecommend(this.mHandler, this.mIsManual);
					
					break;
				case 2 ://非我所在查询
					VisitUnCloseModel tVisitUnCloseModel = mVisitUnCloseManager.findByUseID(SuningStorageApplication.getInstance().getGlobleUserId());
					String s2 = tVisitUnCloseModel == null ? "" : tVisitUnCloseModel.getmLastVisitUnCloseTime();
					this.mMoreActivityProcessor.setParams(SuningStorageApplication.getInstance().getGlobleUserId(), SuningStorageConfig.getConfigInstance().getImei(), "", s2);
					this.mMoreActivityProcessor.postForRecommend();
					
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Turns each reply item into an unexecuted model (count 0, not put away) owned by the current
	 * user, with its date as the next execute time. A null list gives null, and an empty list
	 * gives an empty result. An item missing a key is logged and skipped. Only items reaching the
	 * type check add to mMessageCount, so three type "3" items make the notification text show 3.
	 */
	private List<NotificationModel> addNotificationModelData(List<Map<String, DefaultJSONParser.JSONDataHolder>> mapNotificationModelList)
	{
		List<NotificationModel> returnNotificationModellist = null;
		if (mapNotificationModelList == null)
			return null;

		returnNotificationModellist = new ArrayList<NotificationModel>();
		
		if (mapNotificationModelList != null  && mapNotificationModelList.size() > 0)
		{
			
			Iterator<Map<String, DefaultJSONParser.JSONDataHolder>> it = mapNotificationModelList.iterator();
			
			while (it.hasNext())
			{
				try
				{
					Map<String, DefaultJSONParser.JSONDataHolder> item_map = it.next(); 
					
					NotificationModel tempPI = new NotificationModel();
					
					tempPI.setmExecuteCount(0);
					tempPI.setmNextExecuteTime(item_map.get("date").getString());
					tempPI.setmNotificationContent(item_map.get("msg").getString());
					tempPI.setmNotificationType(item_map.get("type").getString());
					
					//如果消息类型为3是新消息提醒
					if (item_map.get("type").getString().equals("3")) {
						mMessageCount++;
					}
					tempPI.setmUserId(SuningStorageApplication.getInstance().getGlobleUserId());
					tempPI.setmPutaway(false);
					returnNotificationModellist.add(tempPI);
				}
				catch (Exception e)
				{
					LogX.e(Tag, e.getMessage());
				}
			}
		}
		return returnNotificationModellist;
	}
	
	@Override
	public void parserJSONError(int errorCode, String why)
	{
		// A parse error reaches only manual callers, and nothing is stored.
		if (mIsManual)
		{
			mHandler.sendEmptyMessage(FAILURE);
		}
	}
}
