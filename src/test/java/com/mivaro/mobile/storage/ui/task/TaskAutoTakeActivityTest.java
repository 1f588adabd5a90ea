/*
 * Tests switching delivery orders to pick-up, from the task list's 自提 icon to the pick-up point
 * screen, and from a locker point to its compartment screen. autoTake opens the point screen and
 * waits for its first list. choose ticks a point and presses OK, and confirmAndClose accepts the
 * app's confirmation and then the final "订单修改完成" dialog. The tests then check the close site the
 * server stored, the result codes passed back and the list's handled count. They also check the
 * arrears limit for lockers and that a taken large compartment is no longer offered.
 */
package com.mivaro.mobile.storage.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.DeliveryTestBase;
import com.mivaro.mobile.storage.addfunction.activity.deliver.TaskListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.DeliveryServer;

public class TaskAutoTakeActivityTest extends DeliveryTestBase {

	/** Taps 自提 on a task row and opens the pick-up screen once the points of the first district (玄武区) show. */
	private static TaskAutoTakeActivity autoTake(TaskListActivity tasks, int row, ShadowActivity.IntentForResult[] opened) {
		ListView lv = (ListView) tasks.findViewById(R.id.listview);
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.iv_ziti).performClick();
		opened[0] = startedForResult(tasks);
		TaskAutoTakeActivity auto = Robolectric.buildActivity(TaskAutoTakeActivity.class, opened[0].intent).setup().get();
		// Two entries is what the first district offers; the waits for 1 and 2 below rely on the
		// same counts.
		waitFor(() -> ((ListView) auto.findViewById(R.id.listview)).getAdapter().getCount() == 2);
		return auto;
	}

	private static void choose(TaskAutoTakeActivity auto, int i) {
		ListView lv = (ListView) auto.findViewById(R.id.listview);
		// The row is clicked with its built view before OK is pressed.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		click(auto, R.id.btn_ok);
	}

	/** Confirms the app's own dialog (button1), then waits for the closing "订单修改完成" and confirms it. */
	private static void confirmAndClose(Activity screen) {
		// button1 is the app's own layout id here, not the platform's positive button.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("订单修改完成"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);
	}

	@Test
	public void closesAnOrderToAPickUpPoint() throws Exception {
		logIn("30001", "k7m2x9");
		// PD06001 and PD06002 share order B2C96001, so 自提 on row 0 carries both as
		// "PD06001;PD06002", while PD06003 belongs to another order.
		dispatch("SD060001", task("PD06001", "btcOrderNo", "B2C96001"), task("PD06002", "btcOrderNo", "B2C96001", "merchandiseCount", "2"),
				task("PD06003", "btcOrderNo", "B2C96003"));
		ActivityController<TaskListActivity> tasks = openTasks(openList("SD060001"), "SD060001");
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		TaskAutoTakeActivity auto = autoTake(tasks.get(), 0, opened);
		assertEquals("PD06001;PD06002", opened[0].intent.getStringExtra("postNo"));
		assertEquals("南京市 玄武区", ((Spinner) auto.findViewById(R.id.city)).getSelectedItem() + " " + ((Spinner) auto.findViewById(R.id.district)).getSelectedItem());
		// Two bills, and 1 + 2 = 3 items because PD06002 counts two.
		assertEquals("交货单数量:2          商品数量:3", ((TextView) auto.findViewById(R.id.package_info)).getText().toString());

		// A point ticked in one city is not kept for the next city's shorter list.
		ListView points = (ListView) auto.findViewById(R.id.listview);
		// Point 1 is ticked, then a city with a single point is chosen; the tick is dropped, so OK
		// only toasts.
		points.performItemClick(points.getAdapter().getView(1, null, points), 1, 1);
		((Spinner) auto.findViewById(R.id.city)).setSelection(1);
		waitFor(() -> points.getAdapter().getCount() == 1);
		click(auto, R.id.btn_ok);
		assertEquals("请选择自提项", lastToast());
		((Spinner) auto.findViewById(R.id.city)).setSelection(0);
		// Back in the first city the two points return, none of them ticked.
		waitFor(() -> points.getAdapter().getCount() == 2);

		choose(auto, 0);
		confirmAndClose(auto);
		assertEquals(1, shadowOf(auto).getResultCode());
		// PD06002 carries the point code as its close site, so the whole order was closed, not
		// just the tapped row.
		assertEquals("ZTD320102001", DeliveryServer.task("30001", "SD060001", "PD06002").getJSONObject("close").getString("site"));
		assertFalse(DeliveryServer.task("30001", "SD060001", "PD06003").has("close"));
		shadowOf(tasks.get()).receiveResult(opened[0].intent, 1, null);
		// The pause and resume make the list show the new handled count of 2.
		tasks.pause().resume();
		assertEquals("已处理(2)", ((TextView) tasks.get().findViewById(R.id.rb_right)).getText().toString());
	}

	@Test
	public void lockerCompartmentIsTakenOnceLocked() throws Exception {
		logIn("30001", "k7m2x9");
		// Arrears of 6000.00 exceed 5000, so choosing the locker point for this order is refused
		// with the dialog checked below.
		dispatch("SD060002", task("PD06101", "btcOrderNo", "B2C96101", "arrears", "6000.00"), task("PD06102", "btcOrderNo", "B2C96102"));
		TaskListActivity tasks = openTasks(openList("SD060002"), "SD060002").get();
		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		choose(autoTake(tasks, 0, opened), 1);
		assertEquals("支付金额大于5000元，不允许转投自提柜！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());

		TaskAutoTakeActivity auto = autoTake(tasks, 1, opened);
		choose(auto, 1);
		ShadowActivity.IntentForResult locker = startedForResult(auto);
		// The locker point starts the compartment screen with request code 200, the locker code
		// and the order number.
		assertEquals("GZ320102001 B2C96102 200", locker.intent.getStringExtra("lockerCode") + " " + locker.intent.getStringExtra("btcOrderNo") + " " + locker.requestCode);
		TaskAutoTakeGuiActivity gui = Robolectric.buildActivity(TaskAutoTakeGuiActivity.class, locker.intent).setup().get();
		CheckBox large = (CheckBox) gui.findViewById(R.id.larger);
		// The size boxes become enabled only once the locker's free sizes have loaded.
		waitFor(large::isEnabled);
		large.performClick();
		click(gui, R.id.top_right);
		confirmAndClose(gui);
		assertEquals(200, shadowOf(gui).getResultCode());
		shadowOf(auto).receiveResult(locker.intent, 200, null);
		// Result 200 from the compartment screen finishes the point screen too.
		assertTrue(auto.isFinishing());
		assertEquals("GZ320102001", DeliveryServer.task("30001", "SD060002", "PD06102").getJSONObject("close").getString("site"));

		// The only large compartment is taken now: another order sees medium and small only.
		TaskAutoTakeGuiActivity next = Robolectric.buildActivity(TaskAutoTakeGuiActivity.class, new Intent(locker.intent).putExtra("btcOrderNo", "B2C96101")).setup().get();
		waitFor(((CheckBox) next.findViewById(R.id.middle))::isEnabled);
		assertFalse(next.findViewById(R.id.larger).isEnabled());
		assertTrue(next.findViewById(R.id.small).isEnabled());
	}
}
