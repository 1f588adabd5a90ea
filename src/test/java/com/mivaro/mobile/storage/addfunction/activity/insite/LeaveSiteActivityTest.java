/*
 * Runs the leave-site screen. Entering a shipment number loads its packages. Scans mark packages
 * of that shipment and reject packages of another shipment or ones scanned twice, and submitting
 * clears the screen. A shipment with no scanned package is refused when submitted.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.LeaveSiteBean;

import org.junit.Test;

public class LeaveSiteActivityTest extends SiteTestBase {

	@Test
	public void checksShipmentScansItsPackagesAndSubmits() {
		LeaveSiteActivity a = open(LeaveSiteActivity.class);
		ListView list = (ListView) a.findViewById(R.id.listview);
		((EditText) a.findViewById(R.id.scan_code)).setText("600001");
		click(a, R.id.confirm);
		waitFor(() -> list.getCount() == 3);
		// The entered 600001 is shown zero-padded to ten digits; package codes in the toasts are
		// padded to twenty.
		assertEquals("当前运单:0000600001", text(a, R.id.shipmentNo));
		assertEquals("(已扫:0 未扫:3)", text(a, R.id.num));

		assertEquals("扫描成功", scan(a, "1500002"));
		// The scanned package 1500002 sits at row 1 and is now tagged with the current shipment.
		assertEquals("0000600001", ((LeaveSiteBean) list.getAdapter().getItem(1)).getNewShpmntNo());
		assertEquals("(已扫:1 未扫:2)", text(a, R.id.num));
		assertEquals("包裹00000000000001500004属于运单0000600002", scan(a, "1500004"));
		assertEquals("包裹00000000000001500002已扫描", scan(a, "1500002"));

		assertEquals("提交成功", toastAfter(() -> {
			click(a, R.id.top_right);
			confirm();
		}));
		assertEquals(View.GONE, a.findViewById(R.id.shipmentNo).getVisibility());
		assertEquals(0, list.getCount());
		// Once submitted, the shipment is reported as having left when it is entered again.
		assertEquals("运单0000600001已离站", scan(a, "600001"));

		// a shipment with nothing scanned is not submitted
		((EditText) a.findViewById(R.id.scan_code)).setText("600002");
		click(a, R.id.confirm);
		waitFor(() -> list.getCount() == 1);
		assertEquals("运单0000600002未扫描包裹", toastAfter(() -> {
			click(a, R.id.top_right);
			confirm();
		}));
	}
}
