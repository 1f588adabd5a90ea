/*
 * Error screen shown when the server cannot be reached, offering exit and retry. Exit just closes
 * this screen. Retry finishes every activity in the application's list except this one, opens the
 * logon screen and then closes this screen, so the user starts over from logon.
 */
package com.mivaro.mobile.storage.addfunction.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.init.LogonActivity;

import java.util.List;

/**
 * 重试
 */
public class NetWorkTipActivity extends SuningStorageActivity {
    private Button mRetryButton;
    private Button mOkButton;
    private TextView mAlertTitle;
    private TextView mAlertContent;

	/* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network);
        initComponent();
    }

    private void initComponent() {
        mRetryButton = (Button) findViewById(R.id.network_button2);
        mOkButton = (Button) findViewById(R.id.network_button1);
        mAlertTitle = (TextView) findViewById(R.id.network_alertTitle);
        mAlertContent = (TextView) findViewById(R.id.network_message);

        mAlertTitle.setText("异常提示");
        mAlertContent.setText("\t\t请求异常，无法与服务器进行数据交互，请检查网络是否连接正常，或选择重试，重新登录程序!");
        mOkButton.setOnClickListener(mButtonClickListener);
        mRetryButton.setOnClickListener(mButtonClickListener);
    }

    /**
     * One listener serves both buttons and picks the action by view ID.
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.network_button1:
                    //退出
                    NetWorkTipActivity.this.finish();
                    break;

                case R.id.network_button2:
                    //重试
                    //finish all activitys
                    List<Activity> activitys = SuningStorageApplication.getInstance().getActivitys();
                    if (activitys != null && activitys.size() > 0) {
                        for (Activity activity : activitys) {
                            // The instanceof check keeps this screen alive until the logon screen
                            // has been started below.
                            if (!(activity instanceof NetWorkTipActivity)) {
                                activity.finish();
                            }
                        }
                    }
                    //start logon activity
                    Intent intent = new Intent("com.mivaro.mobile.storage.ui.logon");
                    // setClass makes the intent explicit, so the logon screen opens directly
                    // whatever the action string says.
                    intent.setClass(NetWorkTipActivity.this, LogonActivity.class);
                    startActivity(intent);

                    //finish activityNetWork
                    NetWorkTipActivity.this.finish();
                    break;

                default:
                    break;
            }
        }
    };

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first Back event closes the screen; repeats from a held key, and all other
        // keys, go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK &&
                event.getRepeatCount() == 0) {
            //确认
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
