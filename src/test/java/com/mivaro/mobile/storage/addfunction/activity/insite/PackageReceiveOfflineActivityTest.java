/*
 * Checks offline package receiving. The site's open packages are downloaded in pages, and scans
 * are checked against that local list with no request to the server. Uploads send scanned packages
 * in batches; accepted ones are removed and refused ones are kept. requests() sums the hits on the
 * three scan and upload actions so a test can show nothing was sent. download() checks the toast's
 * package count against the number of page requests.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import standin.StandInServer;

public class PackageReceiveOfflineActivityTest extends SiteTestBase {

	/** Scans and uploads sent to the site server. */
	private static int requests() {
		return java.util.stream.Stream.of("executeLwmsEnterNow", "getOrderNextStep", "executeLwmsEnter")
				.mapToInt(a -> StandInServer.hits("EDS_URL", "lwms/p/" + a + ".action")).sum();
	}

	/** Downloads the site's open packages (pages of 100) and returns how many. */
	private static int download(PackageReceiveOfflineActivity a) {
		int pages = StandInServer.hits("EDS_URL", "lwms/p/getOrderNotEnterList.action");
		String toast = toastAfter(() -> {
			click(a, R.id.top_right);
			confirm();
		});
		Matcher m = Pattern.compile("下载成功,共(\\d+)个包裹").matcher(toast);
		assertTrue(toast, m.matches());
		int total = Integer.parseInt(m.group(1));
		assertTrue(total > 100);
		// Pages of 100 are fetched until a short one: 150 packages take 150/100+1 = 2 requests,
		// and an exact 200 takes 3, the last one empty.
		assertEquals(total / 100 + 1, StandInServer.hits("EDS_URL", "lwms/p/getOrderNotEnterList.action") - pages);
		assertEquals("(已扫:0 未扫:" + total + ")", text(a, R.id.num));
		return total;
	}

	@Test
	public void downloadsScansWithoutNetworkAndUploads() throws Exception {
		PackageReceiveOfflineActivity a = open(PackageReceiveOfflineActivity.class);
		int total = download(a);

		int sent = requests();
		settle(() -> {
			assertEquals("请放入L06线路", scan(a, "1300001"));
			assertEquals("L06", spoken());
			assertEquals("请放入L06线路", scan(a, "1300002"));
			assertEquals("包裹:00000000000001300001已扫", scan(a, "1300001"));
			assertEquals("运输包装:TP130校验成功", scan(a, "tp130"));
			// A code that is not in the downloaded list is reported on the spot.
			assertEquals("无包裹号:00000000000001999999", scan(a, "1999999"));
		});
		// No scan reached the server; scans are only checked against the local list.
		assertEquals(sent, requests());
		// Only the two distinct packages count; the repeat and the transport package tp130 do not.
		assertEquals("(已扫:2 未扫:" + (total - 2) + ")", text(a, R.id.num));
		// The server still holds 1300001 as expected until the upload.
		assertEquals("expected", pkg("1300001").getString("state"));

		assertEquals("上传成功", toastAfter(() -> click(a, R.id.btn_send)));
		assertEquals("received", pkg("1300001").getString("state"));
		assertEquals("received", pkg("1300002").getString("state"));
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getCount());
		// Uploaded packages leave the list while the unscanned count stays.
		assertEquals("(已扫:0 未扫:" + (total - 2) + ")", text(a, R.id.num));
	}

	/** Uploads go 20 at a time; each accepted batch leaves the device, a refused one stays for later. */
	@Test
	public void uploadsInBatchesOf20AndKeepsARefusedBatch() throws Exception {
		PackageReceiveOfflineActivity a = open(PackageReceiveOfflineActivity.class);
		int total = download(a);
		// 25 scans make a batch of 20 (1300011 to 1300030) and one of 5 (1300031 to 1300035).
		for (int n = 1300011; n <= 1300035; n++) {
			scan(a, String.valueOf(n));
		}
		assertEquals("(已扫:25 未扫:" + (total - 25) + ")", text(a, R.id.num));
		// A new download is refused while scanned packages wait to be uploaded.
		assertEquals("请先上传已扫包裹", toastAfter(() -> click(a, R.id.top_right)));

		// meanwhile the last package is received online: the second batch is refused
		AtomicBoolean done = new AtomicBoolean();
		// Receives 1300035 online through the app's own HTTP client, so the second batch holds a
		// package that is already received.
		CommonHttpRequest.getInstance().packageReceiveScan("T30001", "Z0101", "00000000000001300035", new InterfaceHttpListener() {
			@Override
			public void onHttpSuccess(Object result, Object... bindObj) {
				done.set(true);
			}

			@Override
			public void onHttpFailure(int code, String msg, Object... bindObj) {
			}
		});
		waitFor(done::get);

		int batches = StandInServer.hits("EDS_URL", "lwms/p/executeLwmsEnter.action");
		assertEquals("包裹00000000000001300035已接收,请勿重复扫描", toastAfter(() -> click(a, R.id.btn_send)));
		// Both batches were sent. The first was accepted (1300030 received); the second was
		// refused as a whole, so 1300031 stays expected and five scans remain.
		assertEquals(2, StandInServer.hits("EDS_URL", "lwms/p/executeLwmsEnter.action") - batches);
		assertEquals("received", pkg("1300030").getString("state"));
		assertEquals("expected", pkg("1300031").getString("state"));
		assertEquals("(已扫:5 未扫:" + (total - 25) + ")", text(a, R.id.num));
	}
}
