/*
 * Password change form. verifyContent checks the three fields and, on success, leaves the trimmed
 * values in fields that the request then reads. ModifyPasswordProcessor reports back through
 * mHandler. Success stores the new password encrypted in shared preferences.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivaro.mobile.sdk.utils.FunctionUtils;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.logical.logon.ModifyPasswordProcessor;
import com.mivaro.mobile.storage.utils.StringTools;

/**
 * Password change form; success saves the new password. Opened with FLAG_LOGIN after a
 * weak-password login, where success also goes on to the main tabs.
 */
public class ModifyPasswordActivity extends SuningStorageActivity {

	/**
	 * Codes mHandler matches for the processor's result.
	 */
	private static final int MODIFY_PASSWORD_SUCCESS = 62;
	private static final int MODIFY_PASSWORD_FAILURE = 63;

	
	private EditText mAccount;
	private EditText mPassword;
	private EditText mConfirmPassword;
	private Button mConfirmButton;
	private Button mCancelButton;
	
	private String mUserId;
	private String mOldPassword;
	private String mNewPassword;
	private String mSecondPassword;
	private String mImei;
	/**
	 * True only when this screen was opened from login; it decides whether success opens the tab
	 * screen.
	 */
	private boolean FLAG_LOGIN = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_password);
		setSubPageTitle("修改密码",true, false);
		isLogin();
		initComponent();
	}
	
	
	/**
	 * The warning appears whenever the extra is present, even if its value is false; FLAG_LOGIN
	 * takes the extra's value.
	 */
	private void isLogin() {
		Intent intent = getIntent();
		if(intent!=null&&intent.hasExtra("FLAG_LOGIN")){
			FLAG_LOGIN = intent.getBooleanExtra("FLAG_LOGIN", false);
			displayAlertMessage("提示","您的密码过于简单，请及时修改");
		}
	}
	
	private void initComponent() {
		mAccount = (EditText) findViewById(R.id.account);
		mPassword = (EditText) findViewById(R.id.password);
		mConfirmPassword = (EditText) findViewById(R.id.confirm_password);
		mConfirmButton = (Button) findViewById(R.id.btn_ok);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mConfirmButton.setOnClickListener(mOnButtonListener);
		mCancelButton.setOnClickListener(mOnButtonListener);
	}
	
	private View.OnClickListener mOnButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_ok:
				// The request is sent only when verifyContent passes, using the values it just
				// stored.
				if (verifyContent()) {
					mModifyPasswordProcessor.sendRequest(mUserId, mOldPassword, mNewPassword, mImei);
					displayProgressDialog(R.string.show_processoring);
				}
				break;
				
			case R.id.btn_cancel:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Checks run in order and only the first failure is toasted. Spaces are removed first, so " ab
	 * 12 " becomes "ab12". The length minimum applies to the new password only. For example, a new
	 * password "abc12" has 5 characters and stops at the "不能少于6位" message.
	 */
	private boolean verifyContent() {
		boolean flag = false;
		mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
		mOldPassword = mAccount.getText().toString().replace(" ", "");
		mNewPassword = mPassword.getText().toString().replace(" ", "");
		mSecondPassword = mConfirmPassword.getText().toString().replace(" ", "");
		if (TextUtils.isEmpty(mOldPassword)) {
			displayToast("原密码不能为空！");
		} else if (!StringUtils.validPwd(mOldPassword)) {
			displayToast("原密码只能由数字与字母组成");
		} else if (TextUtils.isEmpty(mNewPassword)) {
			displayToast("新密码不能为空");
		} else if (6 > mNewPassword.length()) {
			displayToast("新密码不能少于6位");
		} else if (!StringUtils.validPwd(mNewPassword)) {
			displayToast("新密码只能由数字与字母组成");
		}else if (TextUtils.isEmpty(mSecondPassword)) {
			displayToast("确认密码为空");
		} else if (!mNewPassword.equals(mSecondPassword)) {
			displayToast("两次密码输入不一致！");
		}  else {
				flag = true;
		}
		return flag;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MODIFY_PASSWORD_SUCCESS:
				hideProgressDialog();
				displayToast("修改密码成功！");
				SharedPreferences.Editor edit = SuningStorageApplication.getInstance().getSharedPreferences().edit();
				// The saved value replaces the stored "password" entry with StringTools.encrypt of
				// the new password.
				edit.putString("password", StringTools.encrypt(mNewPassword));
				edit.commit();
				if(FLAG_LOGIN){
					FunctionUtils.redirectActivity(ModifyPasswordActivity.this,SuningTabActivity.class);
				}
				ModifyPasswordActivity.this.finish();
				break;
			case MODIFY_PASSWORD_FAILURE:
				hideProgressDialog();
				// A message from the processor in msg.obj takes priority over the generic failure
				// text.
				if(msg.obj!=null){
					displayToast(msg.obj.toString());
				}else{
					displayToast("修改密码失败！");
				}
				break;
			}
		}
	};
	
	/**
	 * Declared after mHandler because field initializers run in textual order; placed earlier, the
	 * processor would receive a null handler.
	 */
	private ModifyPasswordProcessor mModifyPasswordProcessor = new ModifyPasswordProcessor(
			mHandler);
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Hides any progress dialog still showing when the screen returns to the foreground.
		hideProgressDialog();
	}
}
