/*
 * Tests the package receive screen. Each scanned code is checked with the server, announced by
 * toast and speech, and added to a list with the newest at the top. SiteTestBase supplies open,
 * scan (which returns the toast), spoken, and pkg for the server's record of a package. The
 * confirm button, the Enter key and the hardware scanner are shown to lead to the same result.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.landicorp.android.eptapi.device.InnerScanner;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;

import java.lang.reflect.Field;

import org.junit.Test;

public class PackageReceiveActivityTest extends SiteTestBase {

	private static String packId(PackageReceiveActivity a, int row) {
		// Rows count from the top of the list, where the newest package sits.
		return ((PackageReceiveBean) ((ListView) a.findViewById(R.id.listview)).getAdapter().getItem(row)).getPackId();
	}

	@Test
	public void receivesAPackageOnceAndListsItNewestFirst() throws Exception {
		PackageReceiveActivity a = open(PackageReceiveActivity.class);
		assertEquals("请放入L03线路", scan(a, "1200001"));
		// The speech is the line name alone.
		assertEquals("L03", spoken());
		assertEquals("received", pkg("1200001").getString("state"));

		// The repeat is refused, naming the package in its padded 20-digit form, and the list
		// stays at one row.
		assertEquals("包裹00000000000001200001已接收,请勿重复扫描", scan(a, "1200001"));
		assertEquals("重复", spoken());
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getCount());
		assertEquals("(已扫:1)", text(a, R.id.num));
		assertEquals("00000000000001200001", packId(a, 0));
		ListView list = (ListView) a.findViewById(R.id.listview);
		// Builds the first row's view from the adapter, with no recycled view, to read its
		// transport field.
		assertEquals("TP120", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.packagetransp)).getText().toString());
	}

	/** The Enter key and the Landi scanner (F4) reach the same scanSuccess as the confirm button. */
	@Test
	public void enterKeyAndHardwareScannerTakeTheScanPath() throws Exception {
		PackageReceiveActivity a = open(PackageReceiveActivity.class);
		EditText scanCode = (EditText) a.findViewById(R.id.scan_code);
		scanCode.setText("1200003");
		scanCode.requestFocus();
		assertEquals("请放入L04线路", toastAfter(() -> a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))));

		// F4 starts the hardware scanner. Its listener field is then read by reflection so a
		// decode can be fed in as the device would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F4));
		Field listener = InnerScanner.class.getDeclaredField("listener");
		listener.setAccessible(true);
		InnerScanner.OnScanListener device = (InnerScanner.OnScanListener) listener.get(InnerScanner.getInstance());
		assertEquals("请放入L04线路", toastAfter(() -> device.onScanSuccess("1200004")));
		assertEquals("00000000000001200004", packId(a, 0));
		// 1200004 came last, so it is on row 0 and 1200003 has moved to row 1.
		assertEquals("00000000000001200003", packId(a, 1));
	}

	/** Numbers are padded with zeros to 20 (spaces dropped, longer ones cut); other codes go as typed, upper-cased. */
	@Test
	public void packageNumbersArePaddedTo20() throws Exception {
		PackageReceiveActivity a = open(PackageReceiveActivity.class);
		// Spaces are dropped first, so " 12000 02 " becomes 1200002, which is then padded to
		// 00000000000001200002.
		assertEquals("请放入L03线路", scan(a, " 12000 02 "));
		assertEquals("received", pkg("1200002").getString("state"));
		// This 22-digit code keeps its first 20 digits, 00000000000001200002, so it is the package
		// just received.
		assertEquals("包裹00000000000001200002已接收,请勿重复扫描", scan(a, "0000000000000120000299"));
		// Not all digits, so it is only upper-cased and sent as TP120X, which the server does not
		// know.
		assertEquals("包裹TP120X不存在", scan(a, "tp120x"));
		assertEquals("错误", spoken());
	}
}
