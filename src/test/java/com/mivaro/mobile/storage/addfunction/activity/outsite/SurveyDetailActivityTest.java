/*
 * Tests the shipment summary screen reached from the delivery task list. After logIn, dispatch and
 * openList from the base classes set up a shipment with two tasks, the test checks the counters
 * and the one-time goods-out send. It then checks box codes through the capture and check screens,
 * task lookup by typed or scanned code, and the link to the task list. Follow-on screens are read
 * from the next started intent.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.DeliveryTestBase;
import com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase;
import com.mivaro.mobile.storage.addfunction.utils.barcode.BarcodeActivity;
import com.mivaro.mobile.storage.addfunction.utils.barcode.CaptureActivity;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;
import com.mivaro.mobile.storage.ui.task.TaskUnhandledActivity;
import com.mivaro.mobile.storage.ui.task.TaskUnhandledDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.OldTaskServer;

public class SurveyDetailActivityTest extends DeliveryTestBase {

	private static SurveyDetailActivity open(String shippingCode) {
		// The shippingCode extra selects the shipment shown.
		return hostStart(SurveyDetailActivity.class, new Intent().putExtra("shippingCode", shippingCode));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Camera on the summary: the base capture screen decodes the box code and the check screen answers it. */
	private static String checkBox(SurveyDetailActivity survey, String box) {
		click(survey, R.id.btn_barcode);
		Intent started = nextStarted(survey);
		assertEquals(CaptureActivity.class.getName(), started.getComponent().getClassName());
		CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, started).setup().get();
		SiteTestBase.showBarcode(camera, box);
		// The capture screen finishes once it decodes a code and starts BarcodeActivity with it.
		waitFor(camera::isFinishing);
		Intent check = nextStarted(camera);
		assertEquals(BarcodeActivity.class.getName(), check.getComponent().getClassName());
		Robolectric.buildActivity(BarcodeActivity.class, check).setup();
		// The check dialog first shows a "正在查找" message during the lookup, and the final answer
		// then replaces it.
		waitFor(() -> !shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("正在查找"));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Counts, goods-out once, box check against the shipment, lookup by typed or scanned number, task list. */
	@Test
	public void summarySendsGoodsOutChecksBoxesAndFindsTasks() throws Exception {
		logIn("30001", "k7m2x9");
		dispatch("OT010001", task("OT01001", "merchandiseCount", "2", "backCode", "B1"),
				task("OT01002", "payMentType", "03", "arrears", "150.00", "consignmentType", "P"));
		openList("OT010001");
		SurveyDetailActivity survey = open("OT010001");
		assertEquals("装运编号：OT010001", text(survey, R.id.deliver_number));
		// The six counters are joined with spaces so one assertion covers them all.
		assertEquals("3台 1台 1份 0单 2包 1单150.00元", text(survey, R.id.textview_good_send_number) + " " + text(survey, R.id.textview_good_back_number)
				+ " " + text(survey, R.id.textview_back_bill_number) + " " + text(survey, R.id.textview_pos_bill_number)
				+ " " + text(survey, R.id.textview_phone_pay_number) + " " + text(survey, R.id.textview_cod_pay_number));

		assertTrue(survey.findViewById(R.id.btn_send).isEnabled());
		click(survey, R.id.btn_send);
		waitFor(() -> "发送成功!".equals(lastToast()));
		// The server keeps sent shipments under the key "user/shipping code".
		assertTrue(OldTaskServer.SENT.containsKey("30001/OT010001"));
		// A reopened summary disables sending once the shipment has gone out.
		assertFalse(open("OT010001").findViewById(R.id.btn_send).isEnabled());
		// Another shipping code passed in is shown in the header as given.
		assertEquals("装运编号：OT019999", text(open("OT019999"), R.id.deliver_number));

		assertEquals("箱码GOT01002属于交货单OT01002", checkBox(survey, "GOT01002"));
		// A box code from outside the shipment is refused, naming the shipment.
		assertEquals("箱码GOT09999不属于装运单OT010001", checkBox(survey, "GOT09999"));

		((EditText) survey.findViewById(R.id.scan_code)).setText(" GOT01001 ");
		// The typed box code, spaces included, is trimmed and mapped to its delivery, which opens
		// with postNo OT01001.
		click(survey, R.id.confirm);
		Intent detail = nextStarted(survey);
		assertEquals(TaskUnhandledDetailActivity.class.getName() + " OT01001", detail.getComponent().getClassName() + " " + detail.getStringExtra("postNo"));
		click(survey, R.id.scan);
		ShadowActivity.IntentForResult scan = startedForResult(survey);
		// The scan button asks DefaultCaptureActivity for a result with request code 1.
		assertEquals(DefaultCaptureActivity.class.getName() + " 1", scan.intent.getComponent().getClassName() + " " + scan.requestCode);
		shadowOf(survey).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "OT01002"));
		assertEquals("OT01002", nextStarted(survey).getStringExtra("postNo"));
		shadowOf(survey).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("scanResult", "OT01009"));
		// A scanned code with no matching task only gives this toast.
		assertEquals("搜索结果为空", lastToast());

		click(survey, R.id.deliver_number);
		Intent list = nextStarted(survey);
		// Tapping the shipment number opens that shipment's task list.
		assertEquals(TaskUnhandledActivity.class.getName() + " OT010001", list.getComponent().getClassName() + " " + list.getStringExtra("shippingCode"));
	}
}
