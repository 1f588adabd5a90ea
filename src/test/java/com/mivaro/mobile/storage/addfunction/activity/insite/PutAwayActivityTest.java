/*
 * Checks shelving: a shelf code is checked first, then scanned packages are placed on it, and
 * switching shelf clears it so another shelf can be checked.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.junit.Assert.assertEquals;

import com.mivaro.mobile.storage.R;

import org.junit.Test;

import standin.StandInServer;

public class PutAwayActivityTest extends SiteTestBase {

	@Test
	public void checksShelfThenShelvesPackagesAndSwitchesShelf() throws Exception {
		PutAwayActivity a = open(PutAwayActivity.class);
		// Input is normalised, so "a 001" is checked as shelf A001.
		assertEquals("仓位A001校验成功", scan(a, "a 001"));
		assertEquals("A001", text(a, R.id.cangwei_etx));
		assertEquals("包裹00000000000001600001上架到A001", scan(a, "1600001"));
		assertEquals("00000000000001600001", text(a, R.id.baoguo_etx));
		assertEquals("A001", pkg("1600001").getString("shelf"));
		assertEquals("包裹00000000000001600002未入站", scan(a, "1600002"));
		assertEquals("包裹00000000000001600001已在仓位A001", scan(a, "1600001"));

		click(a, R.id.top_right);
		// Confirming the switch empties the shelf field, and the next scan is taken as a shelf
		// code.
		confirm();
		assertEquals("", text(a, R.id.cangwei_etx));
		assertEquals("仓位Z999不存在", scan(a, "Z999"));
		assertEquals("", text(a, R.id.cangwei_etx));
		int checks = StandInServer.hits("EDS_URL", "services/checkstore.action");
		// A code of the wrong form is refused locally with no shelf-check request.
		settle(() -> assertEquals("仓位号格式不正确", scan(a, "A01")));
		assertEquals(checks, StandInServer.hits("EDS_URL", "services/checkstore.action"));
		assertEquals("仓位A002校验成功", scan(a, "A002"));
		// A package already on A001 is moved to the new shelf.
		assertEquals("包裹00000000000001600001上架到A002", scan(a, "1600001"));
		assertEquals("A002", pkg("1600001").getString("shelf"));
	}
}
