/*
 * Drives the call-before-delivery flow: it lists customer groups, opens one phone's group on the
 * confirm screen, and sends a delivery or reschedule choice. The helpers read the pull-to-refresh
 * list and find a row by its decrypted phone. They open a group by clicking its row, taking the
 * recorded for-result intent and building ConfirmPhoneActivity from it. Each test then passes the
 * confirm screen's result back to the call list with receiveResult. It checks that both that list
 * and a freshly opened one reflect what was sent.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.callphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.tab.MainActivity;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactBean;
import com.mivaro.mobile.storage.addfunction.bean.MainContentType;
import com.mivaro.mobile.storage.utils.StringTools;

import java.util.ArrayList;
import java.util.List;

import my.android.extra.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class CallPhoneActivityTest extends AppTestBase {

	/**
	 * Unwraps a PullToRefreshListView to its inner ListView. Any other view under the id is cast
	 * to ListView directly, so a different view type throws ClassCastException.
	 */
	private static ListView list(android.app.Activity a, int id) {
		android.view.View v = a.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** Rows of the call list as "masked name and phone|transfer numbers". */
	private static List<String> rows(CallPhoneActivity call) {
		ListView lv = list(call, R.id.listiew_pull);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			android.view.View row = lv.getAdapter().getView(i, null, lv);
			out.add(((TextView) row.findViewById(R.id.name)).getText() + "|" + ((TextView) row.findViewById(R.id.postPkNo)).getText());
		}
		return out;
	}

	/**
	 * Returns the first adapter position whose decrypted client phone equals the given number, or
	 * -1 when none matches. The rows show masked phones, so the match must go through the bean and
	 * StringTools.decrypt.
	 */
	private static int rowOf(CallPhoneActivity call, String phone) {
		ListView lv = list(call, R.id.listiew_pull);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (phone.equals(StringTools.decrypt(((AdvContactBean) lv.getAdapter().getItem(i)).getClientPhone()))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a fresh call list with the call-before-delivery title and waits until the first load
	 * has filled the adapter, so callers never read an empty list.
	 */
	private static CallPhoneActivity openList() {
		CallPhoneActivity call = Robolectric.buildActivity(CallPhoneActivity.class, new Intent().putExtra("title", "去前电联")).setup().get();
		waitFor(() -> list(call, R.id.listiew_pull).getAdapter().getCount() > 0);
		return call;
	}

	/** Taps a row of the confirm list (rows below the screen too); returns the row. */
	private static android.view.View tap(ListView lv, int i) {
		// The returned row is the same view passed to performItemClick, so the item listener acts
		// on it and the caller can read its checkbox afterwards.
		android.view.View row = lv.getAdapter().getView(i, null, lv);
		lv.performItemClick(row, i, i);
		return row;
	}

	/** Opens the group of one phone; returns the confirm screen and the request that opened it. */
	private static ConfirmPhoneActivity openGroup(CallPhoneActivity call, String phone, ShadowActivity.IntentForResult[] opened) {
		ListView lv = list(call, R.id.listiew_pull);
		int pos = rowOf(call, phone);
		lv.performItemClick(null, pos, pos);
		// The request is written into opened[0] so the caller can later route the confirm screen's
		// result to the call list under the same intent.
		opened[0] = shadowOf(call).getNextStartedActivityForResult();
		// As in the task menu test, this pops the plain-start copy of the for-result start so it
		// does not linger in the queue.
		shadowOf(call).getNextStartedActivity();
		ConfirmPhoneActivity confirm = Robolectric.buildActivity(ConfirmPhoneActivity.class, opened[0].intent).setup().get();
		// Idling the main looper runs work posted during setup before the caller reads the confirm
		// screen's views.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return confirm;
	}

	@Test
	public void callBeforeDeliveryConfirmsAGroup() {
		logIn("30001", "k7m2x9");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView tiles = (GridView) main.findViewById(R.id.gv_outside);
		// Clicks every tile whose name matches, not only the first; nextStarted then returns the
		// intent the tile started.
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			if ("去前电联".equals(((MainContentType) tiles.getAdapter().getItem(i)).getContentName())) {
				tiles.performItemClick(null, i, i);
			}
		}
		CallPhoneActivity call = Robolectric.buildActivity(CallPhoneActivity.class, nextStarted(main)).setup().get();
		waitFor(() -> list(call, R.id.listiew_pull).getAdapter().getCount() > 0);
		assertEquals("去前电联", ((TextView) call.findViewById(R.id.title)).getText().toString());
		// Rows show the name and phone masked; if the expected row is missing, the message lists
		// all rows.
		assertTrue(rows(call).toString(), rows(call).contains("王*  139********|转交单号：PK1001,PK1002"));

		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		ConfirmPhoneActivity confirm = openGroup(call, "13912345678", opened);
		assertEquals("王*", ((TextView) confirm.findViewById(R.id.customer_name)).getText().toString());
		assertEquals("139********", ((TextView) confirm.findViewById(R.id.customer_phone)).getText().toString());
		// Choosing delivery opens a dialog; its OK button submits the group, and the screen
		// finishes once the reply arrives.
		click(confirm, R.id.peisong);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(confirm::isFinishing);
		assertEquals("提交成功", lastToast());

		// Hands the confirm screen's result code and intent back to the call list under the
		// request that opened it. This is what makes the list drop the confirmed phone.
		shadowOf(call).receiveResult(opened[0].intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		waitFor(() -> rowOf(call, "13912345678") < 0);
		int rows = rows(call).size();
		// The next pull sends the last reply's time: nothing new comes, nothing doubles.
		call.getTask();
		waitFor(() -> "暂无新的电联任务".equals(lastToast()));
		assertEquals(rows, rows(call).size());
		// A newly opened list, loading from scratch, must not bring the confirmed phone back
		// either.
		assertEquals(-1, rowOf(openList(), "13912345678"));
	}

	@Test
	public void groupsPerPhoneAndSendsOnlyTheChosen() {
		logIn("30001", "k7m2x9");
		CallPhoneActivity call = openList();
		List<String> rows = rows(call);
		assertTrue(rows.toString(), rows.contains("刘*  137********|转交单号：PK1003,PK1004,PK1005"));
		assertTrue(rows.toString(), rows.contains("赵*  135********|转交单号：PK1007,PK1008"));
		// The part before the bar is the masked name and phone. Counting distinct prefixes shows
		// that no name-and-phone appears in two rows.
		assertEquals(rows.size(), rows.stream().map(r -> r.substring(0, r.indexOf('|'))).distinct().count());

		ShadowActivity.IntentForResult[] opened = new ShadowActivity.IntentForResult[1];
		ConfirmPhoneActivity confirm = openGroup(call, "13787654321", opened);
		ListView lv = list(confirm, R.id.listview);
		assertEquals(3, lv.getAdapter().getCount());
		// This is the request count for appProcAdvContact.do before the refused clicks; it must be
		// unchanged after the block below.
		int sent = StandInServer.hits("http_prefix", "appProcAdvContact.do");
		for (int i = 0; i < 3; i++) {
			// Each of the group's three rows starts unchecked.
			assertTrue(!((CheckBox) tap(lv, i).findViewById(R.id.checkBox)).isChecked());
		}
		settle(() -> {
			// With nothing ticked, both buttons only show a prompt toast.
			click(confirm, R.id.peisong);
			assertEquals("请勾选配送交货单", lastToast());
			click(confirm, R.id.othertime);
			assertEquals("请勾选改期交货单", lastToast());
		});
		// Neither button started a screen or sent a request.
		assertNull(shadowOf(confirm).getNextStartedActivity());
		assertEquals(sent, StandInServer.hits("http_prefix", "appProcAdvContact.do"));

		// Only PK1004 is chosen and put off to another day.
		tap(lv, 1);
		click(confirm, R.id.othertime);
		ShadowActivity.IntentForResult later = shadowOf(confirm).getNextStartedActivityForResult();
		assertEquals(PhoneOtherTimeActivity.class.getName(), later.intent.getComponent().getClassName());
		// The reschedule screen's answer is given as result code 88 with date, time and remarkKey
		// extras, and the submission that follows covers the ticked order.
		shadowOf(confirm).receiveResult(later.intent, 88, new Intent().putExtra("date", "2030-01-15").putExtra("time", "09:30").putExtra("remarkKey", "R02"));
		waitFor(() -> "提交成功".equals(lastToast()));
		// The rescheduled order leaves the confirm list, two orders remain, and the screen stays
		// open for them.
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(!confirm.isFinishing());

		// Closing the confirm screen and passing its result back makes the call list show the
		// group without PK1004.
		confirm.finishActivity();
		shadowOf(call).receiveResult(opened[0].intent, shadowOf(confirm).getResultCode(), shadowOf(confirm).getResultIntent());
		waitFor(() -> rows(call).contains("刘*  137********|转交单号：PK1003,PK1005"));
		assertTrue(rows(openList()).contains("刘*  137********|转交单号：PK1003,PK1005"));
	}
}
