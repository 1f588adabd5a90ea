/*
 * Drives the address-collection screen through Robolectric. The pick helper taps a city, district
 * or street field, captures the popup list that opens, records its entries and selects one, so
 * each level's choices can be checked against the pick made before it. Each test logs in and fixes
 * the GPS position, fills the free-text fields, presses collect and waits for the success alert.
 * The first test then sends and checks that the form resets. The second checks the door-number
 * range toast and that picking a city again after collecting turns sending off.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class CollectDetailAddressActivityTest extends AppTestBase {

	/** Taps an address field, waits for its pop-up list, picks one entry; returns the entries offered. */
	private static List<String> pick(CollectDetailAddressActivity a, int field, String choice) {
		// Robolectric only reports the latest popup window, so the one present before the tap is
		// kept; the wait can then tell when the field has opened a new one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		click(a, field);
		// The list may show only after the screen has loaded it, so this polls until the latest
		// popup is a different instance from the earlier one.
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		ListView lv = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.address_detail_list);
		List<String> offered = new ArrayList<>();
		// Each row is built through the adapter with no view to reuse and read as a TextView, so
		// the list keeps adapter order, e.g. [南京市, 无锡市, 苏州市] for the city field.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			offered.add(((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString());
		}
		int pos = offered.indexOf(choice);
		// The item is clicked by its adapter position; the assertion after it confirms that the
		// field took exactly the chosen text.
		lv.performItemClick(null, pos, pos);
		assertEquals(choice, ((TextView) a.findViewById(field)).getText().toString());
		return offered;
	}

	private static String alert() {
		android.view.View m = ShadowDialog.getLatestDialog().findViewById(R.id.message);
		// A dialog without a message view reads as an empty string, so callers can compare with
		// equals while they wait.
		return m == null ? "" : ((TextView) m).getText().toString();
	}

	@Test
	public void collectsAndSendsAnAddress() {
		logIn("30001", "k7m2x9");
		// A fixed fix makes the collected labels predictable: 31.9523 and 118.8402 reappear in the
		// assertion after collecting.
		gpsAt(31.9523, 118.8402);

		CollectDetailAddressActivity a = Robolectric.buildActivity(CollectDetailAddressActivity.class).setup().get();
		assertEquals("[南京市, 无锡市, 苏州市]", pick(a, R.id.address_city_id, "南京市").toString());
		// The district list depends on the city picked just before, and the street list on the
		// district, so the three picks must run in this order.
		assertEquals("[玄武区, 秦淮区, 江宁区]", pick(a, R.id.address_district_id, "江宁区").toString());
		assertEquals("[东山街道, 淳化镇, 汤山镇]", pick(a, R.id.address_street_id, "淳化镇").toString());
		((EditText) a.findViewById(R.id.address_city_detail_id)).setText("竹山路");
		((EditText) a.findViewById(R.id.address_street_detail_id)).setText("9");
		((EditText) a.findViewById(R.id.address_detail_id)).setText("金陵小区");

		click(a, R.id.btn_collection);
		waitFor(() -> "采集经纬度成功!".equals(alert()));
		assertEquals("纬度：31.9523|经度：118.8402", ((TextView) a.findViewById(R.id.textview_latitude)).getText() + "|"
				+ ((TextView) a.findViewById(R.id.textview_longitude)).getText());
		// Send becomes enabled only after a successful collect; the second test shows it turning
		// off again.
		assertTrue(a.findViewById(R.id.btn_send).isEnabled());

		// The hit count is taken before sending so the check afterwards proves exactly one request
		// reached that endpoint.
		int sent = StandInServer.hits("http_prefix", "snAndroidStorageAppGetAddressLatLong.do");
		click(a, R.id.btn_send);
		// Only a kept address clears the form (Robolectric shows a reused alert without preparing its new text).
		waitFor(() -> ((TextView) a.findViewById(R.id.address_city_id)).getText().length() == 0);
		assertEquals(sent + 1, StandInServer.hits("http_prefix", "snAndroidStorageAppGetAddressLatLong.do"));
		// After the reset the latitude label shows zero with eight decimals instead of the
		// collected 31.9523.
		assertEquals("纬度：0.00000000", ((TextView) a.findViewById(R.id.textview_latitude)).getText().toString());
	}

	/** A door number past int's range gets the range toast; a city picked again after collecting stops the send. */
	@Test
	public void outOfRangeDoorNumberAndANewCityAfterCollecting() {
		logIn("30001", "k7m2x9");
		gpsAt(31.9523, 118.8402);
		CollectDetailAddressActivity a = Robolectric.buildActivity(CollectDetailAddressActivity.class).setup().get();
		pick(a, R.id.address_city_id, "南京市");
		pick(a, R.id.address_district_id, "江宁区");
		pick(a, R.id.address_street_id, "淳化镇");
		((EditText) a.findViewById(R.id.address_detail_id)).setText("金陵小区");
		((EditText) a.findViewById(R.id.address_street_detail_id)).setText("12345678901");
		click(a, R.id.btn_collection);
		assertEquals("号只能在1-9999范围内！", lastToast());

		((EditText) a.findViewById(R.id.address_street_detail_id)).setText("9");
		// The same form collects once the number is back in range.
		click(a, R.id.btn_collection);
		waitFor(() -> "采集经纬度成功!".equals(alert()));
		assertTrue(a.findViewById(R.id.btn_send).isEnabled());
		// Picking the city again, even with the other fields untouched, is enough to disable send
		// until the next collect.
		pick(a, R.id.address_city_id, "无锡市");
		assertFalse(a.findViewById(R.id.btn_send).isEnabled());
	}
}
