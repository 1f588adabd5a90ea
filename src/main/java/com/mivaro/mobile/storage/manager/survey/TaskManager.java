/*
 * Holds the shared database helper, fetched from the storage config singleton at construction, and
 * hands it out; the context argument is not used.
 */
package com.mivaro.mobile.storage.manager.survey;

import android.content.Context;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;

/**
 * 任务信息操作管理类
 */
public class TaskManager {
	/** 数据库操作管理类 */
	protected SuningStorageDBHelper helper = null;

	/**
	 * 构造函数，初始化数据库对象
	 * 
	 * @param context
	 */
	public TaskManager(Context context) {
		helper = SuningStorageConfig.getConfigInstance().getDBHelper();
	}

	/**
	 * 取得数据库操作管理类
	 * 
	 * @return SuningStorageDBHelper
	 */
	public SuningStorageDBHelper getDBHelper() {
		// Returns the field when set and null otherwise, which is the field's value in both cases.
		if (helper != null) {
			return helper;
		}
		return null;
	}
}
