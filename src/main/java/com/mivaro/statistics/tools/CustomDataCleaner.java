/*
 * Uploads the in-memory custom data, saves it through saveCustomData when the send fails, and then
 * resets the service's customData field to an empty string.
 */
package com.mivaro.statistics.tools;

final class CustomDataCleaner implements Runnable {
	final StatisticsService service;

	CustomDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendCustom(this.service.sysData, this.service.customData, this.service.url)) {
			this.service.saveCustomData(this.service.customData);
		}
		StatisticsLog.debug("--deletesaveddata-custom_data-");
		this.service.customData = "";
	}
}
