/*
 * Tests the loading detail screen for one shipment, opened with title, shipment and vehicle
 * extras. It loads the packages already on the shipment, adds scanned packages at the top, removes
 * one through its swipe menu and submits the whole load. A second test starts from an empty
 * shipment and checks each refusal message with its spoken alert, while the loaded count stays the
 * same.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSLeaveSiteActivityTest.expect;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSLeaveSiteActivityTest.rows;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSLeaveSiteActivityTest.submit;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSLeaveSiteActivityTest.swipeMenu;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.extras;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.scan;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.spoken;
import static com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSLoadTruckBean;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class TMSLoadTruckDetailActivityTest extends AppTestBase {

	private static TMSLoadTruckDetailActivity detail(String shpmntno) {
		// The extras are the three the truck list sends when it opens this screen: title, shpmntno
		// and zvehtab.
		TMSLoadTruckDetailActivity a = Robolectric.buildActivity(TMSLoadTruckDetailActivity.class,
				extras("title", "班车装车", "shpmntno", shpmntno, "zvehtab", "苏A10003")).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // "获取包裹中..." answered
		return a;
	}

	/**
	 * Rows are TMSLoadTruckBean, and their package ids come back in 20-digit form.
	 */
	private static String packageId(TMSLoadTruckDetailActivity a, int i) {
		return ((TMSLoadTruckBean) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(i)).getPackageid();
	}

	@Test
	public void listsTheShipmentAddsAndRemovesScannedPackagesAndSubmits() {
		TMSLoadTruckDetailActivity a = detail("0000500003");
		assertEquals("装运编号:0000500003 车牌号:苏A10003", text(a, R.id.tv_shpmntno));
		assertEquals("(已装车:1)", text(a, R.id.tv_num));
		assertEquals("00000000000000730001", packageId(a, 0));
		scan(a, "740001");
		waitFor(() -> "(已装车:2)".equals(text(a, R.id.tv_num)));
		scan(a, "740002");
		waitFor(() -> "(已装车:3)".equals(text(a, R.id.tv_num)));
		// New scans go to the top, so the latest scan 740002 is row 0 and the preloaded 730001 is
		// pushed down to row 2.
		assertEquals(Arrays.asList("00000000000000740002", "00000000000000740001", "00000000000000730001"),
				Arrays.asList(packageId(a, 0), packageId(a, 1), packageId(a, 2)));
		assertEquals(Arrays.asList("成功", "成功"), spoken());

		// Removing row 1 (740001) moves 730001 up into its place and drops the count from 3 to 2.
		swipeMenu(a, 1);
		waitFor(() -> "(已装车:2)".equals(text(a, R.id.tv_num)));
		assertEquals("删除成功", lastToast());
		assertEquals("00000000000000730001", packageId(a, 1));

		submit(a);
		waitFor(() -> "提交成功".equals(lastToast()));
		// A successful submit clears both the count and the list.
		assertEquals("(已装车:0)", text(a, R.id.tv_num));
		assertEquals(0, rows(a));
	}

	@Test
	public void emptyShipmentShowsNothingAndRefusesSubmitAndWrongPackages() {
		TMSLoadTruckDetailActivity a = detail("0000500005");
		assertEquals(0, rows(a));
		// An empty shipment loads without any toast.
		assertNull(lastToast());
		submit(a);
		waitFor(() -> "装运无包裹，无法提交".equals(lastToast()));

		scan(a, "740004");
		waitFor(() -> "(已装车:1)".equals(text(a, R.id.tv_num)));
		// None of these codes changes the loaded count of 1; the first one repeats the code just
		// loaded.
		String[][] refused = {{"740004", "箱码已装车", "重复"}, {"12345", "箱码不存在", "错误"}, {"750001", "非本站包裹", "错误"},
				{"760001", "箱码不在站", "错误"}, {"730001", "箱码已装其他装运", "错误"}};
		for (String[] r : refused) {
			scan(a, r[0]);
			expect(a, r[1], r[2]);
		}
		assertEquals("(已装车:1)", text(a, R.id.tv_num));
	}
}
