/*
 * Holds process-wide state for the app: the logged-in user's and site's identifiers, the last
 * known location, the device identifier and a list of open activities. onCreate stores the running
 * instance in a static field so getInstance hands it out everywhere, then builds the default
 * preferences, reads the device ID and starts the map manager, crash handler and statistics
 * service. Each identity getter prefers its public in-memory field and falls back to a preferences
 * key when that field is null or empty. Activities register through addActivity and
 * removeActivity, which lets finishAllActivity and exit close every tracked screen at once.
 */
package com.mivaro.mobile.storage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Process;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.mivaro.mobile.storage.addfunction.utils.CrashHandler;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;

import java.util.LinkedList;
import java.util.List;

public class SuningStorageApplication extends Application {

    /**
     * Assigned in onCreate, so once the application has started getInstance returns the
     * system-created object.
     */
    private static SuningStorageApplication instance;
    /**
     * Default preferences, filled in onCreate; before that, getSharedPreferences looks them up on
     * each call without caching them.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Open activities in registration order; addActivity keeps duplicates out and
     * finishAllActivity walks it.
     */
    private List<Activity> activitys = new LinkedList<Activity>();
    public String siteDesc;// 站点描述
    public String rdcDesc;// 地址描述
    public String globleUserId;
    public String globleUserNickName;
    public String globleCompanyCode;
    public String globleUserCode;
    public String siteId;
    public boolean isUploadGPSInfo = true;// 判断是否已上传定位信息
    public boolean isDelete = false;// 是否清除缓存数据
    public boolean bNetWorkNormal = true;// 标识网络阻塞
    private String mLatitude;
    private String mLongitude;
    private BMapManager mBMapManager = null;// 百度地图服务
    private String mImei;
    private String mPhoneNum;

    public List<Activity> getActivitys() {
        return activitys;
    }

    public static SuningStorageApplication getInstance() {
        if (instance == null) {
            instance = new SuningStorageApplication();
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        if (this.sharedPreferences == null) {
            return PreferenceManager
                    .getDefaultSharedPreferences(SuningStorageApplication
                            .getInstance());
        }
        return this.sharedPreferences;
    }

    /**
     * Returns the in-memory value when non-empty, otherwise the value stored under "siteDesc", or
     * "" if none. Setting the public field to "" therefore brings back the stored value rather
     * than clearing it; the getters below follow the same pattern with their own keys.
     */
    public String getSiteDesc() {
        if (TextUtils.isEmpty(siteDesc)) {
            return getSharedPreferences().getString("siteDesc", "");
        }
        return siteDesc;
    }

    public String getRdcDesc() {
        if (TextUtils.isEmpty(rdcDesc)) {
            return getSharedPreferences().getString("rdcDesc", "");
        }
        return rdcDesc;
    }

    public String getGlobleUserId() {
        if (TextUtils.isEmpty(globleUserId)) {
            // The preference key differs from the field name: userId here, then name, companyCode,
            // ztmdNo and zexId in the following getters.
            return getSharedPreferences().getString("userId", "");
        }
        return globleUserId;
    }

    public String getGlobleUserNickName() {
        if (TextUtils.isEmpty(globleUserNickName)) {
            return getSharedPreferences().getString("name", "");
        }
        return globleUserNickName;
    }

    public String getGlobleCompanyCode() {
        if (TextUtils.isEmpty(globleCompanyCode)) {
            return getSharedPreferences().getString("companyCode", "");
        }
        return globleCompanyCode;
    }

    public String getGlobleUserCode() {
        if (TextUtils.isEmpty(globleUserCode)) {
            return getSharedPreferences().getString("ztmdNo", "");
        }
        return globleUserCode;
    }

    public String getSiteId() {
        if (TextUtils.isEmpty(siteId)) {
            return getSharedPreferences().getString("zexId", "");
        }
        return siteId;
    }

    /**
     * @return 员工编号
     */
    public String getPernr() {
        // No in-memory field backs this value; it is always read from preferences, "" when absent.
        String pernr = getSharedPreferences().getString("pernr", "");
        return pernr;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the getInstance calls below so they receive this object instead of
        // creating another one.
        instance = this;

        this.sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(SuningStorageApplication
                        .getInstance());

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Read once at startup and only returned by getImei afterwards.
        mImei = telephonyManager.getDeviceId();
        mBMapManager = new BMapManager(getApplicationContext());
        mBMapManager.init(
                "YOUR_BAIDU_MAP_KEY", new MyGeneralListener());

        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getInstance());

        //初始化数据分析服务
        initStatistics();

    }


    public void initStatistics() {
        CloudytraceStatisticsProcessor.setAppKey("YOUR_STATISTICS_APP_KEY")
                .enableDebug(false)
                .start(getInstance());
    }


    /**
     * onCreate does not call this; the image loader gets the library's default configuration only
     * when some caller runs it with a context.
     */
    public void initImageLoader(Context context) {

        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
        ImageLoader.getInstance().init(config);
    }

    /**
     * 设置当前位置
     */
    public void setLocation(String mLongitude, String mLatitude) {
        // 设置经度
        if (mLongitude != null) {
            // A null argument keeps the previous coordinate, so either value can be updated on its
            // own.
            this.mLongitude = mLongitude;
        }
        // 设置纬度
        if (mLatitude != null) {
            this.mLatitude = mLatitude;
        }
    }

    /**
     * @return 经度
     */
    public String getLongitude() {
        // A value containing "E" in either case, such as "1.5E-4" in scientific notation, is
        // reported as "" just like an empty or unset one; "118.78" is returned unchanged.
        // getLatitude applies the same rule.
        if (!TextUtils.isEmpty(mLongitude) && !mLongitude.toUpperCase().contains("E")) {
            return mLongitude;
        } else {
            return "";
        }
    }

    /**
     * @return 纬度
     */
    public String getLatitude() {
        if (!TextUtils.isEmpty(mLatitude) && !mLatitude.toUpperCase().contains("E")) {
            return mLatitude;
        } else {
            return "";
        }
    }

    public BMapManager getBMapManager() {
        return mBMapManager;
    }

    public void setBMapManager(BMapManager bMapManager) {
        this.mBMapManager = bMapManager;
    }

    public String getImei() {
        return mImei;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.mPhoneNum = phoneNum;
    }

    public void addActivity(Activity activity) {
        // Adds directly when the list is empty and otherwise only if the activity is not yet
        // present, so registering the same activity twice leaves a single entry.
        if (activitys != null && activitys.size() > 0) {
            if (!activitys.contains(activity)) {
                activitys.add(activity);
            }
        } else {
            activitys.add(activity);
        }
    }

    public void removeActivity(Activity activity) {
        if (activitys != null && activitys.size() > 0 && activitys.contains(activity))
            activitys.remove(activity);
    }

    /**
     * 关闭所有的ACTIVITY
     */
    public void finishAllActivity() {
        if (activitys != null && activitys.size() > 0) {
            // Only asks each activity to finish; entries leave the list when each activity calls
            // removeActivity, as BaseActivity does in onDestroy.
            for (Activity activity : activitys) {
                activity.finish();
            }
        }
    }

    public void exit() {
        finishAllActivity();
        // Kills the process after asking every tracked activity to finish; System.exit runs only
        // if killProcess has not already ended it.
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    @Override
    public void onTerminate() {
        // Releases the map manager and nulls it, so getBMapManager returns null afterwards.
        if (mBMapManager != null) {
            mBMapManager.destroy();
            mBMapManager = null;
        }
    }

    /**
     * Listener that the map manager's init requires; it ignores both network and permission state
     * reports.
     */
    public static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetNetworkState(int iError) {

        }

        @Override
        public void onGetPermissionState(int iError) {

        }
    }

}
