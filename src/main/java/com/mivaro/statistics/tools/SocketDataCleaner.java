/*
 * Uploads the four socket data sets (basic, read/write, exception and time) in one sendSocket call
 * with the system data and URL. On failure it calls saveSocketData, then removes the four socket
 * preferences whichever way the send went.
 */
package com.mivaro.statistics.tools;

final class SocketDataCleaner implements Runnable {
	final StatisticsService service;

	SocketDataCleaner(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		if (!this.service.reporter.sendSocket(this.service.sysData, this.service.socketBasicData, this.service.socketRwData, this.service.socketExceptionData, this.service.socketTimeData, this.service.url)) {
			this.service.saveSocketData();
		}
		StatisticsLog.debug("--deletesaveddata-socket_data_basic,_rw,_exception,_time-");
		this.service.prefs.removeValue("socket_data_basic");
		this.service.prefs.removeValue("socket_data_rw");
		this.service.prefs.removeValue("socket_data_exception");
		this.service.prefs.removeValue("socket_data_time");
	}
}
