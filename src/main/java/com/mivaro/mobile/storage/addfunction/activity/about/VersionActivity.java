/*
 * Shows the installed version name, and asks the server for an update when the screen opens and on
 * each tap of update_default. Both callbacks switch to the UI thread with runOnUiThread before
 * they touch the views. An empty payload means the app is up to date. Otherwise the text before
 * the first ';' is shown as the latest version. The download address is read from the shared
 * preference "downloadAddr", not from the payload.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpOriginal;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

/**
 * 版本信息：当前版本与服务器上的最新版本
 */
public class VersionActivity extends BaseActivity {

	private TextView version;
	private TextView versionInfo;
	private TextView updateContent;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText(R.string.versionInfo);
	}

	@Override
	public void initView() {
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.currentVersion)
				+ SuningFunctionUtils.getVerName(this));
		version = (TextView) findViewById(R.id.version);
		versionInfo = (TextView) findViewById(R.id.versionInfo);
		updateContent = (TextView) findViewById(R.id.updateContent);
		findViewById(R.id.update_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkUpdate();
			}
		});
		checkUpdate();
	}

	private void checkUpdate() {
		// Placeholder status that the callback replaces with the outcome or the error message.
		versionInfo.setText("正在检查更新...");
		CommonHttpOriginal.getInstance().update(new InterfaceHttpListener() {
			@Override
			public void onHttpSuccess(final Object result, Object... bindObj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 有新版本时为 "version;url"，已是最新为 ""
						String payload = (String) result;
						if (TextUtils.isEmpty(payload)) {
							versionInfo.setText("已是最新版本");
							version.setText("");
							updateContent.setText("");
						} else {
							versionInfo.setText("发现新版本");
							// Example: "2.1.0;x" shows "最新版本：2.1.0". A non-empty payload must
							// contain ';' for this substring to work.
							version.setText("最新版本：" + payload.substring(0, payload.indexOf(';')));
							// Falls back to an empty address when the preference has never been
							// stored.
							updateContent.setText("下载地址：" + SuningStorageApplication.getInstance()
									.getSharedPreferences().getString("downloadAddr", ""));
						}
					}
				});
			}

			@Override
			public void onHttpFailure(int errorCode, final String errorMsg, Object... bindObj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The failure message replaces the status text as it is; the version and
						// content fields keep their previous text.
						versionInfo.setText(errorMsg);
					}
				});
			}
		});
	}
}
