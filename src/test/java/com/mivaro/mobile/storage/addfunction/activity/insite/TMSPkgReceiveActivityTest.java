/*
 * Tests the site receiving screen, and provides the login, intent, scan and speech helpers the
 * other site tests import. A scanned code goes to the server; a received package raises the count,
 * is spoken as a success and is put at the top of a pull-up list that shows ten rows per page. A
 * refused code shows the server's message, speaks its alert and leaves the count and the list
 * alone. A code scanned again while its request is still pending is dropped without a second
 * request.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSPkgReceiveBean;
import com.mivaro.mobile.storage.widgets.PullUpListview;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.StandInServer;

public class TMSPkgReceiveActivityTest extends AppTestBase {

	/** Logs the seed user on and returns an intent with the extras a TMS screen reads. */
	static Intent extras(String... extras) {
		logIn("30001", "k7m2x9");
		Intent intent = new Intent();
		// Arguments are read as key/value pairs. An odd count makes extras[i + 1] throw; with
		// three arguments the read of index 3 fails.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return intent;
	}

	/** Logs the seed user on and opens a TMS screen the way the host starts it: with its extras. */
	static <T extends Activity> T open(Class<T> screen, String... extras) {
		// The intent is built before hostStart, so the user is already logged on when the activity
		// is created.
		return hostStart(screen, extras(extras));
	}

	/** Types a code into the scan row and confirms it. */
	static void scan(Activity a, String code) {
		((EditText) a.findViewById(R.id.scan_code)).setText(code);
		// Unlike SiteTestBase.scan this does not wait; each caller waits for the result it
		// expects.
		click(a, R.id.confirm);
	}

	static List<String> spoken() {
		// Every text spoken by the newest TextToSpeech, in order.
		return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
	}

	private static String packId(PullUpListview list, int i) {
		return ((TMSPkgReceiveBean) list.getAdapter().getItem(i)).getPackId();
	}

	@Test
	public void receivesEachPackageSpeaksAndPagesTheListTenAtATime() {
		TMSPkgReceiveActivity a = open(TMSPkgReceiveActivity.class, "title", "网点收货");
		assertEquals("网点收货", text(a, R.id.title));
		// Codes 800001 to 800011 give eleven packages, one more than a page.
		for (int i = 1; i <= 11; i++) {
			scan(a, String.valueOf(800000 + i));
			String count = "(已扫:" + i + ")";
			waitFor(() -> count.equals(text(a, R.id.tv_num)));
		}
		assertEquals("收货成功", lastToast());
		assertEquals(Collections.nCopies(11, "成功"), spoken());
		PullUpListview list = (PullUpListview) a.findViewById(R.id.pull_up_listview);
		assertEquals(10, list.getAdapter().getCount());
		// Newest first: the last scan, 800011, is row 0, and 800001 is not yet on the first page.
		assertEquals("00000000000000800011", packId(list, 0));

		// the user scrolls to the bottom: the next page (one package) is added
		list.setSelection(9);
		// The selection is applied on the main looper, so the looper is idled before the idle
		// scroll state is reported to the list.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(11, list.getAdapter().getCount());
		// The added row 10 is the oldest scan, 800001.
		assertEquals("00000000000000800001", packId(list, 10));
	}

	@Test
	public void refusedPackageShowsTheServersMessageSpeaksItsAlertAndIsNotListed() {
		TMSPkgReceiveActivity a = open(TMSPkgReceiveActivity.class, "title", "网点收货");
		int before = StandInServer.hits("EDS_URL", "lwms/p/executeLwmsXDEnterNow.action");
		scan(a, "800012");
		scan(a, "800012"); // while the first is on its way: dropped
		waitFor(() -> "(已扫:1)".equals(text(a, R.id.tv_num)));
		// One request for two scans shows the second was dropped.
		assertEquals(before + 1, StandInServer.hits("EDS_URL", "lwms/p/executeLwmsXDEnterNow.action"));
		String[][] refused = {{"800012", "重复收货", "重复"}, {"850001", "非本站包裹", "错误"}, {"12345", "箱码不存在", "错误"}};
		for (String[] r : refused) {
			scan(a, r[0]);
			waitFor(() -> r[1].equals(lastToast()));
			assertEquals(r[2], spoken().get(spoken().size() - 1));
		}
		assertEquals("(已扫:1)", text(a, R.id.tv_num));
		assertEquals(1, ((PullUpListview) a.findViewById(R.id.pull_up_listview)).getAdapter().getCount());
	}
}
