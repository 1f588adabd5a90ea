/*
 * Tests the report of undone tasks grouped by age. It covers the counts per age bucket, paging,
 * the bucket filters, search by task number, and opening a task's detail. tasks writes the rows
 * through PostManager before the screen is built, so setup finds them in the store. pullUp scrolls
 * to the end and reports an idle scroll so the list loads its next page. The checks read the
 * activity's mDataList directly.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.TaskDetailActivity;
import com.mivaro.mobile.storage.addfunction.activity.tab.MainActivity;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import my.android.extra.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

public class NoProcessedListingActivityTest extends AppTestBase {

	/** Undone tasks of the logged-on user through the app's own task store: 3 within 7 days, 2 of 7-14, 2 older, 1 done. */
	private static void tasks() {
		List<PostInfo> list = new ArrayList<>();
		// Each entry is {count, age in days, base number}. This gives three tasks 2 days old from
		// P70, two 10 days old from P100, two 20 days old from P200, and one done task P900 one
		// day old. Each group's shipping code is SC plus its base.
		int[][] groups = {{3, 2, 70}, {2, 10, 100}, {2, 20, 200}, {1, 1, 900}};
		for (int[] g : groups) {
			for (int i = 0; i < g[0]; i++) {
				PostInfo p = new PostInfo();
				p.mShippingCode = "SC" + g[2];
				p.mPostNo = "P" + (g[2] + i);
				p.mGoodsName = "客户" + (g[2] + i);
				p.mPostAddress = "南京市玄武区中山路" + i + "号";
				// Dates are today in UTC minus the age, as ISO text, so each task lands in the
				// same bucket whatever day the test runs.
				p.mConsignmentDate = LocalDate.now(ZoneOffset.UTC).minusDays(g[1]).toString();
				// Only the group with base 900 is marked done; it must appear in no count and no
				// search result.
				p.mDoneFlags = g[2] == 900;
				list.add(p);
			}
		}
		PostManager pm = new PostManager(RuntimeEnvironment.getApplication());
		pm.execGetedPostData(list, pm.getDBHelper().getWritableDatabase());
	}

	private static String text(NoProcessedListingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String shown(NoProcessedListingActivity a) {
		return a.mDataList.stream().map(p -> p.mPostNo).collect(Collectors.joining(","));
	}

	/** Scrolls to the last row and lets the list ask for the next page. */
	private static void pullUp(NoProcessedListingActivity a) {
		PullToRefreshListView prl = (PullToRefreshListView) a.findViewById(R.id.list_disprocessed);
		ListView lv = prl.getRefreshableView();
		// Selecting the last row and then reporting an idle scroll state is what makes
		// PullToRefreshListView ask for more. The looper is idled after each step so the selection
		// and the load both run.
		lv.setSelection(lv.getAdapter().getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		prl.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void unclosedOrdersByAgeOpenTheirDetail() {
		logIn("30001", "k7m2x9");
		tasks();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tiles = (GridView) main.findViewById(R.id.gv_report);
		tiles.performItemClick(null, 0, 0);
		NoProcessedListingActivity a = Robolectric.buildActivity(NoProcessedListingActivity.class, nextStarted(main)).setup().get();
		// The all count is 7 = 3 + 2 + 2; the done task is not counted.
		assertEquals("全部(7)|7天内(3)|7-14天(2)|14天以上(2)", text(a, R.id.tv_all) + "|" + text(a, R.id.tv_first_week) + "|"
				+ text(a, R.id.tv_second_week) + "|" + text(a, R.id.tv_third_week));
		// The first page holds five rows, so P200 and P201 are not shown yet.
		assertEquals("P70,P71,P72,P100,P101", shown(a));

		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.list_disprocessed)).getRefreshableView();
		// Position 3 is P100, the fourth row. Its detail is started for result with request code
		// 265 and carries the task's shipping code and number.
		lv.performItemClick(null, 3, 3);
		ShadowActivity.IntentForResult detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(TaskDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
		assertEquals(265, detail.requestCode);
		assertEquals("SC100/P100", detail.intent.getStringExtra("shippingCode") + "/" + detail.intent.getStringExtra("postNo"));

		((EditText) a.findViewById(R.id.scan_code)).setText("P201");
		click(a, R.id.confirm);
		detail = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("SC200/P201", detail.intent.getStringExtra("shippingCode") + "/" + detail.intent.getStringExtra("postNo"));
		((EditText) a.findViewById(R.id.scan_code)).setText("P900");
		click(a, R.id.confirm);
		assertEquals("搜索结果为空", lastToast());
	}

	@Test
	public void pagesAndAgeBuckets() {
		logIn("30001", "k7m2x9");
		tasks();
		ActivityController<NoProcessedListingActivity> c = Robolectric.buildActivity(NoProcessedListingActivity.class, new Intent()).setup();
		NoProcessedListingActivity a = c.get();
		pullUp(a);
		// The second page brings the last two rows. A further pull finds nothing, shows the
		// no-more-data toast, and leaves the list at seven.
		assertEquals("P70,P71,P72,P100,P101,P200,P201", shown(a));
		pullUp(a);
		assertEquals("没有更多数据了！", lastToast());
		assertEquals(7, a.mDataList.size());

		// Each bucket tab replaces the list with only that bucket's tasks.
		click(a, R.id.tv_first_week);
		assertEquals("P70,P71,P72", shown(a));
		click(a, R.id.tv_second_week);
		assertEquals("P100,P101", shown(a));
		click(a, R.id.tv_third_week);
		assertEquals("P200,P201", shown(a));

		// Back from a task's detail the list is read again from its first page, without doubles.
		click(a, R.id.tv_all);
		pullUp(a);
		((PullToRefreshListView) a.findViewById(R.id.list_disprocessed)).getRefreshableView().performItemClick(null, 6, 6);
		c.pause().resume();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the resume only the five rows of the first page remain, and the all count is still
		// 7, not doubled.
		assertEquals("P70,P71,P72,P100,P101", shown(a));
		assertEquals("全部(7)", text(a, R.id.tv_all));
	}
}
