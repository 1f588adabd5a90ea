/*
 * Sends the stored JavaScript error data with the system data and URL, re-saves it on a failed
 * send, then removes the "jsError" preference regardless.
 */
package com.mivaro.statistics.tools;

final class JsErrorDataCleaner implements Runnable {
	final StatisticsService service;

	JsErrorDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendJsError(this.service.sysData, this.service.jsErrorData, this.service.url)) {
			this.service.saveJsErrorData(this.service.jsErrorData);
		}
		StatisticsLog.debug("--deletesaveddata-jsErrorData-");
		this.service.prefs.removeValue("jsError");
	}
}
