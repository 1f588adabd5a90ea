/*
 * Checks pickup at the site. Scanning a package brings in all packages of its delivery as rows
 * grouped under the delivery number. The count shows in-station scans and deliveries. Submitting
 * opens a dialog of deliveries without a package, where one can be added before the pickup is
 * sent. rows() turns the adapter into text so the order and states can be compared in one string.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.PickUpGoodsBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PickUpGoodsActivityTest extends SiteTestBase {

	/** Rows as "delivery number/package/state", a "*" marking rows that show the delivery number. */
	private static String rows(PickUpGoodsActivity a) {
		ListView list = (ListView) a.findViewById(R.id.listview);
		ListAdapter adapter = list.getAdapter();
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			PickUpGoodsBean b = (PickUpGoodsBean) adapter.getItem(i);
			// A row counts as a group head when its delivery-number view is visible, marked with a
			// star.
			boolean head = adapter.getView(i, null, list).findViewById(R.id.deliveryno).getVisibility() == View.VISIBLE;
			// substring(13) drops the first 13 characters, so 00000000000001400001 becomes
			// 1400001.
			rows.append(head ? "*" : "").append(b.getDELIVERYNO()).append('/').append(b.getPACKAGECUSTOMER().substring(13))
					.append('/').append(b.getSTATE()).append(' ');
		}
		return rows.toString().trim();
	}

	@Test
	public void scansPackagesAndSubmitsTheirDeliveryWithAChosenOneWithoutPackage() throws Exception {
		PickUpGoodsActivity a = open(PickUpGoodsActivity.class);
		assertEquals("扫描成功", scan(a, "1400001"));
		assertEquals("在站", spoken());
		// Scanning 1400001 also lists 1400002 of the same delivery with state 0; only the first
		// row shows the delivery number.
		assertEquals("*8000000001/1400001/1 8000000001/1400002/0", rows(a));
		scan(a, "1400002");
		assertEquals("(在站已扫:2 交货单:1)", text(a, R.id.num));
		assertEquals("该箱码已扫描", scan(a, "1400001"));

		click(a, R.id.top_right);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView noPackage = (ListView) dialog.findViewById(R.id.listview);
		assertEquals("8000000009", ((PickUpGoodsBean) noPackage.getAdapter().getItem(0)).getDELIVERYNO());
		// Choosing the delivery that has no package adds it to the pickup, so two deliveries go
		// out.
		noPackage.performItemClick(null, 0, 0);
		assertEquals("提货成功,共2单", toastAfter(() -> dialog.findViewById(R.id.ok).performClick()));
		assertEquals("", rows(a));
		assertEquals("picked", pkg("1400002").getString("state"));
		// A picked-up package is refused if it is scanned again.
		assertEquals("包裹00000000000001400001已提货", scan(a, "1400001"));
	}

	/** Rows stay grouped by delivery number; a rescanned delivery moves up keeping its states; only in-station scans count. */
	@Test
	public void groupsByDeliveryNumberAndCountsInStation() throws Exception {
		PickUpGoodsActivity a = open(PickUpGoodsActivity.class);
		scan(a, "1400005");
		scan(a, "1400007");
		assertEquals("B101", spoken());
		scan(a, "1400006");
		scan(a, "1400008");
		assertEquals("未入站", spoken());
		// The last scanned delivery comes first: after 1400006, delivery 8000000004 moves above
		// 8000000005, and 8000000006 then tops both; 1400008 has state 0 and is not counted.
		assertEquals("*8000000006/1400008/0 *8000000004/1400005/1 8000000004/1400006/1 *8000000005/1400007/2", rows(a));
		assertEquals("(在站已扫:3 交货单:3)", text(a, R.id.num));
		// a delivery whose package is not in station cannot go out
		click(a, R.id.top_right);
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancel) != null);
		// The dialog's OK refuses the pickup because delivery 8000000006 holds a package not in
		// station.
		assertEquals("交货单8000000006有包裹未入站", toastAfter(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick()));
	}
}
