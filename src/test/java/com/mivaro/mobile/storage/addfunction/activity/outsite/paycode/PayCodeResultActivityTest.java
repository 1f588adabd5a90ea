/*
 * Checks that the payment result screen shows the returned message after an icon. It also checks
 * that the screen picks a different top drawable for success code S than for error code E.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.paycode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PayCodeResultActivityTest extends AppTestBase {

	/**
	 * Builds the screen from returnCode and returnMsg extras and returns its result text view.
	 */
	private static TextView result(String code, String msg) {
		return Robolectric.buildActivity(PayCodeResultActivity.class, new Intent().putExtra("returnCode", code).putExtra("returnMsg", msg)).setup().get()
				.findViewById(R.id.result);
	}

	@Test
	public void showsTheResultWithItsMark() {
		TextView paid = result("S", "支付成功"), failed = result("E", "支付<b>失败</b>");
		assertEquals("icon\u00a0支付成功", paid.getText().toString());
		// The bold tags in the message are rendered rather than shown, so only the words remain in
		// the text.
		assertEquals("icon\u00a0支付失败", failed.getText().toString());
		Drawable ok = paid.getCompoundDrawables()[1], error = failed.getCompoundDrawables()[1];
		assertNotEquals(shadow(ok), shadow(error));
	}

	/**
	 * Drawables are compared by the resource id that Robolectric records they were created from.
	 */
	private static int shadow(Drawable d) {
		return org.robolectric.Shadows.shadowOf(d).getCreatedFromResId();
	}
}
