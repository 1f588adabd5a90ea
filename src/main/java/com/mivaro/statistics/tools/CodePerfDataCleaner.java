/*
 * Uploads the service's code-performance data with its system data and URL; a failed send re-saves
 * the data, and "code_perf_data" is then removed whatever the result.
 */
package com.mivaro.statistics.tools;

final class CodePerfDataCleaner implements Runnable {
	final StatisticsService service;

	CodePerfDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendCodePerf(this.service.sysData, this.service.codePerfData, this.service.url)) {
			this.service.saveCodePerfData(this.service.codePerfData);
		}
		StatisticsLog.debug("--deletesaveddata-codePerf_data-");
		this.service.prefs.removeValue("code_perf_data");
	}
}
