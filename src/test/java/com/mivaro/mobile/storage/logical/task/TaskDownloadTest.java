/*
 * Tests the repeated task download. A second fetch must apply the server's changes to the local
 * task store and report them in a notification. A reply whose receipt the server refuses must
 * leave the store untouched. In the first test, tasks are set up through DeliveryTestBase and
 * changed on DeliveryServer before ShippingListActivity is opened again. The second test fetches
 * replies over HTTP and feeds them to a GetTaskProcessor through DefaultJSONListener, older one
 * first. It checks the receipt count and the user's visit record after each.
 */
package com.mivaro.mobile.storage.logical.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.mivaro.mobile.storage.addfunction.activity.deliver.DeliveryTestBase;
import com.mivaro.mobile.storage.addfunction.activity.deliver.ShippingListActivity;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.manager.survey.VisitManager;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.DeliveryServer;
import standin.StandInServer;

public class TaskDownloadTest extends DeliveryTestBase {

	/**
	 * Lists one shipment's undone tasks from DeliverDBManager as number and address. The done list
	 * is filled but ignored, so done tasks never appear here.
	 */
	private static List<String> tasks(String shippingCode) {
		List<PostInfo> done = new ArrayList<>(), undone = new ArrayList<>();
		new DeliverDBManager().getTaskList(shippingCode, done, undone);
		List<String> out = new ArrayList<>();
		for (PostInfo p : undone) {
			out.add(p.mPostNo + " " + p.mPostAddress);
		}
		return out;
	}

	@Test
	public void secondDownloadAppliesOnlyTheChanges() throws Exception {
		logIn("30001", "k7m2x9");
		dispatch("SD070001", task("PD07001"), task("PD07002"), task("PD07003"));
		dispatch("SD070002", task("PD07201"));
		openList("SD070002");

		// The back office changes an address, withdraws a task and a shipment, adds a task.
		DeliveryServer.dispatch("30001", new JSONObject().put("shippingCode", "SD070001")
				.put("tasks", new JSONArray().put(task("PD07002", "clientAddress", "南京市鼓楼区新模范马路5号")).put(task("PD07004"))));
		DeliveryServer.remove("30001", "SD070001", "PD07003");
		DeliveryServer.remove("30001", "SD070002", null);
		ShippingListActivity list = Robolectric.buildActivity(ShippingListActivity.class, new android.content.Intent().putExtra("title", "投递")).setup().get();
		// The withdrawn shipment leaving the list shows that the download has been applied.
		waitFor(() -> !shipments(list).contains("SD070002"));
		// PD07003 is gone, PD07002 has the new address, and PD07004 has been added, in task order.
		assertEquals("[PD07001 南京市玄武区中山路01号, PD07002 南京市鼓楼区新模范马路5号, PD07004 南京市玄武区中山路04号]", tasks("SD070001").toString());
		assertTrue(shipments(list).contains("SD070001"));

		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		String last = "";
		// Keeps the text of the last notification whose summary reads 2 shipments and 4 tasks.
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			String text = n.extras.getString(Notification.EXTRA_TEXT);
			last = text.contains("2个装运编号，4个交货单") ? text : last;
		}
		// That notification names the added task and both withdrawals, including the withdrawn
		// shipment's only task.
		assertTrue(last, last.contains("新增任务:\n装运编号:SD070001,交货单号:PD07004"));
		assertTrue(last, last.contains("装运编号:SD070001,交货单号:PD07003") && last.contains("装运编号:SD070002,交货单号:PD07201"));
	}

	@Test
	public void refusedReceiptStoresNothing() throws Exception {
		logIn("30001", "k7m2x9");
		dispatch("SD070003", task("PD07301"));
		// These are two full downloads in a row, so the later reply supersedes the first.
		String first = download(), latest = download();
		int receipts = StandInServer.hits("http_prefix", "snAndroidStorageAppReturnReceipt.do");

		// A reply that a later download has superseded: the server refuses its receipt.
		GetTaskProcessor late = new GetTaskProcessor();
		late.setParams("30001", "imei", "");
		// Feeding the older reply sends one receipt, which the server refuses. No task is stored
		// and no visit record is written for the user.
		settle(() -> new DefaultJSONListener(late).onHttpSuccess(first));
		assertEquals(receipts + 1, StandInServer.hits("http_prefix", "snAndroidStorageAppReturnReceipt.do"));
		assertTrue(tasks("SD070003").isEmpty());
		assertNull(new VisitManager(RuntimeEnvironment.getApplication()).findByUseID("30001"));

		// The latest reply is accepted: its task is stored, and the user's last visit time becomes
		// the reply's endTime.
		new DefaultJSONListener(late).onHttpSuccess(latest);
		waitFor(() -> new VisitManager(RuntimeEnvironment.getApplication()).findByUseID("30001") != null);
		assertEquals(1, tasks("SD070003").size());
		assertEquals(new JSONObject(latest).getString("endTime"), new VisitManager(RuntimeEnvironment.getApplication()).findByUseID("30001").mLastVisitTime);
	}

	/** A full download for 30001 as the server answers it. */
	private static String download() throws Exception {
		String body = "userId=30001&imei=imei&lastTime=";
		// The body is posted as a form to appGetTaskAction.do under the http_prefix setting, and
		// the reply body is returned as UTF-8 text.
		HttpRequest request = HttpRequest.newBuilder(URI.create(StandInServer.setting("http_prefix") + "appGetTaskAction.do"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).body();
	}
}
