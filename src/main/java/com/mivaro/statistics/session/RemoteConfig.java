/*
 * Holds the sampling ratios, latency limits and switches for statistics collection, starting from
 * built-in defaults that a JSON settings string overwrites. parse reads nine required integer keys
 * with getInt and four optional ones with optInt, turning 0/1 flags into booleans. setNoResRatio
 * and setResRatio let callers overwrite two of the ratios directly.
 */
package com.mivaro.statistics.session;

import android.text.TextUtils;

import com.mivaro.statistics.tools.StatisticsLog;
import com.mivaro.statistics.tools.StatisticsService;

import org.json.JSONException;
import org.json.JSONObject;

/** 远程采样 配置 */
public final class RemoteConfig {
	/** 采用率 */
	private int samplingRatio = 2;

	/** 请求url 不含资源后缀采用率 */
	private int noResRatio = 60;
	/** 请求 url 含资源后缀采用率 */
	private int resRatio = 30;
	/** 自定义 数据 采集 采用率 */
	private int customRatio = 100;


	/** web view 数据采用率 */
	private int webViewRatio = 0;

	/** socket 数据采用率 */
	private int socketRatio = 0;

	/** 是否开启异常检测 */
	private boolean anrEnabled = false;

	/** 边跑边采开关 */
	private int codePerfRatio = 0;

	/** https上报开关 */
	private boolean httpsEnabled = false;

	/**
	 * 是否允许 wifi 下 才上传
	 */
	private boolean uploadInWifi = false;

	/** web view 超时 */
	private int webViewLatency = 0;
	/** Http请求超时 */
	private int httpLatency = 1200;

	/**
	 * 网络探测开关
	 */
	private boolean netCheck = true;

	public RemoteConfig(final String json) {
		// Parses with isInit true, so the ip key is neither required nor read; an empty or
		// unparsable string leaves every default in place.
		this.parse(json, true);
	}

	public final boolean parse(final String json, final boolean isInit) {
		boolean result = false;
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObject = new JSONObject(json);
				// Outside init, ip is read first and handed to StatisticsService, so a missing ip
				// aborts the parse before any ratio changes.
				if (!isInit) {
					StatisticsService.getInstance().setIp(
							jsonObject.getString("ip"));
				}
				// Fields are assigned one at a time. A missing or non-integer required key stops
				// the parse at that point: earlier fields keep their new values, later ones keep
				// their old values, and parse returns false.
				samplingRatio = jsonObject.getInt("sampling");
				customRatio = jsonObject.getInt("customratio");
				noResRatio = jsonObject.getInt("noresratio");
				resRatio = jsonObject.getInt("resratio");
				webViewRatio = jsonObject.getInt("webviewRatio");
				// Only exactly 1 turns this on; 0, 2 or any other number gives false.
				uploadInWifi = jsonObject.getInt("uploadInWifi") == 1;
				webViewLatency = jsonObject.getInt("webviewLatency");
				httpLatency = jsonObject.getInt("httpLatency");
				netCheck = jsonObject.getInt("netCheck") == 1;
				// optInt returns 0 for a missing key, so without anrRatio anrEnabled becomes
				// false.
				anrEnabled = (jsonObject.optInt("anrRatio") == 1);
				socketRatio = jsonObject.optInt("socketRatio", 0);
				codePerfRatio = jsonObject.optInt("codePerfRatio", 0);
				httpsEnabled = jsonObject.optInt("httpsSwitch", 0) == 1;
				result = true;
			} catch (JSONException e) {
				StatisticsLog.error("setting init new json error!");
			}
		}
		return result;
	}

	public final int getWebViewRatio() {
		return webViewRatio;
	}

	public final void setNoResRatio(final int noResRatio) {
		this.noResRatio = noResRatio;
	}

	public final int getSamplingRatio() {
		return samplingRatio;
	}

	public final void setResRatio(final int resRatio) {
		this.resRatio = resRatio;
	}

	public final int getNoResRatio() {
		return noResRatio;
	}

	public final int getResRatio() {
		return resRatio;
	}

	public final int getCustomRatio() {
		return customRatio;
	}

	public final boolean isUploadInWifi() {
		return uploadInWifi;
	}

	public final int getWebViewLatency() {
		return webViewLatency;
	}

	public final int getHttpLatency() {
		return httpLatency;
	}

	public final boolean isNetCheck() {
		return netCheck;
	}

	public final int getSocketRatio() {
		return socketRatio;
	}

	public final boolean isAnrEnabled() {
		return anrEnabled;
	}

	public final int getCodePerfRatio() {
		return codePerfRatio;
	}

	public final boolean isHttpsEnabled() {
		return httpsEnabled;
	}
}
