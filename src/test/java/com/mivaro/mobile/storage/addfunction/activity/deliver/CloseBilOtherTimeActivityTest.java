/*
 * Reschedules a delivery task to another date. The task allows delivery on only one weekday, the
 * day after tomorrow's. An empty date is refused by the server; today and tomorrow are refused by
 * the date picker. The allowed date is sent and marks the stored task done.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mivaro.mobile.storage.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.DeliveryServer;

public class CloseBilOtherTimeActivityTest extends CloseTestBase {

	/**
	 * Today's date in the default time zone, shifted by the given number of days; negative values
	 * go back.
	 */
	private static Calendar day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		return c;
	}

	/** 1 = Monday ... 7 = Sunday, as deliveryDate lists them. */
	private static String weekday(Calendar c) {
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Adding 5, taking mod 7 and adding
		// 1 maps Sunday 1 to 7 and Monday 2 to 1; for example, Wednesday 4 gives 9 % 7 + 1 = 3.
		return String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1);
	}

	private static void pick(CloseBilOtherTimeActivity a, Calendar c) {
		click(a, R.id.tv_time);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		// Confirming runs the screen's date callback. Idling the looper lets its toast and text
		// update land before the checks.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void reschedulesOnlyToADeliveryWeekday() throws Exception {
		// Delivered on one weekday only: the day after tomorrow's.
		TaskDetailActivity detail = detail("SH90070001", task("PN9007001", "deliveryDate", weekday(day(2))));
		click(detail, R.id.ll_close_bill);
		sheet("改期");
		CloseBilOtherTimeActivity later = Robolectric.buildActivity(CloseBilOtherTimeActivity.class, startedForResult(detail).intent).setup().get();
		assertEquals("", text(later, R.id.tv_time));

		// Without a date the server refuses; the task stays open.
		remark(later, "客户不在家");
		ok(later);
		waitFor(() -> "改期时间为空".equals(lastToast()));
		assertFalse(later.isFinishing());

		pick(later, day(0));
		// Today itself is refused along with earlier dates.
		assertEquals("销单另约日期不能小于当前日期，请重新输入另约日期!", lastToast());
		pick(later, day(1));
		assertEquals("所选日期为不可配送日期，请重新选择！", lastToast());
		// A refused date leaves the time field empty.
		assertEquals("", text(later, R.id.tv_time));
		pick(later, day(2));
		// The field holds the date followed by a trailing space, so the pattern keeps that space.
		String date = new SimpleDateFormat("yyyy-MM-dd ").format(day(2).getTime());
		assertEquals(date, text(later, R.id.tv_time));
		ok(later);
		waitFor(later::isFinishing);
		assertEquals("0002 " + date, DeliveryServer.task("30001", "SH90070001", "PN9007001").getJSONObject("close").getString("closeType") + " "
				+ DeliveryServer.task("30001", "SH90070001", "PN9007001").getJSONObject("close").getString("closeNextTimeTime"));
		assertTrue(stored("SH90070001", "PN9007001").mDoneFlags);
	}
}
