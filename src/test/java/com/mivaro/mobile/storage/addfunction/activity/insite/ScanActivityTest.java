/*
 * Tests continuous camera scanning started from the receive screen. The camera screen receives
 * each decoded code itself, with the same speech and toasts as a typed scan. On Back it returns
 * the collected packages as a result, which the test passes back to the receive screen by hand
 * with receiveResult.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ScanActivityTest extends SiteTestBase {

	/** Continuous scanning receives each decoded package; Back hands them to the receive screen. */
	@Test
	public void cameraReceivesPackagesAndHandsThemBack() throws Exception {
		PackageReceiveActivity receive = open(PackageReceiveActivity.class);
		click(receive, R.id.scan);
		Intent started = nextStarted(receive);
		// FLAG names the screen that opened the camera.
		assertEquals("PackageReceiveActivity", started.getStringExtra("FLAG"));
		ScanActivity camera = Robolectric.buildActivity(ScanActivity.class, started).setup().get();
		showBarcode(camera, "1200005");
		// Speech of the line L07 marks the first receipt; it is polled because decoding is handled
		// later.
		waitFor(() -> "L07".equals(spoken()));
		assertEquals("received", pkg("1200005").getString("state"));
		// the preview restarts by itself; the same package again is refused
		int shown = ShadowToast.shownToastCount();
		// Showing the code again is retried until a new toast appears, since the preview only
		// restarts after a while.
		waitFor(() -> {
			showBarcode(camera, "1200005");
			return ShadowToast.shownToastCount() > shown;
		});
		assertEquals("包裹00000000000001200005已接收,请勿重复扫描", lastToast());

		camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		confirm();
		// Back asks for confirmation, then sets SET_RESULT with the packages in the result intent.
		assertEquals(StringConstants.SET_RESULT, shadowOf(camera).getResultCode());
		shadowOf(receive).receiveResult(started, StringConstants.SET_RESULT, shadowOf(camera).getResultIntent());
		ListView list = (ListView) receive.findViewById(R.id.listview);
		// Polled because the receive screen adds the returned packages later.
		waitFor(() -> list.getCount() == 1);
		assertEquals("00000000000001200005", ((PackageReceiveBean) list.getAdapter().getItem(0)).getPackId());
	}
}
