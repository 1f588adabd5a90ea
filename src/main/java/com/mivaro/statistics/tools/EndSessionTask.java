/*
 * Defers a call to the service's flushData to whichever thread or executor runs this Runnable.
 */
package com.mivaro.statistics.tools;

final class EndSessionTask implements Runnable {
	final StatisticsService service;

	EndSessionTask(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		this.service.flushData();
	}
}
