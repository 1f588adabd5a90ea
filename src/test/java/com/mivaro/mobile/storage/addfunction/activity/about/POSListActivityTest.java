/*
 * Walks from the About screen through the POS list into the POS menu and manual-pay screens. It
 * checks the intents these screens send to the external payment app and how each one shows the
 * result it gets back.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

public class POSListActivityTest extends AppTestBase {

	/**
	 * Clicks a view, checks that the next started intent targets the expected screen, and builds
	 * that screen from the same intent so its extras carry over.
	 */
	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		click(from, id);
		Intent next = nextStarted(from);
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void posMenuAndManualPayDriveThePayApp() {
		// The About screen's POS entry is expected to be visible with this device model set.
		ShadowBuild.setModel("P990");
		logIn("30001", "k7m2x9");
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.ll_pos).getVisibility());
		POSListActivity pos = open(about, R.id.tv_pos, POSListActivity.class);

		POSMenuActivity menu = open(pos, R.id.tv_pos_menu, POSMenuActivity.class);
		GridView grid = (GridView) menu.findViewById(R.id.menuView);
		assertEquals("消费", grid.getAdapter().getItem(1));
		// Position 1 is the item whose label was just checked, so the request carries that label
		// as transName.
		grid.performItemClick(null, 1, 1);
		Intent request = nextStarted(menu);
		assertEquals("com.landicorp.android.payservice", request.getComponent().getPackageName());
		assertEquals("消费", request.getStringExtra("transName"));
		assertEquals("yl", request.getStringExtra("apptype"));
		// operid is the user id that logIn stored.
		assertEquals("30001", request.getStringExtra("operid"));
		// A cancelled result with a reason extra is shown as a failure message built from that
		// reason.
		shadowOf(menu).receiveResult(request, Activity.RESULT_CANCELED, new Intent().putExtra("reason", "用户取消"));
		assertEquals("交易失败：用户取消", ((TextView) menu.findViewById(R.id.tv_result)).getText().toString());

		POSManualPayActivity pay = open(pos, R.id.tv_pos_pay, POSManualPayActivity.class);
		EditText money = (EditText) pay.findViewById(R.id.menoy);
		// A zero amount is refused with a toast, and no intent is started.
		money.setText("0");
		click(pay, R.id.btn_ok);
		assertEquals("请输入正确的金额", lastToast());
		assertNull(nextStarted(pay));
		money.setText("12.34");
		click(pay, R.id.btn_ok);
		request = nextStarted(pay);
		// 12.34 becomes 1234 minor units, left-padded with zeros to twelve digits: 000000001234.
		assertEquals("000000001234", request.getStringExtra("amount"));
		assertEquals("1", request.getStringExtra("paytype"));
		shadowOf(pay).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("amount", "000000001234")
				.putExtra("cardNo", "6222****1234").putExtra("traceNo", "000123"));
		// On success, the screen turns the returned amount back into 12.34 and shows the card
		// number and trace number on separate lines.
		assertEquals("交易成功\n金额：12.34元\n卡号：6222****1234\n流水号：000123",
				((TextView) pay.findViewById(R.id.tv_result)).getText().toString());
	}
}
