/*
 * App configuration singleton, created on the first getConfigInstance call from the application
 * context. The constructor loads storage.properties from assets and publishes http_prefix,
 * EDS_URL, UPDATE_URL and the default SharedPreferences as static fields, which stay null until
 * then. A missing or unreadable asset throws IllegalStateException. The database helper and the
 * timer are created lazily, and the one database helper is shared by every DAO that asks for it.
 */
package com.mivaro.mobile.storage.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mivaro.mobile.sdk.configuration.Config;
import com.mivaro.mobile.sdk.network.HttpConnectionFactory;
import com.mivaro.mobile.sdk.network.IHttpConnectionFactory;
import com.mivaro.mobile.sdk.persistent.DefaultPersistentStore;
import com.mivaro.mobile.sdk.persistent.IPersistentStore;
import com.mivaro.mobile.sdk.threadpool.ThreadPool;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Timer;

/**
 * 应用配置：服务器地址取自 assets 中的 storage.properties
 */
public class SuningStorageConfig extends Config {

	private static final String SETTINGS = "storage.properties";

	/** 主服务器地址，以 "/" 结尾 */
	public static String http_prefix;

	/** 站点服务器地址，以 "/" 结尾 */
	public static String EDS_URL;

	/** 版本文件地址 */
	public static String UPDATE_URL;

	/** 登录信息（默认 SharedPreferences） */
	public static SharedPreferences mPref;

	/**
	 * Daemon timer thread, so pending tasks do not keep the process alive.
	 */
	private static Timer sTimer;

	private final Context mContext;

	private final Properties mProperties = new Properties();

	private final IHttpConnectionFactory mConnectionFactory = new HttpConnectionFactory();

	private final IPersistentStore mPersistentStore = new DefaultPersistentStore();

	private final ThreadPool mThreadPool = new ThreadPool();

	private SuningStorageDBHelper mDBHelper;

	private SuningStorageConfig(Context context) {
		mContext = context;
		try {
			InputStream in = context.getAssets().open(SETTINGS);
			mProperties.load(in);
			in.close();
		} catch (IOException e) {
			// The IOException is rethrown unchecked, so getConfigInstance fails instead of
			// returning a config without server addresses.
			throw new IllegalStateException(SETTINGS, e);
		}
		// getAppProperty returns null for a missing key, so a missing entry leaves the static
		// null, not empty.
		http_prefix = getAppProperty("http_prefix");
		EDS_URL = getAppProperty("EDS_URL");
		UPDATE_URL = getAppProperty("UPDATE_URL");
		mPref = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static synchronized SuningStorageConfig getConfigInstance() {
		// synchronized, so two threads cannot each build an instance and overwrite the statics.
		if (instance == null) {
			instance = new SuningStorageConfig(SuningStorageApplication.getInstance());
		}
		// instance is a field of Config, so the cast is needed.
		return (SuningStorageConfig) instance;
	}

	public static synchronized Timer getTimer() {
		if (sTimer == null) {
			sTimer = new Timer(true);
		}
		return sTimer;
	}

	/**
	 * Lazily built on first use and then shared, so all DAOs use one helper.
	 */
	public synchronized SuningStorageDBHelper getDBHelper() {
		if (mDBHelper == null) {
			mDBHelper = new SuningStorageDBHelper(mContext);
		}
		return mDBHelper;
	}

	public ThreadPool getThreadPool() {
		return mThreadPool;
	}

	public String getImei() {
		return SuningStorageApplication.getInstance().getImei();
	}

	@Override
	public String getAppProperty(String key) {
		return mProperties.getProperty(key);
	}

	@Override
	public IHttpConnectionFactory getConnectionFactory() {
		return mConnectionFactory;
	}

	@Override
	public int getPixelsPerInch() {
		// Reports the screen density in dpi, such as 320 on an xhdpi device.
		return mContext.getResources().getDisplayMetrics().densityDpi;
	}

	@Override
	public IPersistentStore getPersistentStore() {
		return mPersistentStore;
	}

	@Override
	public String getVersion() {
		return SuningFunctionUtils.getVerName(mContext);
	}
}
