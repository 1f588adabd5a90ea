/*
 * Checks that the report menu lists the entries the user's rights allow and that each entry starts
 * its screen. A second user without those rights gets an empty menu.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.outsite.TaskManagerActivityTest;

import org.junit.Test;

public class QueryReportActivityTest extends AppTestBase {

	@Test
	public void reportMenuFollowsRights() {
		logIn("30001", "k7m2x9");
		QueryReportActivity a = hostStart(QueryReportActivity.class, new Intent().putExtra("title", "报表"));
		ListView lv = (ListView) a.findViewById(R.id.listview);
		// The labels come through TaskManagerActivityTest.menu. The second label ends in a space,
		// which the expected text must keep.
		assertEquals("[未清数据-未销单, 兴趣点收集 ]", TaskManagerActivityTest.menu(lv).toString());
		lv.performItemClick(null, 0, 0);
		// Row 0 starts the undone-task listing and row 1 the point-of-interest collection screen.
		assertEquals(NoProcessedListingActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		lv.performItemClick(null, 1, 1);
		assertEquals(CollectDetailAddressActivity.class.getName(), nextStarted(a).getComponent().getClassName());

		logIn("30002", "111111");
		a = hostStart(QueryReportActivity.class, new Intent().putExtra("title", "报表"));
		assertEquals(0, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
	}
}
