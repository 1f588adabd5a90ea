/*
 * Covers the complete path for closing delivery tasks. The first test selects two of three tasks
 * that share a customer phone and completes them with a remark, a named other signer, package
 * recycling and a photo. It then checks the record sent and that the detail screen finishes. The
 * second test checks the remark, signer-name and part-count rules, none of which sends a request,
 * before accepting a part count of 2 out of 3.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.DeliveryServer;

public class CloseBillCompleteActivityTest extends CloseTestBase {

	@Test
	public void closesTheCustomersTasksTogether() throws Exception {
		String phone = "13906006000";
		// The fourth task lacks the shared phone and is left out of the list, leaving 3 rows.
		TaskDetailActivity detail = detail("SH90060001", task("PN9006001", "clientPhone", phone), task("PN9006002", "clientPhone", phone),
				task("PN9006003", "clientPhone", phone), task("PN9006004"));
		click(detail, R.id.ll_close_bill);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ListView list = dialog.findViewById(R.id.listview);
		assertEquals(3, list.getAdapter().getCount());
		// Clicking row 2 leaves the third task out of the batch, as batchPostNo and its undone
		// stored flag below show.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		dialog.findViewById(R.id.ok).performClick();
		assertEquals(List.of("完成", "改期", "拒收"), sheet().stream().map(v -> v.getText().toString()).collect(Collectors.toList()));
		sheet("完成");
		ShadowActivity.IntentForResult opened = startedForResult(detail);
		assertEquals("PN9006001;PN9006002", opened.intent.getStringExtra("batchPostNo"));

		CloseBillCompleteActivity close = Robolectric.buildActivity(CloseBillCompleteActivity.class, opened.intent).setup().get();
		remark(close, "家人代签收");
		((RadioButton) close.findViewById(R.id.rb_other_sign)).setChecked(true);
		((EditText) close.findViewById(R.id.et_sign_person)).setText("李 四");
		((CheckBox) close.findViewById(R.id.ck_recycle_pkg)).setChecked(true);
		photo(close, R.id.img_one);
		assertEquals(View.VISIBLE, close.findViewById(R.id.img_delete_one).getVisibility());
		ok(close);
		waitFor(close::isFinishing);
		assertEquals("销单成功", lastToast());
		// The close screen's result code is passed back to the detail screen by hand, and that
		// result finishes it.
		shadowOf(detail).receiveResult(opened.intent, shadowOf(close).getResultCode(), null);
		assertTrue(detail.isFinishing());

		assertTrue(stored("SH90060001", "PN9006002").mDoneFlags);
		assertFalse(stored("SH90060001", "PN9006003").mDoneFlags);
		JSONObject closed = DeliveryServer.task("30001", "SH90060001", "PN9006001").getJSONObject("close");
		// The typed signer name reaches the server with its inner space removed, and images is 1
		// for the one photo.
		assertEquals("0001 02 李四 X 1", closed.getString("closeType") + " " + closed.getString("remark") + " " + closed.getString("regardSign")
				+ " " + closed.getString("recycleMark") + " " + closed.getInt("images"));
	}

	@Test
	public void signerCountAndRemarkRules() throws Exception {
		TaskDetailActivity detail = detail("SH90060002", task("PN9006101", "merchandiseCount", "3"));
		click(detail, R.id.ll_close_bill);
		sheet("完成");
		CloseBillCompleteActivity close = Robolectric.buildActivity(CloseBillCompleteActivity.class, startedForResult(detail).intent).setup().get();
		int sent = closeRequests();
		ok(close);
		// The checks run in order: remark first, then the other signer's name, then the count.
		assertEquals("请选择销单备注", lastToast());
		remark(close, "客户本人签收");
		((RadioButton) close.findViewById(R.id.rb_other_sign)).setChecked(true);
		ok(close);
		assertEquals("请输入代签人姓名", lastToast());
		((RadioButton) close.findViewById(R.id.rb_self_sign)).setChecked(true);

		// Three pieces on one task: part of them may be signed for, fewer than three.
		RadioButton part = close.findViewById(R.id.rb_sign_num_part);
		assertEquals(View.VISIBLE, part.getVisibility());
		part.setChecked(true);
		((TextView) close.findViewById(R.id.et_sign_num)).setText("3");
		// A count equal to the full 3 pieces is refused without sending a request.
		ok(close);
		assertEquals("实际交货数量不正确，请重新输入", lastToast());
		assertEquals(sent, closeRequests());
		((TextView) close.findViewById(R.id.et_sign_num)).setText("2");
		ok(close);
		waitFor(close::isFinishing);
		// regardNum carries the part count the server received.
		assertEquals("2", DeliveryServer.task("30001", "SH90060002", "PN9006101").getJSONObject("close").getString("regardNum"));
	}
}
