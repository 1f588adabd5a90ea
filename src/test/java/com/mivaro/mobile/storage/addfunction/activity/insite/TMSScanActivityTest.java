/*
 * Tests the camera scan screen as two list screens open it for a result: the receiving screen and
 * the truck-loading detail screen. The recorded start request is turned into a real
 * TMSScanActivity, and preview frames holding Code128 labels are fed to it. Each label is handled
 * at once with a toast and a spoken alert. Backing out with confirmation hands the collected scans
 * back as the activity result, and the list screen then shows the packages.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.extras;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.open;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.spoken;
import static com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSLoadTruckBean;
import com.mivaro.mobile.storage.addfunction.bean.TMSPkgReceiveBean;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class TMSScanActivityTest extends AppTestBase {

	/** Opens the camera screen the list screen asks for, as the system would. */
	private static TMSScanActivity camera(Activity from, ShadowActivity.IntentForResult started) {
		// The request code and the FLAG extra tell the camera which screen called it; FLAG holds
		// the caller's simple class name.
		assertEquals(TMSScanActivity.REQUEST_CODE_SCAN, started.requestCode);
		assertEquals(from.getClass().getSimpleName(), started.intent.getStringExtra("FLAG"));
		// The activity is not launched from the recorded request, so the camera screen is built
		// from the recorded intent here.
		return Robolectric.buildActivity(TMSScanActivity.class, started.intent).setup().get();
	}

	/** Holds a Code 128 label in front of the camera once its preview runs (again). */
	private static void show(TMSScanActivity cam, String code) {
		// result_view is hidden while the preview runs. Waiting for GONE keeps a frame from being
		// sent while the previous result is still shown.
		waitFor(() -> cam.findViewById(R.id.result_view).getVisibility() == View.GONE);
		SiteTestBase.showBarcode(cam, code);
	}

	/** Back, then "确定" in the dialog: the scans collected go back to the list screen. */
	private static void leave(Activity from, ShadowActivity.IntentForResult started, TMSScanActivity cam) {
		// Only the ACTION_DOWN of back is dispatched; the dialog it opens has to be confirmed
		// before the screen finishes.
		cam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		SiteTestBase.confirm();
		assertTrue(cam.isFinishing());
		// The camera's result code and data are handed to the caller here, since the finished
		// camera does not pass them back itself.
		shadowOf(from).receiveResult(started.intent, shadowOf(cam).getResultCode(), shadowOf(cam).getResultIntent());
	}

	@Test
	public void cameraReceivesPackageAfterPackageUntilBackAndHandsThemToTheList() {
		TMSPkgReceiveActivity list = open(TMSPkgReceiveActivity.class, "title", "网点收货");
		click(list, R.id.scan);
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		TMSScanActivity cam = camera(list, started);
		show(cam, "800013");
		// Each handled label adds one spoken entry, so the size shows the frame was decoded and
		// answered.
		waitFor(() -> spoken().size() == 1);
		assertEquals("收货成功", lastToast());
		show(cam, "800014");
		waitFor(() -> spoken().size() == 2);
		assertEquals(Arrays.asList("成功", "成功"), spoken());

		leave(list, started, cam);
		waitFor(() -> "(已扫:2)".equals(text(list, R.id.tv_num)));
		ListView rows = (ListView) list.findViewById(R.id.pull_up_listview);
		// The newest package, 800014, is row 0; row 1 is the earlier scan, and its shipment number
		// is checked.
		assertEquals("00000000000000800014", ((TMSPkgReceiveBean) rows.getAdapter().getItem(0)).getPackId());
		assertEquals("0000400002", ((TMSPkgReceiveBean) rows.getAdapter().getItem(1)).getShpmntno());
	}

	@Test
	public void cameraLoadsPackagesOntoTheDetailsShipment() {
		TMSLoadTruckDetailActivity detail = Robolectric.buildActivity(TMSLoadTruckDetailActivity.class,
				extras("title", "班车装车", "shpmntno", "0000500004", "zvehtab", "苏A10004")).setup().get();
		click(detail, R.id.scan);
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		// The detail screen passes its shipment number on to the camera.
		assertEquals("0000500004", started.intent.getStringExtra("shpmntno"));
		TMSScanActivity cam = camera(detail, started);
		show(cam, "740003");
		waitFor(() -> spoken().size() == 1);
		assertEquals("成功", spoken().get(0));

		leave(detail, started, cam);
		waitFor(() -> "(已装车:1)".equals(text(detail, R.id.tv_num)));
		TMSLoadTruckBean row = (TMSLoadTruckBean) ((ListView) detail.findViewById(R.id.listview)).getAdapter().getItem(0);
		assertEquals("00000000000000740003", row.getPackageid());
		// The row also carries the next site reported by the server.
		assertEquals("C040 浦口站", row.getNextsite());
	}
}
