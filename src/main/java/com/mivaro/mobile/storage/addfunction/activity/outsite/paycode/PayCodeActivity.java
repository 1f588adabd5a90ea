/*
 * Shows a payment QR code for the order number passed in the launching intent, polls the server
 * until payment is reported, then replaces the code with a result message. The BaseActivity hooks
 * read the intent extras, create the utilities and a single-thread scheduler, and then initView
 * requests the QR payload. That payload is drawn into a square bitmap and posted to the handler
 * for display. Each onStart begins a fixed-rate poll that sends a status request only once the
 * bitmap exists and the shared isRequest flag is clear. A confirmed payment stops the scheduler
 * and shows the result, which also changes what the back action does and what is returned to the
 * caller.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.paycode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillBean;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpOriginal;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.ContextUtils;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.ImageUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *     desc   : 支付二维码页面
 * </pre>
 */
public class PayCodeActivity extends BaseActivity {
    /**
     * Order number from the "b2c" extra, sent with both the QR request and the status request; it
     * stays null if the extra is absent.
     */
    private String b2c;
    private String clientPhone;
    private String shippingCode;

    private LinearLayout ll_qrcode;
    private ImageView img_qrcode;
    private TextView tv_result;
    private Bitmap bitmap;

    /**
     * Side length of the square QR bitmap, set in initUtils to 80% of the window width with the
     * fraction cut off, e.g. a 1080 px window gives 864.
     */
    private int WindowWidth = 0;
    /*** 轮询线程池 */
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Unlock order number from a successful status reply; when non-empty, finishActivity hands it
     * back to the caller.
     */
    private String pay_success_b2c;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {
                case 100:
                    // Message 100 is sent only after createQRImage has run, so a null image leaves
                    // the code hidden but still clears the dialog.
                    if (null != bitmap) {
                        img_qrcode.setImageBitmap(bitmap);
                        ll_qrcode.setVisibility(View.VISIBLE);
                        setBrightness(1.0f);
                    }
                    break;
                case 101:
                    contextViewUtils.showToastShort((String) msg.obj);
                    finish();
                    break;

                case 200:
                    contextViewUtils.showToastShort((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_paycode);
        setFinish(false);
    }

    @Override
    public void initgetIntent() {
        Intent mIntent = getIntent();
        // Each extra is read only when present; a missing one leaves its field null, and that null
        // is passed on to the requests.
        if (null != mIntent && mIntent.hasExtra("b2c")) {
            b2c = mIntent.getStringExtra("b2c");
        }
        if (null != mIntent && mIntent.hasExtra("clientPhone")) {
            clientPhone = mIntent.getStringExtra("clientPhone");
        }
        if (null != mIntent && mIntent.hasExtra("shippingCode")) {
            shippingCode = mIntent.getStringExtra("shippingCode");
        }
    }

    @Override
    public void initUtils() {
        contextViewUtils = new ContextViewUtils(this);
        WindowWidth = (int) (ContextUtils.getWindowWidth(this) * 0.8);
        // Created here for the first poll; requestPaymentStatus builds a new one whenever onStop
        // has shut this one down.
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("支付二维码");
    }

    @Override
    public void initView() {
        img_qrcode = findViewById(R.id.img_qrcode);
        ll_qrcode = findViewById(R.id.ll_qrcode);
        tv_result = findViewById(R.id.tv_result);
        // The request starts only after the views are bound, because its callbacks write to them.
        requestQRCode();
    }

    /***
     * 获取支付二维码
     */
    void requestQRCode() {
        contextViewUtils.showProgressDialog("二维码获取中...");
        CommonHttpRequest.getInstance().appGenerateQRCode(SuningStorageApplication.getInstance().getGlobleUserId(), b2c, new InterfaceHttpListener() {

            @Override
            public void onHttpSuccess(Object obj, Object... bindObj) {
                // A null body is ignored: the dialog stays open and polling never fires, since
                // bitmap remains null.
                if (null != obj) {
                    // The bitmap is built on the callback thread; the handler message moves the
                    // display work to the main thread.
                    bitmap = ImageUtils.createQRImage(obj.toString(), WindowWidth, WindowWidth);
                    sendHandlerMsg(handler, obj, 100);
                }
            }

            @Override
            public void onHttpFailure(int failType, final String message, Object... bindObj) {
                // An empty failure message leaves the dialog open and the page unchanged.
                if (!TextUtils.isEmpty(message)) {
                    PayCodeActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // setResult edits views, so it runs on the UI thread and shows the
                            // failure layout with the server message.
                            setResult(message, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * 轮询查询支付状态
     */
    void requestPaymentStatus() {
        // A shut-down executor rejects new tasks, so after onStop a fresh scheduler is needed for
        // the next onStart.
        if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        }
        // First tick after 1 s, then every 5 s. Ticks that find no bitmap or a request still in
        // flight do nothing, so at most one status request is outstanding.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !isRequest) {
                    setRequest(true);
                    CommonHttpRequest.getInstance().appGetPaymentStatus(SuningStorageApplication.getInstance().getGlobleUserId(), b2c, new InterfaceHttpListener() {
                        @Override
                        public void onHttpSuccess(final Object obj, final Object... bindObj) {
                            setRequest(false);
                            // Payment counts as done only when the first bound value is non-null;
                            // any other reply just clears the flag, and the next tick asks again.
                            if (null != bindObj && null != bindObj[0]) {
                                // Stops further ticks before the result is shown, so the result is
                                // not shown twice.
                                scheduledExecutorService.shutdownNow();

                                PayCodeActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (null != obj) {
                                            pay_success_b2c = (String) obj;/* 支付成功解锁运单号 */
                                        }
                                        // A non-empty first bound value becomes the message shown;
                                        // otherwise the default success text is used.
                                        if (null != bindObj && !TextUtils.isEmpty((String) bindObj[0])) {
                                            setResult(bindObj[0].toString(), true);
                                        } else {
                                            setResult("支付成功", true);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onHttpFailure(int failType, String message, Object... bindObj) {
                            // Failures only clear the flag, so polling keeps going.
                            setRequest(false);
                        }
                    });
                }
            }
        }, 1, 5, TimeUnit.SECONDS);
    }

    /***
     * 支付成功 自动销单
     */
    private void closeBill(String b2c) {
        // Writes the paid state into the local record keyed by user, shipping code, phone and
        // order number. If no request is in flight, it then sends a close request whose post
        // number comes from that same record. A reply goes to the handler: 101 finishes the page,
        // and 200 shows a toast and stays.
        if (!TextUtils.isEmpty(b2c)) {
            CommonDBManager.getInstance().updatePayCodeStatus(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, clientPhone,
                    b2c);//更新交易状态
            if (!isRequest) {
                setRequest(true);
                contextViewUtils.showProgressDialog("正在自动销单,请稍后...", false);

                CloseBillBean mCloseBillBean = new CloseBillBean();
                mCloseBillBean.setCloseType("0001");
                mCloseBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());
                mCloseBillBean.setShippingCode(shippingCode);
                mCloseBillBean.setPostPkNo(CommonDBManager.getInstance().getPostNoByB2C(shippingCode, clientPhone, b2c));
                CommonHttpOriginal.getInstance().closeBill(mCloseBillBean, new InterfaceHttpListener() {//销单接口
                    @Override
                    public void onHttpSuccess(Object obj, Object... bindObj) {
                        if (null != obj) {
                            sendHandlerMsg(handler, obj, 101);
                        }
                        setRequest(false);
                    }

                    @Override
                    public void onHttpFailure(int failType, String message, Object... bindObj) {
                        if (!TextUtils.isEmpty(message)) {
                            sendHandlerMsg(handler, message, 200);
                        }
                        setRequest(false);
                    }
                });
            }
        }
    }

    @Override
    public void finishActivity() {
        // Before any QR code exists, back just finishes. Once a result is showing, it finishes and
        // returns pay_success_b2c with RESULT_CODE when there is one. While the code is on screen,
        // it asks for confirmation first.
        if (bitmap == null) {
            finish();
        } else if (tv_result.getVisibility() == View.VISIBLE) {/* 已显示支付结果，成功时回传解锁运单号 */
            if (TextUtils.isEmpty(pay_success_b2c)) {
                finish();
            } else {
                Intent intent = new Intent();
                intent.putExtra("pay_success_b2c", pay_success_b2c);
                setResult(StringConstants.RESULT_CODE, intent);
                finish();
            }
        } else {
            /*** 返回提示框 */
            contextViewUtils.dialogCommon("提示", "是否确认离开本页?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    /***
     * 更新二维码 界面
     *
     * @param info    提示信息
     * @param success true：成功，false：失败
     */
    private void setResult(CharSequence info, boolean success) {
        // This local bitmap hides the field, so the QR bitmap field stays non-null after a result
        // is shown, which keeps finishActivity on its result branch.
        Bitmap bitmap;
        Drawable drawable;
        contextViewUtils.dismissProgressDialog();
        if (null != title) {
            title.setText("支付结果");
        }

        if (null != ll_qrcode) {
            ll_qrcode.setVisibility(View.GONE);
        }

        if (null != tv_result) {
            tv_result.setVisibility(View.VISIBLE);

            if (success) {
                // Each outcome uses two icons: one drawn above the text as a compound drawable,
                // and one placed inline before the message.
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.correct);
                drawable = getResources().getDrawable(R.drawable.pay_correct);
            } else {
                bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.error);
                drawable = getResources().getDrawable(R.drawable.pay_error);
            }
            // 这里的第一个参数是左上右下距离左，第二个是上，第三个是右，第四个是下。
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_result.setCompoundDrawables(null, drawable, null, null);

            ImageSpan imgSpan = new ImageSpan(this, bitmap);
            // The four placeholder characters are covered by the image span over 0 to 4, so the
            // bitmap shows in their place.
            SpannableString spanString = new SpannableString("icon");
            spanString.setSpan(imgSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_result.setText(spanString);
            // Html.fromHtml turns the entity into a non-breaking space between icon and message;
            // the message itself is also parsed as HTML.
            tv_result.append(Html.fromHtml("&nbsp;" + info));
        }

    }

    /***
     * 设置屏幕亮度
     *
     * @param brightness 亮度
     */
    public void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Sets the brightness only for this window, where 1.0f is full, so the code is easier to
        // scan.
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onStart() {
        // Polling restarts each time the page becomes visible again.
        requestPaymentStatus();
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Stops scheduling ticks while the page is hidden; a request already sent can still
        // complete.
        scheduledExecutorService.shutdown();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the QR bitmap's pixel memory once the page is gone.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
