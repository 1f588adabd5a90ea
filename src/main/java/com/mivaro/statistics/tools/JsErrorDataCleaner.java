package com.mivaro.statistics.tools;

import android.content.Context;

final class JsErrorDataCleaner implements Runnable {
	final StatisticsService service;

	JsErrorDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		// The saved copy is written only when the upload fails, before the stored entry is
		// removed.
		if (!this.service.reporter.sendJsError(this.service.sysData, this.service.jsErrorData, this.service.url)) {
			StatisticsService statisticsService = this.service;
			Context context = this.service.context;
			statisticsService.saveJsErrorData(this.service.jsErrorData);
		}
		StatisticsLog.debug("--deletesaveddata-jsErrorData-");
		// Removed on both paths; on failure the data was just re-saved by the call above.
		this.service.prefs.removeValue("jsError");
	}
}
