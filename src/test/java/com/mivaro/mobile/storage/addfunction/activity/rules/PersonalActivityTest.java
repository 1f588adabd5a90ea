/*
 * Checks that the rules menu shows three entries for a user with the rights and that each starts
 * its screen. It also checks that the back button finishes the menu and that a second user sees no
 * entries.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.outsite.TaskManagerActivityTest;

import org.junit.Test;

public class PersonalActivityTest extends AppTestBase {

	@Test
	public void rulesMenuFollowsRights() {
		logIn("30001", "k7m2x9");
		PersonalActivity a = hostStart(PersonalActivity.class, new Intent().putExtra("title", "规范"));
		assertEquals("规范", ((TextView) a.findViewById(R.id.title)).getText().toString());
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// Labels are read through TaskManagerActivityTest.menu from each item's content key, in
		// menu order.
		assertEquals("[服务规范, 营销推广, 举报方式]", TaskManagerActivityTest.menu(lv).toString());
		lv.performItemClick(null, 0, 0);
		assertEquals(RulesActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		lv.performItemClick(null, 1, 1);
		assertEquals(PromotionActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		lv.performItemClick(null, 2, 2);
		// Only the report entry is checked for passing its label on as the title extra.
		Intent report = nextStarted(a);
		assertEquals(LogisticsReportActivity.class.getName() + " 举报方式", report.getComponent().getClassName() + " " + report.getStringExtra("title"));
		// The top-left button finishes the menu screen.
		click(a, R.id.top_left);
		assertTrue(a.isFinishing());

		logIn("30002", "111111");
		a = hostStart(PersonalActivity.class, new Intent().putExtra("title", "规范"));
		// Starting again as another user gives an empty adapter, so the entries depend on who is
		// logged in when the screen starts.
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
