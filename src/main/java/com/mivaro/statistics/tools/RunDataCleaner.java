/*
 * Sends run, HTTP, performance and time data in one monitor upload with the shared system data and
 * URL. A failed send calls saveMonitorData, and then the four matching preferences are removed
 * whatever the result.
 */
package com.mivaro.statistics.tools;

final class RunDataCleaner implements Runnable {
	final StatisticsService service;

	RunDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendMonitor(this.service.sysData, this.service.runData, this.service.httpData, this.service.perfData, this.service.timeData, this.service.url)) {
			this.service.saveMonitorData();
		}
		StatisticsLog.debug("--deletesaveddata-run,perf,http,time_data-");
		this.service.prefs.removeValue("run_data");
		this.service.prefs.removeValue("perf_data");
		this.service.prefs.removeValue("http_data");
		this.service.prefs.removeValue("time_data");
	}
}
