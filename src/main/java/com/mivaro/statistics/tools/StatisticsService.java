/*
 * Collects telemetry for the current process and either hands it to upload tasks or stores it in
 * persistent send queues. The telemetry covers device and session details, per-minute CPU and
 * memory samples, crashes, custom events, HTTP, WebView, JS error, ANR, code-performance and
 * socket records. init must run before anything else, because it creates prefs, context, handler,
 * executor, activityQueue and samplingConfig, which the other methods dereference. onResume opens
 * a foreground period by starting the sampling thread and the signal, connectivity and battery
 * listeners; sendData(2) stops them and averages the samples into run_data. flushData turns
 * in-memory lists and stored values into per-type strings, then either submits upload tasks or
 * appends the strings to named queues through saveDataToFile and dispatchDataToQueue.
 * submitSendTasks later drains those queues.
 */
package com.mivaro.statistics.tools;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.mivaro.maa.AppContext;
import com.mivaro.maa.log.LogUtil;
import com.mivaro.maa.proxy.MaaCore;
import com.mivaro.maa.screen.ScreenMonitor;
import com.mivaro.maa.utils.HookUtils;
import com.mivaro.statistics.beans.CrashRecord;
import com.mivaro.statistics.beans.CustomRecord;
import com.mivaro.statistics.beans.DataRecord;
import com.mivaro.statistics.beans.KeyValuePair;
import com.mivaro.statistics.beans.PerformanceData;
import com.mivaro.statistics.beans.SocketBasicData;
import com.mivaro.statistics.beans.SocketExceptionData;
import com.mivaro.statistics.beans.SocketRwData;
import com.mivaro.statistics.beans.SocketTotalTimeData;
import com.mivaro.statistics.beans.SysRecord;
import com.mivaro.statistics.beans.ValueRecord;
import com.mivaro.statistics.concurrent.TaskExecutor;
import com.mivaro.statistics.queue.AnrTask;
import com.mivaro.statistics.queue.CodePerfTask;
import com.mivaro.statistics.queue.CrashTask;
import com.mivaro.statistics.queue.CustomTask;
import com.mivaro.statistics.queue.DataQueueTask;
import com.mivaro.statistics.queue.DnsTask;
import com.mivaro.statistics.queue.JsErrorTask;
import com.mivaro.statistics.queue.SocketTask;
import com.mivaro.statistics.queue.SysTask;
import com.mivaro.statistics.queue.WebViewTask;
import com.mivaro.statistics.d.StatisticsReporter;
import com.mivaro.statistics.session.ConfigEntry;
import com.mivaro.statistics.session.RemoteConfig;
import com.mivaro.statistics.system.AppUtils;
import com.mivaro.statistics.system.DeviceInfoUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

public final class StatisticsService {

	/**
	 * Set only by setUrl and read only by isSamplingOff: 0 means sampling is off, and the default
	 * 1 leaves it on.
	 */
	private int samplingFlag = 1;
	/**
	 * Parsed once in init from the stored "setting" value. recordCustomData reads its ratios and
	 * canUpload reads its Wi-Fi flag, so both need init to have run.
	 */
	private RemoteConfig samplingConfig;

	/**
	 * init resets this to 0 and onResume raises it to 1 after the first foreground entry. The
	 * first entry therefore uploads system data, while later entries resend queued data instead.
	 */
	private static int startCount = 0;

	/**
	 * Snapshot strings filled by flushData and consumed by the save methods or the cleaner tasks;
	 * an empty or null value means nothing of that type was gathered.
	 */
	String perfData;
	String httpData;
	String timeData = "";
	String sysData;
	String runData;
	String crashData;
	String dnsData;

	private String batteryLevel;
	private String networkDetail;
	private String networkInfo;

	/**
	 * Records appended since the last flush. Each counter triggers a send once it passes 100, so
	 * the 101st record is what fires it.
	 */
	private int eventCount = 0;
	private int perfCount = 0;
	private boolean firstRun = true;
	private ConfigEntry processInfo;

	/**
	 * Shared with MonitorThread, which adds one sample per minute. buildRunData averages a copy,
	 * while sendData(2) copies and clears it under the list's monitor.
	 */
	public static List<PerformanceData> runDataList = new ArrayList<PerformanceData>();
	// 定时获取当前app占用内存
	private float appMemory;

	private ScreenMonitor hookMonitor;

	/**
	 * onResume sets this and sendData(2) clears it. MonitorThread checks it before and after each
	 * sleep to decide whether to exit.
	 */
	private boolean running = true;

	/**
	 * Static so other classes can read them without the instance; MonitorThread refreshes
	 * processName on every cycle.
	 */
	public static String processTag = "";
	public static String processName = "";

	/**
	 * Installed by the constructor, so crash capture starts on the first getInstance call, before
	 * init.
	 */
	private CrashHandler2 crashHandler = new CrashHandler2();

	public Context context;
	/**
	 * onResume stamps sessionStartTime and decides on a new session ID only while this is true. It
	 * then clears this flag and paused together.
	 */
	boolean firstResume = true;
	String sessionStartTime = "", activeStartTime = "", activeEndTime = "";
	String extraTag = "";

	private static PhoneStateListener phoneStateListener;

	/**
	 * Overwritten in init from the stored "cellPhoneType" value, falling back to "android" when
	 * that is empty.
	 */
	private String cellPhoneType = "android"; // 默认为手机
	/**
	 * Refreshed from DeviceInfoUtil on most network-dependent paths. canUpload and flushData
	 * compare it against NetType.NONE and NetType.WIFI.
	 */
	public String connectType = DeviceInfoUtil.NetType.NONE;
	/**
	 * Holds the previous effective connection so ConnBroadcastReceiver can tell a real change from
	 * a repeated broadcast.
	 */
	private String lastValidConnectType = "";
	/**
	 * The Wi-Fi detail string when on Wi-Fi and that detail is non-empty, otherwise the plain
	 * connect type.
	 */
	public String validConnectType; // 当前用户有效连接方式

	/**
	 * Copied into every SysRecord built by buildSysData; init stores landType in prefs.
	 */
	private String sdkVersion = "C3.2.4";
	private String landType = "G";

	/**
	 * Empty means no foreground period has been set up. onResume does its start-up work only while
	 * this is empty, then stamps it with a timestamp; resetPendingData clears it again after a
	 * mode-2 send.
	 */
	String pageId = "";

	/** 连接方式发生变化的广播接收者 */
	private ConnBroadcastReceiver connReceiver;

	/** 进度广播接收者 **/
	private ProgressBroadcastReceiver progressReceiver;

	/**
	 * Lazily created singleton; see getInstance.
	 */
	private static StatisticsService instance;

	/**
	 * ANR key/value entries. flushData copies and clears them under the list's monitor and joins
	 * them with "#@#".
	 */
	List<KeyValuePair> anrList = new ArrayList<KeyValuePair>();

	/**
	 * Creates the instance on the first call. Only the crash handler and activityBuffer are ready
	 * at that point; prefs, context, handler and executor stay null until init runs.
	 */
	public static StatisticsService getInstance() {
		if (instance == null)
			instance = new StatisticsService();
		return instance;
	}

	private StatisticsService() {
		crashHandler.install();
		activityBuffer = new StringBuilder(100);
	}

	/**
	 * Persistent key/value store. It holds single values such as "ip" as well as the named send
	 * queues such as "sendQueuecrash".
	 */
	LocalStore prefs;
	private Thread cpuRateThread;
	private TelephonyManager telephonyManager;
	private PackageManager packageManager;
	private WindowManager windowManager;
	/**
	 * Refreshed by init and by ConnBroadcastReceiver when the effective connection changes.
	 */
	int networkType2;
	/**
	 * Created in init with the no-argument Handler constructor, so it is bound to the Looper of
	 * the thread that calls init.
	 */
	private MessageHandler handler;

	String anrData;
	/**
	 * Last mode that reached the flush step of sendData; resetPendingData clears pageId only when
	 * it is 2.
	 */
	private int sendMode = 1;
	/**
	 * Text form of the type passed to setUrl. onResume and flushData reload it from prefs, and
	 * every queue task receives it.
	 */
	String url = String.valueOf(1);

	/**
	 * Created by init only when sampling is requested and no lookup exists yet. MessageHandler
	 * treats its message 6 as a location reply and message 7 as a failure.
	 */
	private IpLocator sampler;

	/**
	 * The SynchronousQueue holds no tasks itself, so every submission has to be handed straight to
	 * a worker thread.
	 */
	private TaskExecutor executor;

	String customData;
	String webViewData;
	String jsErrorData;
	String codePerfData;

	/**
	 * Custom event records gathered by recordCustomData. flushData copies it into customData, and
	 * clearSavedData and resetPendingData empty it.
	 */
	String customDataCache;

	/**
	 * Returns the process's share of CPU time since the baselines, as a percentage. For example,
	 * 50 process ticks against 1000 total gives 100*50/1000 = 5.0. Both baselines keep their
	 * initial 0 in this class, so the share is taken over the cumulative totals.
	 */
	private float calcCpuRate() {
		return (float) (100L * (DeviceInfoUtil.getProcessCpuTime() - lastProcessCpu))
				/ (DeviceInfoUtil.getTotalCpuTime() - lastTotalCpu);
	}

	private long lastProcessCpu = 0;
	private long lastTotalCpu = 0;

	/**
	 * Socket records split by kind in collectSocketData; flushData uploads them when any one is
	 * non-empty, and saveSocketData queues them together.
	 */
	String socketBasicData;
	String socketRwData;
	String socketExceptionData;
	String socketTimeData;

	public final void init(boolean needSampling, Context context) {
		// Identifies this process: the package name as key, the pid as priority and the process
		// name as extra.
		processInfo = new ConfigEntry();
		processInfo.setKey(context.getPackageName());
		processInfo.setPriority(android.os.Process.myPid());
		// 查找当前进程的进程名
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		int myPid = android.os.Process.myPid();
		String currentProcessName = null;
		// Matches on pid. If no running-process entry matches, the process name stays null and the
		// extra is null.
		for (ActivityManager.RunningAppProcessInfo procInfo : runningProcesses) {
			if (procInfo.pid == myPid) {
				currentProcessName = procInfo.processName;
				break;
			}
		}
		processInfo.setExtra(currentProcessName);

		prefs = LocalStore.getInstance(context);
		this.context = context;

		handler = new MessageHandler();
		hookMonitor = new ScreenMonitor(context);
		hookMonitor.updateScreenState();
		// 本次启动与上次版本号比较，不相同则说明本次为升级操作
		String currentVersion = AppUtils.getVersionName(this.context);
		String lastVersion = prefs.getValue("versionNameCashe");
		if (!currentVersion.equals(lastVersion)) {
			prefs.putValue("previousVersionName", lastVersion);
			prefs.putValue("versionNameCashe", currentVersion);
		}

		networkType2 = DeviceInfoUtil.getNetworkType(this.context);
		connectType = DeviceInfoUtil.getConnectType(this.context);

		// On Wi-Fi the detail string is preferred. In every other case, or when the detail is
		// empty, the connect type itself is used, e.g. a mobile type is kept as is.
		String validConnectType = DeviceInfoUtil.NetType.NONE;
		if (connectType.equals(DeviceInfoUtil.NetType.WIFI)) {
			validConnectType = DeviceInfoUtil.getConnectDetail(this.context);
		}
		if (TextUtils.isEmpty(validConnectType)) {
			validConnectType = connectType;
		}
		this.lastValidConnectType = validConnectType;
		this.validConnectType = validConnectType;

		// A stored channel wins. Otherwise "11000" is used unless the app's own channel lookup
		// returns a non-empty value; lookup errors leave the default.
		String channel = prefs.getValue("channel");
		cellPhoneType = prefs.getValue("cellPhoneType");
		if (TextUtils.isEmpty(channel)) {
			channel = "11000";
			try {
				String channelFromAssets = AppUtils.getChannel(this.context);
				if (!TextUtils.isEmpty(channelFromAssets))
					channel = channelFromAssets;
			} catch (Exception ignored) {
			}
		}

		if (TextUtils.isEmpty(cellPhoneType)) {
			cellPhoneType = "android";
		}

		// 判断设备类型（平板、手机）
		boolean isLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
		if (isLarge) {
			prefs.putValue("sacellPhoneType", "平板");
		} else {
			prefs.putValue("sacellPhoneType", "手机");
		}

		WindowManager wmManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wmManager.getDefaultDisplay();
		DisplayMetrics dm = new DisplayMetrics();
		// API 13 and below only offer getMetrics. Newer devices use getRealSize and fall back to
		// metrics when it reports a zero side, giving text like "1080x1920".
		int deviceVersion = android.os.Build.VERSION.SDK_INT;
		StringBuffer sb = new StringBuffer();
		String resolution = "";
		if (deviceVersion <= 13) {
			display.getMetrics(dm);
			sb.append(dm.widthPixels).append("x").append(dm.heightPixels);
			resolution = sb.toString();
			StatisticsLog.debug("version <= 13宽：" + dm.widthPixels + "，高：" + dm.heightPixels);
		} else {
			Point point = new Point();
			display.getRealSize(point);
			StatisticsLog.debug("info size.x:" + point.x + "  size.y:" + point.y);
			if (point.x != 0 && point.y != 0)
				resolution = point.x + "x" + point.y;
			else {
				display.getMetrics(dm);
				sb.append(dm.widthPixels).append("x").append(dm.heightPixels);
				resolution = sb.toString();
			}
		}
		prefs.putValue("resolution", resolution);
		prefs.putValue("mac", DeviceInfoUtil.getMac());
		prefs.putValue("connectType", connectType);
		prefs.putValue("factory", android.os.Build.MANUFACTURER);
		prefs.putValue("deviceID", DeviceInfoUtil.getDeviceId(context, prefs));

		prefs.putValue("model", android.os.Build.MANUFACTURER + android.os.Build.MODEL);
		prefs.putValue("ip", DeviceInfoUtil.getIp(this.context));
		prefs.putValue("versionName", currentVersion);
		prefs.putValue("packageName", AppUtils.getAppName(this.context));
		prefs.putValue("SDK", android.os.Build.VERSION.RELEASE);
		prefs.putValue("providersName", DeviceInfoUtil.getProvidersName(this.context));
		prefs.putValue("cellPhoneType", cellPhoneType);
		prefs.putValue("channel", channel);
		prefs.putValue("landType", landType);

		// Reporter, executor, activityQueue and samplingConfig are created only when null, so
		// calling init again keeps the existing ones.
		if (reporter == null) {
			reporter = new StatisticsReporter(context);
		}
		// Starts an IP-based lookup whose reply comes back through the handler as message 6 or 7.
		if (needSampling && sampler == null) {
			sampler = new IpLocator(handler);
			sampler.startLookup();
		}

		// 保存最近访问界面的队列
		if (activityQueue == null)
			activityQueue = new BoundedQueue<String>(10);

		if (executor == null)
			executor = new TaskExecutor(TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

		// 解析保存的服务器配置信息
		if (samplingConfig == null) {
			// A missing "setting" value passes null to RemoteConfig.
			String remoteConfigJson = prefs.getValueOrDefault("setting", null);
			samplingConfig = new RemoteConfig(remoteConfigJson);
		}

		// 注册后台发送数据的广播
		try {
			// Listens for the background-send action handled by ProgressBroadcastReceiver. The
			// receiver object is reused across init calls, and registration errors are swallowed.
			IntentFilter progressFilter = new IntentFilter();
			progressFilter.addAction("statistic.action.sendinfo.background");
			if (progressReceiver == null) {
				progressReceiver = new ProgressBroadcastReceiver();
			}
			this.context.registerReceiver(progressReceiver, progressFilter);
		} catch (Exception e) {
		}

		// Resetting this makes the next onResume behave as a first start and submit a system-data
		// upload.
		startCount = 0;
	}

	public final void setIp(String ip) {
		if (!TextUtils.isEmpty(ip)) {
			if (!"0.0.0.0".equals(ip)) {
				prefs.putValue("ip", ip);
			}
		}
	}

	public final void setChannel(String channel) {
		prefs.putValue("channel", channel);
	}

	public final void setCellPhoneType(String cellphoneType) {
		cellPhoneType = cellphoneType;
		prefs.putValue("cellPhoneType", cellphoneType);
	}

	/**
	 * Stores the type twice: as the url string given to queue tasks, and as the sampling flag. For
	 * example, setUrl(0) makes url "0" and isSamplingOff() true.
	 */
	public final void setUrl(int type) {
		url = String.valueOf(type);
		prefs.putValue("url", url);
		samplingFlag = type;
	}

	public final boolean isSamplingOff() {
		return samplingFlag == 0;
	}

	public final void setUserId(String userId) {
		prefs.putValue("userId", userId);
	}

	/**
	 * 发送数据
	 * 
	 * @param sendMode
	 *            上传模式
	 */
	public final void sendData(int sendMode) {
		// Mode 2 ends the foreground period, mode 3 only uploads pending custom data and returns,
		// and every other mode, such as the 1 sent by MessageHandler, goes straight to the flush
		// step.
		if (sendMode == 2) {
			String timestamp = StatUtils.currentTimestamp();
			// Clearing running before the interrupt matters: the interrupt wakes MonitorThread
			// from its sleep, its catch loops back, and the running check then ends the thread.
			running = false;
			if (cpuRateThread != null)
				cpuRateThread.interrupt();
			// Dropping the locator lets the next init with sampling start a fresh lookup.
			instance.sampler = null;

			List<PerformanceData> samples;
			// Drains under the list's monitor, so samples added afterwards belong to the next
			// period.
			synchronized (StatisticsService.runDataList) {
				samples = new ArrayList<PerformanceData>(StatisticsService.runDataList);
				StatisticsService.runDataList.clear();
			}
			PerformanceData runData = new PerformanceData();
			float loadTime = 0f, renderTime = 0f, domTime = 0f;
			String metricsName = "";
			// Same averaging as buildRunData, except that the list is drained. With load times 2
			// and 4 the stored load time is 3, and the name comes from the last sample.
			if (samples.size() == 0) {
				runData.setPageName(timestamp);
				runData.setPageType(timestamp);
				runData.setPageId(pageId);
				runData.getMetrics().setLoadTime(0f);
				runData.getMetrics().setRenderTime(0f);
				runData.getMetrics().setName("");
				runData.getMetrics().setDomTime(0f);
				prefs.putValue("run_data", runData.toString());
			} else {
				int sampleCount = samples.size();
				for (PerformanceData sample : samples) {
					loadTime += sample.getMetrics().getLoadTime();
					renderTime += sample.getMetrics().getRenderTime();
					domTime += sample.getMetrics().getDomTime();
					metricsName = sample.getMetrics().getName();
				}
				loadTime = loadTime / sampleCount;
				renderTime = renderTime / sampleCount;
				domTime = domTime / sampleCount;
				runData.setPageName(timestamp);
				runData.setPageType(timestamp);
				runData.setPageId(pageId);
				runData.getMetrics().setLoadTime(loadTime);
				runData.getMetrics().setRenderTime(renderTime);
				runData.getMetrics().setName(metricsName);
				runData.getMetrics().setDomTime(domTime);
				prefs.putValue("run_data", runData.toString());
			}
			// Stops signal-strength updates and drops the listener so the next onResume registers
			// a new one.
			if (phoneStateListener != null) {
				telephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
				phoneStateListener = null;
			}
			try {
				// Errors such as unregistering a receiver that is not registered are ignored.
				if (connReceiver != null) {
					context.unregisterReceiver(connReceiver);
					connReceiver = null;
				}
			} catch (Exception ignored) {
			}

			this.hookMonitor.unregister();

		} else if (sendMode == 3) {
			PendingDataUploader pendingDataUploader = new PendingDataUploader(this);
			executor.submit(pendingDataUploader);
			return;
		}

		// Counters restart, and the mode is saved so resetPendingData knows whether to clear
		// pageId after the session task runs.
		perfCount = 0;
		eventCount = 0;
		this.sendMode = sendMode;
		executor.submit(new EndSessionTask(this));

	}

	public final void recordPerfData(String funName, String startTime, String implTime, String responseTime,
			String errorCode) {
		// Each record is appended to "perf_data" at once. The 101st one resets the counter and
		// sends message 5, which MessageHandler turns into sendData(1).
		perfCount += 1;
		String timestamp = StatUtils.currentTimestamp();
		ValueRecord record = new ValueRecord(timestamp, funName, startTime, implTime, responseTime, errorCode);
		prefs.appendValue("perf_data", record.toString());
		if (perfCount > 100) {
			perfCount = 0;
			handler.sendEmptyMessage(5);
		}
	}

	/**
	 * 记录自定义统计数据
	 * 
	 * @param eventType
	 *            事件类型
	 * @param eventID
	 *            事件ID
	 * @param extra
	 *            事件数据
	 * @param countToZero
	 *            为true时不受采样率限制
	 * @param sendImmediately
	 *            是否立即发送
	 */
	public final void recordCustomData(String eventType, String eventID, Object extra, boolean countToZero,
			boolean sendImmediately) {

		// The master switch must equal 1. After that, a random number in [0,100) must be below the
		// custom ratio; for example, a ratio of 30 lets 0 to 29 through, roughly 30% of events.
		if (this.samplingConfig.getSamplingRatio() != 1) { // 采样总开关不为1则不采集
			StatisticsLog.debug("采样总开关为:" + this.samplingConfig.getSamplingRatio() + " 不采样自定义数据");
			return;
		}

		Random random = new Random();
		int randomNum = random.nextInt(100); // [0,100)
		StringBuffer sb = new StringBuffer(100);
		sb.append("自定义数据采样率拦截:").append("采样率=").append(this.samplingConfig.getCustomRatio()).append(" 当前随机数:").append(randomNum);
		StatisticsLog.debug(sb.toString());
		// countToZero bypasses only the ratio check, not the master switch above.
		if (!countToZero && !(randomNum < this.samplingConfig.getCustomRatio())) {
			return;
		}

		String timestamp = StatUtils.currentTimestamp();
		String formattedValue = formatCustomValue(extra, eventType);

		// The counter counts only events that passed sampling. The 101st event, or any event with
		// sendImmediately, triggers sendData(3).
		eventCount += 1;

		CustomRecord record = new CustomRecord(timestamp, eventType, eventID, formattedValue);
		// The formatted record is added to the in-memory cache string under the
		// "custom_data_cache" key rather than to prefs directly.
		customDataCache = LocalStore.appendCacheKey("custom_data_cache", customDataCache, record.toString());
		if (eventCount > 100 || sendImmediately) {
			eventCount = 0;
			sendData(3);
		}
	}

	public final void setAppKey(String appKey) {
		StatisticsLog.debug("appKey--called:" + appKey);
		// 记录appKey
		prefs.putValue("appKey", appKey);
	}

	/**
	 * Static, so logging can be switched before the instance exists.
	 */
	public static void setDebug(boolean enabled) {
		StatisticsLog.enabled = enabled;
	}

	/**
	 * Keeps the ten most recent "time@activity" entries, which buildCrashData reports as the
	 * visited pages.
	 */
	private BoundedQueue<String> activityQueue;

	/**
	 * Scratch builder shared by onResume and buildCrashData; each of them resets its length after
	 * use.
	 */
	private StringBuilder activityBuffer;

	public final void onResume(Context context) {
		StatisticsLog.debug("Static---onResume---start--");
		boolean newSession = false;
		// 保存最近访问的界面
		String activityName = getActivityName(context);
		// Entries look like "<date time>@<canonical class name>". Anonymous classes have no
		// canonical name, so their entries end in "null".
		activityBuffer.append(StatUtils.currentDateTime()).append("@").append(activityName);
		activityQueue.offer(activityBuffer.toString());
		activityBuffer.setLength(0);

		url = prefs.getValue("url");
		// Only the first resume after a reset stamps the session start. A new session ID is
		// written only when more than 30000 ms have passed since lastResumeTime; for example, a
		// resume 10 s later keeps the old ID.
		if (firstResume) {
			sessionStartTime = StatUtils.currentTimestamp();
			firstResume = paused = false;
			HookUtils.setBackground(0);
			this.hookMonitor.updateScreenState();
			AppContext.onAppResume();
			if (System.currentTimeMillis() - lastResumeTime > 30000) {
				newSession = true;
				String id = String.valueOf(System.currentTimeMillis());
				StatisticsLog.debug("setSessionID--called:" + id);
				prefs.putValue("sessionID", id);
			}
		}

		if (TextUtils.isEmpty(pageId)) {
			// The first run classifies the user by the version stored in Settings.System under the
			// package name: none gives "N", the same version gives "F" and a different one gives
			// "S". Later runs give "U" when that version changed and "-" otherwise.
			boolean isFirstIn = prefs.getBooleanValue("isFirstIn");
			try {
				String lastUpVersionName = Settings.System.getString(this.context.getContentResolver(),
						this.context.getPackageName());
				if (isFirstIn) {
					prefs.setFalseValue("isFirstIn");
					if (lastUpVersionName == null || lastUpVersionName.length() == 0) {
						prefs.putValue("userType", "N");
					} else if (lastUpVersionName.equals(AppUtils.getVersionName(this.context))) {
						prefs.putValue("userType", "F");
					} else {
						prefs.putValue("userType", "S");
					}
					// Writing the current version here lets the next install or upgrade compare
					// against it. Any failure is swallowed, leaving userType as it was.
					Settings.System.putString(this.context.getContentResolver(), this.context.getPackageName(),
							AppUtils.getVersionName(this.context));
				} else {
					if (!TextUtils.isEmpty(lastUpVersionName)
							&& !AppUtils.getVersionName(this.context).equals(lastUpVersionName)) {
						prefs.putValue("userType", "U");
						Settings.System.putString(this.context.getContentResolver(), this.context.getPackageName(),
								AppUtils.getVersionName(this.context));
					} else {
						prefs.putValue("userType", "-");
					}
				}
			} catch (Exception e) {
			}

			activeStartTime = StatUtils.currentTimestamp();
			connectType = DeviceInfoUtil.getConnectType(this.context);
			// A system-data upload needs a network, and then happens only on the first start or
			// when a new session ID was just written.
			if (!DeviceInfoUtil.NetType.NONE.equals(this.connectType)) {
				if (startCount == 0 || newSession) {
					SysDataUploadTask2 uploadTask = new SysDataUploadTask2(this);
					executor.submit(uploadTask);
				}
			}

			// Must be set before the thread starts, or MonitorThread would exit on its first
			// check.
			running = true;
			// 启动获取CPU
			cpuRateThread = new MonitorThread();
			cpuRateThread.setName("getCPURateThread");
			cpuRateThread.setUncaughtExceptionHandler(new CrashHandler3());
			cpuRateThread.start();

			// The listener is kept in a static field so sendData(2) can unregister it with
			// LISTEN_NONE.
			TelephonyManager tManager = telephonyManager();
			phoneStateListener = new SignalStrengthListener(this);
			tManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

			// 注册网络及电量变化的广播事件
			try {
				// One receiver handles both connectivity changes and battery updates.
				IntentFilter connFilter = new IntentFilter();
				connFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				connFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
				if (connReceiver == null) {
					connReceiver = new ConnBroadcastReceiver();
				}
				this.context.registerReceiver(connReceiver, connFilter);
			} catch (Exception e) {
			}

			hookMonitor.register();

			if (StatUtils.needCollectAnr()) {
				AnrTagLoader anrTagLoader = new AnrTagLoader(this);
				executor.submit(anrTagLoader);
			}
			// From the second foreground entry on, queued records are resubmitted and message 1
			// triggers sendData(1).
			if (startCount != 0) { // 立即发送之前未成功发送的数据
				submitSendTasks();
				// 发送保存的数据
				handler.sendEmptyMessage(1);
			}
			// Stamping pageId closes this block until resetPendingData empties it again.
			this.pageId = StatUtils.currentTimestamp();
			if (startCount == 0) {
				startCount++;
			}
		}
	}

	private void submitTask(String queueName, DataQueueTask task)
	{
		// A task is submitted only when its queue has records and canUpload allows it at that
		// moment.
		if (prefs.hasRecord(queueName))
		{
			if (canUpload())
			{
				executor.submit(task);
			}
		}
	}

	private void submitSendTasks() {
		// The queue names here must match those chosen in dispatchDataToQueue, or stored records
		// would never be resent.
		submitTask("sendQueuesys", new SysTask(prefs, url, reporter));
		submitTask("sendQueuecrash", new CrashTask(prefs, url, reporter));
		submitTask("sendQueuecus", new CustomTask(prefs, url, reporter));
		submitTask("sendQueuedns", new DnsTask(prefs, url, reporter));
		submitTask("sendQueueWebView", new WebViewTask(prefs, url, reporter));
		submitTask("sendQueueJs", new JsErrorTask(prefs, url, reporter));
		submitTask("sendQueueAnr", new AnrTask(prefs, url, reporter));
		submitTask("sendQueueCodePerf", new CodePerfTask(prefs, url, reporter));
		submitTask("sendQueueSocket", new SocketTask(prefs, url, reporter));
	}

	/**
	 * Read by onResume to decide whether more than 30 seconds have passed before a new session ID
	 * is written.
	 */
	long lastResumeTime = 0;
	long pauseTime = 0;
	boolean paused = false;

	/** 退到后台时先存下当前运行数据的平均值；sendData(2) 随后清空样本并重算 run_data */
	final void collectPerfData() {
		// buildRunData copies runDataList without clearing it, so sendData(2) can still drain the
		// same samples.
		prefs.putValue("run_data", buildRunData(StatUtils.currentTimestamp()).toString());
	}

	public final void onPause(Context context) {
		StatisticsLog.debug("Static---onPause---start--");
		// The work runs 1500 ms later on the main looper.
		new Handler(context.getMainLooper()).postDelayed(new OnPauseTask(this), 1500);
		StatisticsLog.debug("Static---onPause---end--");
	}

	protected final synchronized void flushData() {
		StatisticsLog.debug("sending data ...");
		// Every snapshot is built before the network check, so the same strings feed either the
		// uploads or the save path.
		url = prefs.getValue("url");
		sysData = this.buildSysData();
		crashData = prefs.getValue("crash_data");
		perfData = prefs.getValue("perf_data");
		timeData = prefs.getValue("time_data");
		runData = prefs.getValue("run_data");
		httpData = this.collectHttpData();
		customData = customDataCache;
		dnsData = prefs.getValue("dns_data");
		collectWebViewData();
		collectJsErrors();
		// The copy is made before the clear, so records added between the two steps are dropped
		// along with the rest of the list.
		ArrayList<DataRecord> codePerfList = new ArrayList<com.mivaro.statistics.beans.DataRecord>(SNInstrumentation.mCodePerfList);
		synchronized (SNInstrumentation.mCodePerfList) {
			SNInstrumentation.mCodePerfList.clear();
		}
		codePerfData = StatUtils.joinList(codePerfList);
		prefs.appendValue("code_perf_data", codePerfData);
		collectSocketData();

		StatisticsLog.debug("MonitorData---getMonitorData succese:");

		if (anrList.size() != 0) {
			StringBuffer anrBuffer = new StringBuffer();
			List<KeyValuePair> tmpList = null;
			synchronized (anrList) {
				tmpList = new ArrayList<KeyValuePair>(anrList);
				anrList.clear();
			}
			for (KeyValuePair kv : tmpList) {
				anrBuffer.append("#@#").append(kv.toString());
			}
			// Strips the leading separator: "#@#a#@#b" becomes "a#@#b".
			if (anrBuffer.length() > "#@#".length()) {
				anrBuffer.delete(0, "#@#".length());
			}
			if (!tmpList.isEmpty()) {
				// The first entry's value, cut at its first newline, is stored under "anrTag".
				String temp = tmpList.get(0).getValue();
				prefs.insertValue("anrTag", temp.substring(0, temp.indexOf('\n')));
			}
			anrData = anrBuffer.toString();
		}

		connectType = DeviceInfoUtil.getConnectType(context);
		// Without a network everything is moved into the send queues and the caches are reset.
		if (DeviceInfoUtil.NetType.NONE.equals(connectType)) {
			clearSavedData();
			this.resetPendingData();
			return;
		}
		// Run data is always handed to RunDataCleaner. Each other type gets its own task only when
		// its snapshot is non-empty.
		if (canUpload()) {
			executor.submit(new RunDataCleaner(this));

			if (!TextUtils.isEmpty(crashData)) {
				executor.submit(new CrashDataCleaner(this));
			}
			if (!TextUtils.isEmpty(dnsData)) {
				executor.submit(new DnsDataCleaner(this));
			}
			if (!TextUtils.isEmpty(customData)) {
				executor.submit(new CustomDataCleaner(this));
			}
			if (!TextUtils.isEmpty(jsErrorData)) {
				executor.submit(new JsErrorDataCleaner(this));
			}
			if (!TextUtils.isEmpty(webViewData)) {
				executor.submit(new WebviewDataCleaner(this));
			}
			if (!TextUtils.isEmpty(anrData)) {
				executor.submit(new AntDataCleaner(this));
			}
			if (!TextUtils.isEmpty(codePerfData)) {
				executor.execute(new CodePerfDataCleaner(this));
			}
			// A single socket task is submitted when any of the four socket strings has content.
			if (!(TextUtils.isEmpty(socketBasicData) && TextUtils.isEmpty(socketRwData)
					&& TextUtils.isEmpty(socketExceptionData) && TextUtils.isEmpty(socketTimeData))) {
				executor.submit(new SocketDataCleaner(this));
			}
		} else {
			// 不满足上传条件，保存数据到发送队列并清除缓存数据。
			clearSavedData();
		}
		this.resetPendingData();
	}

	/** 保存数据到发送队列并清除缓存数据 **/
	private void clearSavedData() {
		// Each type is queued before its stored value is removed, so the data moves from the
		// caches into the queues instead of being lost.
		saveMonitorData();
		StatisticsLog.debug("--deletesaveddata-run_data-");
		prefs.removeValue("run_data");
		prefs.removeValue("perf_data");
		prefs.removeValue("http_data");
		prefs.removeValue("time_data");
		saveCrashData();
		prefs.removeValue("crash_data");
		saveDnsData();
		prefs.removeValue("dns_data");
		saveCustomData(customData);
		StatisticsLog.debug("--deletesaveddata-custom_data-");
		// Custom data lives only in memory, so emptying the cache string is its removal step.
		customDataCache = "";

		saveWebViewData(this.webViewData);
		prefs.removeValue("webviewData");
		saveJsErrorData(this.jsErrorData);
		prefs.removeValue("jsError");
		saveANRData(this.anrData);
		// Cleared so a later flush does not queue the same ANR text twice.
		anrData = null;
		saveCodePerfData(codePerfData);
		prefs.removeValue("code_perf_data");
		saveSocketData();
		prefs.removeValue("socket_data_basic");
		prefs.removeValue("socket_data_rw");
		prefs.removeValue("socket_data_exception");
		prefs.removeValue("socket_data_time");
	}

	final void saveANRData(String data) {
		StatisticsLog.debug("--saveANRToFile--");
		saveDataToFile(data, "anr_data");
	}

	final String buildSysData() {
		// Every field except version code, package, build display, environment flag and API level
		// comes from values stored by init or the handler.
		String appKey = prefs.getValue("appKey");
		String versionName = prefs.getValue("versionName");
		String cellPhoneType = prefs.getValue("sacellPhoneType");

		String factory = prefs.getValue("factory");
		String SDK = prefs.getValue("SDK");
		String model = prefs.getValue("model");
		String deviceID = prefs.getValue("deviceID");
		String ip = prefs.getValue("ip");
		String userId = prefs.getValue("userId");
		String province = prefs.getValue("province");
		String city = prefs.getValue("city");
		// Only the text before the first "*" is kept, so "a*b" becomes "a".
		if (city != null && city.length() > 0) {
			String[] tempCitys = city.split("\\*");
			if (tempCitys != null && tempCitys.length > 0) {
				city = tempCitys[0];
			}
		}
		String locationcode = prefs.getValue("locationcode");
		String connectionType = prefs.getValue("connectType");
		String providersName = prefs.getValue("providersName");
		String channel = prefs.getValue("channel");
		String resolution = prefs.getValue("resolution");
		String packageName = prefs.getValue("packageName");
		String version = AppUtils.getVersionCode(context);
		String mpackageName = this.context.getPackageName();
		String display = Build.DISPLAY;
		// The result is sent as "1" when true and "0" when false.
		boolean mnn = EnvironmentChecker.check();
		String mnno = mnn ? "1" : "0";
		int sdkInt = Build.VERSION.SDK_INT;
		return (new SysRecord(appKey, versionName, cellPhoneType, factory, SDK, model, deviceID,
				ip, province, city, connectionType, providersName, userId, channel, sdkVersion, locationcode,
				resolution, packageName, version, mpackageName, display, mnno, String.valueOf(sdkInt))).toString();
	}

	private String collectJsErrors() {
		// Copies the shared list before clearing it under its monitor, then joins the records. The
		// joined text is also appended to "jsError".
		ArrayList<DataRecord> jsErrorList = new ArrayList<com.mivaro.statistics.beans.DataRecord>(SNInstrumentation.mJsErrorList);
		synchronized (SNInstrumentation.mJsErrorList) {
			SNInstrumentation.mJsErrorList.clear();
		}

		this.jsErrorData = StatUtils.joinList(jsErrorList);
		this.prefs.appendValue("jsError", this.jsErrorData);
		return this.jsErrorData;
	}

	private void collectSocketData() {
		// Splits the records by type into four strings. Records of any other type are dropped.
		ArrayList<DataRecord> mSocketInfoList = new ArrayList<com.mivaro.statistics.beans.DataRecord>(SNInstrumentation.mSocketList);
		synchronized (SNInstrumentation.mSocketList) {
			SNInstrumentation.mSocketList.clear();
		}
		List<DataRecord> basicList = new ArrayList<com.mivaro.statistics.beans.DataRecord>();
		List<DataRecord> rwList = new ArrayList<com.mivaro.statistics.beans.DataRecord>();
		List<DataRecord> exceptionList = new ArrayList<com.mivaro.statistics.beans.DataRecord>();
		List<DataRecord> timeList = new ArrayList<com.mivaro.statistics.beans.DataRecord>();
		for (DataRecord dataRecord : mSocketInfoList) {
			if (dataRecord instanceof SocketBasicData) {
				basicList.add(dataRecord);
			} else if (dataRecord instanceof SocketRwData) {
				rwList.add(dataRecord);
			} else if (dataRecord instanceof SocketExceptionData) {
				exceptionList.add(dataRecord);
			} else if (dataRecord instanceof SocketTotalTimeData) {
				timeList.add(dataRecord);
			}
		}
		this.socketBasicData = StatUtils.joinList(basicList);
		this.socketRwData = StatUtils.joinList(rwList);
		this.socketExceptionData = StatUtils.joinList(exceptionList);
		this.socketTimeData = StatUtils.joinList(timeList);

		this.prefs.appendValue("socket_data_basic", this.socketBasicData);
		this.prefs.appendValue("socket_data_rw", this.socketRwData);
		this.prefs.appendValue("socket_data_exception", this.socketExceptionData);
		this.prefs.appendValue("socket_data_time", this.socketTimeData);
	}

	private String collectWebViewData() {
		// Same copy, clear and join steps as collectJsErrors, stored under "webviewData".
		ArrayList<DataRecord> webViewList = new ArrayList<com.mivaro.statistics.beans.DataRecord>(SNInstrumentation.mWebViewInfoList);
		synchronized (SNInstrumentation.mWebViewInfoList) {
			SNInstrumentation.mWebViewInfoList.clear();
		}

		webViewData = StatUtils.joinList(webViewList);
		prefs.appendValue("webviewData", this.webViewData);
		return webViewData;
	}

	private String collectHttpData() {
		ArrayList<DataRecord> httpInfoList = new ArrayList<com.mivaro.statistics.beans.DataRecord>(SNInstrumentation.mHttpInfoList);
		synchronized (SNInstrumentation.mHttpInfoList) {
			SNInstrumentation.mHttpInfoList.clear();
		}
		ArrayList<DataRecord> rHttpInfoList = new ArrayList<com.mivaro.statistics.beans.DataRecord>(SNInstrumentation.mRHttpInfoList);
		synchronized (SNInstrumentation.mRHttpInfoList) {
			SNInstrumentation.mRHttpInfoList.clear();
		}

		// Joins the two lists with "#@#" when both have content, otherwise uses whichever one is
		// non-empty. For example, "a" and "b" give "a#@#b", and "a" with nothing gives "a".
		httpData = "";
		String httpInfoData = StatUtils.joinList(httpInfoList);
		String rHttpInfoData = StatUtils.joinList(rHttpInfoList);
		if ((!TextUtils.isEmpty(httpInfoData)) && (!TextUtils.isEmpty(rHttpInfoData))) {
			httpData = httpInfoData + "#@#" + rHttpInfoData;
		} else if (!TextUtils.isEmpty(httpInfoData)) {
			httpData = httpInfoData;
		} else if (!TextUtils.isEmpty(rHttpInfoData)) {
			httpData = rHttpInfoData;
		}
		this.prefs.appendValue("http_data", httpData);

		return httpData;
	}

	private void resetPendingData() {
		// A mode-2 send also clears pageId, so the next onResume restarts monitoring.
		customDataCache = "";
		if (sendMode == 2) {
			pageId = "";
		}
	}

	public final String buildCrashData(String crashEntry) {
		String activeVistPage = "";
		// Null or empty input is returned unchanged without building a record.
		if ((crashEntry != null) && (!crashEntry.equals(""))) {
			CrashRecord crashRecord = new CrashRecord();

			if (!activityQueue.isEmpty()) {
				// Treats the queue's text as bracketed and comma-space separated, trimming the
				// first and last characters. For example, "[t1@A, t2@B]" gives visited pages
				// "t1@A;t2@B" and last page "t2@B".
				String tempActicity = activityQueue.getQueue().toString();
				tempActicity = tempActicity.substring(1);
				String[] activityEntries = tempActicity.split("\\, ");
				if (activityEntries != null && activityEntries.length > 0) {
					for (int i = 0; i < activityEntries.length; i++) {
						if (i == activityEntries.length - 1) {
							activityEntries[i] = activityEntries[i].substring(0, activityEntries[i].length() - 1);
							activeVistPage = activityEntries[i];
						}
						activityBuffer.append(";").append(activityEntries[i]);
					}
				}
				tempActicity = activityBuffer.toString();
				tempActicity = tempActicity.substring(1);
				crashRecord.setVisitedPages(tempActicity);
			} else
				crashRecord.setVisitedPages("");

			// Key, value and extra are set only when the entry splits into exactly three "|"
			// fields.
			String[] crashFields = crashEntry.split("\\|");
			if (crashFields.length == 3) {
				crashRecord.setKey(crashFields[0]);
				crashRecord.setValue(crashFields[1]);
				crashRecord.setExtra(crashFields[2]);
			}

			String[] networkInfoParts = DeviceInfoUtil.getNetworkInfo(context);
			networkInfo = networkInfoParts[0];
			networkDetail = networkInfoParts[1];

			// The run info is the fourth "|" field of the current averaged run data; shorter text
			// leaves it empty.
			PerformanceData pfData = buildRunData(StatUtils.currentTimestamp());
			String[] temp = pfData.toString().split("\\|");
			crashRecord.setPageId(pageId);
			if (temp != null && temp.length > 0) {
				if (temp.length > 3) {
					crashRecord.setRunInfo(temp[3]);
					crashRecord.setCpuRate(String.valueOf(calcCpuRate()));
					crashRecord.setNetworkDetail(networkDetail);
					crashRecord.setAppMemory(String.valueOf(appMemory));
				} else {
					crashRecord.setRunInfo("");
					crashRecord.setCpuRate(String.valueOf(calcCpuRate()));
					crashRecord.setNetworkDetail(networkDetail);
					crashRecord.setAppMemory(String.valueOf(appMemory));
				}
			}
			crashRecord.setCrashInfo(CrashHandler2.getLastCrashInfo());
			crashRecord.setLastPage(activeVistPage);

			// 横竖屏状态
			StatisticsService service = getInstance();
			// The window manager is cached on the singleton after its first use.
			if (service.windowManager == null) {
				service.windowManager = (WindowManager) service.context.getSystemService(Context.WINDOW_SERVICE);
			}
			WindowManager windowManager = service.windowManager;
			// Width greater than height is reported as landscape ("横屏"), otherwise portrait
			// ("竖屏").
			crashRecord.setOrientation(windowManager.getDefaultDisplay().getWidth() > windowManager.getDefaultDisplay()
					.getHeight() ? "横屏" : "竖屏");
			crashRecord.setNetworkInfo(networkInfo);

			File path = Environment.getDataDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			// Free space on the data partition in KB: 4096-byte blocks times 250000 available
			// blocks, divided by 1024, gives 1000000.
			crashRecord.setFreeStorage(String.valueOf(blockSize * availableBlocks / 1024));
			crashRecord.setBatteryLevel(this.batteryLevel);
			crashRecord.setChargeFlag(String.valueOf(chargeFlag));

			// 保存日志记录
			BoundedQueue<String> outputBuffer = StatisticsLog.getRecentMessages();
			// Recent log lines are joined with newlines, the trailing newline is removed and the
			// text is Base64-encoded. The buffer is then cleared so the next crash does not repeat
			// the lines.
			if (outputBuffer != null && !outputBuffer.isEmpty()) {
				StringBuffer logBuffer = new StringBuffer();
				for (String message : outputBuffer.getQueue()) {
					logBuffer.append(message).append("\n");
				}
				if (logBuffer.length() > 0) {
					logBuffer.delete(logBuffer.length() - 1, logBuffer.length());
				}
				crashRecord.setLogs(StatUtils.encodeBase64(logBuffer.toString()));
				outputBuffer.clear();
			} else {
				crashRecord.setLogs("");
			}

			crashEntry = crashRecord.toString();
			activityBuffer.setLength(0);
		}
		StatisticsLog.debug("--activity-crash_data-" + crashEntry);
		return crashEntry;
	}

	private static String formatCustomValue(Object value, String eventType) {

		StringBuffer sb = new StringBuffer(100);
		// A string stays as is unless the event type is ERROR, in which case it is Base64-encoded.
		// Numbers become text, and any type other than String, Number or HashMap becomes "".
		if (value instanceof String) {
			if ("ERROR".equalsIgnoreCase(eventType)) {
				value = StatUtils.encodeBase64((String) value);
			}
		} else if (value instanceof Number) {
			value = String.valueOf(value);
		} else if (value instanceof HashMap<?, ?>) {
			Iterator<?> iterator = ((HashMap<?, ?>) value).entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
				Object key = entry.getKey();
				Object entryValue = entry.getValue();
				// Each map entry becomes "key:value:type". For ERROR events the value is
				// Base64-encoded first, and Calendar values are formatted as yyyyMMddHHmmssSSS.
				if (((key instanceof String)) && (!(entryValue instanceof Calendar))) {
					if ("ERROR".equalsIgnoreCase(eventType)) {
						// For ERROR events each value is Base64 encoded. It is converted to a
						// String first.
						sb.append("#$#").append((String) key).append(":")
								.append(StatUtils.encodeBase64(String.valueOf(entryValue))).append(":")
								.append(getValueType(entryValue));
					} else {
						sb.append("#$#").append((String) key).append(":").append(entryValue).append(":")
								.append(getValueType(entryValue));
					}
				} else {
					Calendar calendar = (Calendar) entryValue;
					sb.append("#$#")
							.append(key)
							.append(":")
							.append(new SimpleDateFormat("yyyyMMddHHmmssSSS").format(calendar.getTimeInMillis())
									.toString()).append(":").append(getValueType(entryValue));
				}
			}
			// Removes the leading "#$#": for a non-ERROR event, {n=5} becomes "n:5:D".
			value = "" + sb.toString();
			int length = ((String) value).length();
			if (length != 0) {
				value = ((String) value).substring(3, length);
			}
		} else {
			StatisticsLog.debug("未知数据类型过滤统计");
			value = "";
		}

		return (String) value;
	}

	final void saveMonitorData() {
		StatisticsLog.debug("--saveMonitorDataToFile--");
		// Queues a single combined record when any of the four monitor strings has content.
		// saveDataToFile refuses "sys_data", so this is the one path into that queue.
		if (!TextUtils.isEmpty(timeData) || !TextUtils.isEmpty(runData) || !TextUtils.isEmpty(httpData)
				|| !TextUtils.isEmpty(perfData)) {
			StringBuffer record = new StringBuffer(200);
			record.append("sys_data:").append(sysData).append("!@!").append("run_data:").append(runData)
					.append("!@!").append("http_data:").append(httpData).append("!@!").append("perf_data:")
					.append(perfData).append("!@!").append("time_data:").append(timeData);
			dispatchDataToQueue(record.toString(), "sys_data");
		}
	}

	final void saveSocketData() {
		StatisticsLog.debug("--saveSocketDataToFile--");
		if (!TextUtils.isEmpty(socketBasicData) || !TextUtils.isEmpty(socketRwData)
				|| !TextUtils.isEmpty(socketExceptionData) || !TextUtils.isEmpty(socketTimeData)) {
			StringBuffer record = new StringBuffer(200);
			// Packs all four socket strings, with the system header, into one "socket_data"
			// record.
			record.append("sys_data:").append(sysData).append("!@!").append("socket_data_basic:")
					.append(socketBasicData).append("!@!").append("socket_data_rw:").append(socketRwData).append("!@!")
					.append("socket_data_exception:").append(socketExceptionData).append("!@!")
					.append("socket_data_time:").append(socketTimeData);
			dispatchDataToQueue(record.toString(), "socket_data");
		}
	}

	/* package */final void saveDnsData() {
		StatisticsLog.debug("--saveDnsHijackDataToFile--");
		saveDataToFile(dnsData, "dns_data");
	}

	/**
	 * 保存数据到对应的发送队列
	 * 
	 * @param data
	 *            数据实体
	 * @param dataType
	 *            数据类型
	 */
	private void saveDataToFile(String data, String dataType) {
		// Builds the system header first, so even queued data carries device details. The record
		// looks like "sys_data:<header>!@!crash_data:<data>".
		if (TextUtils.isEmpty(sysData)) {
			sysData = this.buildSysData();
		}
		if (TextUtils.isEmpty(data)) {
			return;
		}
		// "sys_data" records are built only by saveMonitorData.
		if ("sys_data".equals(dataType))
			return;
		StringBuffer record = new StringBuffer(200);
		record.append("sys_data:").append(sysData).append("!@!").append(dataType).append(":")
				.append(data);
		dispatchDataToQueue(record.toString(), dataType);
	}

	private void dispatchDataToQueue(String record, String dataType) {
		String queueName;
		// Maps data types to queue names. An unknown type is logged and the record is dropped.
		if ("crash_data".equals(dataType)) {
			queueName = "sendQueuecrash";
		} else if ("dns_data".equals(dataType)) {
			queueName = "sendQueuedns";
		} else if ("custom_data".equals(dataType)) {
			queueName = "sendQueuecus";
		} else if ("jsError".equals(dataType)) {
			queueName = "sendQueueJs";
		} else if ("sys_data".equals(dataType)) {
			queueName = "sendQueuesys";
		} else if ("webviewData".equals(dataType)) {
			queueName = "sendQueueWebView";
		} else if ("anr_data".equals(dataType)) {
			queueName = "sendQueueAnr";
		} else if ("code_perf_data".equals(dataType)) {
			queueName = "sendQueueCodePerf";
		} else if ("socket_data".equals(dataType)) {
			queueName = "sendQueueSocket";
		} else {
			StatisticsLog.error("saveDataToFile, error, data_type = " + dataType);
			return;
		}
		prefs.addLimitedRecord(queueName, record);
	}

	/**
	 * 崩溃数据保存
	 */
	final void saveCrashData() {
		StatisticsLog.debug("--saveCrashDataToFile--");
		saveDataToFile(crashData, "crash_data");
	}

	/**
	 * 自定义数据保存
	 * 
	 * @param data
	 *            自定义数据
	 */
	/* package */final void saveCustomData(String data) {
		StatisticsLog.debug("--saveCusDataToFile--");
		saveDataToFile(data, "custom_data");
	}

	/* package */final void saveWebViewData(String data) {
		StatisticsLog.debug("--saveWebviewDataToFile--");
		saveDataToFile(data, "webviewData");
	}

	/* package */final void saveJsErrorData(String data) {
		StatisticsLog.debug("--savejserrorDataToFile--");
		saveDataToFile(data, "jsError");
	}

	final void saveCodePerfData(String data) {
		StatisticsLog.debug("--saveCodePerfDataToFile--");
		saveDataToFile(data, "code_perf_data");
	}

	/**
	 * 定时采集CPU使用率、内存及网络信息
	 */
	private final class MonitorThread extends Thread {
		private MonitorThread() {
		}

		/**
		 * Each cycle reads CPU times, memory and network, sleeps 60 s and reads CPU again. Process
		 * delta 30 over total delta 600 stores 5% as render time; the total delta gives
		 * 600*100/60000 = 1.0 as load time. Memory goes into dom time and the network detail into
		 * the name.
		 */
		@Override
		public final void run() {
			PerformanceData sample = null;
			int count = 0;
			while (true) {
				if (!running)
					return;
				try {
					float totalCpuBefore = DeviceInfoUtil.getTotalCpuTime();
					float processCpuBefore = DeviceInfoUtil.getProcessCpuTime();
					Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
					Debug.getMemoryInfo(memoryInfo);
					StatisticsLog.debug("---getAppMemory called---appMemory=" + memoryInfo.getTotalPss());
					appMemory = memoryInfo.getTotalPss();
					processName = DeviceInfoUtil.getProcessName(context);
					String[] networkInfoParts = DeviceInfoUtil.getNetworkInfo(context);
					networkInfo = networkInfoParts[0];
					networkDetail = networkInfoParts[1];

					Thread.sleep(60000);
					float totalCpuAfter = DeviceInfoUtil.getTotalCpuTime();
					float processCpuAfter = DeviceInfoUtil.getProcessCpuTime();
					float processCpuPercent = (processCpuAfter - processCpuBefore) * 100.0f / (totalCpuAfter - totalCpuBefore);
					sample = new PerformanceData();

					PerformanceData.Metrics metrics = sample.getMetrics();

					metrics.setRenderTime(processCpuPercent);
					metrics.setDomTime(appMemory);
					metrics.setName(networkDetail);
					metrics.setLoadTime((totalCpuAfter - totalCpuBefore) * 100.0f / 60000);
					// Checked again after the sleep, so a sample taken after sendData(2) is not
					// added.
					if (!running)
						return;
					count++;
					// Every tenth sample, about ten minutes, sends message 8, which makes the
					// handler submit a system-data upload.
					if (count >= 10) {
						handler.sendEmptyMessage(8);
						count = 0;
					}
					runDataList.add(sample);
				} catch (InterruptedException interruptedException) {
					continue;
				}
			}
		}
	}

	public final class MessageHandler extends Handler {
		final StatisticsService service = StatisticsService.this;

		@Override
		public final void handleMessage(Message msg) {
			super.handleMessage(msg);
			String province;
			String city;
			if (msg.what == 7) {// 获取位置信息失败
				String locationCode = (String) msg.obj;
				if (!TextUtils.isEmpty(locationCode))
					prefs.putValue("locationcode", locationCode);
				StatisticsLog.debug("GET_LOCATION_FAIL");

			} else if (msg.what == 6) {// 获取位置信息成功
				StatisticsLog.debug("GET_LOCATION_SUCCESS");

				String locationReply = (String) msg.obj;
				// The reply must split on "&" into exactly three parts: the second is the province
				// and the third the city. Non-empty values are stored and "locationcode" is set to
				// "200".
				String[] locationParts = locationReply.split("&");// 以&分割
				if (locationParts.length == 3) {
					province = locationParts[1];
					city = locationParts[2];
					StatisticsLog.debug("province=" + province + ", city=" + city);
					if (!TextUtils.isEmpty(city))
						prefs.putValue("city", city);// 存入city
					if (!TextUtils.isEmpty(province))
						prefs.putValue("province", province);// 存入province
					prefs.putValue("locationcode", "200");
				}

			} else if (msg.what == 1 || msg.what == 2 || msg.what == 3
					|| msg.what == 5 || msg.what == 10 || msg.what == 9) {
				sendData(1);
			} else if (msg.what == 8) {
				SysDataUploadTask uploadTask = new SysDataUploadTask(this);
				executor.submit(uploadTask);

			} else if (msg.what == 11) {
				submitSendTasks();
			}
		}
	}

	public final LocalStore getPrefs() {
		return prefs;
	}

	StatisticsReporter reporter;

	private int chargeFlag = 0;

	public class ProgressBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String pn = intent.getPackage();
			int pid = intent.getIntExtra("process_pid", -1);
			// Acts only on intents addressed to this app's package. sendData(2) runs when the pid
			// extra matches this process or the app is in the background; a missing pid defaults
			// to -1.
			if (context.getApplicationContext().getPackageName().equals(pn)) {
				if (action.equals("statistic.action.sendinfo.background")) {
					if ((pid == android.os.Process.myPid()) || AppUtils.isAppInBackground(context))
						sendData(2);
				}
			}
		}
	}

	public class ConnBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context receiverContext, Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					// Reads the connection through the service's own context rather than the
					// receiver's.
					connectType = DeviceInfoUtil.getConnectType(context);
					prefs.putValue("connectType", connectType);
					// Message 11 makes the handler resubmit all non-empty send queues now that the
					// network changed.
					handler.sendEmptyMessage(11);

					String typeType = new String(connectType);
					HookUtils.updateNetType(typeType);

					// 确定连接方式是否有效
					String validConnectType = DeviceInfoUtil.NetType.NONE;
					if (typeType.equals(DeviceInfoUtil.NetType.WIFI))
						validConnectType = DeviceInfoUtil.getConnectDetail(context);
					StatisticsService.this.validConnectType = TextUtils.isEmpty(validConnectType) ? typeType
							: validConnectType;
					LogUtil.debug("HookUtils", "lastValidConnectType =" + lastValidConnectType + "  ValidConnectType="
							+ StatisticsService.this.validConnectType);
					if (!TextUtils.isEmpty(StatisticsService.this.validConnectType)) {
						// A changed effective connection refreshes the network type and starts a
						// "NetExchange" thread with the new type and carrier. A non-empty
						// connection starts the MaaCore check thread, and an empty one stops it.
						if (!lastValidConnectType.equals(StatisticsService.this.validConnectType)) {
							networkType2 = DeviceInfoUtil.getNetworkType(context);
							String providersName = DeviceInfoUtil.getProvidersName(context);
							Thread thread = new Thread(new HookTask(this, typeType, providersName));
							thread.setName("NetExchange");
							thread.start();
						}
						lastValidConnectType = StatisticsService.this.validConnectType;
						MaaCore.startCheckThread();
					} else {
						MaaCore.stopCheckThread();
					}

				} else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					// The level becomes a one-decimal percentage: level 45 on scale 100 gives
					// "45.0", and missing extras give "-1.0".
					double batteryPercent = -1;
					int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					if ((level >= 0) && (scale > 0))
						batteryPercent = level * 100.0F / scale;
					DecimalFormat decimalFormat = new DecimalFormat("0.0");
					batteryLevel = decimalFormat.format(batteryPercent);
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
					// Only BATTERY_STATUS_CHARGING sets the flag; a full or unknown status counts
					// as not charging.
					if (status == BatteryManager.BATTERY_STATUS_CHARGING)
						chargeFlag = 1;
					else {
						chargeFlag = 0;
					}
				}
			} catch (Throwable t) {
				LogUtil.debug("ConnBroadcastReceiver", "localThrowable:" + t.getMessage());
			}
		}

	}

	private TelephonyManager telephonyManager() {
		// Created lazily, so context must already be set by init.
		if (telephonyManager == null) {
			telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		}
		return telephonyManager;
	}

	public final PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		// Requests activity info for this app's own package; NameNotFoundException is passed to
		// the caller.
		return packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
	}

	private static String getActivityName(Object activity) {
		String result = "";
		try
		{
			// getCanonicalName returns null for anonymous and local classes.
			result = activity.getClass().getCanonicalName();
		} catch (Exception e) {
			StatisticsLog.debug("getActivityNamegetActivityNamegetActivityName");
		}

		return result;
	}

	private PerformanceData buildRunData(String pageName) {
		List<PerformanceData> samples;
		// Copies the list under its monitor but leaves it intact, unlike sendData(2). With no
		// samples, all metrics are 0 and the name is "".
		synchronized (runDataList) {
			samples = new ArrayList<PerformanceData>(runDataList);
		}

		PerformanceData runData = new PerformanceData();
		float loadTime = 0f, renderTime = 0f, domTime = 0f;
		String metricsName = "";
		if (samples.size() == 0) {
			runData.setPageName(pageName);
			runData.setPageType(pageName);
			runData.setPageId(pageId);
			runData.getMetrics().setLoadTime(0f);
			runData.getMetrics().setRenderTime(0f);
			runData.getMetrics().setName("");
			runData.getMetrics().setDomTime(0f);
		} else {
			int sampleCount = samples.size();
			for (PerformanceData sample : samples) {
				loadTime += sample.getMetrics().getLoadTime();
				renderTime += sample.getMetrics().getRenderTime();
				domTime += sample.getMetrics().getDomTime();
				metricsName = sample.getMetrics().getName();
			}
			loadTime = loadTime / sampleCount;
			renderTime = renderTime / sampleCount;
			domTime = domTime / sampleCount;
			runData.setPageName(pageName);
			runData.setPageType(pageName);
			runData.setPageId(pageId);
			runData.getMetrics().setLoadTime(loadTime);
			runData.getMetrics().setRenderTime(renderTime);
			runData.getMetrics().setName(metricsName);
			runData.getMetrics().setDomTime(domTime);
		}
		return runData;
	}

	private static String getValueType(Object v) {
		// Type codes go into custom records: "S" for String and for anything unmatched, "B" for
		// Boolean, "T" for Calendar and "D" for any Number, e.g. an Integer.
		String result = "S";
		if ((v instanceof String)) {
			result = "S";
		} else if ((v instanceof Boolean)) {
			result = "B";
		} else if ((v instanceof Calendar)) {
			result = "T";
		} else if ((v instanceof Number)) {
			result = "D";
		}
		return result;
	}

	public static String getCrashTag() {
		return "Statistics_sdk_crash";
	}

	final boolean canUpload() {
		// No network blocks uploads, and Wi-Fi always allows them. Any other network uploads only
		// when the config is not Wi-Fi-only; for example, mobile data with the Wi-Fi-only flag
		// returns false.
		connectType = DeviceInfoUtil.getConnectType(context);
		if (DeviceInfoUtil.NetType.NONE.equals(connectType)) { // 无网络时不上传
			return false;
		}
		// WIFI 下总是上传，其他网络由服务器配置决定
		if (connectType.equals(DeviceInfoUtil.NetType.WIFI)) {
			return true;
		}
		return !samplingConfig.isUploadInWifi();
	}

	/**
	 * 判断是否是第一次运行
	 * 
	 * @return
	 */
	public final boolean isFirstRun() {
		// Changed only through setFirstRun; it is unrelated to the "isFirstIn" value that onResume
		// reads.
		return firstRun;
	}

	/**
	 * 设置是否第一运行阶段
	 * 
	 * @param firstRun
	 */
	public final void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	public final RemoteConfig getSamplingConfig() {
		return samplingConfig;
	}

	public final MessageHandler getHandler() {
		return this.handler;
	}

	public final ConfigEntry getProcessInfo() {
		return processInfo;
	}

}
