/*
 * Tests the About screen: user and site details, clearing local task tables, the version red dot
 * and update check, and log-off, both accepted and refused. Screens are built with Robolectric and
 * driven through the AppTestBase helpers click, waitFor, lastToast and nextStarted. logOnScreen
 * and confirm are static so other tests can log on through the real logon screen and accept
 * dialogs.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.addfunction.activity.init.LogonActivity;
import com.mivaro.mobile.storage.addfunction.activity.tab.MainActivity;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.service.LocationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

public class AboutActivityTest extends AppTestBase {

	/** Logs on through the logon screen (which starts the alarms and the location service). */
	public static void logOnScreen(String user, String password, boolean auto) {
		LogonActivity a = Robolectric.buildActivity(LogonActivity.class).setup().get();
		((EditText) a.findViewById(R.id.account)).setText(user);
		((EditText) a.findViewById(R.id.password)).setText(password);
		((CheckBox) a.findViewById(R.id.auto_logon)).setChecked(auto);
		click(a, R.id.btn_ok);
		// A finished logon screen is the sign of a successful logon, which comes later, so it is
		// polled.
		waitFor(a::isFinishing);
	}

	/** Presses OK on the confirmation dialog on screen. */
	static void confirm() {
		// Takes the most recent dialog, so it must be called right after the click that opened the
		// confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
	}

	private static int count(String table) {
		Cursor c = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery("select count(*) from " + table, null);
		// count(*) always returns exactly one row, so column 0 of the first row is the count.
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	@Test
	public void showsUserAndSiteAndClearsLocalTaskData() {
		logIn("30001", "k7m2x9");
		android.database.sqlite.SQLiteDatabase db = SuningStorageConfig.getConfigInstance().getDBHelper().getWritableDatabase();
		// Adds rows for the same user in both tables, so the clear below has something to remove
		// from each.
		db.execSQL("insert into shipping_Info (shippingCode, userId) values (?, ?)", new Object[] {"S1", "30001"});
		db.execSQL("insert into post_Info (shippingCode, postNo, userId) values (?, ?, ?)", new Object[] {"S1", "P1", "30001"});
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("张师傅", ((TextView) about.findViewById(R.id.tv_name)).getText().toString());
		assertTrue(((TextView) about.findViewById(R.id.tv_net_site)).getText().toString().endsWith("Z0101"));
		assertEquals("城东配送站", ((TextView) about.findViewById(R.id.tv_net_des)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.ll_pos).getVisibility());

		click(about, R.id.tv_clear);
		confirm();
		assertEquals("清空成功", lastToast());
		// The sum is zero only when both tables are empty.
		assertEquals(0, count("shipping_Info") + count("post_Info"));
	}

	@Test
	public void versionRowClearsRedDotAndVersionScreenFindsNewerVersion() {
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(View.VISIBLE, about.findViewById(R.id.iv_update_point).getVisibility());
		click(about, R.id.rl_version);
		// Clicking the version row hides the dot at once and starts the version screen.
		assertEquals(View.GONE, about.findViewById(R.id.iv_update_point).getVisibility());
		Intent next = nextStarted(about);
		assertEquals(VersionActivity.class.getName(), next.getComponent().getClassName());
		AboutActivity again = Robolectric.buildActivity(AboutActivity.class).setup().get();
		// A newly built About screen also hides the dot, so clearing it is stored and not only
		// applied to the old view.
		assertEquals(View.GONE, again.findViewById(R.id.iv_update_point).getVisibility());

		// the installed 1.0 is older than the version file's 1.10
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class, next).setup().get();
		waitFor(() -> "发现新版本".equals(text(version, R.id.versionInfo)));
		assertEquals("最新版本：1.10", text(version, R.id.version));
		// The address is the configured http_prefix followed by the file name of the newer
		// version.
		assertEquals("下载地址：" + StandInServer.setting("http_prefix") + "download/storage-1.10.apk", text(version, R.id.updateContent));
	}

	@Test
	public void versionsCompareByParts() {
		Application app = RuntimeEnvironment.getApplication();
		VersionActivity version = Robolectric.buildActivity(VersionActivity.class).setup().get();
		waitFor(() -> !"正在检查更新...".equals(text(version, R.id.versionInfo)));
		// Each pair is an installed versionName and the expected verdict against the server's
		// 1.10. Parts compare as numbers: 1.9.1 is older because 9 < 10, though as text it would
		// sort after 1.10. 2.0 and 1.10.1 count as not older, and an equal 1.10 is up to date.
		String[][] cases = {{"1.10", "已是最新版本"}, {"1.9.1", "发现新版本"}, {"2.0", "已是最新版本"}, {"1.10.1", "已是最新版本"}};
		for (String[] c : cases) {
			// Changes the installed version name through the shadow package manager; the button
			// then runs the check again.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = c[0];
			click(version, R.id.update_default);
			waitFor(() -> !"正在检查更新...".equals(text(version, R.id.versionInfo)));
			assertEquals(c[0], c[1], text(version, R.id.versionInfo));
		}
	}

	@Test
	public void logoffStopsBackgroundWorkClosesScreensAndOpensLogon() {
		logOnScreen("30001", "k7m2x9", true);
		Application app = RuntimeEnvironment.getApplication();
		AlarmManager alarms = app.getSystemService(AlarmManager.class);
		// Automatic logon through the logon screen scheduled two alarms.
		assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
		// Drains the services stopped so far, so the next stopped service read below is the one
		// the log-off stopped.
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();

		click(about, R.id.tv_unregister);
		confirm();
		waitFor(about::isFinishing);
		// Log-off also finishes the main screen that was open alongside it.
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		Intent next = nextStarted(about);
		assertEquals(LogonActivity.class.getName(), next.getComponent().getClassName());
		// The logon screen is opened with the log-off action, which keeps it from logging on by
		// itself.
		assertEquals(SuningStorageActivity.LOGOOFF_LOGON_ACTION, next.getAction());
	}

	@Test
	public void refusedLogoffKeepsTheScreenAndClosesTheProgressDialog() {
		logIn("30001", "k7m2x9");
		AboutActivity first = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(first, R.id.tv_unregister);
		confirm();
		waitFor(first::isFinishing);
		// the server has logged the user off already and refuses a second log-off
		AboutActivity second = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(second, R.id.tv_unregister);
		confirm();
		// Polled because the refusal arrives some time after the dialog's OK.
		waitFor(() -> second.getString(R.string.loginoff_failure).equals(lastToast()));
		assertFalse(second.isFinishing());
		// The latest dialog here is the progress dialog shown during the request. It must be
		// closed even when the log-off is refused.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
