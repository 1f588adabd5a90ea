/*
 * Drives the change-password screen by typing the old password, the new one and its confirmation,
 * then pressing OK. One test changes the password from the About screen, checks the remembered
 * password and a fresh log-on, then restores the seed password. The other test checks each input
 * rule's toast, confirms that none of those cases reaches the server's update endpoint, and checks
 * how a wrong old password is reported.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.mivaro.mobile.storage.AppTestBase;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.utils.StringTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

public class ModifyPasswordActivityTest extends AppTestBase {

	/**
	 * Builds a new screen from the intent, fills the three fields and presses OK. It returns
	 * without waiting, so callers must wait for whatever toast or finish they expect.
	 */
	private static ModifyPasswordActivity type(Intent intent, String old, String fresh, String again) {
		ModifyPasswordActivity a = Robolectric.buildActivity(ModifyPasswordActivity.class, intent).setup().get();
		((EditText) a.findViewById(R.id.account)).setText(old);
		((EditText) a.findViewById(R.id.password)).setText(fresh);
		((EditText) a.findViewById(R.id.confirm_password)).setText(again);
		click(a, R.id.btn_ok);
		return a;
	}

	private static void change(Intent intent, String old, String fresh) {
		ModifyPasswordActivity a = type(intent, old, fresh, fresh);
		// The screen finishes after the server's answer is handled on the main looper, so this
		// waits instead of asserting straight away.
		waitFor(a::isFinishing);
		assertEquals("修改密码成功！", lastToast());
	}

	@Test
	public void changeFromAboutReachesServerAndRememberedPassword() {
		AboutActivityTest.logOnScreen("30001", "k7m2x9", true);
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		click(about, R.id.tv_modify_password);
		Intent intent = nextStarted(about);
		assertEquals(ModifyPasswordActivity.class.getName(), intent.getComponent().getClassName());
		try {
			change(intent, "k7m2x9", "n4p8q2");
			// The remembered password is stored encrypted, so it is decrypted before comparing.
			assertEquals("n4p8q2", StringTools.decrypt(PreferenceManager.getDefaultSharedPreferences(about).getString("password", "")));
			logIn("30001", "n4p8q2");
		} finally {
			// back to the seed password whatever happened above (refused if it was never changed)
			settle(() -> type(new Intent(), "n4p8q2", "k7m2x9", "k7m2x9"));
		}
		// Logging on with the seed password again proves the restore worked and leaves user 30001
		// as the other tests expect.
		logIn("30001", "k7m2x9");
	}

	@Test
	public void newPasswordRulesAndWrongOldPassword() {
		logIn("30001", "k7m2x9");
		// Update requests are counted before the invalid cases, so the later equality shows that
		// none of them was sent.
		int sent = StandInServer.hits("http_prefix", "snAndroidStorageAppUserUpdatePwd.do");
		String[][] cases = {
				{"", "n4p8q2", "n4p8q2", "原密码不能为空！"},
				{"k7m2x9!", "n4p8q2", "n4p8q2", "原密码只能由数字与字母组成"},
				{"k7m2x9", "", "", "新密码不能为空"},
				{"k7m2x9", "n4p8", "n4p8", "新密码不能少于6位"},
				{"k7m2x9", "n4p8q2!", "n4p8q2!", "新密码只能由数字与字母组成"},
				{"k7m2x9", "n4p8q2", "", "确认密码为空"},
				{"k7m2x9", "n4p8q2", "n4p8q3", "两次密码输入不一致！"}};
		// settle also waits out any request a case might start, so a stray request would show in
		// the count below.
		settle(() -> {
			for (String[] c : cases) {
				type(new Intent(), c[0], c[1], c[2]);
				assertEquals(c[3], lastToast());
			}
		});
		assertEquals(sent, StandInServer.hits("http_prefix", "snAndroidStorageAppUserUpdatePwd.do"));

		// A valid new password with a wrong old one does reach the server, and its refusal keeps
		// the screen open.
		ModifyPasswordActivity a = type(new Intent(), "x1y2z3", "n4p8q2", "n4p8q2");
		waitFor(() -> "原密码错误".equals(lastToast()));
		assertFalse(a.isFinishing());
		// logIn stores only the user id, so with the change refused the remembered password stays
		// empty.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("password", ""));
		logIn("30001", "k7m2x9");
	}
}
