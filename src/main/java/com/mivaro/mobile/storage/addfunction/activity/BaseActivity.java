/*
 * Base screen for the app's activities: onCreate runs a fixed sequence of hooks that subclasses
 * override to set their layout, read intent data, build the header and set up views. When
 * NEED_SCAN_CODE is set, it binds a code entry field with camera and confirm buttons, logs in to
 * the device service in onStart and starts a hardware scan on the F4 key. Every source of a code
 * (device scanner, camera result, confirm button or Enter key) ends in scanSuccess, which
 * subclasses override. The header's back button and the Back key go through finishActivity, which
 * can ask for confirmation first. Each instance registers with the application's activity list
 * before its layout is set and leaves it in onDestroy.
 */
package com.mivaro.mobile.storage.addfunction.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.landicorp.android.eptapi.DeviceService;
import com.landicorp.android.eptapi.device.InnerScanner;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;
import com.mivaro.mobile.storage.addfunction.utils.device.DeviceManager;
import com.mivaro.statistics.CloudytraceStatisticsProcessor;

/**
 * 基础类
 */
public class BaseActivity extends Activity implements InterfaceActivity {

    protected ContextViewUtils contextViewUtils;

    /**
     * ProgressDialog
     */
    protected ProgressDialog progressDialog;

    /**
     * 头部返回按钮
     */
    protected ImageButton top_left;
    /**
     * 头部标题
     */
    protected TextView title;

    /**
     * 头部提交按钮
     */
    protected TextView top_right;

    /**
     * scan_code EditText
     */
    protected EditText scan_code;

    /**
     * scan ImageView
     */
    protected ImageView scan;

    /**
     * confirm ImageView
     */
    protected ImageView confirm;


    /**
     * 返回首页的结果码
     */
    public static final int BACK_TO_HOME = 266;

    /**
     * When false, leaving by Back or the header button asks for confirmation first; changed with
     * setFinish.
     */
    private boolean finish = true;

    protected boolean isRequest = false;
    /**
     * Page counter for paged requests; initCurrentPage resets it to 1.
     */
    protected int currentPage = 1;
    protected final int REQUEST_CODE = 265;

    public boolean isRequest() {
        return isRequest;
    }

    public void setRequest(boolean isRequest) {
        this.isRequest = isRequest;
    }

    public void setFinish(boolean finish) {
        this.finish = finish;
    }

    /**
     * Must be set before onCreate reaches initHead, for instance inside the setContentView hook,
     * because the scan views are bound only there; onStart and onDestroy read the flag later.
     */
    public void setNEED_SCAN_CODE(boolean NEED_SCAN_CODE) {
        this.NEED_SCAN_CODE = NEED_SCAN_CODE;
    }

    public void setOnScanListener(InnerScanner.OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }

    /**
     * 启动设备扫描
     */
    void scanCodeInit() {
        // Starts one scan through the device manager; a successful code is written into the entry
        // field, focused and passed to scanSuccess, while failures and crashes are ignored.
        DeviceManager.getInstance().scan(new InnerScanner.OnScanListener() {
            @Override
            public void onScanSuccess(String code) {
                scan_code.setText(code);
                scan_code.requestFocus();
                scanSuccess(code);
            }

            @Override
            public void onScanFail(int errorCode) {
            }

            @Override
            public void onCrash() {
            }
        });
    }


    /**
     * Empty hook that every scan path calls with the code; subclasses override it to act on the
     * code.
     */
    public void scanSuccess(String code) {
    }

    private InnerScanner.OnScanListener onScanListener;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child that returned BACK_TO_HOME makes this screen also return BACK_TO_HOME and
        // finish, so the result climbs the back stack one screen at a time.
        switch (resultCode) {
            case BACK_TO_HOME:
                backToHome();
                break;

            default:
                break;
        }
        // Request code 1 is the camera scanner started from the scan button; its text arrives in
        // the scanResult extra and follows the same path as a device scan.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            scan_code.setText(data.getStringExtra("scanResult"));
            scan_code.requestFocus();
            scanSuccess(data.getStringExtra("scanResult"));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag;
        // Enter pressed while the entry field has focus and holds text submits that text to
        // scanSuccess and consumes the key; with an empty field, or for other keys, normal
        // dispatch runs.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                && scan_code != null && scan_code.hasFocus() && !TextUtils.isEmpty(scan_code.getText().toString())) {
            scanSuccess(scan_code.getText().toString());
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }


    /**
     * 流程结构
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: setContentViewBefore requests the no-title feature, which Android accepts
        // only before content is set, and initHead finds views, so it has to follow the subclass's
        // setContentView hook.
        super.onCreate(savedInstanceState);
        setContentViewBefore();
        setContentView(savedInstanceState);
        initUtils();
        initgetIntent();
        initHead();
        initView();
    }

    protected void initCurrentPage() {
        currentPage = 1;
    }

    /*
     * 是否需要监听扫描码键事件，默认不监听，设置为true监听事件
     */
    private boolean NEED_SCAN_CODE = false;

    @Override
    protected void onStart() {
        super.onStart();
        if (NEED_SCAN_CODE) {
            try {
                // Paired with the logout in onDestroy; any exception is swallowed, so the screen
                // still opens when the login fails.
                DeviceService.login(this);
            } catch (Exception e) {
            }
        }
    }

    /**
     * @see com.mivaro.mobile.storage.addfunction.activity.InterfaceActivity#initView()
     */
    @Override
    public void initView() {

    }

    /**
     * @see com.mivaro.mobile.storage.addfunction.activity.InterfaceActivity#initHead()
     */
    @Override
    public void initHead() {
        // Any exception here, for example from a layout without the scan views, is swallowed, and
        // the header lookups after the failing line are skipped.
        try {
            if (NEED_SCAN_CODE) {
                initScanCode();
            }

            top_left = (ImageButton) findViewById(R.id.top_left);

            if (top_left != null)
                top_left.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        finishActivity();
                    }
                });

            top_right = (TextView) findViewById(R.id.top_right);

            if (top_right != null) {
                // The right header button starts hidden; subclasses that use it make it visible
                // after this hook.
                top_right.setVisibility(View.GONE);
            }
            title = (TextView) findViewById(R.id.title);
        } catch (Exception e) {
        }
    }

    protected void initScanCode() {
        scan_code = (EditText) findViewById(R.id.scan_code);
        // Typed or scanned text is cut off at 20 characters.
        scan_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        scan_code.setHint("箱码/交货单号");
        scan = (ImageView) findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(BaseActivity.this, DefaultCaptureActivity.class);
                // Request code 1 is what onActivityResult checks to pick up the camera result.
                startActivityForResult(openCameraIntent, 1);
            }
        });
        confirm = (ImageView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(scan_code.getText().toString()))
                    scanSuccess(scan_code.getText().toString());
            }
        });
    }

    protected void backToHome() {
        // This result code makes the caller go home too, as onActivityResult shows.
        setResult(BACK_TO_HOME);
        finish();
    }

    public void finishActivity() {
        if (finish) {
            finish();
        } else {
            // Instead of finishing at once, shows a dialog whose click listener does the finish.
            contextViewUtils.dialogCommon("提示", "是否确认离开本页?", new View.OnClickListener() {


                /**
                 * @see android.view.View.OnClickListener#onClick(android.view.View)
                 */
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /**
     * @see com.mivaro.mobile.storage.addfunction.activity.InterfaceActivity#initUtils()
     */
    @Override
    public void initUtils() {
        contextViewUtils = new ContextViewUtils(this);
    }

    /**
     * @see com.mivaro.mobile.storage.addfunction.activity.InterfaceActivity#initgetIntent()
     */
    @Override
    public void initgetIntent() {

    }

    /**
     * @see com.mivaro.mobile.storage.addfunction.activity.InterfaceActivity#setContentViewBefore()
     */
    @Override
    public void setContentViewBefore() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registering before the layout lets the application finish this screen through its
        // activity list; onDestroy removes it again.
        SuningStorageApplication.getInstance().addActivity(this);
    }

    /**
     * @see com.mivaro.mobile.storage.addfunction.activity.InterfaceActivity#setContentView(android.os.Bundle)
     */
    @Override
    public void setContentView(Bundle savedInstanceState) {

    }

    /**
     * 页面跳转
     *
     * @param context
     * @param targetActivity
     */
    public void showActivity(Activity context, Class<?> targetActivity,
                             Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, targetActivity);
        context.startActivity(intent);
    }

    /**
     * 页面跳转
     *
     * @param context
     * @param targetActivity
     */
    public void showActivityAndFinish(Activity context, Class<?> targetActivity,
                                      Bundle bundle) {
        showActivity(context, targetActivity, bundle);
        // Finishes the calling activity right after starting the target, so Back from the target
        // skips it.
        context.finish();
    }

    /**
     * 页面跳转并接收返回参数
     *
     * @param context
     * @param targetActivity
     * @param requestCode
     */
    public void showActivityForResult(Activity context,
                                      Class<?> targetActivity, int requestCode, Bundle bundle) {
        Intent intent = new Intent();
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, targetActivity);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * handler发送消息
     *
     * @param handler
     * @param obj
     * @param what
     */
    public void sendHandlerMsg(Handler handler, Object obj, int what) {
        // obtainMessage takes a pooled Message already bound to this handler, so sendMessage needs
        // no target set.
        Message msg = handler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        handler.sendMessage(msg);
    }

    protected int dp2px(int value) {
        // Multiplies by screen density and truncates: at density 1.5, dp2px(15) gives 22, since
        // 22.5 is cut down.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onResume() {
        super.onResume();

        //数据分析  获取Activity的生命周期事件
        CloudytraceStatisticsProcessor.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        //数据分析
        CloudytraceStatisticsProcessor.onPause(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void resetScan() {
        // Posted to the UI thread so background callbacks may call it; the entry field is cleared
        // and focused for the next code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (scan_code != null) {
                    scan_code.requestFocus();
                    scan_code.setText("");
                }
            }
        });
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // Dismissed before the activity goes so the dialog does not outlive the window it was
        // shown in.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        if (contextViewUtils != null) {
            contextViewUtils.onDestroy();
        }

        super.onDestroy();

        // Logs out only under the same flag that made onStart log in; afterwards the screen leaves
        // the application's activity list.
        if (NEED_SCAN_CODE)
            DeviceService.logout();
        SuningStorageApplication.getInstance().removeActivity(this);
    }

    /**
     * 按键功能
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        switch (keyCode) {
            // Back and F4 return true and are consumed; F4 starts a device scan only on screens
            // with NEED_SCAN_CODE, while other keys get the default handling.
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                break;
            case KeyEvent.KEYCODE_F4://扫描
                if (NEED_SCAN_CODE) {
                    scanCodeInit();
                }
                break;
            default:
                flag = super.onKeyDown(keyCode, event);

                break;
        }
        return flag;
    }
}
