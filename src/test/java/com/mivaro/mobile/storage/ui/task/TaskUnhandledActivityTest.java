/*
 * Tests the unhandled-task list of an old-style shipment: counts and title, code search, 自提,
 * dialing, appointments, row taps, the handled list with its detail, and the on-time send of
 * appointment times. A task is made done by writing its local record through PostManager, after
 * which the list is built again to show it. The on-time test checks which tasks reach the server's
 * time table, and that sending clears the local time state and hides the title button.
 */
package com.mivaro.mobile.storage.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TimePicker;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.manager.survey.PostManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import standin.OldTaskServer;

public class TaskUnhandledActivityTest extends OldTaskTestBase {

	private static TaskUnhandledActivity open(String shippingCode) {
		// Only the shipping code is passed; the list is built from the tasks stored under it.
		return Robolectric.buildActivity(TaskUnhandledActivity.class, new Intent().putExtra("shippingCode", shippingCode)).setup().get();
	}

	private static View row(TaskUnhandledActivity a, int i) {
		ListView lv = (ListView) a.findViewById(R.id.list_unhandled);
		return lv.getAdapter().getView(i, null, lv);
	}

	/** Counts, search, 自提, dial, appointment, row tap, and 已处理 through to a done task's detail. */
	@Test
	public void listSearchesSwipesDialsAndOpensHandledTasks() throws Exception {
		shipment("OT020001", task("OT02001", "btcOrderNo", "B2C92001"), task("OT02002", "btcOrderNo", "B2C92001"),
				task("OT02003", "btcOrderNo", "B2C92003", "consignmentType", "P"), task("OT02004"));
		TaskUnhandledActivity list = open("OT020001");
		assertEquals("已处理(0)", text(list, R.id.button_handled));
		click(list, R.id.button_handled);
		// With no handled task the button only toasts instead of opening the handled list.
		assertEquals("无已处理单子！", lastToast());
		PostManager posts = new PostManager(null);
		// Marks OT02004 done with type 0004 directly in the database, without any close screen;
		// the detail later shows it as 滞留.
		posts.updatePost("30001", "OT020001", "OT02004", true, "0004", "2024-05-06 10:00:00", posts.getDBHelper().getWritableDatabase());
		list = open("OT020001");
		// Three of the four tasks remain unhandled.
		assertEquals("未处理(3) 已处理(1) NO.OT020001", text(list, R.id.button_unhandled) + " "
				+ text(list, R.id.button_handled) + " " + text(list, R.id.yundan_num));
		// A task with no appointment shows "00:00 - 00:00".
		assertEquals("OT02001 00:00 - 00:00", text(row(list, 0), R.id.jiaohuodan) + " " + text(row(list, 0), R.id.yuyue));

		EditText scan = (EditText) list.findViewById(R.id.scan_code);
		scan.setText("GOT02003");
		click(list, R.id.confirm);
		// The typed "GOT02003" finds OT02003, so the leading G is not part of the matched number.
		assertEquals("OT02003", nextStarted(list).getStringExtra("postNo"));
		scan.setText("GOT09999");
		click(list, R.id.confirm);
		assertEquals("搜索结果为空", lastToast());

		withText(row(list, 2), "自提").performClick();
		// Row 2 is OT02003, whose consignmentType P is refused for pick-up.
		assertEquals("拖机不能转自提", lastToast());
		withText(row(list, 1), "自提").performClick();
		Intent autoTake = nextStarted(list);
		// Row 1 shares order B2C92001 with OT02001, so both tasks go to the pick-up screen.
		assertEquals(TaskAutoTakeActivity.class.getName() + " OT02001;OT02002 B2C92001", autoTake.getComponent().getClassName() + " "
				+ autoTake.getStringExtra("postNo") + " " + autoTake.getStringExtra("btcOrderNo"));

		row(list, 0).findViewById(R.id.dianhua).performClick();
		Intent dial = nextStarted(list);
		assertEquals(Intent.ACTION_DIAL + " tel:13900002001", dial.getAction() + " " + dial.getData());
		row(list, 0).findViewById(R.id.naozhong).performClick();
		ShadowActivity.IntentForResult appoint = startedForResult(list);
		// The appointment screen is started with request code 1 and the row's task.
		assertEquals(AppointTimeActivity.class.getName() + " 1 OT02001", appoint.intent.getComponent().getClassName() + " " + appoint.requestCode
				+ " " + appoint.intent.getStringExtra("postNo"));
		ListView lv = (ListView) list.findViewById(R.id.list_unhandled);
		lv.performItemClick(row(list, 1), 1, 1);
		Intent tapped = nextStarted(list);
		// A row tap passes the single task as both postNo and batchPostNo.
		assertEquals("OT02002 OT02002", tapped.getStringExtra("postNo") + " " + tapped.getStringExtra("batchPostNo"));

		click(list, R.id.button_handled);
		Intent handled = nextStarted(list);
		TaskHandledActivity done = Robolectric.buildActivity(TaskHandledActivity.class, handled).setup().get();
		assertEquals("未处理(3) 已处理(1)", text(done, R.id.button_unhandled) + " " + text(done, R.id.button_handled));
		ListView doneList = (ListView) done.findViewById(R.id.list_handled);
		doneList.performItemClick(doneList.getAdapter().getView(0, null, doneList), 0, 0);
		TaskHandledDetailActivity detail = Robolectric.buildActivity(TaskHandledDetailActivity.class, nextStarted(done)).setup().get();
		// Stored type 0004 is shown as 滞留.
		assertEquals("OT02004 滞留 客户OT02004", text(detail, R.id.tv_post_no) + " "
				+ text(detail, R.id.tv_doneType) + " " + text(detail, R.id.tv_name));
	}

	/** Confirms the on-time send (title or bottom button) and waits for the answer shown in a dialog. */
	private static String send(TaskUnhandledActivity list, int button) {
		click(list, button);
		// button1 confirms the send prompt; the answer then arrives in a dialog that starts with
		// either the success text or "没有".
		answer(R.id.button1);
		waitFor(() -> dialog().startsWith("准时化发送成功") || dialog().startsWith("没有"));
		return dialog();
	}

	/** On-time send: only undone tasks with a real appointment time go to the server; sending clears their state. */
	@Test
	public void onTimeSendSendsOnlyTasksWithARealTime() throws Exception {
		shipment("OT030001", task("OT03001"), task("OT03002"));
		TaskUnhandledActivity list = open("OT030001");
		// The title button stays hidden while no appointment time is waiting to be sent.
		assertEquals(View.GONE, list.findViewById(R.id.top_right).getVisibility());
		assertEquals("没有需要发送的预约时间", send(list, R.id.button_ontime_send));

		row(list, 1).findViewById(R.id.naozhong).performClick();
		ShadowActivity.IntentForResult opened = startedForResult(list);
		AppointTimeActivity appoint = Robolectric.buildActivity(AppointTimeActivity.class, opened.intent).setup().get();
		((TimePicker) appoint.findViewById(R.id.timepicker)).setHour(10);
		((TimePicker) appoint.findViewById(R.id.timepicker)).setMinute(30);
		click(appoint, R.id.btn_ok);
		shadowOf(list).receiveResult(opened.intent, shadowOf(appoint).getResultCode(), shadowOf(appoint).getResultIntent());
		assertEquals("9:30 - 11:30", text(row(list, 1), R.id.yuyue));
		assertEquals(View.VISIBLE, list.findViewById(R.id.top_right).getVisibility());

		assertEquals("准时化发送成功，共1单", send(list, R.id.top_right));
		// Only OT03002 reaches the server, with its time as 10:30:00; OT03001 has no real time and
		// is left out.
		assertEquals("{\"bespokeTime\":\"10:30:00\",\"bespokeNo\":\"2\"}", OldTaskServer.TIMES.get("30001/OT030001/OT03002").toString());
		assertNull(OldTaskServer.TIMES.get("30001/OT030001/OT03001"));
		// Sending clears the stored time-state flag, which also hides the title button again.
		assertFalse(stored("OT030001", "OT03002").mBespokeTimeState);
		assertEquals(View.GONE, list.findViewById(R.id.top_right).getVisibility());
		answer(R.id.button2);
		// The second button of the answer dialog saves the answer to the message list.
		assertEquals("数据已成功保存到信息列表", lastToast());

		// A time already sent goes again without its time: the server keeps it.
		assertEquals("没有需要发送的预约时间", send(list, R.id.button_ontime_send));
		// The server still holds the earlier 10:30:00 for OT03002.
		assertEquals("10:30:00", OldTaskServer.TIMES.get("30001/OT030001/OT03002").getString("bespokeTime"));
	}
}
