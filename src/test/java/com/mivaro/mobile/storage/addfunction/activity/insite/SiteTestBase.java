/*
 * Static helpers for Robolectric tests of the site screens. open logs the fixed user on and builds
 * a screen with a title extra. scan and toastAfter type a code, confirm it and wait for the toast
 * that answers it. spoken, text and pkg read results back from text-to-speech, from views and from
 * SiteServer. showBarcode hands the camera of a running CaptureActivity a made-up preview frame,
 * so its decoder sees a real Code128 image.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.speech.tts.TextToSpeech;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.utils.barcode.CaptureActivity;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import standin.SiteServer;

/** The site screens as user 30001 (ztmdNo T30001, site Z0101) sees them. */
public abstract class SiteTestBase extends AppTestBase {

	public static <T extends Activity> T open(Class<T> screen) {
		logIn("30001", "k7m2x9");
		// setup() runs the activity through create, start and resume, so its views exist before it
		// is returned.
		return Robolectric.buildActivity(screen, new Intent().putExtra("title", "站点作业")).setup().get();
	}

	/** Types a code into the scan row, confirms it and returns the toast that follows. */
	public static String scan(BaseActivity screen, String code) {
		((EditText) screen.findViewById(R.id.scan_code)).setText(code);
		return toastAfter(() -> click(screen, R.id.confirm));
	}

	public static String toastAfter(Runnable action) {
		// The count is taken before the action so that a toast already on screen is not mistaken
		// for the answer. waitFor blocks until at least one newer toast is shown, and then the
		// newest is returned.
		int shown = ShadowToast.shownToastCount();
		action.run();
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return lastToast();
	}

	/** Confirms the last dialog with its "ok" button. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	public static String spoken() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		return shadowOf(tts).getLastSpokenText();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static JSONObject pkg(String shortId) throws Exception {
		// Package ids are kept as 20-digit zero-padded strings, so a short id such as "710001"
		// becomes "00000000000000710001". parseLong throws NumberFormatException on a non-numeric
		// id.
		return SiteServer.pkg("Z0101", String.format("%020d", Long.parseLong(shortId)));
	}

	/** Shows the open camera one NV21 preview frame holding a Code128 bar code of text. */
	public static void showBarcode(CaptureActivity capture, String text) {
		try {
			// The camera field is private, so reflection is used to reach the Camera whose shadow
			// delivers preview frames. A missing field fails the test as an AssertionError.
			Field field = CaptureActivity.class.getDeclaredField("camera");
			field.setAccessible(true);
			Camera camera = (Camera) field.get(capture);
			Camera.Size size = camera.getParameters().getPreviewSize();
			// The bar code is asked for at two thirds of the preview width and one third of its
			// height, leaving a margin around it; for example, a 640x480 preview asks for 426x160.
			BitMatrix code = new Code128Writer().encode(text, BarcodeFormat.CODE_128, size.width * 2 / 3, size.height / 3);
			// NV21 holds a full-size luminance plane followed by a half-size interleaved chroma
			// plane, hence width*height*3/2 bytes. Filling everything with 128 leaves the chroma
			// neutral before the loop overwrites the luminance.
			byte[] frame = new byte[size.width * size.height * 3 / 2];
			Arrays.fill(frame, (byte) 128);
			// left and top centre the matrix in the frame. Module pixels become 0 (black), and
			// every other luminance byte, inside or outside the code, becomes 255 (white).
			int left = (size.width - code.getWidth()) / 2, top = (size.height - code.getHeight()) / 2;
			for (int y = 0; y < size.height; y++) {
				for (int x = 0; x < size.width; x++) {
					int cx = x - left, cy = y - top;
					boolean black = cx >= 0 && cy >= 0 && cx < code.getWidth() && cy < code.getHeight() && code.get(cx, cy);
					frame[y * size.width + x] = (byte) (black ? 0 : 255);
				}
			}
			shadowOf(camera).invokePreviewCallback(frame);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
