/*
 * Drives TaskUnhandledDetailActivity under Robolectric against shipment data seeded on the task
 * server, checking the shown task fields, the SMS resend popup, which payment screen the pay
 * button starts and what the close button batches. The helper open builds the activity from
 * shipping code and post number extras and waits until the post number shows, so every later step
 * works on loaded data. A second pass with the device model set to P990 takes the other payment
 * and close path.
 */
package com.mivaro.mobile.storage.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.outsite.PayBillActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.paycode.PayCodeListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standin.OldTaskServer;

public class TaskUnhandledDetailActivityTest extends OldTaskTestBase {

	private static TaskUnhandledDetailActivity open(String shippingCode, String postNo) {
		TaskUnhandledDetailActivity d = Robolectric.buildActivity(TaskUnhandledDetailActivity.class,
				new Intent().putExtra("shippingCode", shippingCode).putExtra("postNo", postNo)).setup().get();
		// The fields are filled after setup returns, so this waits for the requested post number
		// to appear before any assertion reads the layout.
		waitFor(() -> postNo.equals(text(d, R.id.tv_post_no)));
		return d;
	}

	/** Shows the task, resends the pick-up SMS, pays by QR code or POS, and closes the client's tasks together. */
	@Test
	public void detailResendsTheSmsPaysAndClosesTheClientsTasks() throws Exception {
		// Three tasks under one shipment: the first two share a client phone, so closing the first
		// is expected to batch both, while the third has another pay type and no phone.
		shipment("OT040001", task("OT04001", "clientPhone", "13912340001", "payMentType", "09", "arrears", "99.00"),
				task("OT04002", "clientPhone", "13912340001"), task("OT04003", "payMentType", "02", "arrears", "2599.00", "omsNum", "OMS94003"));
		TaskUnhandledDetailActivity detail = open("OT040001", "OT04001");
		assertEquals("客户OT04001 南京市玄武区中山路01号 09", text(detail, R.id.tv_name) + " " + text(detail, R.id.tv_address) + " " + text(detail, R.id.tv_wayOfPay));

		click(detail, R.id.top_right);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.message_retry).performClick();
		waitFor(() -> "提货码短信已发送至139****0001".equals(lastToast()));
		// The server counts SMS requests per key built from a fixed prefix, the shipping code and
		// the post number, and exactly one means the retry click sent a single message.
		assertEquals(1, (int) OldTaskServer.SMS.get("30001/OT040001/OT04001"));

		click(detail, R.id.btn_zhifu);
		ShadowActivity.IntentForResult pay = startedForResult(detail);
		assertEquals(PayCodeListActivity.class.getName() + " 13912340001", pay.intent.getComponent().getClassName() + " " + pay.intent.getStringExtra("clientPhone"));

		click(detail, R.id.btn_xiaodan);
		ListView bills = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
		// Two rows, OT04001 and OT04002, the tasks sharing the client phone; OT04003 is left out.
		assertEquals(2, bills.getAdapter().getCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		ShadowActivity.IntentForResult close = startedForResult(detail);
		// batchPostNo joins the post numbers with semicolons in list order, and request code 0 is
		// the request the result below is delivered to.
		assertEquals(SellBillProcessorActivity.class.getName() + " OT04001;OT04002 0", close.intent.getComponent().getClassName() + " "
				+ close.intent.getStringExtra("batchPostNo") + " " + close.requestCode);
		// Result code 2 for that request makes the detail screen finish.
		shadowOf(detail).receiveResult(close.intent, 2, null);
		assertTrue(detail.isFinishing());

		// With this model the pay button starts PayBillActivity for the one task instead of the
		// code list, and the close intent carries only OT04003.
		ShadowBuild.setModel("P990");
		TaskUnhandledDetailActivity pos = open("OT040001", "OT04003");
		click(pos, R.id.btn_zhifu);
		Intent bill = nextStarted(pos);
		assertEquals(PayBillActivity.class.getName() + " OT04003", bill.getComponent().getClassName() + " " + bill.getStringExtra("postNo"));
		click(pos, R.id.btn_xiaodan);
		assertEquals("OT04003", startedForResult(pos).intent.getStringExtra("batchPostNo"));
	}
}
