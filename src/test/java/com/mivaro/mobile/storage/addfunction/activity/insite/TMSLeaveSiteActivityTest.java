/*
 * Drives the leave-site screen against the server. A shipment code fills the list with its
 * packages, package scans mark them loaded, the swipe menu revokes one, and submit makes the
 * shipment leave. The helpers swipeMenu, submit, rows and expect are also imported by the
 * truck-loading detail test. Each step answers asynchronously, so the tests poll the screen text
 * or the latest toast.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.open;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.scan;
import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.spoken;
import static com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSLeaveSiteBean;

import org.junit.Test;

import standin.StandInServer;

public class TMSLeaveSiteActivityTest extends AppTestBase {

	/**
	 * Endpoint path; its hit count shows how many of the swipe actions below actually reached the
	 * server.
	 */
	private static final String SCAN = "loadingoutForMobile/p/scanPackage.action";

	/** Swipes a row open and taps its menu item (the row is the list's own SwipeMenuLayout). */
	static void swipeMenu(Activity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// getView with a null convertView builds a fresh row through the adapter. The click goes
		// to the first child of the row's last child, which is its menu.
		ViewGroup row = (ViewGroup) list.getAdapter().getView(position, null, list);
		((ViewGroup) row.getChildAt(row.getChildCount() - 1)).getChildAt(0).performClick();
	}

	/** "提交" in the title row, then "确定" in the dialog. */
	static void submit(Activity a) {
		click(a, R.id.top_right);
		SiteTestBase.confirm();
	}

	/** Rows in a swipe list (its loading footer is not one). */
	static int rows(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		// The loading footer is counted by the adapter, so it is subtracted; a list that holds
		// only its footer gives 0.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static TMSLeaveSiteBean row(Activity a, int i) {
		return (TMSLeaveSiteBean) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(i);
	}

	private static void checkShipment(Activity a, String code, int packages) {
		scan(a, code);
		// Loading a shipment is taken as finished once the row count equals its package count.
		waitFor(() -> rows(a) == packages);
	}

	/** Waits for the server's message, then checks the alert spoken with it. */
	static void expect(Activity a, String toast, String speech) {
		waitFor(() -> toast.equals(lastToast()));
		// The spoken list keeps growing through a test, so only its last entry is compared.
		assertEquals(speech, spoken().get(spoken().size() - 1));
	}

	@Test
	public void checkShipmentScanItsPackagesRevokeOneAndLeave() {
		TMSLeaveSiteActivity a = open(TMSLeaveSiteActivity.class, "title", "装运离站");
		checkShipment(a, "500001", 3);
		assertEquals("当前装运:0000500001", text(a, R.id.tv_shpmntno));
		assertEquals("(已装车:0 未装车:3)", text(a, R.id.tv_num));
		scan(a, "710001");
		waitFor(() -> "(已装车:1 未装车:2)".equals(text(a, R.id.tv_num)));
		scan(a, "710002");
		waitFor(() -> "(已装车:2 未装车:1)".equals(text(a, R.id.tv_num)));
		assertEquals("扫描成功", lastToast());
		// Scan status 1 marks a loaded row; after the revoke below, the same row reads 2.
		assertEquals(1, row(a, 1).getScanStatus());

		swipeMenu(a, 1);
		waitFor(() -> "(已装车:1 未装车:2)".equals(text(a, R.id.tv_num)));
		assertEquals(2, row(a, 1).getScanStatus());
		expect(a, "撤销成功", "撤销");

		// After leaving, the header is hidden and the list emptied, and scanning the same shipment
		// again is refused because it has left.
		submit(a);
		waitFor(() -> "离站成功".equals(lastToast()));
		assertEquals(View.GONE, a.findViewById(R.id.tv_shpmntno).getVisibility());
		assertEquals(0, rows(a));
		scan(a, "500001");
		waitFor(() -> "装运已离站".equals(lastToast()));
	}

	@Test
	public void refusedChecksScansRevokesAndCommits() {
		TMSLeaveSiteActivity a = open(TMSLeaveSiteActivity.class, "title", "装运离站");
		// An unknown shipment code leaves the header hidden.
		scan(a, "599999");
		waitFor(() -> "装运不存在".equals(lastToast()));
		assertEquals(View.GONE, a.findViewById(R.id.tv_shpmntno).getVisibility());
		checkShipment(a, "500002", 2);

		submit(a);
		waitFor(() -> "没有已扫描的箱码，无法离站".equals(lastToast()));
		swipeMenu(a, 0); // on site, not scanned
		expect(a, "箱码未扫描，无法撤销", "错误");
		scan(a, "730001");
		expect(a, "箱码不属于该装运", "错误");
		scan(a, "720001");
		expect(a, "扫描成功", "成功");
		scan(a, "720001");
		expect(a, "箱码已扫描", "重复");

		// Of the three swipe actions only the middle revoke sends a request, so the hit count
		// rises by exactly one. The other two refusals are asserted straight after the tap, with
		// no wait.
		int before = StandInServer.hits("EDS_URL", SCAN);
		settle(() -> {
			swipeMenu(a, 1); // not on site
			assertEquals("箱码不在站,无法撤销!", lastToast());
			swipeMenu(a, 0);
			expect(a, "撤销成功", "撤销");
			swipeMenu(a, 0);
			assertEquals("箱码已撤销!", lastToast());
		});
		assertEquals(before + 1, StandInServer.hits("EDS_URL", SCAN));
	}
}
