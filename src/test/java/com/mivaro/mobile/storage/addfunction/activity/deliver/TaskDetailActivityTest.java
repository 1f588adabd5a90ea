/*
 * Checks that a QR-code payment made outside the app marks only the task of the paid order. Two
 * tasks of one customer each carry their own B2C order, and only one order is paid. The two detail
 * screens must then differ in their pay label and in what a tap on pay does. statusQueries counts
 * the app's payment-status requests so the test can wait for them.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.outsite.paycode.PayCodeListActivity;

import org.junit.Test;

import standin.PayServer;
import standin.StandInServer;

public class TaskDetailActivityTest extends CloseTestBase {

	private static int statusQueries() {
		return StandInServer.hits("http_prefix", "appGetPaymentStatus.do");
	}

	@Test
	public void showsQrCodePaymentOnlyForTheTaskOfThePaidOrder() throws Exception {
		String phone = "13909009100";
		PayServer.order("B2C99101", line("OMS99101", "30.00"));
		PayServer.order("B2C99102", line("OMS99102", "45.00"));
		int queries = statusQueries();
		detail("SH90090001", task("PN9009101", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99101"),
				task("PN9009102", "clientPhone", phone, "payMentType", "09", "btcOrderNo", "B2C99102"));
		// Waits for at least one status query after the baseline taken before the screen opened.
		waitFor(() -> statusQueries() > queries);

		// The first order is paid on the customer's phone; the other task's screen learns it from the status query.
		payElsewhere("B2C99101");
		TaskDetailActivity[] other = new TaskDetailActivity[1];
		// Opening the second task's screen is what leads to the first task's stored hasPosPayed
		// flag turning true; the inner wait ends once it does.
		settle(() -> {
			other[0] = open("SH90090001", "PN9009102");
			waitFor(() -> stored("SH90090001", "PN9009101").hasPosPayed);
		});
		assertEquals("09", text(other[0], R.id.tv_wayOfPay));
		click(other[0], R.id.ll_pay);
		assertEquals(PayCodeListActivity.class.getName(), startedForResult(other[0]).intent.getComponent().getClassName());

		TaskDetailActivity paid = open("SH90090001", "PN9009101");
		// The paid task shows its pay type with a paid suffix and refuses a new payment.
		assertEquals("09(已扫码支付)", text(paid, R.id.tv_wayOfPay));
		click(paid, R.id.ll_pay);
		assertEquals("本单已支付", lastToast());
	}
}
