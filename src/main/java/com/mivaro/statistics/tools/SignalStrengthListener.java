/*
 * Stores the latest radio signal reading, as a string, in the static StatisticsService.processTag
 * each time Android reports a signal-strength change.
 */
package com.mivaro.statistics.tools;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

final class SignalStrengthListener extends PhoneStateListener {
	final StatisticsService service;

	SignalStrengthListener(StatisticsService statisticsService) {
		this.service = statisticsService;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
		// A non-GSM reading with networkType2 2 stores CDMA dBm, and one with networkType2 3
		// stores EVDO dBm; every other case, including any GSM reading, falls through to
		// getGsmSignalStrength.
		if (signalStrength.isGsm() || this.service.networkType2 != 2) {
			if (!signalStrength.isGsm() && this.service.networkType2 == 3) {
				StatisticsService.processTag = Integer.toString(signalStrength.getEvdoDbm());
				return;
			}
		} else {
			StatisticsService.processTag = Integer.toString(signalStrength.getCdmaDbm());
			return;
		}
		StatisticsService.processTag = Integer.toString(signalStrength.getGsmSignalStrength());
	}
}
