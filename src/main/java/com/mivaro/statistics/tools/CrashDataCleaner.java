/*
 * Sends the crash data with the shared system data and URL, calls saveCrashData when that fails,
 * then removes the "crash_data" preference either way.
 */
package com.mivaro.statistics.tools;

final class CrashDataCleaner implements Runnable {
	final StatisticsService service;

	CrashDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendCrash(this.service.sysData, this.service.crashData, this.service.url)) {
			this.service.saveCrashData();
		}
		StatisticsLog.debug("--deletesaveddata-crash_data-");
		this.service.prefs.removeValue("crash_data");
	}
}
