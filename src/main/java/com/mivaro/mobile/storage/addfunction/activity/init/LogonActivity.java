/*
 * Login screen that also restores saved credentials. onCreate loads the app config, since the
 * preferences and server address live there, and fills the account, remember and auto-login fields
 * from preferences, decrypting any saved password. It starts an automatic login when the flags
 * allow. logon strips spaces, validates the input and calls CommonHttpRequest.login; both
 * callbacks hop to the UI thread. On success onLogonSuccess stores the login state, starts the
 * repeat service, routes to the password change screen or the tab screen, and finishes.
 * showHistory offers saved accounts from table_User in a dropdown, where rows can be picked or
 * deleted.
 */
package com.mivaro.mobile.storage.addfunction.activity.init;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivaro.mobile.sdk.utils.FunctionUtils;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.about.ModifyPasswordActivity;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.manager.logon.UserManager;
import com.mivaro.mobile.storage.pojo.UserBean;
import com.mivaro.mobile.storage.utils.StringTools;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.util.List;

/**
 * 登录（程序入口）：记住密码、自动登录、历史账号；弱密码先去修改密码
 */
public class LogonActivity extends SuningStorageActivity {

	private EditText mAccount;
	private EditText mPassword;
	private CheckBox mRemember;
	private CheckBox mAutoLogon;
	private SharedPreferences mPref;
	/**
	 * Shared by showHistory and the row click listeners it creates; it is assigned before the
	 * popup is shown, so no row can call dismiss while it is null.
	 */
	private PopupWindow mPopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logon);
		// 先加载配置，CommonHttpRequest 取的服务器地址来自这里
		SuningStorageConfig.getConfigInstance();
		// mPref is a static that only the config constructor assigns, so it is read after
		// getConfigInstance has run.
		mPref = SuningStorageConfig.mPref;
		mAccount = (EditText) findViewById(R.id.account);
		mPassword = (EditText) findViewById(R.id.password);
		mRemember = (CheckBox) findViewById(R.id.remember);
		mAutoLogon = (CheckBox) findViewById(R.id.auto_logon);
		((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.currentVersion)
				+ SuningFunctionUtils.getVerName(this));
		mAutoLogon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Auto-login needs a stored password, so checking it also checks remember;
				// unchecking it leaves remember as it is.
				if (isChecked) mRemember.setChecked(true);
			}
		});
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logon(false);
			}
		});
		findViewById(R.id.iv_account).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory();
			}
		});

		mAccount.setText(mPref.getString("userId", ""));
		mRemember.setChecked(mPref.getBoolean("remember", false));
		mAutoLogon.setChecked(mPref.getBoolean("autoLogon", false));
		String saved = mPref.getString("password", "");
		// The password is filled in only when remember is on and a saved value exists.
		if (mRemember.isChecked() && !TextUtils.isEmpty(saved)) {
			mPassword.setText(StringTools.decrypt(saved));
		}
		// 注销后回到这里时不自动登录
		boolean logoff = LOGOOFF_LOGON_ACTION.equals(getIntent().getAction());
		// Auto-login also needs a non-empty password field, so it never starts without a restored
		// password.
		if (mAutoLogon.isChecked() && !logoff && !TextUtils.isEmpty(mPassword.getText())) {
			logon(true);
		}
	}

	private void logon(final boolean auto) {
		// All spaces are removed, not just the ends: " ab c " becomes "abc". The stripped value is
		// what is sent and, on success, saved.
		final String userId = mAccount.getText().toString().replace(" ", "");
		final String password = mPassword.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(userId)) {
			displayToast(R.string.show_account);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			displayToast(R.string.show_password);
			return;
		}
		// Hidden in both callbacks, so the dialog never stays open after a reply.
		displayProgressDialog(R.string.show_logon);
		CommonHttpRequest.getInstance().login(userId, password, new InterfaceHttpListener() {
			@Override
			public void onHttpSuccess(Object result, Object... bindObj) {
				// Callbacks may arrive on any thread; dialogs, toasts and navigation are posted to
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						onLogonSuccess(userId, password, auto);
					}
				});
			}

			@Override
			public void onHttpFailure(int errorCode, final String errorMsg, Object... bindObj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgressDialog();
						// Falls back to a generic message when the server sends no error text.
						displayToast(TextUtils.isEmpty(errorMsg) ? getString(R.string.show_logon_error_msg) : errorMsg);
					}
				});
			}
		});
	}

	private void onLogonSuccess(String userId, String password, boolean auto) {
		String serverId = SuningStorageApplication.getInstance().globleUserId;
		SharedPreferences.Editor editor = mPref.edit();
		// Stores the application's globleUserId when it is set, and the typed id otherwise.
		editor.putString("userId", TextUtils.isEmpty(serverId) ? userId : serverId);
		editor.putBoolean("remember", mRemember.isChecked());
		editor.putBoolean("autoLogon", mAutoLogon.isChecked());
		// Saved encrypted when either box is on; otherwise any old password is removed so the next
		// launch does not fill it in.
		if (mRemember.isChecked() || mAutoLogon.isChecked()) {
			editor.putString("password", StringTools.encrypt(password));
		} else {
			editor.remove("password");
		}
		// commit writes synchronously, so the preferences are saved before this activity finishes.
		editor.commit();
		if (auto) displayToast(R.string.autoLoginSuccess);
		startRepeatService();
		// When StringUtils.checkPassword rejects the password, the user goes to the password
		// change screen with FLAG_LOGIN set instead of the main tabs.
		if (!StringUtils.checkPassword(password)) {
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			intent.putExtra("FLAG_LOGIN", true);
			startActivity(intent);
		} else {
			FunctionUtils.redirectActivity(this, SuningTabActivity.class);
		}
		// Finishing removes the login screen, so back does not return to it.
		finish();
	}

	/**
	 * 历史账号下拉：点选填入账号，删除键从 table_User 删去该账号
	 */
	private void showHistory() {
		final UserManager userManager = new UserManager(this);
		final List<UserBean> users = userManager.findAll();
		// With no saved accounts no popup is shown.
		if (users.isEmpty()) return;
		ListView listView = new ListView(this);
		final ArrayAdapter<UserBean> adapter = new ArrayAdapter<UserBean>(this, R.layout.popup, R.id.mQQ, users) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// Listeners are set again on every getView call, because recycled row views would
				// otherwise keep handlers for another user.
				View view = super.getView(position, convertView, parent);
				final UserBean user = getItem(position);
				((TextView) view.findViewById(R.id.mQQ)).setText(user.getUserId());
				view.findViewById(R.id.popup_linear).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAccount.setText(user.getUserId());
						// The password field is cleared because a restored password belongs to the
						// previous account.
						mPassword.setText("");
						mPopup.dismiss();
					}
				});
				view.findViewById(R.id.mQQDelete).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// deleteByAutoID is given the user id; the row is then removed from the
						// adapter so the list updates at once.
						userManager.deleteByAutoID(user.getUserId());
						remove(user);
						// Closes the popup when the last account is deleted, instead of leaving an
						// empty list.
						if (isEmpty()) mPopup.dismiss();
					}
				});
				return view;
			}
		};
		listView.setAdapter(adapter);
		View anchor = findViewById(R.id.ll_account);
		// The popup matches the width of the account row, and focusable is true so it takes
		// touches until dismissed.
		mPopup = new PopupWindow(listView, anchor.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopup.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
		mPopup.setOutsideTouchable(true);
		mPopup.showAsDropDown(anchor);
	}
}
