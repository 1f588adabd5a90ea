/*
 * Builds the content URIs for the remain_data and key_value tables from StatisticContentProvider's
 * authority; each Uri is parsed once, when its nested class is first loaded.
 */
package com.mivaro.statistics.database;

import android.net.Uri;
import android.provider.BaseColumns;

import com.mivaro.statistics.contentprovider.StatisticContentProvider;

/**
 * 
 * @category statistic 数据库操作类
 * 
 */
public final class StatisticContract {

	public static final class RemainDataColumns implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://"
				+ StatisticContentProvider.getAuthority() + "/remain_data");
	}

	public static final class KeyValueColumns implements BaseColumns {
		public static final Uri contentUri = Uri.parse("content://"
				+ StatisticContentProvider.getAuthority() + "/key_value");
	}
}
