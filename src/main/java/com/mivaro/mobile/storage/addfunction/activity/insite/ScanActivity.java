/*
 * Runs a barcode scanning screen that normalises each decoded box number and checks it for
 * whichever screen launched it, picked by the FLAG extra, through an HTTP request or an offline
 * database lookup. Each result or error is posted to myHandler under a code (100 to 104, or 200).
 * myHandler clears the in-flight flag, dismisses the progress dialog, then updates the shared data
 * list or shows a toast. It then has handlerRefresh reset the view and restart the camera preview
 * 2.5 seconds later. On a confirmed back press, data and flow-specific extras are returned to the
 * caller as the activity result.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.bean.LeaveSiteBean;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;
import com.mivaro.mobile.storage.addfunction.bean.PickUpGoodsBean;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;
import com.mivaro.mobile.storage.addfunction.utils.barcode.CaptureActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @title 条形码识别
 * @describe 条形码识别主类
 */
public class ScanActivity extends CaptureActivity {

    /**
     * barcode
     */
    private ImageView barcodeImageView;

    /**
     * Used only to delay the preview restart after each handled result; created once in onCreate
     * and shared by all scans.
     */
    private Timer timer;

    /**
     * 工具类
     */
    private ContextViewUtils contextViewUtils;

    /**
     * Shared instance fetched in onCreate; each online branch of getAction calls one of its scan
     * methods with a listener that posts back to myHandler.
     */
    private CommonHttpRequest request;

    /**
     * Replaced on every check that shows a dialog, so only the most recent dialog is tracked;
     * myHandler dismisses it for every result code.
     */
    private ProgressDialog progressDialog;

    /**
     * Speaks result prompts from both network listeners and the offline branch; released in
     * onDestroy.
     */
    private TextToSpeechUtil textToSpeechUtil;

    /**
     * intent参数值
     */
    private List<Object> data = new LinkedList<>();

    /**
     * Both are only forwarded to the leave-site request and stay null when the launching intent
     * lacks them.
     */
    private String shpmnt;
    private String siteNextAttrib;

    /**
     * Holds the simple class name of the launching screen; it picks the branch in getAction and
     * the extras returned in onKeyDown, and getAction does nothing when it is empty.
     */
    private String FLAG;
    /**
     * The put-away branch sends a request only when this is non-empty.
     */
    private String STORE_CODE;

    /**
     * Counter seeded from the intent (0 when absent), raised by one per pick-up success whose
     * state is "1" or "2", and returned to the pick-up caller on exit.
     */
    private int inSite;
    /**
     * Box number last sent for put-away, set before the request so it holds even while pending;
     * cleared on failure (code 104) and returned on exit.
     */
    private String STORE_PKG;

    /**
     * True from the start of a check until myHandler handles its result; while set, getAction
     * ignores new decodes so only one check runs at a time.
     */
    private boolean isRequest = false;

    public boolean isRequest() {
        return isRequest;
    }

    public void setRequest(boolean request) {
        isRequest = request;
    }

    @Override
    public void onCreate(Bundle icicle) {
        // The parent must build its camera views first so findViewById below finds the barcode
        // image view; initIntent runs before anything reads FLAG.
        super.onCreate(icicle);
        barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
        initIntent();
        timer = new Timer();
        contextViewUtils = new ContextViewUtils(this);
        request = CommonHttpRequest.getInstance();
        textToSpeechUtil = new TextToSpeechUtil(this);
    }

    /**
     * 获取Intent中的Data信息
     */
    void initIntent() {
        Intent intent = getIntent();
        FLAG = intent.getStringExtra("FLAG");
        // Each optional extra is read only when present, so otherwise its field keeps its default
        // (null, or 0 for inSite).
        if (intent.hasExtra("STORE_CODE")) {
            STORE_CODE = intent.getStringExtra("STORE_CODE");
        }
        if (intent.hasExtra("shpmnt")) {
            shpmnt = intent.getStringExtra("shpmnt");
        }
        if (intent.hasExtra("siteNextAttrib")) {
            siteNextAttrib = intent.getStringExtra("siteNextAttrib");
        }
        if (intent.hasExtra("inSite")) {
            inSite = intent.getIntExtra("inSite", 0);
        }
        // Appended to data so boxes scanned in an earlier session survive; the pick-up branch
        // later casts each element to PickUpGoodsBean.
        if (intent.hasExtra("dataPickUpGoods")) {
            data.addAll((List<?>) intent.getSerializableExtra("dataPickUpGoods"));
        }
    }

    /**
     * 读取二维码成功后的回调方法
     */
    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, int scaleFactor) {
        // Marks user activity, plays the beep and swaps the viewfinder for the result view; the
        // preview is not restarted here, only later through handlerRefresh.
        inactivityTimer.onActivity();
        lastResult = rawResult;
        beepManager.playBeepSoundAndVibrate();
        viewfinderView.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);

        // A decode may come without a bitmap, in which case a drawable placeholder is shown
        // instead.
        if (barcode == null) {
            barcodeImageView.setImageBitmap(BitmapFactory
                    .decodeResource(getResources(), R.drawable.icon));
        } else {
            barcodeImageView.setImageBitmap(barcode);
        }

        getAction(rawResult.getText());
    }

    /**
     * 读取二维码成功后的操作
     */
    void getAction(String result) {
        // A null or all-whitespace result only shows a toast and leaves isRequest unchanged, so
        // scanning can continue at once.
        if (!isRequest()) {
            if (result != null && !TextUtils.isEmpty(result.trim())) {
                if (!TextUtils.isEmpty(FLAG)) {
                    // In the put-away branch with an empty STORE_CODE, an error message is sent
                    // so that isRequest is cleared and the preview restarts.
                    setRequest(true);
                    // Every branch below uses this normalised number, both for requests and for
                    // the duplicate check.
                    String packNbr = StringUtils.boxNumberAddZero(result);
                    if (FLAG.equals(PackageReceiveActivity.class.getSimpleName())) {
                        // 包裹揽收入站进入
                        progressDialog = contextViewUtils.showProgressDialog("正在校验箱码...");
                        // Success hands the returned object to code 100, where myHandler casts it
                        // to PackageReceiveBean.
                        request.packageReceiveScan(SuningStorageApplication
                                .getInstance().getGlobleUserCode(),
                                SuningStorageApplication.getInstance().getSiteId(),
                                packNbr, new InterfaceHttpListener() {
                                    @Override
                                    public void onHttpSuccess(Object object, Object... values) {
                                        sendHandlerMsg(myHandler, object, 100);
                                    }

                                    @Override
                                    public void onHttpFailure(int error, String msg, Object... values) {
                                        // Failure speaks the prompt passed in values[0] when
                                        // given, else a generic error prompt, then shows msg
                                        // through code 200.
                                        if (values != null && values[0] != null) {
                                            textToSpeechUtil.speakXunFei((String)(values[0]));
                                        } else {
                                            textToSpeechUtil.speakXunFei("错误");
                                        }
                                        sendHandlerMsg(myHandler, msg, 200);
                                    }
                                });
                    } else if (FLAG.equals(PackageReceiveOfflineActivity.class.getSimpleName())) {
                        // 包裹揽收入站离线
                        progressDialog = contextViewUtils.showProgressDialog("正在校验箱码...");
                        // Offline lookup in the local database: null means the package is unknown
                        // (code 200 with the number in the text); a bean with an empty message
                        // counts as success (code 100); a non-empty message is shown as an error,
                        // spoken only when packagetransp is empty.
                        PackageReceiveBean packageReceiveBean = CommonDBManager.getInstance().checkPackageOffline(packNbr);
                        if (packageReceiveBean == null) {
                            textToSpeechUtil.speakXunFei("错误");
                            sendHandlerMsg(myHandler, "无包裹号:" + packNbr, 200);
                        } else {
                            if (TextUtils.isEmpty(packageReceiveBean.getMessage())) {
                                sendHandlerMsg(myHandler, packageReceiveBean, 100);
                            } else {
                                if (TextUtils.isEmpty(packageReceiveBean.getPackagetransp())) {
                                    textToSpeechUtil.speakXunFei("错误");
                                }
                                sendHandlerMsg(myHandler, packageReceiveBean.getMessage(), 200);
                            }
                        }
                    } else if (FLAG.equals(PickUpGoodsActivity.class.getSimpleName())) {
                        // 快递揽收入站或配送入站进入
                        if (data != null && data.size() > 0) {
                            Iterator<Object> iterator = data.iterator();
                            while (iterator.hasNext()) {
                                PickUpGoodsBean pickUpGoodsBean = (PickUpGoodsBean) iterator.next();
                                if (packNbr.equals(pickUpGoodsBean.getPACKAGECUSTOMER())
                                        && !pickUpGoodsBean.getSTATE().equals("0")) {
                                    sendHandlerMsg(myHandler, "该箱码已扫描", 200);
                                    return;
                                }
                            }
                        }
                        progressDialog = contextViewUtils.showProgressDialog("正在校验箱码...");
                        request.pickUpGoodsScan(SuningStorageApplication
                                .getInstance().getGlobleUserCode(),
                                SuningStorageApplication.getInstance().getSiteId(),
                                packNbr, new InterfaceHttpListener() {
                                    @Override
                                    public void onHttpSuccess(Object object, Object... values) {
                                        // values[0] carries a prompt, spoken only when non-blank
                                        // after removeNullString; values[1] carries the state, and
                                        // only "1" or "2" raise inSite.
                                        if (values[0] != null &&
                                                !TextUtils.isEmpty(StringUtils.removeNullString((String)(values[0])))) {
                                            textToSpeechUtil.speakXunFei((String)(values[0]));
                                        }
                                        if (values[1] != null) {
                                            String STATE = (String)(values[1]);
                                            if ("1".equals(STATE)) {
                                                inSite += 1;
                                            } else if ("2".equals(STATE)) {
                                                inSite += 1;
                                            }
                                        }
                                        sendHandlerMsg(myHandler, object, 102);
                                    }

                                    @Override
                                    public void onHttpFailure(int error, String msg, Object... values) {
                                        if (values != null && values[0] != null) {
                                            textToSpeechUtil.speakXunFei((String)(values[0]));
                                        } else {
                                            textToSpeechUtil.speakXunFei("错误");
                                        }
                                        sendHandlerMsg(myHandler, msg, 200);
                                    }
                                });
                    } else if (FLAG.equals(LeaveSiteActivity.class.getSimpleName())) {
                        // 发次出站进入
                        progressDialog = contextViewUtils.showProgressDialog("正在校验箱码...");
                        // Besides the box number, this request carries siteNextAttrib and shpmnt
                        // from the intent; a non-null success result is a list posted as code 101.
                        request.leaveSiteScanPackage(SuningStorageApplication
                                .getInstance().getGlobleUserCode(),
                                SuningStorageApplication.getInstance().getSiteId(),
                                packNbr, siteNextAttrib, shpmnt, new InterfaceHttpListener() {
                                    @Override
                                    public void onHttpSuccess(Object object, Object... values) {
                                        if (object != null) {
                                            sendHandlerMsg(myHandler, object, 101);
                                        }
                                    }

                                    @Override
                                    public void onHttpFailure(int error, String msg, Object... values) {
                                        sendHandlerMsg(myHandler, msg, 200);
                                    }
                                });
                    } else if (FLAG.equals(PutAwayActivity.class.getSimpleName())) {
                        // 上架进入
                        if (!TextUtils.isEmpty(STORE_CODE)) {
                            STORE_PKG = packNbr;
                            progressDialog = contextViewUtils.showProgressDialog("正在校验包裹号...");
                            request.upShelf(SuningStorageApplication.getInstance()
                                            .getGlobleUserCode(), SuningStorageApplication.getInstance()
                                            .getSiteId(), STORE_CODE, packNbr,
                                    new InterfaceHttpListener() {
                                        @Override
                                        public void onHttpSuccess(Object object, Object... values) {
                                            // Success text goes to code 103 and failure text to
                                            // code 104, which also clears STORE_PKG.
                                            sendHandlerMsg(myHandler, object, 103);
                                        }

                                        @Override
                                        public void onHttpFailure(int error, String msg, Object... values) {
                                            sendHandlerMsg(myHandler, msg, 104);
                                        }
                                    });
                        } else {
                            sendHandlerMsg(myHandler, null, 200);
                        }
                    }
                }
            } else {
                contextViewUtils.showToastShort("扫描内容为空");
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler myHandler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(android.os.Message msg) {

            // Done first for every code, so any result, even an unknown code, unlocks scanning and
            // removes the dialog.
            setRequest(false);
            contextViewUtils.dismissProgressDialog(progressDialog);
            switch (msg.what) {
                case 100:
                    if (msg.obj != null) {
                        PackageReceiveBean packageReceiveBean = (PackageReceiveBean) msg.obj;
                        textToSpeechUtil.speakXunFei(packageReceiveBean.getAlertMusic());
                        if (data == null) {
                            data = new LinkedList<>();
                        }
                        // Newest result is inserted at index 0, so the returned list is ordered
                        // most recent first.
                        data.add(0, packageReceiveBean);
                    } else {
                        contextViewUtils.showToastShort("扫描异常");
                    }
                    break;
                case 101:
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort("扫描成功");
                        List<LeaveSiteBean> leaveSiteBeanList = (List<LeaveSiteBean>) msg.obj;
                        if (data == null) {
                            data = new LinkedList<>();
                        }
                        // addAll at index 0 places the whole batch in front while keeping its
                        // internal order.
                        data.addAll(0, leaveSiteBeanList);
                    } else {
                        contextViewUtils.showToastShort("扫描异常");
                    }
                    break;
                case 102:
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort("扫描成功");
                        List<PickUpGoodsBean> pickUpGoodsBeanList = (List<PickUpGoodsBean>) msg.obj;
                        if (data == null) {
                            data = new LinkedList<>();
                        }

                        // 已存在的记录用新结果替换，新结果为未扫描状态时沿用旧状态
                        List<PickUpGoodsBean> equalList = new ArrayList<>();
                        // Matching uses PickUpGoodsBean.equals, and the break stops at the first
                        // match. Example: data holds A with STATE "1", the response holds A with
                        // STATE "0"; the new A takes "1", the old A is removed and the new A goes
                        // to the front.
                        for(PickUpGoodsBean dataBean : pickUpGoodsBeanList) {
                            for (Object object : data) {
                                PickUpGoodsBean dataBean1 = (PickUpGoodsBean) object;
                                if (dataBean.equals(dataBean1)) {
                                    if (dataBean.getSTATE().equals("0")) {
                                        dataBean.setSTATE(dataBean1.getSTATE());
                                    }
                                    equalList.add(dataBean1);
                                    break;
                                }
                            }
                        }
                        // Removal happens after both loops so data is not modified while it is
                        // iterated.
                        if (equalList.size() > 0) {
                            data.removeAll(equalList);
                        }
                        // Unlike the other codes, a null list here shows no toast.
                        data.addAll(0, pickUpGoodsBeanList);
                    }
                    break;
                case 103:
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort(msg.obj.toString());
                    } else {
                        contextViewUtils.showToastShort("扫描异常");
                    }
                    break;
                case 104:
                    // Cleared so that exiting after a failed put-away returns an empty STORE_PKG
                    // instead of the rejected number.
                    STORE_PKG = "";
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort(msg.obj.toString());
                    } else {
                        contextViewUtils.showToastShort("扫描异常");
                    }
                    break;
                case 200:
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort(msg.obj.toString());
                    } else {
                        contextViewUtils.showToastShort("扫描异常");
                    }
                    break;

            }
            // TimerTask runs on the timer's thread, so it posts code 500 to handlerRefresh rather
            // than touching views; 2500 ms leaves the result visible before the next scan.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handlerRefresh.sendEmptyMessage(500);
                }
            }, 2500);
        }

        ;
    };

    /**
     * 重置扫描界面并重新开始预览
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerRefresh = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 500:
                    resetStatusView();
                    // The parent's decode handler may be null when the camera is not running, so
                    // the restart message is sent only when it exists.
                    if (handler != null) {
                        handler.sendEmptyMessage(R.id.restart_preview);
                    }
                    break;
            }
        }
    };

    /**
     * Takes a pooled Message from the target handler, so the message is handled on that handler's
     * thread; what carries the result code and obj the payload.
     */
    public void sendHandlerMsg(Handler handler, Object object, int resultCode) {
        android.os.Message handlerMSg = handler.obtainMessage();
        handlerMSg.obj = object;
        handlerMSg.what = resultCode;
        handler.sendMessage(handlerMSg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed (returns true) and only shows a confirm dialog; the activity
            // finishes only when its confirm button is clicked.
            case KeyEvent.KEYCODE_BACK:
                contextViewUtils.dialogCommon("提示", "确定退出扫码?",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                // STORE_PKG is returned only for put-away with a store code and
                                // inSite only for pick-up, while data is always returned.
                                if (FLAG.equals(PutAwayActivity.class.getSimpleName())
                                        && !TextUtils.isEmpty(STORE_CODE)) {
                                    bundle.putString("STORE_PKG", TextUtils.isEmpty(STORE_PKG) ? "" : STORE_PKG);
                                } else if (FLAG.equals(PickUpGoodsActivity.class.getSimpleName())) {
                                    bundle.putInt("inSite", inSite);
                                }
                                bundle.putSerializable("data", (Serializable) data);
                                intent.putExtras(bundle);
                                // setResult comes before finish so the caller receives the extras
                                // in its result callback.
                                setResult(StringConstants.SET_RESULT, intent);
                                finish();
                            }
                        });
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is cleared and dropped, the speech helper released and any open dialog
        // dismissed so the activity holds none of them after destruction.
        if (data != null) {
            data.clear();
            data = null;
        }
        if (textToSpeechUtil != null) {
            textToSpeechUtil.onDestroy();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
