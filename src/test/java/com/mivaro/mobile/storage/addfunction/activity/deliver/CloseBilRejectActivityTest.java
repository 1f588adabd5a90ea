/*
 * Covers the reject path for closing delivery tasks. One test rejects a single task with an album
 * picture and checks that the thumbnail opens at full size. Another closes 23 tasks sharing one
 * phone and counts the close requests. A third checks the message shown when another sender has
 * already closed one of the selected tasks.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeliveryServer;

public class CloseBilRejectActivityTest extends CloseTestBase {

	/**
	 * Reads DeliveryServer's close record for a task of user 30001; optJSONObject gives null when
	 * the task has no close record.
	 */
	private static JSONObject closed(String shippingCode, String postNo) throws Exception {
		return DeliveryServer.task("30001", shippingCode, postNo).optJSONObject("close");
	}

	@Test
	public void rejectsAnOrderWithoutDateWithAnAlbumPhoto() throws Exception {
		// No mobile: the task alone is closed; an order without date ("50") cannot be rescheduled.
		TaskDetailActivity detail = detail("SH90080001", task("PN9008001", "clientPhone", "", "orderSpecAttribu", "50"));
		click(detail, R.id.ll_close_bill);
		sheet("拒收");
		CloseBilRejectActivity reject = Robolectric.buildActivity(CloseBilRejectActivity.class, startedForResult(detail).intent).setup().get();
		// A picture file is written under the cache dir and handed to album for the first image
		// slot.
		File picture = jpeg(new File(SuningStorageApplication.getInstance().getCacheDir(), "album/broken.jpg"));
		album(reject, R.id.img_one, picture);

		// The thumbnail opens the picture full size.
		click(reject, R.id.img_one);
		Intent show = nextStarted(reject);
		// Class and uri are compared as one string so a failure shows both; the uri extra must be
		// the picked file's file URI.
		assertEquals(ShowPhotoActivity.class.getName() + " " + android.net.Uri.fromFile(picture), show.getComponent().getClassName() + " " + show.getStringExtra("uri"));
		ShowPhotoActivity photo = Robolectric.buildActivity(ShowPhotoActivity.class, show).setup().get();
		assertNotNull(((ImageView) photo.findViewById(R.id.iv_img)).getDrawable());

		remark(reject, "商品破损拒收");
		ok(reject);
		waitFor(reject::isFinishing);
		// Type, remark and image count are joined so one assertion checks the whole close record;
		// images is 1 for the single album picture.
		assertEquals("0003 21 1", closed("SH90080001", "PN9008001").getString("closeType") + " " + closed("SH90080001", "PN9008001").getString("remark")
				+ " " + closed("SH90080001", "PN9008001").getInt("images"));
	}

	@Test
	public void closesInBatchesOfTen() throws Exception {
		JSONObject[] tasks = new JSONObject[23];
		for (int i = 0; i < tasks.length; i++) {
			// %03d pads the index, giving post numbers PN90082000 through PN90082022.
			tasks[i] = task(String.format("PN90082%03d", i), "clientPhone", "13908008200");
		}
		TaskDetailActivity detail = detail("SH90080002", tasks);
		click(detail, R.id.ll_close_bill);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only 20 rows show in the selection list, yet the loop below still expects every one of
		// the 23 tasks to be closed and marked done.
		assertEquals(20, ((ListView) dialog.findViewById(R.id.listview)).getAdapter().getCount());
		dialog.findViewById(R.id.ok).performClick();
		sheet("拒收");
		CloseBilRejectActivity reject = Robolectric.buildActivity(CloseBilRejectActivity.class, startedForResult(detail).intent).setup().get();
		remark(reject, "客户不想要了");
		// The request count is taken just before submitting, so the difference counts only this
		// close.
		int sent = closeRequests();
		ok(reject);
		waitFor(reject::isFinishing);
		// 23 tasks in batches of ten need ceil(23 / 10) = 3 requests, sized 10, 10 and 3.
		assertEquals(3, closeRequests() - sent);
		for (JSONObject t : tasks) {
			assertNotNull(closed("SH90080002", t.getString("postPkNo")));
			assertTrue(stored("SH90080002", t.getString("postPkNo")).mDoneFlags);
		}
	}

	@Test
	public void reportsTasksClosedElsewhere() throws Exception {
		String phone = "13908008300";
		TaskDetailActivity detail = detail("SH90080003", task("PN9008301", "clientPhone", phone), task("PN9008302", "clientPhone", phone), task("PN9008303", "clientPhone", phone));
		// Another device closes the second task first.
		post("snAndroidStorageAppCloseBill.do", "userId", "30001", "shippingCode", "SH90080003", "postPkNo", "PN9008302", "closeType", "0001", "remark", "01");
		click(detail, R.id.ll_close_bill);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ok).performClick();
		sheet("拒收");
		CloseBilRejectActivity reject = Robolectric.buildActivity(CloseBilRejectActivity.class, startedForResult(detail).intent).setup().get();
		remark(reject, "客户不想要了");
		ok(reject);
		waitFor(reject::isFinishing);
		// The message names the task closed earlier and reports the rest as closed, which the next
		// two checks confirm.
		assertEquals("交货单PN9008302已销单，其余销单成功", lastToast());
		assertTrue(stored("SH90080003", "PN9008303").mDoneFlags);
		// The first task gets the reject type from this screen.
		assertEquals("0003", closed("SH90080003", "PN9008301").getString("closeType"));
	}
}
