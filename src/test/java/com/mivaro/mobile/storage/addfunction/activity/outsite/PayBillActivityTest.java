/*
 * Tests paying a delivery bill through the POS pay app. The flow is a chain of activity results:
 * an order query (request 2002) returns the amount to confirm, and a sale (2001) returns the card
 * payment. Then a completion notice (2003) is sent, while the bill is marked paid and its task is
 * closed on DeliveryServer. The test plays the pay app by answering each recorded request. It
 * covers a failed query, a failed sale and a failed notice, which is followed by request 2004. The
 * pay screen opens only after the device model is set to P990.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.CloseTestBase;
import com.mivaro.mobile.storage.addfunction.activity.deliver.TaskDetailActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import standin.DeliveryServer;

public class PayBillActivityTest extends CloseTestBase {

	/** The request to the POS pay app started last, answered by the test as that app. */
	private static ShadowActivity.IntentForResult payApp(Activity a, int requestCode, String transName) {
		// Package, request code and transName are joined into one string, so a mismatch shows the
		// whole request at once.
		ShadowActivity.IntentForResult r = startedForResult(a);
		assertEquals("com.landicorp.android.payservice " + requestCode + " " + transName,
				r.intent.getComponent().getPackageName() + " " + r.requestCode + " " + r.intent.getStringExtra("transName"));
		return r;
	}

	private static void answer(Activity a, ShadowActivity.IntentForResult r, int resultCode, Intent data) {
		// receiveResult delivers the answer to the screen, and idling lets any posted work run
		// before the test checks toasts or dialogs.
		shadowOf(a).receiveResult(r.intent, resultCode, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Queries the selected bill and confirms the amount: the sale request follows. */
	private static void queryAndConfirm(PayBillActivity pay) {
		click(pay, R.id.txt_pay);
		// Amounts travel as 12-digit minor units: "000000259900" is 259900 cents, shown in the
		// dialog as 2599.00.
		answer(pay, payApp(pay, 2002, "订单查询"), Activity.RESULT_OK, new Intent().putExtra("amount", "000000259900").putExtra("tracedhjt", "D9010"));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单消费金额为2599.00元，是否确认消费？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PayBillActivity open(TaskDetailActivity detail) {
		click(detail, R.id.ll_pay);
		PayBillActivity pay = Robolectric.buildActivity(PayBillActivity.class, nextStarted(detail)).setup().get();
		ListView bills = pay.findViewById(R.id.listview);
		// Clicking the radio button of row 0 selects that bill; the row is built through the
		// adapter with getView.
		bills.getAdapter().getView(0, null, bills).findViewById(R.id.pay_billNo_type_rb).performClick();
		return pay;
	}

	/**
	 * Sale answer shared by both tests; its amount equals the queried one.
	 */
	private static final Intent SALE = new Intent().putExtra("amount", "000000259900").putExtra("paytrace", "P9010").putExtra("batchno", "B01")
			.putExtra("referenceNo", "R9010").putExtra("cardNo", "6222********1234");

	@Test
	public void paysByPosCardAndClosesTheTask() throws Exception {
		// With model P990 the ll_pay tap opens the pay screen; posFailures shows the same tap
		// refused before the model is set.
		ShadowBuild.setModel("P990");
		PayBillActivity pay = open(detail("SH90100001", task("PN9010001", "payMentType", "02", "arrears", "2599.00", "omsNum", "OMS91001")));
		assertEquals("￥2599.00", text(pay, R.id.tv_money));
		queryAndConfirm(pay);
		ShadowActivity.IntentForResult sale = payApp(pay, 2001, "消费");
		// The sale request carries the OMS order number, pay flag 1 and the amount in the same
		// 12-digit form.
		assertEquals("OMS91001 1 000000259900", sale.intent.getStringExtra("orderno") + " " + sale.intent.getStringExtra("payflag") + " " + sale.intent.getStringExtra("amount"));
		answer(pay, sale, Activity.RESULT_OK, SALE);

		// The completion notice goes to the pay app; the bill is paid here and its task closed.
		ShadowActivity.IntentForResult notice = payApp(pay, 2003, "订单完成通知");
		// The notice repeats the sale's trace and reference numbers, with type 00.
		assertEquals("P9010 R9010 00", notice.intent.getStringExtra("paytrace") + " " + notice.intent.getStringExtra("referenceNo") + " " + notice.intent.getStringExtra("type"));
		// The bill is done and paid, and the task closed on the server, before the notice is
		// answered, so closing does not wait for the pay app's reply.
		waitFor(() -> stored("SH90100001", "PN9010001").mDoneFlags);
		assertTrue(stored("SH90100001", "PN9010001").hasPosPayed);
		JSONObject closed = DeliveryServer.task("30001", "SH90100001", "PN9010001").getJSONObject("close");
		// The task is closed with type 0001 and remark 1000.
		assertEquals("0001 1000", closed.getString("closeType") + " " + closed.getString("remark"));
		answer(pay, notice, Activity.RESULT_OK, null);
		assertEquals("消费完成！", lastToast());
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("订单修改完成", shadowOf(done).getMessage().toString());
		done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pay.isFinishing());
	}

	@Test
	public void posFailures() throws Exception {
		TaskDetailActivity detail = detail("SH90100002", task("PN9010101", "payMentType", "02", "arrears", "2599.00", "omsNum", "OMS91011"));
		click(detail, R.id.ll_pay);
		assertEquals("非扫码支付或巴枪POS支付", lastToast());
		ShadowBuild.setModel("P990");
		PayBillActivity pay = open(detail);

		click(pay, R.id.txt_pay);
		answer(pay, payApp(pay, 2002, "订单查询"), Activity.RESULT_CANCELED, new Intent().putExtra("reason", "订单不存在"));
		assertEquals("订单不存在", lastToast());
		// A refused query starts no sale request.
		assertNull(shadowOf(pay).getNextStartedActivity());

		queryAndConfirm(pay);
		answer(pay, payApp(pay, 2001, "消费"), Activity.RESULT_CANCELED, null);
		assertEquals("支付失败", lastToast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		// A cancelled sale leaves the bill unpaid.
		assertFalse(stored("SH90100002", "PN9010101").hasPosPayed);

		// A failed completion notice makes the pay app log on again (补登).
		queryAndConfirm(pay);
		answer(pay, payApp(pay, 2001, "消费"), Activity.RESULT_OK, SALE);
		// A cancelled notice shows its reason, and request 2004 follows it.
		answer(pay, payApp(pay, 2003, "订单完成通知"), Activity.RESULT_CANCELED, new Intent().putExtra("reason", "通知超时"));
		assertEquals("通知超时", lastToast());
		answer(pay, payApp(pay, 2004, "补登"), Activity.RESULT_OK, null);
		assertEquals("补登成功！", lastToast());
		// After a successful 补登 the bill ends up marked done.
		waitFor(() -> stored("SH90100002", "PN9010101").mDoneFlags);
	}
}
