/*
 * Checks that the task-management menu shows only the entries the logged-in user's rights allow,
 * and that each entry opens its own screen. The test logs in and starts the activity through
 * hostStart with a title extra. It reads the menu labels with menu, clicks each row and inspects
 * the intent Robolectric recorded. It then logs in as a second user and reads the menu again.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.ShippingListActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.callphone.CallPhoneActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class TaskManagerActivityTest extends AppTestBase {

	/**
	 * Reads the "content" value of each adapter item in adapter order. Each item must be a Map of
	 * strings, or the cast throws ClassCastException. The report and rules tests reuse this
	 * helper, so changing the key changes them too.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> menu(ListView lv) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			out.add(((Map<String, String>) lv.getAdapter().getItem(i)).get("content"));
		}
		return out;
	}

	@Test
	public void taskMenuFollowsRights() {
		logIn("30001", "k7m2x9");
		TaskManagerActivity a = hostStart(TaskManagerActivity.class, new Intent().putExtra("title", "任务管理"));
		assertEquals("任务管理", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.listview);
		assertEquals("[投递, 去前电联]", menu(lv).toString());
		lv.performItemClick(null, 0, 0);
		// The delivery list is started for result, so both its request code and its title extra
		// are checked.
		ShadowActivity.IntentForResult delivery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ShippingListActivity.class.getName() + " 265 投递", delivery.intent.getComponent().getClassName() + " "
				+ delivery.requestCode + " " + delivery.intent.getStringExtra("title"));
		// Robolectric records a start-for-result in its plain start queue as well. Popping that
		// entry here makes nextStarted below return the call screen instead of the delivery intent
		// again.
		shadowOf(a).getNextStartedActivity();
		lv.performItemClick(null, 1, 1);
		Intent call = nextStarted(a);
		assertEquals(CallPhoneActivity.class.getName() + " 去前电联", call.getComponent().getClassName() + " " + call.getStringExtra("title"));

		// After the user switch the menu is rebuilt from the new rights, and only the delivery
		// entry remains.
		logIn("30002", "111111");
		a = hostStart(TaskManagerActivity.class, new Intent().putExtra("title", "任务管理"));
		assertEquals("[投递]", menu((ListView) a.findViewById(R.id.listview)).toString());
	}
}
