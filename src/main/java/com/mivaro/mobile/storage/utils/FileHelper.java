/*
 * Resolves the app-specific external upload directory and caches it in a public static field after
 * the first lookup. Each call still rechecks that external storage is mounted and that the
 * directory exists.
 */
package com.mivaro.mobile.storage.utils;

import android.os.Environment;

import com.mivaro.mobile.sdk.exception.ExternalStorageUnmountedException;
import com.mivaro.mobile.storage.SuningStorageApplication;

import java.io.File;
import java.io.IOException;

/**
 * 销单图片（upload{N}.jpg）存放目录
 */
public class FileHelper {
	/** 上传图片目录，首次调用 getBasePath 后才有值 */
	public static File basePath;

	/**
	 * 取得（必要时创建）外部存储上的上传图片目录
	 * 
	 * @throws IOException
	 *             外部存储未挂载或目录无法创建
	 */
	public static File getBasePath() throws IOException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			throw new ExternalStorageUnmountedException("external storage not mounted");
		}
		if (basePath == null) {
			basePath = SuningStorageApplication.getInstance().getExternalFilesDir("upload");
		}
		// getExternalFilesDir can return null. A cached directory deleted since the last call is
		// recreated here with mkdirs.
		if (basePath == null || (!basePath.isDirectory() && !basePath.mkdirs())) {
			throw new IOException("cannot create upload directory");
		}
		return basePath;
	}
}
