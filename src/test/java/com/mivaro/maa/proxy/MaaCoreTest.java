/*
 * Checks that the MAA acceleration module starts fully off and that a config request writes the
 * server's answer into the static MaaConfig fields. The request helper waits for the expected mode
 * and then for the request thread's lock, so each check sees a complete answer. A second request
 * with an unknown key then shows the answer being taken back.
 */
package com.mivaro.maa.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivaro.maa.MaaConfig;
import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.statistics.d.StatisticsReporter;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The MAA module as the SDK start leaves it, and its config request against the stand-in. */
public class MaaCoreTest extends AppTestBase {

	private static void request(String appKey, MaaConfig.ProxyMode mode) {
		MaaCore.startConfigRequest(true, appKey, RuntimeEnvironment.getApplication());
		// A matching mode is only the first sign of the answer; the empty block below then waits
		// for the lock to be released.
		waitFor(() -> MaaConfig.mode == mode);
		synchronized (MaaCore.class) {
			// the request thread holds this lock until it has applied the whole answer
		}
	}

	@Test
	public void sdkKeepsAccelerationOffAndConfigRequestAppliesTheServiceAnswer() {
		assertFalse(MaaConfig.enabled || MaaConfig.proxyEnabled || MaaConfig.webViewEnabled);

		MaaConfig.configHost = StatisticsReporter.onlineHost;
		MaaConfig.checkCache.clear();
		request("YOUR_MAA_APP_KEY", MaaConfig.ProxyMode.SAMPLE);
		assertEquals(Collections.singletonList("localhost"), MaaConfig.domainList);
		assertTrue(MaaConfig.filterByDomain);
		assertEquals(3, MaaConfig.testReqCount);
		// Sampling sends a listed host alternately direct and through the proxy; other hosts never.
		assertFalse(MaaCore.shouldProxy("localhost"));
		assertTrue(MaaCore.shouldProxy("localhost"));
		assertFalse(MaaCore.shouldProxy("example.org"));
		// The local proxy is a native library that cannot be had: none is loaded, no proxy address.
		assertFalse(MaaConfig.proxyLoaded);
		assertNull(MaaConfig.getProxyHost());

		// An unknown key is answered with CLOSE, which empties the domain list, so the host sent
		// through the proxy above is no longer picked.
		request("unknown", MaaConfig.ProxyMode.CLOSE);
		assertEquals(Collections.emptyList(), MaaConfig.domainList);
		assertFalse(MaaCore.shouldProxy("localhost"));
	}
}
