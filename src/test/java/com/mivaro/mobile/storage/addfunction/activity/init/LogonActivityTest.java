/*
 * Drives the logon screen through Robolectric. Each test builds a LogonActivity, fills the account
 * and password fields and clicks OK, then checks the toast, the next activity started, stored
 * preferences, the user table, and how many login requests StandInServer recorded under
 * "http_prefix". Request counts are read before and after an action, so a test can prove that a
 * path sent no login request. The remember test depends on the order of three starts: a remembered
 * logon, then a start with the logoff action, then a plain start.
 */
package com.mivaro.mobile.storage.addfunction.activity.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.addfunction.activity.about.ModifyPasswordActivity;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.manager.logon.UserManager;
import com.mivaro.mobile.storage.pojo.UserBean;
import com.mivaro.mobile.storage.service.LocationService;
import com.mivaro.mobile.storage.utils.StringTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

public class LogonActivityTest extends AppTestBase {

	/**
	 * setup() runs the full lifecycle, so views exist and any logon work started at creation has
	 * already begun before the caller touches the fields.
	 */
	private LogonActivity start(Intent intent) {
		return Robolectric.buildActivity(LogonActivity.class, intent).setup().get();
	}

	/**
	 * Each call starts a new activity with an empty intent, so the fields are set on a fresh
	 * screen, not a previous one.
	 */
	private LogonActivity type(String account, String password) {
		LogonActivity a = start(new Intent());
		((EditText) a.findViewById(R.id.account)).setText(account);
		((EditText) a.findViewById(R.id.password)).setText(password);
		return a;
	}

	@Test
	public void emptyAccountOrPasswordShowsMessageAndSendsNothing() {
		int before = StandInServer.hits("http_prefix", "appLoginAction.do");
		settle(() -> {
			click(type("", "k7m2x9"), R.id.btn_ok);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.show_account), lastToast());
			click(type("30001", ""), R.id.btn_ok);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.show_password), lastToast());
		});
		assertEquals(before, StandInServer.hits("http_prefix", "appLoginAction.do"));
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		// The expected toast is matched as literal text rather than a string resource, and the
		// activity must stay open after the rejection.
		LogonActivity a = type("30001", "wrong1");
		click(a, R.id.btn_ok);
		waitFor(() -> "用户名或密码错误".equals(lastToast()));
		assertFalse(a.isFinishing());
	}

	@Test
	public void rightPasswordSavesUserAndOpensTabs() {
		LogonActivity a = type("30001", "k7m2x9");
		click(a, R.id.btn_ok);
		// isFinishing turning true is the sign that the asynchronous logon completed and the
		// screen handed off to the next activity.
		waitFor(a::isFinishing);
		assertEquals(SuningTabActivity.class.getName(), nextStarted(a).getComponent().getClassName());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
		assertEquals("30001", prefs.getString("userId", ""));
		// The userId must be written both to the default preferences and to
		// SuningStorageConfig.mPref. The "B5" right and the 16 menus are the values expected for
		// account 30001.
		assertEquals("30001", SuningStorageConfig.mPref.getString("userId", ""));
		assertEquals("T30001", prefs.getString("ztmdNo", ""));
		assertTrue(prefs.getString("rightData", "").contains("\"B5\""));
		assertEquals(16, CommonHttpRequest.getInstance().getMenus().size());
		Cursor c = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery("select userId from table_User", null);
		assertTrue(c.moveToFirst());
		assertEquals("30001", c.getString(0));
		c.close();
		// startRepeatService: location service and the alarms
		Intent service = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(LocationService.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void weakPasswordOpensModifyPassword() {
		// This account logs on but is routed to ModifyPasswordActivity with FLAG_LOGIN set,
		// instead of to the tab screen.
		LogonActivity a = type("30002", "111111");
		click(a, R.id.btn_ok);
		waitFor(a::isFinishing);
		Intent next = nextStarted(a);
		assertEquals(ModifyPasswordActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FLAG_LOGIN", false));
	}

	@Test
	public void rememberFillsPasswordInAndLogoffActionDoesNotLogOnByItself() {
		LogonActivity a = type("30001", "k7m2x9");
		((CheckBox) a.findViewById(R.id.auto_logon)).setChecked(true);
		click(a, R.id.btn_ok);
		waitFor(a::isFinishing);
		assertEquals("k7m2x9", StringTools.decrypt(PreferenceManager.getDefaultSharedPreferences(a).getString("password", "")));

		int before = StandInServer.hits("http_prefix", "appLoginAction.do");
		LogonActivity[] afterLogoff = new LogonActivity[1];
		// A start with LOGOOFF_LOGON_ACTION only prefills the remembered password. The unchanged
		// hit count and the still-open activity show that no logon was sent.
		settle(() -> afterLogoff[0] = start(new Intent(SuningStorageActivity.LOGOOFF_LOGON_ACTION)));
		assertEquals("k7m2x9", ((EditText) afterLogoff[0].findViewById(R.id.password)).getText().toString());
		assertFalse(afterLogoff[0].isFinishing());
		assertEquals(before, StandInServer.hits("http_prefix", "appLoginAction.do"));

		// A plain intent with a remembered password logs on by itself, so exactly one request is
		// added, giving before + 1.
		LogonActivity restarted = start(new Intent());
		waitFor(restarted::isFinishing);
		assertEquals(before + 1, StandInServer.hits("http_prefix", "appLoginAction.do"));
	}

	@Test
	public void historyDeleteRemovesAnAccountWithLetters() {
		CommonDBManager.getInstance().saveLoginUser(new UserBean("S30003", "k7m2x9"));
		LogonActivity a = start(new Intent());
		click(a, R.id.iv_account);
		// Clicking iv_account opens the history as a popup whose content view is a ListView.
		// getView for position 0 builds that row so its delete control can be clicked directly,
		// and findAll must then come back empty.
		ListView history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		history.getAdapter().getView(0, null, history).findViewById(R.id.mQQDelete).performClick();
		assertTrue(new UserManager(a).findAll().isEmpty());
	}

	@Test
	public void launcherFromTheManifestIsTheLogonScreen() {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// The launch intent comes from the package manager and so reflects the manifest's launcher
		// entry, which must resolve to LogonActivity.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LogonActivity.class.getName(), launch.getComponent().getClassName());
	}
}
