/*
 * Tests the truck-loading list. A day is picked in a date dialog, the query button loads that
 * day's scheduled trucks, and the first tap on a truck creates its shipment on the server before
 * opening the detail screen with the shipment number. A later tap reuses the stored number with no
 * second create request. A missing date, an unscheduled truck and a day without a schedule are
 * each refused with a toast.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static com.mivaro.mobile.storage.addfunction.activity.insite.TMSPkgReceiveActivityTest.open;
import static com.mivaro.mobile.storage.addfunction.activity.insite.SiteTestBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSTruckNoBean;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class TMSLoadTruckActivityTest extends AppTestBase {

	/**
	 * Create endpoint; its unchanged hit count proves that a tap made no new shipment.
	 */
	private static final String CREATE = "taskScheduling/p/createShpmntForMob.action";

	/** Picks the day (today + days) in the date dialog, then "完成"; waits for the answer. */
	private static void showDay(TMSLoadTruckActivity a, int days) {
		click(a, R.id.tv_date);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate day = LocalDate.now().plusDays(days);
		// DatePicker months are zero-based while LocalDate months are one-based, so March (3) is
		// passed as 2.
		picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's listener write the chosen date into tv_date
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(day.toString(), text(a, R.id.tv_date));
		// The query counts as done only when the server has seen one more list request and the
		// progress dialog is gone. The hit count alone could come back before the list is filled.
		int before = StandInServer.hits("EDS_URL", "taskScheduling/p/queryTaskSchedulingListForMob.action");
		click(a, R.id.top_right);
		waitFor(() -> StandInServer.hits("EDS_URL", "taskScheduling/p/queryTaskSchedulingListForMob.action") > before
				&& !ShadowDialog.getLatestDialog().isShowing());
	}

	private static ListView list(TMSLoadTruckActivity a) {
		return (ListView) a.findViewById(R.id.listview);
	}

	private static Intent tap(TMSLoadTruckActivity a, int row) {
		// With a null view, row is passed as both position and id. nextStarted gives the intent
		// the screen started, or null when it started none.
		list(a).performItemClick(null, row, row);
		return nextStarted(a);
	}

	@Test
	public void listsTodaysTrucksCreatesAShipmentAndOpensItsLoading() {
		TMSLoadTruckActivity a = open(TMSLoadTruckActivity.class, "title", "班车装车");
		showDay(a, 0);
		assertEquals(3, list(a).getAdapter().getCount());
		TMSTruckNoBean truck = (TMSTruckNoBean) list(a).getAdapter().getItem(0);
		assertEquals("苏A10001", truck.getZvehtab());
		// A truck without a shipment has an empty shpmntno, which the first tap fills in on the
		// bean.
		assertEquals("", truck.getShpmntno());

		list(a).performItemClick(null, 0, 0);
		waitFor(() -> !truck.getShpmntno().isEmpty());
		Intent detail = nextStarted(a);
		assertEquals(TMSLoadTruckDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("班车装车", detail.getStringExtra("title"));
		assertEquals(truck.getShpmntno(), detail.getStringExtra("shpmntno"));
		assertEquals("苏A10001", detail.getStringExtra("zvehtab"));

		int created = StandInServer.hits("EDS_URL", CREATE);
		// settle lets the second tap run until the screen is quiet. The unchanged create count
		// then shows the number kept on the bean was reused.
		settle(() -> assertEquals(truck.getShpmntno(), tap(a, 0).getStringExtra("shpmntno")));
		assertEquals(created, StandInServer.hits("EDS_URL", CREATE));
	}

	@Test
	public void noDateUnscheduledTruckAndEmptyDayAreRefused() {
		TMSLoadTruckActivity a = open(TMSLoadTruckActivity.class, "title", "班车装车");
		int created = StandInServer.hits("EDS_URL", CREATE);
		click(a, R.id.top_right);
		assertEquals("请先选择发车日期", lastToast());

		showDay(a, 1);
		assertEquals(2, list(a).getAdapter().getCount());
		// Tomorrow's first truck is unscheduled: no screen is started and no shipment is created.
		settle(() -> assertNull(tap(a, 0)));
		assertEquals("班车未排班，请先排班", lastToast());
		assertEquals(created, StandInServer.hits("EDS_URL", CREATE));

		showDay(a, 2);
		assertEquals("当日无班车排班", lastToast());
		waitFor(() -> list(a).getAdapter().isEmpty());
	}
}
