/*
 * Checks the two buttons of the network-tip screen. network_button2 finishes every screen opened
 * earlier in the test as well as the tip, then starts the log-on screen with an action other than
 * the log-off one. network_button1 finishes only the tip. The tip is started through hostStart, so
 * it must also be exported in the manifest.
 */
package com.mivaro.mobile.storage.addfunction.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.addfunction.activity.about.AboutActivity;
import com.mivaro.mobile.storage.addfunction.activity.about.AboutActivityTest;
import com.mivaro.mobile.storage.addfunction.activity.init.LogonActivity;
import com.mivaro.mobile.storage.addfunction.activity.message.MessageDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NetWorkTipActivityTest extends AppTestBase {

	@Test
	public void retryClosesOtherScreensAndLogsOnAgain() {
		AboutActivityTest.logOnScreen("30001", "k7m2x9", true);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The detail screen is given messageID and content extras before setup; an empty content
		// is enough here.
		MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class,
				new Intent().putExtra("messageID", 1).putExtra("content", "")).setup().get();
		NetWorkTipActivity tip = hostStart(NetWorkTipActivity.class, new Intent());
		click(tip, R.id.network_button2);
		// Screens built before the tip must also be finishing, not just the tip itself.
		assertTrue(about.isFinishing() && detail.isFinishing() && tip.isFinishing());
		Intent next = nextStarted(tip);
		assertEquals(LogonActivity.class.getName(), next.getComponent().getClassName());
		// not the log-off action, so the log-on screen logs the remembered user on again
		assertFalse(SuningStorageActivity.LOGOOFF_LOGON_ACTION.equals(next.getAction()));

		// 退出 closes only the tip
		AboutActivity other = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// The screen opened just before this tip is what shows that network_button1 leaves other
		// screens open.
		NetWorkTipActivity exit = hostStart(NetWorkTipActivity.class, new Intent());
		click(exit, R.id.network_button1);
		assertTrue(exit.isFinishing());
		assertFalse(other.isFinishing());
	}
}
