/*
 * Takes the pending customDataCache, empties it, and uploads it with freshly built system data and
 * the stored "url" when canUpload allows. If uploading is not allowed, or the send fails, the data
 * is kept through saveCustomData.
 */
package com.mivaro.statistics.tools;

final class PendingDataUploader implements Runnable {
	final StatisticsService service;

	PendingDataUploader(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		String customData = this.service.customDataCache;
		// The cache is emptied before the upload result is known; a failed send does not put the
		// data back in the cache, because saveCustomData receives it instead.
		this.service.customDataCache = "";
		if (this.service.canUpload()) {
			String url = this.service.prefs.getValue("url");
			String buildSysData = this.service.buildSysData();
			if (!this.service.reporter.sendCustom(buildSysData, customData, url)) {
				this.service.saveCustomData(customData);
				return;
			}
			return;
		}
		this.service.saveCustomData(customData);
	}
}
