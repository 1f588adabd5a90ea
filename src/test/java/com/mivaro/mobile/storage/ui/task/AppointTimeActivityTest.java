/*
 * Drives AppointTimeActivity over tasks seeded into the app's database for user 30001. It checks
 * the 08:00-22:00 window and the limit of seven open tasks of one shipping code in one hour. It
 * also checks that a confirmed time is written to every open task of the client, while a done task
 * keeps its time. appoint sets the picker and taps OK; time reads a task's stored time back.
 */
package com.mivaro.mobile.storage.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TimePicker;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppointTimeActivityTest extends AppTestBase {

	private static PostInfo post(List<PostInfo> list, String shippingCode, String postNo, String mobile, String time, boolean done) {
		PostInfo p = new PostInfo();
		p.mShippingCode = shippingCode;
		p.mPostNo = postNo;
		p.mClientMobiel = mobile;
		p.mBespokeTime = time;
		p.mDoneFlags = done;
		list.add(p);
		return p;
	}

	/** Opens the picker for task T of SHA (mobile 13700000000) and confirms hour:minute. */
	private static AppointTimeActivity appoint(AppointTimeActivity screen, int hour, int minute) {
		// A null screen builds a fresh activity for task T; passing the refused screen retries on
		// the same activity, which is still open.
		AppointTimeActivity a = screen != null ? screen : Robolectric.buildActivity(AppointTimeActivity.class, new Intent().putExtra("shippingCode", "SHA")
				.putExtra("postNo", "T").putExtra("clientMobiel", "13700000000").putExtra("bespokeTime", "00:00:00").putExtra("SameclientFlagNoA", "")).setup().get();
		TimePicker picker = (TimePicker) a.findViewById(R.id.timepicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		click(a, R.id.btn_ok);
		return a;
	}

	/**
	 * Returns null when the shipping code has no task with that postNo.
	 */
	private static String time(String shippingCode, String postNo) {
		for (PostInfo p : new PostManager(null).findAllBySC("30001", shippingCode)) {
			if (p.mPostNo.equals(postNo)) {
				return p.mBespokeTime;
			}
		}
		return null;
	}

	@Test
	public void acceptsEightToTwentyTwoUnlessSevenShareTheHour() {
		logIn("30001", "k7m2x9");
		List<PostInfo> list = new ArrayList<>();
		// Hour 10 gets seven open SHA tasks (A0-A6), which blocks it. Hour 11 gets six open SHA
		// tasks (C0-C5), a done C6 and seven SHB tasks.
		for (int i = 0; i < 7; i++) {
			post(list, "SHA", "A" + i, "1360000000" + i, "10:" + i + "5:00", false);
			post(list, "SHB", "B" + i, "1350000000" + i, "11:" + i + "0:00", false);
			post(list, "SHA", "C" + i, "1340000000" + i, "11:" + i + "0:00", i == 6);
		}
		// T and T2 share the client's mobile and are open; T3 has the same mobile but is done, so
		// its 09:00:00 must survive.
		post(list, "SHA", "T", "13700000000", "00:00:00", false);
		post(list, "SHA", "T2", "13700000000", "00:00:00", false);
		post(list, "SHA", "T3", "13700000000", "09:00:00", true);
		PostManager posts = new PostManager(null);
		posts.execGetedPostData(list, posts.getDBHelper().getWritableDatabase());

		AppointTimeActivity refused = appoint(null, 7, 59);
		assertEquals("预约时间范围为08:00-22:00", lastToast());
		appoint(refused, 22, 1);
		assertEquals("预约时间范围为08:00-22:00", lastToast());
		// Refused because A0-A6 already fill hour 10; the screen stays open and T keeps 00:00:00.
		appoint(refused, 10, 30);
		assertEquals("同一小时内不允许超过7个相同预约时间的客户,请重新输入预约时间!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(refused.isFinishing());
		assertEquals("00:00:00", time("SHA", "T"));

		// 11:xx has six undone tasks in SHA (one more is done; SHB's do not count): the client's open tasks take the time.
		AppointTimeActivity ok = appoint(null, 11, 5);
		assertTrue(ok.isFinishing());
		assertEquals(1, shadowOf(ok).getResultCode());
		assertEquals("11:05", shadowOf(ok).getResultIntent().getStringExtra("time"));
		assertEquals("11:05:00 11:05:00 09:00:00", time("SHA", "T") + " " + time("SHA", "T2") + " " + time("SHA", "T3"));
		// Both ends of the window, 22:00 and 08:00, are accepted.
		assertTrue(appoint(null, 22, 0).isFinishing());
		assertTrue(appoint(null, 8, 0).isFinishing());
		assertEquals("08:00:00", time("SHA", "T"));
	}
}
