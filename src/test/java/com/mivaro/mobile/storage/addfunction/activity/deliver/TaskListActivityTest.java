/*
 * Exercises the task list of one shipment: the undone and done counts, the row texts, opening a
 * detail with its status extra, dialling, and a changed appointment with the renumbering it
 * causes. It also checks the close action sheet. A second test taps the self-pickup icon on each
 * row and expects a refusal toast for every one. row() builds each checked row view fresh from the
 * adapter, so it reflects the adapter's current data.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.ui.task.AppointTimeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class TaskListActivityTest extends DeliveryTestBase {

	/**
	 * Asks the adapter for the view at position i with no recycled view, so it works whether or
	 * not the ListView has laid out its rows.
	 */
	private static View row(TaskListActivity tasks, int i) {
		ListView lv = (ListView) tasks.findViewById(R.id.listview);
		return lv.getAdapter().getView(i, null, lv);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTasksWithDetailDialAndAppointment() throws Exception {
		logIn("30001", "k7m2x9");
		dispatch("SD050001", task("PD05001", "clientTele", "025-5001", "merchandiseCode", "000000050001", "merchandiseCount", "2"),
				task("PD05002", "bespokeTime", "10:00:00"), task("PD05003", "bespokeTime", "11:00:00"),
				task("PD05004", "bespokeTime", "12:00:00", "clientPhone", "", "orderSpecAttribu", "50"));
		ShippingListActivity list = openList("SD050001");
		// Marks PD05003 as processed in the local database before the task list opens, which gives
		// three undone tasks and one done.
		CommonDBManager.getInstance().updatePostNoStatus("30001", "SD050001", "PD05003", true, "0001", "2030-01-02 10:00:00");
		ActivityController<TaskListActivity> controller = openTasks(list, "SD050001");
		TaskListActivity tasks = controller.get();
		assertEquals("未处理(3) 已处理(1)", text(tasks, R.id.rb_left) + " " + text(tasks, R.id.rb_right));
		// Row 1 is PD05002, booked at 10:00, shown as the window 9:00 - 11:00, one hour either
		// side.
		assertEquals("客户PD05002|PD05002|9:00 - 11:00", text(row(tasks, 1), R.id.tv_kehu) + "|" + text(row(tasks, 1), R.id.tv_jiaohuodan) + "|" + text(row(tasks, 1), R.id.tv_time));

		// An undone task: its stored fields and G code, the dialler, a new appointment time.
		((ListView) tasks.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult opened = startedForResult(tasks);
		// An undone row passes status 0; a done row passes 1, as checked further down.
		assertEquals(0, opened.intent.getIntExtra("status", -1));
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, opened.intent).setup().get();
		waitFor(() -> !text(detail, R.id.tv_post_no).isEmpty());
		// The mobile is masked on screen while the dialler gets the full number; PD05001 was
		// dispatched without bespokeTime and shows 00:00:00.
		assertEquals("客户PD05001|139****5001|南京市玄武区中山路01号|000000050001|2|00:00:00", text(detail, R.id.tv_name) + "|" + text(detail, R.id.tv_mobilephone)
				+ "|" + text(detail, R.id.tv_address) + "|" + text(detail, R.id.tv_encode) + "|" + text(detail, R.id.tv_num) + "|" + text(detail, R.id.tv_bespokeTime));
		assertTrue(text(detail, R.id.tv_box), text(detail, R.id.tv_box).startsWith("GPD05001"));
		click(detail, R.id.ll_call_phone);
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:13900005001", dial.getAction() + " " + dial.getData());

		assertTrue(detail.findViewById(R.id.ll_appoint).isEnabled());
		click(detail, R.id.ll_appoint);
		// The appointment screen is built from the intent the detail started.
		ShadowActivity.IntentForResult appoint = startedForResult(detail);
		AppointTimeActivity time = Robolectric.buildActivity(AppointTimeActivity.class, appoint.intent).setup().get();
		TimePicker picker = (TimePicker) time.findViewById(R.id.timepicker);
		picker.setHour(15);
		picker.setMinute(20);
		click(time, R.id.btn_ok);
		assertTrue(time.isFinishing());
		// The appointment screen's result code and intent are passed to the detail by hand,
		// because the two activities were built separately.
		shadowOf(detail).receiveResult(appoint.intent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
		assertEquals("15:20", text(detail, R.id.tv_bespokeTime));
		// Pausing and resuming the list makes it reload; row 0 (PD05001) now shows 15:20 as the
		// window 14:20 - 16:20.
		controller.pause().resume();
		// The rows keep their positions and only the sequence numbers follow the new times, so row
		// 0 now reads 3.
		assertEquals("14:20 - 16:20", text(row(tasks, 0), R.id.tv_time));
		// renumbered by appointment time: PD05002 10:00, PD05004 12:00, PD05001 15:20
		assertEquals("3 1 2", text(row(tasks, 0), R.id.tv_cixu) + " " + text(row(tasks, 1), R.id.tv_cixu) + " " + text(row(tasks, 2), R.id.tv_cixu));

		// A done task opens with status 1: its close type, no action bar.
		((RadioButton) tasks.findViewById(R.id.rb_right)).setChecked(true);
		((ListView) tasks.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		Intent done = startedForResult(tasks).intent;
		// The only done task is PD05003, opened with status 1.
		assertEquals("PD05003 1", done.getStringExtra("postNo") + " " + done.getIntExtra("status", -1));
		TaskDetailActivity closed = Robolectric.buildActivity(TaskDetailActivity.class, done).setup().get();
		waitFor(() -> "销单完成".equals(text(closed, R.id.tv_done_type)));
		// A closed task's screen hides the bottom action bar.
		assertEquals(View.GONE, closed.findViewById(R.id.ll_bottom).getVisibility());

		// 销单 on an order without a date (attribute 50) and without a mobile offers no 改期.
		TaskDetailActivity noDate = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("shippingCode", "SD050001").putExtra("postNo", "PD05004")).setup().get();
		waitFor(() -> !text(noDate, R.id.tv_post_no).isEmpty());
		click(noDate, R.id.ll_close_bill);
		ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		// Three children: the two items checked here and a middle child that is not checked; no 改期
		// item is offered.
		assertEquals(3, sheet.getChildCount());
		assertEquals("完成 拒收", ((TextView) sheet.getChildAt(0)).getText() + " " + ((TextView) sheet.getChildAt(2)).getText());
	}

	@Test
	public void selfPickUpRefusals() throws Exception {
		logIn("30001", "k7m2x9");
		dispatch("SD050002", task("PD05101"), task("PD05102", "btcOrderNo", "B2C95102", "consignmentType", "P"),
				task("PD05103", "btcOrderNo", "B2C95103", "consignmentType", "Q"), task("PD05104", "btcOrderNo", "B2C95104", "sizeFlag", "B"),
				task("PD05105", "btcOrderNo", "B2C95105", "payMentType", "03", "arrears", "88.00"));
		TaskListActivity tasks = openTasks(openList("SD050002"), "SD050002").get();
		// One refusal per row in dispatch order: no B2C number, consignment type P, type Q, size
		// flag B, and payment type 03 with arrears.
		String[] refusals = {"B2C单号为空，不能转自提", "拖机不能转自提", "快递订单不能转自提", "大件不能转自提", "货到付款不能转自提"};
		for (int i = 0; i < refusals.length; i++) {
			row(tasks, i).findViewById(R.id.iv_ziti).performClick();
			assertEquals(refusals[i], lastToast());
		}
		// None of the refused taps started a screen.
		assertNull(shadowOf(tasks).getNextStartedActivity());
	}
}
