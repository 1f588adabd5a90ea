/*
 * Drives the delivery list for user 30001. A shipment is dispatched on the server and the list
 * downloads it. The test then checks the stored task fields, the notices and the message saved
 * from one of them, and the box-code search that opens a task detail. The helper reads back posted
 * notifications through the Robolectric shadow of the notification manager, so its answers depend
 * on the download having run.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.manager.message.MessageManager;
import com.mivaro.mobile.storage.manager.survey.UnCloseManager;
import com.mivaro.mobile.storage.notify.NotificationDetailsActivity;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.pojo.UnCloseModel;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class ShippingListActivityTest extends DeliveryTestBase {

	/**
	 * Returns the first posted notification whose title extra matches, or null when none does, so
	 * callers can poll it with waitFor until it appears.
	 */
	private static Notification notification(String title) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
				return n;
			}
		}
		return null;
	}

	@Test
	public void downloadsShipmentsAndFindsATaskByBox() throws Exception {
		logIn("30001", "k7m2x9");
		// The first task carries extra client fields so its stored record can be checked field by
		// field; the second keeps the defaults.
		dispatch("SD040001", task("PD04001", "clientTele", "025-1234", "checkCode", "7781", "backCode", "T11"), task("PD04002"));
		ShippingListActivity list = openList("SD040001");
		// The list must also hold shipments already on the server for this user, not only the one
		// dispatched here; on failure the message prints the whole list.
		assertTrue(shipments(list).toString(), shipments(list).containsAll(List.of("SH10010001", "SH10010002")));

		// The encrypted client fields are stored in plain text, the box code with the task.
		PostInfo p = new DeliverDBManager().getOneTaskDetail("30001", "PD04001", "SD040001");
		// Derived from task(): the phone is 1390000 plus the last four characters, 4001, and the
		// address uses the last two, 01; backCode T11 is stored as mQuitCode.
		assertEquals("客户PD04001|13900004001|025-1234|南京市玄武区中山路01号|7781|T11",
				p.mClientName + "|" + p.mClientMobiel + "|" + p.mClientTele + "|" + p.mPostAddress + "|" + p.mCheckCode + "|" + p.mQuitCode);

		// Type 2 stored the undone list, type 3 the company notice; the task notice can be kept as a message.
		waitFor(() -> new UnCloseManager(list).findAllByUseID("30001", "1").stream().anyMatch(u -> "PD04002".equals(u.getmPostBillNo())));
		waitFor(() -> notification("新消息提示") != null);
		// Read without waiting, so this notice must already be posted once the first one is;
		// otherwise changed is null here.
		Notification changed = notification("任务数据变更通知");
		String text = changed.extras.getString(Notification.EXTRA_TEXT);
		assertTrue(text, text.contains("装运编号:SD040001,交货单号:PD04001、PD04002"));
		NotificationDetailsActivity details = Robolectric.buildActivity(NotificationDetailsActivity.class,
				shadowOf(changed.contentIntent).getSavedIntent()).setup().get();
		click(details, R.id.btn_save);
		assertEquals(text, new MessageManager(list).findAll().get(0).getMessage_content());

		// A typed box code opens its task; "回首页" there goes on past the list.
		((EditText) list.findViewById(R.id.scan_code)).setText("GPD04002");
		click(list, R.id.confirm);
		ShadowActivity.IntentForResult opened = startedForResult(list);
		assertEquals("SD040001 PD04002", opened.intent.getStringExtra("shippingCode") + " " + opened.intent.getStringExtra("postNo"));
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class, opened.intent).setup().get();
		click(detail, R.id.top_right);
		// The detail and list screens are built separately, so the detail's result code is handed
		// to the list by hand; it must make the list finish.
		shadowOf(list).receiveResult(opened.intent, shadowOf(detail).getResultCode(), null);
		assertTrue(list.isFinishing());

		((EditText) list.findViewById(R.id.scan_code)).setText("G0000000");
		// A code that matches no box starts nothing and only shows a toast.
		click(list, R.id.confirm);
		assertEquals("搜索结果为空", lastToast());
	}
}
