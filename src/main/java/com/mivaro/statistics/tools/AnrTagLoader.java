/*
 * Reads stored ANR traces for the tag saved under the "anrTag" preference and appends them to the
 * service's shared anrList; whichever thread runs this Runnable does the reading.
 */
package com.mivaro.statistics.tools;

import com.mivaro.statistics.beans.KeyValuePair;
import com.mivaro.statistics.system.AnrTraceReader;

import java.util.List;

final class AnrTagLoader implements Runnable {
	final StatisticsService service;

	AnrTagLoader(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void run() {
		String anrTag = this.service.prefs.getValueOrDefault("anrTag", "");
		List<KeyValuePair> readAnrTraces = AnrTraceReader.readAnrTraces(this.service.context, anrTag);
		if (readAnrTraces != null && !readAnrTraces.isEmpty()) {
			// Appending holds anrList's own monitor because the list lives on the service; a null
			// or empty result leaves it unchanged.
			synchronized (this.service.anrList) {
				this.service.anrList.addAll(readAnrTraces);
			}
		}
	}
}
