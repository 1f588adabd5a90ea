/*
 * Builds fresh system data, sends it through sendSampling to the service URL and logs the boolean
 * result; nothing is saved or retried when the send fails.
 */
package com.mivaro.statistics.tools;

final class SysDataUploadTask2 implements Runnable {
	final StatisticsService service;

	SysDataUploadTask2(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		String buildSysData = this.service.buildSysData();
		StringBuilder sb = new StringBuilder("appstart---sys_data upload success=");
		sb.append(this.service.reporter.sendSampling(buildSysData, this.service.url));
		StatisticsLog.debug(sb.toString());
	}
}
