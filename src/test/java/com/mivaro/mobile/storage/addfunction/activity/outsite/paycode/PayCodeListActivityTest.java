/*
 * Tests paying a customer's orders by QR code from a delivery task's detail, and checks that
 * orders already paid are left out. Orders go onto PayServer, and tasks come from CloseTestBase's
 * detail and task helpers. The detail opens PayCodeListActivity, which totals the unpaid orders
 * and starts PayCodeActivity for the chosen ones. The test decodes the shown code with ZXing and
 * calls the decoded address to pay. It then feeds each screen's result back to its opener, code
 * screen to list and list to detail, and checks the closes on DeliveryServer and the stored task
 * flags.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.paycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.CloseTestBase;
import com.mivaro.mobile.storage.addfunction.activity.deliver.TaskDetailActivity;

import my.android.extra.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import standin.DeliveryServer;
import standin.PayServer;
import standin.StandInServer;

public class PayCodeListActivityTest extends CloseTestBase {

	private static ListView orders(PayCodeListActivity list) {
		return ((PullToRefreshListView) list.findViewById(R.id.listiew_pull)).getRefreshableView();
	}

	private static String row(PayCodeListActivity list, int i) {
		ListView lv = orders(list);
		return ((android.widget.TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.b2c)).getText().toString();
	}

	/** The address in the QR code on screen. */
	private static String scan(PayCodeActivity pay) throws Exception {
		// Copies the QR bitmap into an ARGB array and decodes it with ZXing's QRCodeReader.
		// PURE_BARCODE says the image holds only the code, and decode throws if no code is found,
		// which fails the test.
		Bitmap b = ((BitmapDrawable) ((ImageView) pay.findViewById(R.id.img_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))),
				java.util.Map.of(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
	}

	private static ActivityController<PayCodeActivity> showCode(Intent settle) {
		ActivityController<PayCodeActivity> c = Robolectric.buildActivity(PayCodeActivity.class, settle).setup();
		// Waits until either the code panel or the result text is visible. This makes the helper
		// work both for a code that is shown and for one the server refuses.
		waitFor(() -> c.get().findViewById(R.id.ll_qrcode).getVisibility() == View.VISIBLE || c.get().findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
		return c;
	}

	@Test
	public void paysByQrCodeAndClosesTheTasks() throws Exception {
		String phone = "13909009200";
		// B2C99201 holds two lines, 60.00 + 40.50 = 100.50, and B2C99202 holds one of 10.00. The
		// list should therefore show two orders totalling 110.50.
		PayServer.order("B2C99201", line("OMS99201", "60.00"), line("OMS99202", "40.50"));
		PayServer.order("B2C99202", line("OMS99203", "10.00"));
		// Three tasks for one phone with payment type 09, two of them on B2C99201, give two list
		// rows, one per order number.
		TaskDetailActivity detail = detail("SH90090002", task("PN9009201", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99201", "omsNum", "OMS99201"),
				task("PN9009202", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99201", "omsNum", "OMS99202"),
				task("PN9009203", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99202", "omsNum", "OMS99203"));
		click(detail, R.id.ll_pay);
		ShadowActivity.IntentForResult opened = startedForResult(detail);
		// The list is built from the intent the detail recorded, as a real start would pass it.
		PayCodeListActivity list = Robolectric.buildActivity(PayCodeListActivity.class, opened.intent).setup().get();
		waitFor(() -> orders(list).getAdapter().getCount() == 2);
		assertEquals("￥110.50", text(list, R.id.tv_money));

		click(list, R.id.tv_settle);
		ShadowActivity.IntentForResult settle = startedForResult(list);
		ActivityController<PayCodeActivity> code = showCode(settle.intent);
		PayCodeActivity pay = code.get();
		String address = scan(pay);
		// Until the customer pays, the status stays unpaid and the code stays on screen.
		int polls = StandInServer.hits("http_prefix", "appGetPaymentStatus.do");
		// Waits for at least one more status poll and for pay.isRequest() to turn false before
		// checking that no result is shown.
		settle(() -> waitFor(() -> StandInServer.hits("http_prefix", "appGetPaymentStatus.do") > polls && !pay.isRequest()));
		assertEquals(View.GONE, pay.findViewById(R.id.tv_result).getVisibility());

		// Calling the decoded address pays the orders and must answer with returnCode S.
		assertEquals("S", fetch(address, "").getString("returnCode"));
		waitFor(() -> pay.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
		assertTrue(text(pay, R.id.tv_result), text(pay, R.id.tv_result).endsWith("支付成功"));
		click(pay, R.id.top_left);
		assertTrue(pay.isFinishing());
		// Returning the code screen's result to the list under the settle request is what lets the
		// list close the paid orders' tasks.
		shadowOf(list).receiveResult(settle.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());

		// The paid orders' tasks are closed (remark 1000) and the emptied list closes back.
		waitFor(list::isFinishing);
		// The list finishes with result code 2, and the detail is handed that same code below and
		// finishes too.
		assertEquals(2, shadowOf(list).getResultCode());
		for (String postNo : new String[] {"PN9009201", "PN9009202", "PN9009203"}) {
			// All three tasks, including PN9009203 on the second order, carry close type 0001 and
			// remark 1000 on the server, and are stored locally as done and paid.
			assertEquals("0001 1000", DeliveryServer.task("30001", "SH90090002", postNo).getJSONObject("close").getString("closeType") + " "
					+ DeliveryServer.task("30001", "SH90090002", postNo).getJSONObject("close").getString("remark"));
			assertTrue(stored("SH90090002", postNo).mDoneFlags && stored("SH90090002", postNo).hasPosPayed);
		}
		shadowOf(detail).receiveResult(opened.intent, 2, null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void paidOrdersCannotBeSettledAgain() throws Exception {
		String phone = "13909009300";
		PayServer.order("B2C99301", line("OMS99301", "20.00"));
		PayServer.order("B2C99302", line("OMS99302", "35.00"));
		detail("SH90090003", task("PN9009301", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99301"),
				task("PN9009302", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99302"));
		payElsewhere("B2C99301");
		PayCodeListActivity list = Robolectric.buildActivity(PayCodeListActivity.class, new Intent().putExtra("clientName", "客户")
				.putExtra("clientPhone", phone).putExtra("shippingCode", "SH90090003")).setup().get();
		waitFor(() -> orders(list).getAdapter().getCount() == 2);
		// Row order is not fixed, so the paid row's position is found by its order number.
		int paid = row(list, 0).startsWith("B2C99301") ? 0 : 1;
		assertEquals("B2C99301(已支付)", row(list, paid));
		// Only the unpaid 35.00 is counted; the paid order's 20.00 is left out.
		assertEquals("￥35.00", text(list, R.id.tv_money));
		ListView lv = orders(list);
		// Clicking the paid row must change neither the total nor the settle intent's b2c extra,
		// which lists order numbers, each followed by a comma.
		lv.performItemClick(lv.getAdapter().getView(paid, null, lv), paid, paid);
		assertEquals("￥35.00", text(list, R.id.tv_money));
		click(list, R.id.tv_settle);
		assertEquals("B2C99302,", startedForResult(list).intent.getStringExtra("b2c"));

		// A code for an order already paid is refused.
		ActivityController<PayCodeActivity> code = showCode(new Intent().putExtra("b2c", "B2C99301,").putExtra("clientPhone", phone).putExtra("shippingCode", "SH90090003"));
		assertTrue(text(code.get(), R.id.tv_result).endsWith("订单已支付"));
		assertFalse(code.get().findViewById(R.id.ll_qrcode).getVisibility() == View.VISIBLE);
		// The code screen is taken through pause, stop and destroy so it does not keep running
		// after the test.
		code.pause().stop().destroy();
	}
}
