package com.mivaro.mobile.storage.ui.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.DeliveryTestBase;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** The older task screens (ui.task) of user 30001 over shipments a test dispatches for itself. */
public abstract class OldTaskTestBase extends DeliveryTestBase {

	/** The task as the app stores it. */
	public static PostInfo stored(String shippingCode, String postNo) {
		// PostManager gets a null argument here and reads through the writable database.
		PostManager posts = new PostManager(null);
		return posts.findPostModel(shippingCode, postNo, posts.getDBHelper().getWritableDatabase());
	}

	/** Message of the app's own dialog on top ("" for another dialog). */
	public static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// With no dialog showing, this is null. A dialog without R.id.message, or whose message is
		// not a TextView, gives "".
		View message = d == null ? null : d.findViewById(R.id.message);
		return message instanceof TextView ? ((TextView) message).getText().toString() : "";
	}

	/** Taps a button (R.id.button1 ...) of the app's own dialog on top. */
	public static void answer(int button) {
		// Throws NullPointerException when no dialog is showing.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	public static String text(Activity a, int id) {
		// The decor view covers the whole window, not only the content view.
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The view with this text inside a row or screen. */
	public static View withText(View root, String text) {
		ArrayList<View> found = new ArrayList<>();
		// Android matches any view whose text contains the string, ignoring case.
		root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Takes the first match and throws IndexOutOfBoundsException when there is none.
		return found.get(0);
	}
}
