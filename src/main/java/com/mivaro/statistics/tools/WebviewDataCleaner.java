/*
 * Uploads the WebView data with the system data and URL, re-saves it when the send fails, then
 * removes the "webviewData" preference regardless.
 */
package com.mivaro.statistics.tools;

final class WebviewDataCleaner implements Runnable {
	final StatisticsService service;

	WebviewDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendWebView(this.service.sysData, this.service.webViewData, this.service.url)) {
			this.service.saveWebViewData(this.service.webViewData);
		}
		StatisticsLog.debug("--deletesaveddata-webviewData-");
		this.service.prefs.removeValue("webviewData");
	}
}
