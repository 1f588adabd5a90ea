package com.mivaro.mobile.storage.utils;

import android.app.Dialog;

/**
 * 对话框访问器：SuningStorageActivity 的 onCreateDialog / onPrepareDialog 经由它创建并刷新对话框
 */
public interface IDialogAccessor {
	/** 创建对话框 */
	Dialog create();

	/** 显示前刷新对话框内容 */
	void prepare(Dialog dialog);
}
