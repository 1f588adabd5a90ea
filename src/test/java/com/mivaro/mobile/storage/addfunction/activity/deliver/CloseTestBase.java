package com.mivaro.mobile.storage.addfunction.activity.deliver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Task detail, close and pay screens for tasks a test dispatches to 30001. */
public abstract class CloseTestBase extends DeliveryTestBase {

	/** Logs on, sends the shipment, downloads it and opens the detail of its first task. */
	public static TaskDetailActivity detail(String shippingCode, JSONObject... tasks) throws Exception {
		shipment(shippingCode, tasks);
		// The detail screen always shows the first task given.
		return open(shippingCode, tasks[0].getString("postPkNo"));
	}

	public static TaskDetailActivity open(String shippingCode, String postNo) {
		TaskDetailActivity d = Robolectric.buildActivity(TaskDetailActivity.class, new Intent().putExtra("shippingCode", shippingCode).putExtra("postNo", postNo)).setup().get();
		// Returns only once the post number is on screen, so callers read filled views.
		waitFor(() -> postNo.equals(text(d, R.id.tv_post_no)));
		return d;
	}

	public static PostInfo stored(String shippingCode, String postNo) {
		// Always user 30001. Note that getOneTaskDetail takes postNo before shippingCode.
		return new DeliverDBManager().getOneTaskDetail("30001", postNo, shippingCode);
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The items of the action sheet on screen. */
	public static List<TextView> sheet() {
		LinearLayout box = ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		List<TextView> items = new ArrayList<>();
		for (int i = 0; i < box.getChildCount(); i++) {
			// Children that are not TextViews are skipped.
			if (box.getChildAt(i) instanceof TextView) {
				items.add((TextView) box.getChildAt(i));
			}
		}
		return items;
	}

	public static void sheet(String item) {
		for (TextView v : sheet()) {
			if (item.equals(v.getText().toString())) {
				v.performClick();
				return;
			}
		}
		fail("no sheet item " + item);
	}

	/** Taps OK as a user who waited: the close screens ignore a tap within a second of the last one. */
	public static void ok(Activity a) throws Exception {
		// getDeclaredField does not search superclasses, so each close screen must declare
		// lastClickTime itself. setLong(null, ...) needs the field to be static.
		java.lang.reflect.Field last = a.getClass().getDeclaredField("lastClickTime");
		last.setAccessible(true);
		// Zero puts the last tap far enough back for the one-second guard to let this one through.
		last.setLong(null, 0);
		click(a, R.id.btn_ok);
	}

	/** Waits for the remark list from the server and picks one. */
	public static void remark(Activity a, String text) {
		Spinner sp = a.findViewById(R.id.sp_remark);
		// More than one entry means the server's remark list has arrived.
		waitFor(() -> sp.getAdapter().getCount() > 1);
		for (int i = 0; i < sp.getAdapter().getCount(); i++) {
			if (text.equals(sp.getAdapter().getItem(i))) {
				sp.setSelection(i);
				// Choosing a remark enables OK only after the screen reacts, so this waits for it.
				waitFor(() -> a.findViewById(R.id.btn_ok).isEnabled());
				return;
			}
		}
		fail("no remark " + text);
	}

	/** A small real JPEG file. */
	public static File jpeg(File file) throws Exception {
		// Creates nested folders such as album/ first.
		file.getParentFile().mkdirs();
		// RGB with no alpha, because the JPEG writer takes no alpha channel.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/** Taps a photo slot, picks 拍照 and answers the camera with a JPEG written where it asked. */
	public static void photo(Activity a, int slot) throws Exception {
		click(a, slot);
		sheet("拍照");
		ShadowActivity.IntentForResult camera = startedForResult(a);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// The file goes where EXTRA_OUTPUT points, and RESULT_OK comes with no data, as a camera
		// writing to that uri answers.
		jpeg(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	/** Taps a photo slot, picks 本地相册 and answers the album with this picture. */
	public static void album(Activity a, int slot, File picture) {
		click(a, slot);
		sheet("本地相册");
		ShadowActivity.IntentForResult pick = startedForResult(a);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
	}

	/** Close requests the stand-in has received so far. */
	public static int closeRequests() {
		return StandInServer.hits("http_prefix", "snAndroidStorageAppCloseBill.do");
	}

	/** A pay order line (one OMS order) of a B2C order on the stand-in. */
	public static JSONObject line(String omsNum, String price) throws Exception {
		// One unit, with the sale price equal to the price.
		return new JSONObject().put("orderItemId", omsNum).put("price", price).put("saleQty", "1").put("salePrice", price).put("cmmdtyName", "电视机");
	}

	/** The customer pays these B2C orders by a QR code the app did not show (another phone). */
	public static void payElsewhere(String... b2cOrderIds) throws Exception {
		// The QR address is fetched with no form fields, as the customer's phone would after
		// scanning.
		fetch(post("appGenerateQRCode.do", "userId", "30001", "b2cOrderIdList", String.join(",", b2cOrderIds)).getString("quickResponseAddress"), "");
	}

	/** A request to the stand-in from outside the app (another device, the customer's phone). */
	public static JSONObject fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Writing a body makes HttpURLConnection send a POST. The form goes as UTF-8 bytes.
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		// The whole reply is read as UTF-8 JSON. An error status throws from getInputStream.
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	public static JSONObject post(String action, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields alternate key and value; post("x", "a", "1", "b", "2") sends a=1&b=2. Only values
		// are URL-encoded.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
		}
		return fetch(StandInServer.setting("http_prefix") + action, form.toString());
	}
}
