/*
 * Exercises the bill-closing screens for old-style tasks. It covers the chooser that opens each
 * close screen and the complete, reschedule, stranded, next-day and reject screens, each of which
 * posts a close to the server and marks the local task done. Helpers build a screen with the batch
 * extras, pick a server-supplied remark from a spinner and confirm the closing dialog. They then
 * read back both the close the server recorded and the done fields stored locally, so each test
 * compares what was sent with what was kept. A GPS fix is set before every test so the close's
 * location can be checked.
 */
package com.mivaro.mobile.storage.ui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.CloseBilRejectActivity;
import com.mivaro.mobile.storage.addfunction.activity.deliver.CloseTestBase;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.utils.FileHelper;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.DeliveryServer;

public class CloseBillScreensTest extends OldTaskTestBase {

	@Before
	public void here() {
		// Closes carry this fix as their "where" value, "32.0584,118.7965" in the complete test.
		gpsAt(32.0584, 118.7965);
	}

	private static <T extends Activity> T screen(Class<T> type, String shippingCode, String batchPostNo) {
		// The first entry of the semicolon list becomes postNo, so "OT06003;OT06004" gives postNo
		// OT06003 and keeps the whole list as batchPostNo; goodsnum 2 and the deliveryDate list
		// are the same for every screen.
		return Robolectric.buildActivity(type, new Intent().putExtra("shippingCode", shippingCode).putExtra("postNo", batchPostNo.split(";")[0])
				.putExtra("batchPostNo", batchPostNo).putExtra("deliveryDate", "1,2,3,4,5,6,7").putExtra("goodsnum", 2)).setup().get();
	}

	/** Waits for the server's remarks in the screen's spinner and picks one. */
	private static void remark(Activity a, int spinner, String text) {
		Spinner sp = (Spinner) a.findViewById(spinner);
		// The search starts only once the spinner holds more than one entry.
		waitFor(() -> sp.getAdapter() != null && sp.getAdapter().getCount() > 1);
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (text.equals(sp.getAdapter().getItem(i))) {
				sp.setSelection(i);
				// Idling the main looper lets the screen's selection handling run before the test
				// goes on.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		// An unlisted remark fails the test instead of leaving the spinner as it was.
		throw new AssertionError("no remark " + text);
	}

	/** Waits for the closing dialog with this message and confirms it. */
	private static void confirmed(Activity a, String message) {
		// The message must match as well, so an older dialog that is still the latest one is not
		// taken for the closing one.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
		// Every close screen finishes with result code 1; the chooser test passes this code back
		// to the chooser.
		assertEquals(1, shadowOf(a).getResultCode());
	}

	private static JSONObject closed(String shippingCode, String postNo) throws Exception {
		// The "close" object the server stored for user 30001's task.
		return DeliveryServer.task("30001", shippingCode, postNo).getJSONObject("close");
	}

	private static String done(String shippingCode, String postNo) {
		PostInfo p = stored(shippingCode, postNo);
		// Joins flag, type and time, e.g. "true 0001 " followed by the server's closeBillTime, so
		// one assertion checks that the local time equals the server's.
		return p.mDoneFlags + " " + p.mDoneType + " " + p.mDoneDatetime;
	}

	private static ShadowActivity.IntentForResult tile(SellBillProcessorActivity chooser, int id) throws Exception {
		java.lang.reflect.Field last = CloseBilRejectActivity.class.getDeclaredField("lastClickTime");
		last.setAccessible(true);
		// The static lastClickTime is zeroed before each tap so the chooser's repeated taps in one
		// test each start a screen.
		last.setLong(null, 0);
		click(chooser, id);
		return startedForResult(chooser);
	}

	/** Takes a camera photo into the screen's next free slot. */
	private static void photo(Activity a) throws Exception {
		click(a, R.id.btn_photo);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity.IntentForResult camera = startedForResult(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The file named by EXTRA_OUTPUT is written before RESULT_OK is delivered; two calls fill
		// upload0.jpg and then upload1.jpg.
		CloseTestBase.jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** The chooser opens each close screen for the batch; 完成 (partial count, another signer, location) closes as 0001. */
	@Test
	public void chooserOpensTheCloseScreensAndCompleteCloses() throws Exception {
		// The first task counts 2 items, which the partial-count check below depends on.
		shipment("OT050001", task("OT05001", "merchandiseCount", "2"), task("OT05002"));
		SellBillProcessorActivity chooser = screen(SellBillProcessorActivity.class, "OT050001", "OT05001");
		Intent later = tile(chooser, R.id.changeday_id).intent;
		// The reschedule screen gets the same deliveryDate list that was handed to the chooser.
		assertEquals(CloseOtherTimeActivity.class.getName() + " 1,2,3,4,5,6,7", later.getComponent().getClassName() + " " + later.getStringExtra("deliveryDate"));
		assertEquals(CloseRejectActivity.class.getName(), tile(chooser, R.id.refuse_id).intent.getComponent().getClassName());
		assertEquals(CloseOtherActivity.class.getName(), tile(chooser, R.id.delay_id).intent.getComponent().getClassName());
		ShadowActivity.IntentForResult finish = tile(chooser, R.id.finish_id);
		assertEquals(CloseCompleteActivity.class.getName() + " OT05001 2", finish.intent.getComponent().getClassName() + " "
				+ finish.intent.getStringExtra("batchPostNo") + " " + finish.intent.getIntExtra("goodsnum", 0));

		CloseCompleteActivity complete = Robolectric.buildActivity(CloseCompleteActivity.class, finish.intent).setup().get();
		click(complete, R.id.btn_ok);
		// OK with no remark stops at this toast.
		waitFor(() -> "请选择销单备注".equals(lastToast()));
		remark(complete, R.id.closebill_remark, "家人代签收");
		click(complete, R.id.rb_sign_num_part);
		((EditText) complete.findViewById(R.id.sign_num)).setText("2");
		click(complete, R.id.btn_ok);
		// A partial count of 2 equals the full count of 2, so it is refused; 1 is accepted below.
		assertEquals("实际交货数量不正确，请重新输入", lastToast());
		((EditText) complete.findViewById(R.id.sign_num)).setText("1");
		click(complete, R.id.rb_others);
		((EditText) complete.findViewById(R.id.sign_person)).setText("张三。");
		click(complete, R.id.cb_recycle_packaging);
		click(complete, R.id.btn_ok);
		confirmed(complete, "销单成功!");
		JSONObject close = closed("OT050001", "OT05001");
		// Expected: closeType 0001, remark 02 for 家人代签收, regardNum 1, regardSign 张三, recycleMark X
		// from the ticked box, and where from the GPS fix.
		assertEquals("0001 02 1 张三 X 32.0584,118.7965", close.getString("closeType") + " " + close.getString("remark") + " " + close.getString("regardNum")
				+ " " + close.getString("regardSign") + " " + close.getString("recycleMark") + " " + close.getString("where"));
		assertEquals("true 0001 " + close.getString("closeBillTime"), done("OT050001", "OT05001"));
		// Only the closed task is marked; the other member of the shipment stays undone.
		assertFalse(stored("OT050001", "OT05002").mDoneFlags);

		shadowOf(chooser).receiveResult(finish.intent, 1, null);
		assertTrue(chooser.isFinishing());
		// Passing result 1 back makes the chooser finish with result code 2.
		assertEquals(2, shadowOf(chooser).getResultCode());
	}

	/** The close type each screen stores: 改期 0002, 滞留 0004 (0003 for a partial close), 承诺改约 0003 with the server's time. */
	@Test
	public void eachCloseScreenStoresItsCloseType() throws Exception {
		// Four tasks: one each for the reschedule and stranded screens, and two for the partial
		// batch.
		shipment("OT060001", task("OT06001"), task("OT06002"), task("OT06003"), task("OT06004"));
		CloseOtherTimeActivity later = screen(CloseOtherTimeActivity.class, "OT060001", "OT06001");
		remark(later, R.id.othertime_remark, "客户不在家");
		Calendar day = Calendar.getInstance();
		// The day two days ahead is used for the date picker.
		day.add(Calendar.DAY_OF_MONTH, 2);
		click(later, R.id.pickDate);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		click(later, R.id.pickTime);
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(14, 5);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Calendar months start at 0, hence the +1; month and day stay unpadded, matching the
		// showDate text.
		String when = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH) + " 14:05";
		assertEquals(when, text(later, R.id.showDate));
		click(later, R.id.btn_ok);
		confirmed(later, "改期成功!");
		// The reschedule sends remark 12 for 客户不在家 and the picked time as closeNextTimeTime.
		assertEquals("0002 12 " + when, closed("OT060001", "OT06001").getString("closeType") + " " + closed("OT060001", "OT06001").getString("remark")
				+ " " + closed("OT060001", "OT06001").getString("closeNextTimeTime"));
		assertEquals("true 0002 " + closed("OT060001", "OT06001").getString("closeBillTime"), done("OT060001", "OT06001"));

		CloseOtherActivity other = screen(CloseOtherActivity.class, "OT060001", "OT06002");
		remark(other, R.id.other_remark, "天气原因滞留");
		click(other, R.id.btn_ok);
		confirmed(other, "销单成功!");
		// The stranded close stores the remark text itself rather than a code.
		assertEquals("0004 天气原因滞留", closed("OT060001", "OT06002").getString("closeType") + " " + closed("OT060001", "OT06002").getString("remark"));
		assertEquals("true 0004 " + closed("OT060001", "OT06002").getString("closeBillTime"), done("OT060001", "OT06002"));

		// OT06004 was closed on another device: the server closes the rest (C) and the screen marks those 0003.
		CloseTestBase.post("snAndroidStorageAppCloseBill.do", "userId", "30001", "shippingCode", "OT060001", "postPkNo", "OT06004", "closeType", "0001");
		CloseOtherActivity partial = screen(CloseOtherActivity.class, "OT060001", "OT06003;OT06004");
		remark(partial, R.id.other_remark, "地址错误滞留");
		click(partial, R.id.btn_ok);
		confirmed(partial, "交货单OT06004已销单，其余销单成功");
		// The server keeps 0004 for OT06003 while the local record says 0003; OT06004 stays undone
		// locally because its close was made elsewhere.
		assertEquals("0004", closed("OT060001", "OT06003").getString("closeType"));
		assertEquals("true 0003 " + closed("OT060001", "OT06003").getString("closeBillTime"), done("OT060001", "OT06003"));
		assertFalse(stored("OT060001", "OT06004").mDoneFlags);
	}

	/** 承诺改约 (started by the host) closes as 0003 and keeps the server's close time. */
	@Test
	public void nextDayClosesAsRefusedWithTheServersTime() throws Exception {
		shipment("OT080001", task("OT08001"));
		// Started through hostStart and without the goodsnum or deliveryDate extras that screen
		// adds.
		CloseNextDayActivity next = hostStart(CloseNextDayActivity.class, new Intent().putExtra("shippingCode", "OT080001")
				.putExtra("postNo", "OT08001").putExtra("batchPostNo", "OT08001"));
		remark(next, R.id.nextday_remark, "客户不想要了");
		click(next, R.id.btn_ok);
		confirmed(next, "销单成功!");
		// Type 0003, with the remark kept as text.
		assertEquals("0003 客户不想要了", closed("OT080001", "OT08001").getString("closeType") + " " + closed("OT080001", "OT08001").getString("remark"));
		assertEquals("true 0003 " + closed("OT080001", "OT08001").getString("closeBillTime"), done("OT080001", "OT08001"));
	}

	/** Photos: camera shots, the zoomable viewer, delete, a gallery pick in the freed slot; 拒收 closes as 0003 with them. */
	@Test
	public void photosAreTakenViewedReplacedAndSentWithARefusal() throws Exception {
		shipment("OT070001", task("OT07001"));
		CloseRejectActivity reject = screen(CloseRejectActivity.class, "OT070001", "OT07001");
		photo(reject);
		photo(reject);
		// After two shots the second slot's file exists.
		assertTrue(new File(FileHelper.getBasePath(), "upload1.jpg").exists());

		click(reject, R.id.img_one);
		ShadowActivity.IntentForResult view = startedForResult(reject);
		// Tapping the first image opens the viewer for upload0.jpg at index 0.
		assertEquals("upload0.jpg 0", view.intent.getStringExtra("name") + " " + view.intent.getIntExtra("number", -1));
		ShowRejectPhotoActivity viewer = Robolectric.buildActivity(ShowRejectPhotoActivity.class, view.intent).setup().get();
		((ViewGroup) viewer.findViewById(R.id.zoomCtrl)).getChildAt(1).performClick();
		java.lang.reflect.Field state = ImageZoomView.class.getDeclaredField("mState");
		state.setAccessible(true);
		// The zoom is private, so it is read through mState; one press of the second zoom-control
		// child leaves it at 1.25.
		assertEquals(1.25f, ((ZoomState) state.get(viewer.findViewById(R.id.img_detail))).getZoom(), 0.001f);
		click(viewer, R.id.btn_delete);
		// Delete removes the file at once, before any result reaches the reject screen.
		assertFalse(new File(FileHelper.getBasePath(), "upload0.jpg").exists());
		shadowOf(reject).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		click(reject, R.id.img_one);
		view = startedForResult(reject);
		// The freed slot opens the viewer with an empty name.
		assertEquals("", view.intent.getStringExtra("name"));
		viewer = Robolectric.buildActivity(ShowRejectPhotoActivity.class, view.intent).setup().get();
		click(viewer, R.id.btn_uploadPhoto);
		ShadowActivity.IntentForResult gallery = startedForResult(viewer);
		assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.intent.getAction() + " " + gallery.intent.getType());
		File picked = CloseTestBase.jpeg(new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg"));
		shadowOf(viewer).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// The gallery pick is stored under the freed slot's name, upload0.jpg.
		assertTrue(new File(FileHelper.getBasePath(), "upload0.jpg").exists());
		click(viewer, R.id.btn_cancel);
		shadowOf(reject).receiveResult(view.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());

		remark(reject, R.id.reject_remark, "商品破损拒收");
		click(reject, R.id.btn_ok);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		confirmed(reject, "销单成功!");
		// The refusal sends remark 21 and both images.
		assertEquals("0003 21 2", closed("OT070001", "OT07001").getString("closeType") + " " + closed("OT070001", "OT07001").getString("remark")
				+ " " + closed("OT070001", "OT07001").getInt("images"));
		assertEquals("true 0003 " + closed("OT070001", "OT07001").getString("closeBillTime"), done("OT070001", "OT07001"));
	}
}
