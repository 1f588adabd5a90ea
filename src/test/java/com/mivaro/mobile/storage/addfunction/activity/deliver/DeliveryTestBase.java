package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.ShippingBean;

import java.util.ArrayList;
import java.util.List;

import my.android.extra.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import standin.DeliveryServer;

/** Delivery screens of user 30001 with shipments a test dispatches for itself on the stand-in. */
public abstract class DeliveryTestBase extends AppTestBase {

	/** A task with a client, one box G + postPkNo and the given extra fields (key, value, ...). */
	public static JSONObject task(String postPkNo, String... fields) throws Exception {
		// Phone and address come from the number's tail: PD04001 gives 13900004001 and 中山路01号. The
		// box code is G plus the number, as in GPD04002.
		JSONObject t = new JSONObject().put("postPkNo", postPkNo).put("clientName", "客户" + postPkNo).put("clientPhone", "1390000" + postPkNo.substring(postPkNo.length() - 4))
				.put("clientAddress", "南京市玄武区中山路" + postPkNo.substring(postPkNo.length() - 2) + "号").put("merchandiseName", "电视机")
				.put("boxes", new JSONArray().put("G" + postPkNo));
		// Extra fields override the defaults above, since put replaces an existing key.
		for (int i = 0; i < fields.length; i += 2) {
			t.put(fields[i], fields[i + 1]);
		}
		return t;
	}

	/** Sends a shipment with these tasks to user 30001. */
	/** Logs on, sends the shipment and downloads it through the delivery list. */
	public static void shipment(String shippingCode, JSONObject... tasks) throws Exception {
		// Storage is marked mounted before logging in and downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("30001", "k7m2x9");
		dispatch(shippingCode, tasks);
		openList(shippingCode);
	}

	public static void dispatch(String shippingCode, JSONObject... tasks) throws Exception {
		// Tasks are dispatched in the order given, and detail() opens the first.
		DeliveryServer.dispatch("30001", new JSONObject().put("shippingCode", shippingCode).put("tasks", new JSONArray(java.util.Arrays.asList(tasks))));
	}

	/** Opens the delivery list as 30001 (logged on) and waits until the download shows the shipment. */
	public static ShippingListActivity openList(String shippingCode) {
		ShippingListActivity list = Robolectric.buildActivity(ShippingListActivity.class, new Intent().putExtra("title", "投递")).setup().get();
		waitFor(() -> shipments(list).contains(shippingCode));
		return list;
	}

	public static List<String> shipments(ShippingListActivity list) {
		ListAdapter a = ((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView().getAdapter();
		List<String> codes = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			// Only ShippingBean rows count as shipments; any other row is skipped.
			if (a.getItem(i) instanceof ShippingBean) {
				codes.add(((ShippingBean) a.getItem(i)).getShippingCode());
			}
		}
		return codes;
	}

	/** Taps the shipment in the list and opens the task list it asks for. */
	public static ActivityController<TaskListActivity> openTasks(ShippingListActivity list, String shippingCode) {
		int i = shipments(list).indexOf(shippingCode);
		((PullToRefreshListView) list.findViewById(R.id.pull_to_refresh_listview)).getRefreshableView().performItemClick(null, i, i);
		ShadowActivity.IntentForResult opened = startedForResult(list);
		// The list starts the task screen for a result with this request code.
		assertEquals(0x109, opened.requestCode);
		return Robolectric.buildActivity(TaskListActivity.class, opened.intent).setup();
	}

	/** The next screen started for a result (also taken off the list of started screens). */
	public static ShadowActivity.IntentForResult startedForResult(Activity activity) {
		ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
		// Also popped from the plain started list, so a later nextStarted does not return this
		// same screen.
		shadowOf(activity).getNextStartedActivity();
		return opened;
	}
}
