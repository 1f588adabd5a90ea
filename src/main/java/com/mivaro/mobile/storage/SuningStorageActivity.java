/*
 * Abstract base for the app's screens, built on ActivityGroup, that handles dialog bookkeeping,
 * title-bar setup, logoff and exit, scheduled background work and an optional hardware scanner.
 * registerDialog gives each accessor an id equal to its index in mDialogs. displayDialog shows
 * that id, onCreateDialog and onPrepareDialog hand the work back to the accessor, and
 * mDisplayedDialogs records shown ids so hideProgressDialog and onDestroy can dismiss them. Logoff
 * results arrive as messages on mHandler, while exit spreads through the LOGGED_OUT broadcast that
 * every live instance's mLoggedOutReceiver answers by finishing. startRepeatService and
 * stopRepeatService schedule or cancel two AlarmManager broadcasts and start or stop
 * LocationService.
 */
package com.mivaro.mobile.storage;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.InnerScanner;
import com.landicorp.android.eptapi.device.InnerScanner.OnScanListener;
import com.mivaro.mobile.sdk.utils.FunctionUtils;
import com.mivaro.mobile.storage.addfunction.activity.about.ModifyPasswordActivity;
import com.mivaro.mobile.storage.addfunction.activity.about.VersionActivity;
import com.mivaro.mobile.storage.addfunction.activity.init.LogonActivity;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.addfunction.utils.device.DeviceManager;
import com.mivaro.mobile.storage.logical.logon.LogoffProcessor;
import com.mivaro.mobile.storage.service.LocationService;
import com.mivaro.mobile.storage.utils.AlertUtil;
import com.mivaro.mobile.storage.utils.IDialogAccessor;
import com.mivaro.mobile.storage.utils.LocationUtil;
import com.mivaro.mobile.storage.utils.SharePreferencesSettings;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 基础activity
 * 
 */
public abstract class SuningStorageActivity extends ActivityGroup {
	/**
	 * 标志是否destroyed，供用户主动触发的异步任务使用
	 */
	protected boolean mDestroyed;
	/**
	 * 可变内容的对话框列表访问器
	 */
	protected IDialogAccessor mMutableDialogAccessor;
	/**
	 * 进度框访问器
	 */
	protected IDialogAccessor mProgressDialogAccessor;
	/**
	 * Holds the accessor for the most recent exit or logoff confirmation; both displayExitDialog
	 * and displayLogoffDialog overwrite it on every call.
	 */
	private IDialogAccessor mLogoutDialogAccessor;
	/**
	 * 对话框列表，用于注册存放
	 */
	private List<IDialogAccessor> mDialogs = new ArrayList<IDialogAccessor>();
	/**
	 * 对话框对象映射表
	 */
	private Map<IDialogAccessor, Integer> mDialogMap = new HashMap<IDialogAccessor, Integer>();
	/**
	 * 当前已经显示的对话框id列表，供activity销毁时销毁未正常销毁的对话框避免内存泄露之用
	 */
	private Set<Integer> mDisplayedDialogs = new HashSet<Integer>();

	/**
	 * 窗口是否已经处于暂停状态
	 */
	protected boolean mIsPaused;
	/**
	 * 等待处理的对话框队列，供窗口处于暂停状态时待处理的更新对话框显示之用
	 */
	private List<IDialogAccessor> mPendingDialogs;

	/**
	 * Static, so one tab host is shared by every instance; the last setFrameActivity call wins and
	 * changeTab uses it.
	 */
	private static SuningTabActivity mFrameActivity;

	// -------------------------------------------------------
	public static final String TAB_CHANGED_LOGON_ACTION = "com.mivaro.mobile.storage.ui.logon";
	/**
	 * Broadcast action strings; only LOGOOFF_LOGON_ACTION is used by the code here, as the action
	 * of the intent that reopens LogonActivity.
	 */
	public static final String TAB_CHANGED_MORE_ACTION = "com.mivaro.mobile.storage.more";
	public static final String LOGOOFF_LOGON_ACTION = "com.mivaro.mobile.storage.ui.LOGOOFF";
	public static final String TAB_CHANGED_SURVEY_ACTION = "com.mivaro.mobile.storage.survey";
	public static final String TAB_CHANGED_TASK_ACTION = "com.mivaro.mobile.storage.task";
	public static final String TAB_CHANGED_MESSAGE_ACTION = "com.mivaro.mobile.storage.message";

	/**
	 * Menu item ids checked in onOptionsItemSelected; only ABOUT, UPDATE_PWD and LOGOFF have a
	 * branch, and other ids fall through to default.
	 */
	protected static final int MENU_ID_SETTINGS = -1000;
	protected static final int MENU_ID_GOTO_FAVOR = -1001;
	protected static final int MENU_ID_UPDATE_PWD = -1002;
	protected static final int MENU_ID_ABOUT = -1003;
	protected static final int MENU_ID_LOGOFF = -1004;
	protected static final int MENU_ID_GETTESTDATA = -1005;
	protected static final int MENU_ID_MAP_LOCATION = -1006;
	protected static final int MENU_ID_SEND_SMS = -1007;
	protected static final int MENU_ID_EXIT = -1010;

	/**
	 * Read in onStart, onKeyDown and onDestroy, so setNEED_SCAN_CODE must be called before onStart
	 * for DeviceService.login to run; if it changes after onStart, the logout in onDestroy may not
	 * match the login.
	 */
	private boolean NEED_SCAN_CODE = false;

	public void setNEED_SCAN_CODE(boolean nEED_SCAN_CODE) {
		NEED_SCAN_CODE = nEED_SCAN_CODE;
	}

	
	/**
	 * Used only when the focus key is pressed; while it is null the key press starts no scan.
	 */
	private InnerScanner.OnScanListener onScanListener;
	public void setOnScanListener(OnScanListener onScanListener) {
		this.onScanListener = onScanListener;
	}

	/**
	 * Values of Message.what that mHandler switches on; the logoff posts from displayLogoffDialog
	 * are expected to arrive as LOGOFF_SUCCESS or LOGOFF_FAILURE.
	 */
	public static final int LOGOFF_SUCCESS = 2000;
	public static final int LOGOFF_FAILURE = 2001;
	public static final int EXIT_SUCCESS = 2002;
	public static final int EXIT_FAILURE = 2003;

	/**
	 * Registered in onCreate with a positive listener that logs off, clears the global user fields
	 * and finishes.
	 */
	private IDialogAccessor mFinishDialogAccessor;

	/**
	 * 登出收到广播结束activity
	 */
	private BroadcastReceiver mLoggedOutReceiver = new BroadcastReceiver() {
		// Any component that sends the LOGGED_OUT action, such as the exit dialog, closes every
		// instance that registered this receiver in onCreate.
		@Override
		public void onReceive(Context context, Intent intent) {
			SuningStorageActivity.this.finish();

		}
	};

	/**
	 * 处理登出及退出结果
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs on the thread that created the activity, so dialog and activity calls here are made
		// from the UI thread.
		@Override
		public void handleMessage(Message msg) {
			Intent intent = null;
			switch (msg.what) {
			// On success the progress dialog is hidden before LogonActivity is started with the
			// logoff action, and then this screen finishes.
			case LOGOFF_SUCCESS:
				hideProgressDialog();
				intent = new Intent(LOGOOFF_LOGON_ACTION);
				intent.setClass(SuningStorageActivity.this, LogonActivity.class);
				startActivity(intent);
				SuningStorageActivity.this.finish();
				break;
			case LOGOFF_FAILURE:
				hideProgressDialog();
				displayAlertMessage(R.string.loginoff_failure);
				break;
			// Both exit outcomes end the whole process after hiding the progress dialog, so code
			// after killProcess does not normally run.
			case EXIT_SUCCESS:
				hideProgressDialog();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			case EXIT_FAILURE:
				hideProgressDialog();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
				break;
			}
		}

	};

	/**
	 * Runs before a subclass adds its content, which is required because requestWindowFeature must
	 * be called before any content view is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Matched by unregisterReceiver in onDestroy; the two calls must stay paired or the
		// receiver leaks or unregistering throws.
		registerReceiver(mLoggedOutReceiver, new IntentFilter("com.mivaro.mobile.storage.intent.action.LOGGED_OUT"));
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mMutableDialogAccessor = AlertUtil.registerMutableDialogAccessor(this);
		mProgressDialogAccessor = AlertUtil.registerProgressDialogAccessor(this);

		// This logoff uses a fresh Handler rather than mHandler, so its result never reaches the
		// LOGOFF_SUCCESS or LOGOFF_FAILURE branches; the screen finishes at once.
		OnClickListener posListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

				LogoffProcessor logoffProcessor = new LogoffProcessor(new Handler(), false);
				logoffProcessor.logoff();
				
				SuningStorageApplication.getInstance().globleUserId = null;
				SuningStorageApplication.getInstance().globleUserNickName = null;
				
				SuningStorageActivity.this.finish();
			}
		};
		OnClickListener negListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		};

		mFinishDialogAccessor = AlertUtil.registerMutableDialogAccessor(this, posListener, negListener, null);
	}
	

	/**
	 * onCreate 方法之后显示UI是调用
	 */
	@Override
	protected void onStart() {
		// Registers this instance with the application on every start, not only the first one.
		super.onStart();
		SuningStorageApplication.getInstance().addActivity(this);
		// 初始化扫码处理
		if (NEED_SCAN_CODE) {
			try {
				// Exceptions from the scanner login are swallowed, so a device without the scanner
				// service still starts normally.
				DeviceService.login(this);
			} catch (Exception e) {
			}
		}
	}

	/***
	 * stop UI display后需要处理时调用
	 */
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		// Each dialog id still marked as shown is dismissed before super.onDestroy, so no dialog
		// window outlives the activity; the set is then cleared.
		unregisterReceiver(mLoggedOutReceiver);
		if (mDisplayedDialogs != null) {
			for (int id : mDisplayedDialogs) {
				dismissDialog(id);
			}
			mDisplayedDialogs.clear();
		}

		super.onDestroy();
		// Set after super.onDestroy so asynchronous tasks that check it can drop their results
		// once the screen is gone.
		mDestroyed = true;

		// 释放扫码资源
		if (NEED_SCAN_CODE) {
			DeviceService.logout();
		}
	}

	/**
	 * 显示子页面标题
	 * 
	 * @param resId
	 */
	public void setSubPageTitle(int resId) {
		// Resolves the string resource and hands off to the CharSequence overload, which ignores a
		// layout without R.id.title.
		setSubPageTitle(this.getResources().getString(resId));
	}

	/**
	 * 显示子页面标题
	 * 
	 * @param title
	 */
	public void setSubPageTitle(CharSequence title) {
		TextView tv = (TextView) this.findViewById(R.id.title);

		if (tv != null) {
			tv.setText(title);
		}
	}

	/**
	 * 显示子页面标题
	 * 
	 * @param title
	 */
	public void setSubPageTitle(CharSequence title, boolean flag) {
		// Both buttons get a finish listener whatever flag is; flag only decides whether they are
		// made visible, and both views are looked up without a null check.
		TextView tv = (TextView) this.findViewById(R.id.title);
		ImageButton leftButton = (ImageButton) this.findViewById(R.id.top_left);
		Button rightButton = (Button) this.findViewById(R.id.top_right);
		if (tv != null) {
			tv.setText(title);
		}
		if (flag) {
			leftButton.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
		}
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SuningStorageActivity.this.finish();
			}
		});
		rightButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SuningStorageActivity.this.finish();
			}
		});

	}

	/**
	 * 显示子页面标题
	 * 
	 * @param title
	 */
	public void setSubPageTitle(CharSequence title, boolean leftFlag, boolean rightFlag) {
		// The right button is looked up and wired only when rightFlag is true; the left button
		// gets its finish listener in every case.
		TextView tv = (TextView) this.findViewById(R.id.title);
		ImageButton leftButton = (ImageButton) this.findViewById(R.id.top_left);
		if (tv != null) {
			tv.setText(title);
		}
		if (leftFlag)
			leftButton.setVisibility(View.VISIBLE);
		if (rightFlag) {
			Button rightButton = (Button) this.findViewById(R.id.top_right);
			rightButton.setVisibility(View.VISIBLE);
			rightButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SuningStorageActivity.this.finish();
				}
			});

		}
		leftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SuningStorageActivity.this.finish();
			}
		});
	}

	/**
	 * The right view is cast to TextView, so it works whether the layout uses a TextView or a
	 * Button there; each view is touched only when it exists and its flag is set.
	 */
	public void setSubPageTitleNew(CharSequence title, CharSequence rightCharSequence, boolean leftFlag,
			boolean rightFlag, OnClickListener rightOnClickListener) {
		TextView tv = (TextView) this.findViewById(R.id.title);
		ImageButton leftButton = (ImageButton) this.findViewById(R.id.top_left);
		TextView rightTextView = (TextView) this.findViewById(R.id.top_right);
		if (tv != null) {
			tv.setText(title);
		}
		if (leftButton != null) {
			if (leftFlag) {
				leftButton.setVisibility(View.VISIBLE);
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						SuningStorageActivity.this.finish();
					}
				});
			}
		}
		if (rightTextView != null) {
			if (rightFlag) {
				rightTextView.setVisibility(View.VISIBLE);
				rightTextView.setText(rightCharSequence);
				// With a null rightOnClickListener the right view is shown with its text but any
				// listener it already had is kept.
				if (rightOnClickListener != null) {
					rightTextView.setOnClickListener(rightOnClickListener);
				}
			}
		}

	}

	public void ShowSelectAllCheckBox(boolean bShow) {
		CheckBox cbx_SelectAll = (CheckBox) findViewById(R.id.Select_All);
		// GONE rather than INVISIBLE, so a hidden checkbox takes up no layout space.
		if (bShow)
			cbx_SelectAll.setVisibility(View.VISIBLE);
		else
			cbx_SelectAll.setVisibility(View.GONE);

	}

	/**
	 * 显示提示对话框
	 * 
	 * @param msg
	 */
	public void displayAlertMessage(String msg) {
		// The dialog title is always the app name resource; the two-argument overloads let callers
		// choose the title.
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor,
				this.getResources().getString(R.string.app_name), msg);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param msgResId
	 */
	public void displayAlertMessage(int msgResId) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor,
				this.getResources().getString(R.string.app_name), this.getResources().getString(msgResId));
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msgResId
	 */
	public void displayProgressDialog(int msgResId) {
		AlertUtil.displayProgressDialog(this, mProgressDialogAccessor, this.getResources().getString(msgResId));
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param title
	 * @param msg
	 */
	public void displayAlertMessage(String title, String msg) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor, title, msg);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param msgResId
	 */
	public void displayAlertMessage(int titleResId, int msgResId) {
		AlertUtil.displayTitleMessageDialog(this, mMutableDialogAccessor, this.getResources().getString(titleResId),
				this.getResources().getString(msgResId));
	}

	/**
	 * 显示进度对话框
	 * 
	 * @param msg
	 */
	public void displayProgressDialog(String msg) {
		AlertUtil.displayProgressDialog(this, mProgressDialogAccessor, msg);
	}

	/**
	 * 取消进度对话框
	 */
	public void hideProgressDialog() {
		// If the progress accessor has no id in mDialogMap, id is null and contains returns false,
		// so nothing is dismissed; the check also keeps dismissDialog from being called for an id
		// that was never shown, which Activity.dismissDialog rejects with an exception.
		Integer id = mDialogMap.get(mProgressDialogAccessor);
		if (mDisplayedDialogs.contains(id)) {
			dismissDialog(id);
			mDisplayedDialogs.remove(id);
		}

	}

	/**
	 * 显示退出对话框
	 */
	public void displayExitDialog() {
		// Confirming stops location reporting and then broadcasts LOGGED_OUT, which finishes every
		// instance holding mLoggedOutReceiver; no logoff request is sent.
		OnClickListener posListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				stopTimedLocate();
				sendBroadcast(new Intent().setAction("com.mivaro.mobile.storage.intent.action.LOGGED_OUT"));
			}
		};
		OnClickListener negListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		mLogoutDialogAccessor = AlertUtil.registerMutableDialogAccessor(this, posListener, negListener, null);
		AlertUtil.displayTitleMessageDialog(this, mLogoutDialogAccessor, "示例物流", "您确定要退出吗?", "确定", "取消");
	}

	/**
	 * 启动后台任务获取
	 */
	public void startRepeatService() {

		// Cancelling first means a second call reschedules from the current time and restarts the
		// location service instead of leaving earlier alarms in place.
		stopRepeatService();
		repeatGetTask();
		repeatClearData();
		startLocationService();
	}

	/**
	 * 停止后台任务获取
	 */
	public void stopRepeatService() {

		stopTimedLocate();
		stopRepeatGetTask();
		stopRepeatClearData();
	}

	/**
	 * 显示登出对话框
	 * 
	 */
	public void displayLogoffDialog() {
		OnClickListener posListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Confirming with no logged-in user id does nothing; otherwise the logoff starts,
				// its result is posted to mHandler, and the progress dialog hidden there is shown
				// here.
				if(SuningStorageApplication.getInstance().getGlobleUserId() != null){
				LogoffProcessor logoffProcessor = new LogoffProcessor(mHandler, false);
				logoffProcessor.logoff();
					SuningStorageActivity.this.displayProgressDialog(R.string.loginoff_progress);
					stopRepeatService();
				}
			}
		};
		OnClickListener negListener = new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		};
		mLogoutDialogAccessor = AlertUtil.registerMutableDialogAccessor(this, posListener, negListener, null);
		AlertUtil.displayTitleMessageDialog(this, mLogoutDialogAccessor, "示例物流", "您确定要注销吗?", "确定", "取消");
	}

	/**
	 * 启动任务自动获取
	 */
	protected void repeatGetTask() {

		// A stored value of 0 means no interval was saved, so the first entry of R.array.interval
		// is parsed and saved; a non-numeric entry makes Long.parseLong throw
		// NumberFormatException.
		long interval = SharePreferencesSettings.getLongValueFromSetting(this,
				"setting_interval_key", 0);
		if (interval == 0) {
			String[] strIntervalTime = getResources().getStringArray(R.array.interval);

			String intervalTime = strIntervalTime[0];
			interval = Long.parseLong(intervalTime);

			SharePreferencesSettings.setLongValueToSetting(this, "setting_interval_key",
					interval);
		}

		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);

		Intent intent = new Intent("com.mivaro.mobile.storage.action.ACTON_ALARM");

		// Request code 100 and the ACTON_ALARM action must match stopRepeatGetTask exactly,
		// because AlarmManager.cancel only removes an alarm whose PendingIntent is equal.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent, 100);
		// The first broadcast comes one interval from now: with an interval of 60000 it fires
		// 60000 ms after this call and then every 60000 ms, waking the device.
		long triggerAtTime = System.currentTimeMillis() + interval;
		manager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, interval, pendingIntent);
	}

	/**
	 * 启动任务自动清除
	 */
	protected void repeatClearData() {

		long clearInterval = SharePreferencesSettings.getLongValueFromSetting(this,
				"clear_interval_key", 0);
		// Same fallback as repeatGetTask, using R.array.clearinterval and the clear_interval_key
		// preference.
		if (clearInterval == 0) {
			String[] strIntervalTime = getResources().getStringArray(R.array.clearinterval);

			String intervalTime = strIntervalTime[0];
			clearInterval = Long.parseLong(intervalTime);

			SharePreferencesSettings.setLongValueToSetting(this, "clear_interval_key",
					clearInterval);
		}

		AlarmManager clearManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent clearIntent = new Intent("com.mivaro.mobile.storage.action.CLEAR_DATA_TIMED");
		PendingIntent clearPendingIntent = PendingIntent.getBroadcast(this, 101, clearIntent,
				101);
		// Unlike the task alarm, the first clear broadcast is due at the current time and then
		// repeats every clearInterval milliseconds.
		clearManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), clearInterval,
				clearPendingIntent);
	}

	/**
	 * 开启gps上报
	 */
	protected void startLocationService() {
		// The application context builds the intent, so it names the service independently of this
		// activity instance.
		Intent LocationDataService = new Intent(SuningStorageApplication.getInstance(), LocationService.class);
		startService(LocationDataService);
	}

	/**
	 * 停止自动获取数据任务
	 */
	void stopRepeatGetTask() {
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent("com.mivaro.mobile.storage.action.ACTON_ALARM");
		// Rebuilds the same PendingIntent used by repeatGetTask so that cancel matches and removes
		// the repeating alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100, intent, 100);
		manager.cancel(pendingIntent);
	}

	/**
	 * 停止自动清除数据任务
	 */
	void stopRepeatClearData() {
		AlarmManager clearManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent clearIntent = new Intent("com.mivaro.mobile.storage.action.CLEAR_DATA_TIMED");
		// Request code 101 and CLEAR_DATA_TIMED mirror repeatClearData so this cancel hits the
		// scheduled alarm.
		PendingIntent clearPendingIntent = PendingIntent.getBroadcast(this, 101, clearIntent,
				101);
		clearManager.cancel(clearPendingIntent);
	}

	/**
	 * 停止gps上报
	 */
	public void stopTimedLocate() {
		// The steps run in order inside one try, so if stopping the service or closing GPS throws,
		// the later steps are skipped and the exception is only printed.
		try {
			System.out.println("停掉GPS上报服务");
			Intent LocationDataService = new Intent(SuningStorageApplication.getInstance(), LocationService.class);
			stopService(LocationDataService);

			LocationUtil.getInstance(SuningStorageActivity.this).closeGPS();
			LocationUtil.getInstance(SuningStorageApplication.getInstance()).receiver.unRegister();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * ============================================================
	 * 以下是操作对话框的系列方法，子类不应该重写下面的方法
	 * 
	 * @param accessor 显示指定的对话框
	 * 
	 * @throws IllegalStateException accessor在调用该方法前并没有注册
	 * 
	 * ===============================================================
	 */
	public void displayDialog(IDialogAccessor accessor) {
		// Ids come from registerDialog, so an accessor that was never registered fails fast with
		// IllegalStateException.
		Integer id = mDialogMap.get(accessor);

		if (id == null) {
			throw new IllegalStateException("registerDialog must be called before displayDialog");
		}
		// While paused the accessor is queued for onResume, and showDialog still runs below when
		// the activity is not finishing; the queue exists here because mIsPaused only turns true
		// in onPause, which follows the onResume that creates the list.
		if (mIsPaused) {
			mPendingDialogs.add(accessor);
		}

		if (!isFinishing()) {
			showDialog(id.intValue());
			mDisplayedDialogs.add(id);
		}
	}

	/**
	 * 注册一个对话框访问器，将其与一个对话框对象绑定
	 * 
	 * @param accessor 对话框访问器
	 */
	public final void registerDialog(IDialogAccessor accessor) {
		// The id is the list size before adding, so ids match indexes in mDialogs: registering
		// three accessors gives ids 0, 1 and 2, and registering one again keeps its first id.
		Map<IDialogAccessor, Integer> dialogMap = mDialogMap;
		if (dialogMap.containsKey(accessor))
			return;
		List<IDialogAccessor> dialogs = mDialogs;
		dialogMap.put(accessor, dialogs.size());
		dialogs.add(accessor);

	}

	/**
	 * 显示Toast提醒
	 * 
	 * @param stringResId 字符串ID
	 */
	public void displayToast(int stringResId) {
		// The resource overload lets Toast resolve the string itself; both overloads use
		// LENGTH_SHORT.
		Toast.makeText(this, stringResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示Toast提醒
	 * 
	 * @param msg 消息
	 */
	public void displayToast(CharSequence msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// An id within range builds the dialog of the accessor at that index; an out-of-range id
		// falls back to the accessor at index 0, which fails if none is registered.
		if (mDialogs == null) {
			return super.onCreateDialog(id);
		} else {
			if (mDialogs.size() > id) {
				return mDialogs.get(id).create();
			} else {
				return mDialogs.get(0).create();
			}
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Mirrors onCreateDialog so each showDialog lets the owning accessor refresh the reused
		// Dialog, with the same fallback to index 0.
		if (mDialogs != null) {
			if (mDialogs.size() > id) {
				mDialogs.get(id).prepare(dialog);
			} else {
				mDialogs.get(0).prepare(dialog);
			}
		}
		super.onPrepareDialog(id, dialog);
	}

	@Override
	protected void onResume() {

		// Cancels notification id 0, which is the id showNotification posts, so the ongoing notice
		// goes away whenever any screen comes to the front.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
		// mIsPaused is cleared before the queue is replayed so displayDialog shows each pending
		// dialog instead of queuing it again; the queue is then replaced by an empty list.
		mIsPaused = false;
		if (mPendingDialogs != null) {
			Iterator<IDialogAccessor> iter = mPendingDialogs.iterator();
			while (iter.hasNext()) {
				displayDialog(iter.next());
			}
		}
		mPendingDialogs = new ArrayList<IDialogAccessor>();
		CloudytraceStatisticsProcessor.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The flag is set after super.onPause, so a displayDialog call made from then until
		// onResume is queued.
		super.onPause();
		CloudytraceStatisticsProcessor.onPause(this);
		mIsPaused = true;
	}

	/**
	 * Empty hook that subclasses may override; it does nothing in this class.
	 */
	public void onTabVisibilityChange(boolean isHide) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true so a menu is shown, but this class adds no items itself.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids with no branch, so the selection is always
		// treated as handled here.
		int item_id = item.getItemId();
		switch (item_id) {
		case MENU_ID_ABOUT:
			FunctionUtils.redirectActivity(this, VersionActivity.class);
			break;
		case MENU_ID_UPDATE_PWD:
			FunctionUtils.redirectActivity(this, ModifyPasswordActivity.class);
			break;
		case MENU_ID_LOGOFF:
			displayLogoffDialog();
			break;

		default:
			break;
		}
		return true;
	}

	public void setFrameActivity(SuningTabActivity activity) {

		mFrameActivity = activity;
	}

	public void changeTab(int index) {
		// Does nothing until some instance has called setFrameActivity.
		if (mFrameActivity != null) {
			mFrameActivity.setTab(index);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 添加扫码逻辑
		if (keyCode == KeyEvent.KEYCODE_FOCUS && NEED_SCAN_CODE) {
			// 扫描实例化
			if (onScanListener != null) {
				scanCodeInit(onScanListener);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	void scanCodeInit(OnScanListener onScanListener) {
		// Passes the listener to the shared DeviceManager instance, which performs the scan.
		DeviceManager.getInstance().scan(onScanListener);
	}

	/**
	 * 显示提示通知栏
	 */
	@SuppressWarnings("deprecation")
	protected void showNotification() {

		// Uses the application context so the notification and its PendingIntent do not depend on
		// this activity.
		NotificationManager notificationManager = (NotificationManager) SuningStorageApplication.getInstance()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon_36, "示例物流",
				System.currentTimeMillis());
		// Ongoing and no-clear flags keep the user from swiping it away; it is removed only by the
		// cancel of id 0 in onResume.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;
		CharSequence contentTitle = "示例物流运行中……";
		CharSequence contentText = "点击进入主程序";
		Intent notificationIntent = new Intent(SuningStorageApplication.getInstance(), SuningTabActivity.class);
		// Tapping the notification opens SuningTabActivity; request code 0 and flags 0 make each
		// call reuse a matching PendingIntent.
		PendingIntent contentItent = PendingIntent.getActivity(SuningStorageApplication.getInstance(), 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(SuningStorageApplication.getInstance(), contentTitle, contentText,
				contentItent);
		notificationManager.notify(0, notification);
	}

}
