/*
 * Settings screen that shows the signed-in user's name and site, and links to version info, POS
 * tools, cache clearing, password change and logoff. initView fills the labels from the
 * application singleton and wires every row to onClick. Logoff confirmation starts a
 * LogoffProcessor that reports back through mHandler, and it stops the location service and the
 * repeating alarms right away. It does not wait for the result. On success mHandler closes the
 * other tracked activities and opens the logon screen.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.sdk.utils.FunctionUtils;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.activity.init.LogonActivity;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.ContextUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.device.DeviceManager;
import com.mivaro.mobile.storage.logical.logon.LogoffProcessor;
import com.mivaro.mobile.storage.service.LocationService;
import com.mivaro.mobile.storage.utils.LocationUtil;

import java.util.List;

public class AboutActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Action set on the Intent that opens LogonActivity after a successful logoff.
	 */
	public static final String LOGOOFF_LOGON_ACTION = "com.mivaro.mobile.storage.ui.LOGOOFF";
	
	
	/**
	 * Message codes that mHandler switches on; the two exit codes both end the process.
	 */
	public static final int LOGOFF_SUCCESS = 2000;//注销成功
	public static final int LOGOFF_FAILURE = 2001;//注销失败
	
	public static final int EXIT_SUCCESS = 2002;//退出成功
	public static final int EXIT_FAILURE = 2003;//退出失败
	
	
	
	private TextView tv_name;//用户名
	private TextView tv_net_site;//网点id
	private TextView tv_net_des;//网点描述,如XXX自提点
	private RelativeLayout rl_version;//版本
	private TextView mModifyPwdView;//修改密码
	private TextView mUnregisterView;//注销登录
	private TextView tv_clear;//清空缓存
	private TextView tv_pos;//POS
	private LinearLayout ll_pos;//pos布局
	private ImageView iv_update_point;
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_settings);
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("关于");
	}
	
	@Override
	public void initView() {
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(SuningStorageApplication.getInstance().getGlobleUserNickName());
		
		tv_net_site = (TextView) findViewById(R.id.tv_net_site);
		tv_net_des = (TextView) findViewById(R.id.tv_net_des);
		
		// The &nbsp; entities become non-breaking spaces through Html.fromHtml below, padding the
		// label before the value.
		String site = "网&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;点：";
		// With no site id (empty after removeNullString), the row falls back to the company code
		// and the RDC description instead of the site id and site description.
		if(TextUtils.isEmpty(StringUtils.removeNullString(SuningStorageApplication.getInstance().getSiteId()))) {
			tv_net_site.setText(Html.fromHtml(site+SuningStorageApplication.getInstance().getGlobleCompanyCode()));
			tv_net_des.setText(SuningStorageApplication.getInstance().getRdcDesc());
		}else {
			tv_net_site.setText(Html.fromHtml(site+SuningStorageApplication.getInstance().getSiteId()));
			tv_net_des.setText(SuningStorageApplication.getInstance().getSiteDesc());
		}
		
		
		rl_version = (RelativeLayout) findViewById(R.id.rl_version);
		mModifyPwdView = (TextView) findViewById(R.id.tv_modify_password);
		mUnregisterView = (TextView) findViewById(R.id.tv_unregister);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_clear = (TextView) findViewById(R.id.tv_clear);
		ll_pos = (LinearLayout) findViewById(R.id.ll_pos);
		iv_update_point = (ImageView) findViewById(R.id.iv_update_point);
		
		// The red update dot shows only while ContextUtils.compareVersion returns false; the
		// version row's click handler hides it again.
		if(ContextUtils.compareVersion(this)) {
			iv_update_point.setVisibility(View.GONE);
		}else {
			iv_update_point.setVisibility(View.VISIBLE);
		}

		//不是p990则隐藏pos
		if(!DeviceManager.getInstance().isP990()) {
			ll_pos.setVisibility(View.GONE);
		}

		tv_pos.setOnClickListener(this);
		tv_clear.setOnClickListener(this);
		rl_version.setOnClickListener(this);
		mModifyPwdView.setOnClickListener(this);
		mUnregisterView.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_version:
			// The current version name is saved under "version" only when the dot is showing, so
			// repeat clicks skip the write.
			if(iv_update_point.getVisibility() == View.VISIBLE) {
				SharedPreferences.Editor edit = SuningStorageApplication.getInstance().getSharedPreferences().edit();
				edit.putString("version", ContextUtils.getVerName(SuningStorageApplication.getInstance()));
				edit.commit();
				iv_update_point.setVisibility(View.GONE);
			}
			
			FunctionUtils.redirectActivity(AboutActivity.this,VersionActivity.class);
			break;
		case R.id.tv_pos://打开pos设置界面
			FunctionUtils.redirectActivity(AboutActivity.this,POSListActivity.class);
			break;
		case R.id.tv_clear:
			// Clearing runs only after the user confirms, and the toast reports the boolean from
			// clearAppCache.
			contextViewUtils.dialogCommon("提示", "您确定清空缓存,重新初始化数据?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean result = CommonDBManager.getInstance().clearAppCache();
					if(result){
						contextViewUtils.showToastShort("清空成功");
					}else {
						contextViewUtils.showToastShort("清空失败");
					}
				}
			});
			break;
		case R.id.tv_modify_password:
			FunctionUtils.redirectActivity(AboutActivity.this,ModifyPasswordActivity.class);
			break;
		case R.id.tv_unregister:
			displayLogoffDialog();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Confirming does nothing when no user id is set. Otherwise the request is sent and the
	 * progress dialog shown, and background work is stopped at once, before the logoff result
	 * arrives. So the service and alarms stay off even if logoff then fails.
	 */
	public void displayLogoffDialog() {
		contextViewUtils.dialogCommon("示例速运", "您确定要注销吗?",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (SuningStorageApplication.getInstance()
								.getGlobleUserId() != null) {
							LogoffProcessor processor = new LogoffProcessor(
									mHandler,false);
							processor.logoff();
							contextViewUtils
									.showProgressDialog(getString(R.string.loginoff_progress));

							stopRepeatService();
						}
					}
				});
	}
	
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGOFF_SUCCESS:
				
				// Every tracked activity except this one is finished first; this one finishes
				// last, after LogonActivity is started, so the logon screen is left with nothing
				// of the old session behind it.
				List<Activity> activitys = SuningStorageApplication.getInstance().getActivitys();
				if(activitys!=null&&activitys.size()>0){
					for (Activity activity : activitys) {
						if(!(activity instanceof AboutActivity)){
							activity.finish();
						}
					}
				}
				
				Intent intent = new Intent(LOGOOFF_LOGON_ACTION);
				intent.setClass(AboutActivity.this, LogonActivity.class);
				startActivity(intent);
				AboutActivity.this.finish();
				break;
			case LOGOFF_FAILURE:
				// On failure the user stays here; only the progress dialog is dismissed.
				contextViewUtils.dismissProgressDialog();
				contextViewUtils.showToastShort(getString(R.string.loginoff_failure));
				break;
				
			case EXIT_SUCCESS:
				android.os.Process.killProcess(android.os.Process.myPid());    
				System.exit(0);	
				break;
				
			case EXIT_FAILURE:
				android.os.Process.killProcess(android.os.Process.myPid());    
				System.exit(0);	
				break;

			default:
				break;
			}
		}
	};

	
	
	/**
	 * Stops location reporting, then the task-fetch alarm, then the data-clearing alarm.
	 */
	public void stopRepeatService(){
		stopTimedLocate();
		stopRepeatGetTask();
		stopRepeatClearData();
	}
	
	void stopRepeatGetTask() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent intent = new Intent("com.mivaro.mobile.storage.action.ACTON_ALARM");
		// AlarmManager.cancel removes only alarms whose PendingIntent matches this action and
		// request code, so both must match where the alarm is scheduled.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 100,	intent, 100);

		alarmManager.cancel(pendingIntent);
	}
	
	void stopRepeatClearData(){
		AlarmManager alarmManagerClear = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		Intent clearIntent = new Intent("com.mivaro.mobile.storage.action.CLEAR_DATA_TIMED");
		// Same matching rule as stopRepeatGetTask, here with request code 101 and the clear-data
		// action.
		PendingIntent clearPendingIntent = PendingIntent.getBroadcast(this, 101,	clearIntent, 101);

		alarmManagerClear.cancel(clearPendingIntent);
	}
	
	public void stopTimedLocate(){
		// Any exception is printed and swallowed, so a failure skips the remaining steps here but
		// not the alarm cancels that follow in stopRepeatService.
		try {
			//先停止服务
			System.out.println("停掉GPS上报服务");
			Intent LocationDataService = new Intent(SuningStorageApplication.getInstance(), LocationService.class);
			stopService(LocationDataService);
			//然后关闭GPS
			LocationUtil.getInstance(this).closeGPS();
			//receiver也将停掉
			LocationUtil.getInstance(SuningStorageApplication.getInstance()).receiver.unRegister();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
