/*
 * Handles the app moving to the background: if the service is not yet paused and the app is in the
 * background, it collects performance data and stamps the end of active time. It then saves a
 * TimeData covering the session start to that end under "time_data", marks the service paused and
 * broadcasts a background notice. Runs that find paused already set do nothing, so this work
 * happens once per background period.
 */
package com.mivaro.statistics.tools;

import android.content.Intent;

import com.mivaro.maa.utils.HookUtils;
import com.mivaro.statistics.beans.TimeData;
import com.mivaro.statistics.system.AppUtils;

final class OnPauseTask implements Runnable {
	final StatisticsService service;

	OnPauseTask(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		try {
			if (!this.service.paused && AppUtils.isAppInBackground(this.service.context)) {
				this.service.collectPerfData();
				this.service.activeEndTime = StatUtils.currentTimestamp();
				this.service.pauseTime = System.currentTimeMillis();
				// The next resume starts a new foreground period, and a new session after 30 s away.
				this.service.lastResumeTime = this.service.pauseTime;
				// One chained assignment sets both firstResume and paused to true; paused is the
				// flag that makes later runs skip.
				this.service.firstResume = this.service.paused = true;
				TimeData timeData = new TimeData(this.service.sessionStartTime, this.service.activeEndTime);
				LocalStore statisticsPreferences = this.service.prefs;
				StringBuilder sb = new StringBuilder();
				sb.append(timeData.toString());
				statisticsPreferences.putValue("time_data", sb.toString());
				StringBuilder sb2 = new StringBuilder();
				sb2.append("---onPause called---activeStartTime=");
				sb2.append(this.service.activeStartTime);
				sb2.append(", activeEndTime=");
				sb2.append(this.service.activeEndTime);
				StatisticsLog.debug(sb2.toString());
				HookUtils.setBackground(1);
				Intent intent = new Intent("statistic.action.sendinfo.background");
				// setPackage limits delivery to receivers inside this app's own package.
				intent.setPackage(this.service.context.getPackageName());
				intent.putExtra("process_pid", this.service.getProcessInfo().getPriority());
				this.service.context.sendBroadcast(intent);
			}
		} catch (Exception e) {
			StatisticsLog.debug("--onPause--Runnable--exception");
		}
	}
}
