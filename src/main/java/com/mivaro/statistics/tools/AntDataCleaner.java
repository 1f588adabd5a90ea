package com.mivaro.statistics.tools;

final class AntDataCleaner implements Runnable {
	final StatisticsService service;

	AntDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		// A failed upload re-saves the data before the uploaded data is cleared below.
		if (!this.service.reporter.sendAnr(this.service.sysData, this.service.anrData, this.service.url)) {
			this.service.saveANRData(this.service.anrData);
		}
		StatisticsLog.debug("--deletesaveddata-ant-");
		// Runs on both outcomes; the failure case was persisted just above.
		this.service.anrData = null;
	}
}
