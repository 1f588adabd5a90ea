/*
 * Follows a scan from the shelving screen through the capture activity and back. The scan button
 * starts the capture activity, a barcode shown to its preview is decoded, the activity finishes
 * with RESULT_OK, and its result intent, delivered to the shelving screen, passes the same
 * shelf-code check as a typed code.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.insite.PutAwayActivity;
import com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DefaultCaptureActivityTest extends SiteTestBase {

	/** A decoded preview frame comes back as "scanResult" and takes the typed-code path (a shelf code here). */
	@Test
	public void decodedFrameBecomesTheScannedCode() {
		PutAwayActivity putAway = open(PutAwayActivity.class);
		click(putAway, R.id.scan);
		Intent started = nextStarted(putAway);
		assertEquals(DefaultCaptureActivity.class.getName(), started.getComponent().getClassName());
		// The capture screen is built from the very intent the shelving screen started, so the
		// result can be delivered against that request.
		DefaultCaptureActivity camera = Robolectric.buildActivity(DefaultCaptureActivity.class, started).setup().get();
		showBarcode(camera, "B101");
		waitFor(camera::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
		// The toast is captured while the result is delivered, because the shelf check runs as the
		// result is handled.
		assertEquals("仓位B101校验成功", toastAfter(() ->
				shadowOf(putAway).receiveResult(started, Activity.RESULT_OK, shadowOf(camera).getResultIntent())));
		assertEquals("B101", text(putAway, R.id.cangwei_etx));
	}
}
