/*
 * Drives a shipment departure screen in two scan phases. The first scan is padded into a shipment
 * number and checked with the server; on success the shipment becomes current and the returned box
 * list fills the shared data list. While a shipment is current, each further scan is padded into a
 * box code and verified ("01"), and a swipe on a row can undo that box ("02"), with the
 * loaded/unloaded counts recomputed after each one. The submit button sends the current shipment
 * and then clears it, returning the screen to the shipment phase. HTTP callbacks hand their
 * results to a Handler, and the isRequest flag blocks overlapping requests.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.TMSLeaveSiteAdapter;
import com.mivaro.mobile.storage.addfunction.bean.TMSLeaveSiteBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpTMS;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenu;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuCreator;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuItem;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuListViewPullUp;

import java.util.LinkedList;
import java.util.List;

/***************
 * 装运离站
 */
public class TMSLeaveSiteActivity extends BaseActivity {

    /**
     * The pull-up list that shows the boxes of the current shipment, with a swipe menu on each
     * row.
     */
    private SwipeMenuListViewPullUp listView;
    /**
     * Built on the same list object as data, so data must be changed in place and then notified,
     * not replaced.
     */
    private TMSLeaveSiteAdapter adapter;
    /**
     * 数据
     */
    private List<TMSLeaveSiteBean> data;

    /**
     * Client for the shipment check, box check/undo and submit calls.
     */
    private CommonHttpTMS httpTMS;

    private TextView tv_shpmntno;
    private TextView tv_num;

    /**
     * The current shipment number. It is empty when no shipment is current, and httpCheckPkgNo
     * sends nothing while it is empty.
     */
    private String shpmntno;

    private List<TMSLeaveSiteBean> showData;
    /**
     * Box count of the last shipment list loaded, used as the base for the unloaded number.
     */
    private int totalCount = 0;
    /**
     * Number of boxes whose scanStatus is 1, recounted from scratch on each refreshData.
     */
    private int yisaoCount = 0;

    /**
     * Voices the text the box check callbacks return.
     */
    private TextToSpeechUtil textToSpeechUtil;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tms_leavesite);
        // Flags read by BaseActivity: no finish on back, and the scan-code input is needed.
        setFinish(false);
        setNEED_SCAN_CODE(true);
    }

    @Override
    protected void initScanCode() {
        super.initScanCode();
        // The prompt starts in the shipment phase; setShpmntno and scanSuccess switch it between
        // the shipment and box prompts.
        scan_code.setHint("请校验装运");
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(TMSLeaveSiteActivity.this,
                        DefaultCaptureActivity.class);
                // Opens the barcode camera with request code 1.
                startActivityForResult(openCameraIntent, 1);
            }
        });
    }

    /**
     * 初始化一些类
     */
    public void initUtils() {
        super.initUtils();
        // Created before initView, because initSwipeMenuListView hands this same list to the
        // adapter.
        data = new LinkedList<>();
        httpTMS = new CommonHttpTMS();
        textToSpeechUtil = new TextToSpeechUtil(this);
    }

    /**
     * 初始化获取参数
     */
    public void initgetIntent() {
        super.initgetIntent();
    }

    /**
     * 初始化控件  设置監聽
     */
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        // The screen title comes from the "title" extra of the launching intent.
        title.setText(getIntent().getExtras().getString("title"));
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("提交");
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission needs a confirmation dialog, and the isRequest check stops a second
                // tap from sending it twice.
                contextViewUtils.dialogCommon("提示", "是否确认提交?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isRequest()) {
                            contextViewUtils.showProgressDialog("正在提交,请稍后...");
                            setRequest(true);
                            httpTMS.leaveSiteSendshpmnt(SuningStorageApplication.getInstance().getGlobleUserCode(),
                                    SuningStorageApplication.getInstance().getGlobleCompanyCode(), shpmntno,
                                    new InterfaceHttpListener() {

                                        @Override
                                        public void onHttpSuccess(Object result, Object... bindObj) {
                                            setRequest(false);
                                            // Clearing the shipment empties the list and hides the
                                            // shipment label, so the next scan is treated as a
                                            // shipment again.
                                            setShpmntno("");
                                            // The result goes out as message 200, so it only
                                            // appears as a toast.
                                            sendHandlerMsg(handler, result, 200);
                                        }

                                        @Override
                                        public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                                            setRequest(false);
                                            sendHandlerMsg(handler, why, 200);
                                        }
                                    });
                        }
                    }
                });
            }
        });
    }

    /**
     * 初始化展示视图数据 适配器
     */
    void initSwipeMenuListView() {
        listView = (SwipeMenuListViewPullUp) findViewById(R.id.listview);
        adapter = new TMSLeaveSiteAdapter(this, data);
        listView.setAdapter(adapter);
        // Each row gets a single red "撤销" (undo) item 70dp wide, so index in the click listener is
        // always 0.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "撤销" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("撤销");
                deleteItem.setTitleSize(16);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };

        listView.setMenuCreator(creator);

        // listener item click event
        listView.setOnMenuItemClickListener(new SwipeMenuListViewPullUp.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Only rows with status "X" can be undone. A successful "01" check sets that
                // status in refreshData.
                if(!"X".equalsIgnoreCase(data.get(position).getStatus())){
                    contextViewUtils.showToastShort("箱码不在站,无法撤销!");
                    return;
                }
                // 判断是否已经撤销
                if (2 == data.get(position).getScanStatus()) {
                    contextViewUtils.showToastShort("箱码已撤销!");
                } else {
                    // 调用接口撤销箱码
                    httpCheckPkgNo(data.get(position).getPackageId(), "02");
                }
            }
        });
    }


    @Override
    public void initView() {
        tv_shpmntno = (TextView) findViewById(R.id.tv_shpmntno);
        tv_num = (TextView) findViewById(R.id.tv_num);
        // Before any shipment is loaded, both counts show as 0.
        tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(0) + " 未装车:" + StringUtils.fontColorRed(0) + ")"));
        initSwipeMenuListView();
    }

    /**
     * 设置当前装运
     *
     * @param shpmntno
     */
    private void setShpmntno(final String shpmntno) {
        // Runs through runOnUiThread so that it can be called from the HTTP callbacks and still
        // touch the views.
        if (tv_shpmntno != null)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty number resets the screen to the shipment phase and clears the list.
                    // A non-empty one stores it and switches the prompt to box codes.
                    if (TextUtils.isEmpty(shpmntno)) {
                        tv_shpmntno.setVisibility(View.GONE);
                        scan_code.setHint("请校验装运");
                        scan_code.setText("");
                        tv_shpmntno.setText("");
                        TMSLeaveSiteActivity.this.shpmntno = "";
                        if (data != null) {
                            data.clear();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        TMSLeaveSiteActivity.this.shpmntno = shpmntno;
                        tv_shpmntno.setVisibility(View.VISIBLE);
                        scan_code.setHint("请校验箱码");
                        scan_code.setText("");
                        tv_shpmntno.setText("当前装运:" + shpmntno);
                    }
                    // Both branches reset the displayed counts to 0. The list that follows the
                    // shipment check updates them again when the Handler receives message 100.
                    tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(0) + " 未装车:" + StringUtils.fontColorRed(0) + ")"));
                }
            });
    }

    @Override
    public void scanSuccess(String code) {
        // The request flag set here is cleared only by the HTTP callbacks, so scans that arrive
        // while a request is pending are dropped.
        if (!isRequest())
            if (code != null && !TextUtils.isEmpty(code.trim())) {
                setRequest(true);
                // The visibility of the shipment label selects the phase: it is only visible after
                // setShpmntno has stored a non-empty shipment.
                if (tv_shpmntno.getVisibility() != View.VISIBLE) {
                    scan_code.setHint("请校验装运");
                    // The scanned text is padded by StringUtils and captured as final, so the
                    // success callback stores the exact number that was checked.
                    final String shpmntno = StringUtils.shipmentAddZero(code);
                    contextViewUtils.showProgressDialog("正在检验装运...");
                    httpTMS.leaveSiteCheckShpmnt(SuningStorageApplication.getInstance().getGlobleUserCode(),
                            SuningStorageApplication.getInstance().getGlobleCompanyCode(), shpmntno,
                            new InterfaceHttpListener() {

                                @Override
                                public void onHttpSuccess(Object result, Object... bindObj) {
                                    setRequest(false);
                                    // The shipment is stored before message 100 is sent, and that
                                    // message replaces the list with the returned boxes.
                                    setShpmntno(shpmntno);
                                    sendHandlerMsg(handler, result, 100);
                                }

                                @Override
                                public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                                    setRequest(false);
                                    sendHandlerMsg(handler, why, 200);
                                }
                            });
                } else {
                    scan_code.setHint("请校验箱码");
                    // Box codes are padded by StringUtils and verified with function code "01".
                    // The swipe menu uses "02" for undo.
                    httpCheckPkgNo(StringUtils.boxNumberAddZero(code), "01");
                }
            } else
                contextViewUtils.showToastShort("扫描内容为空");
    }


    /******************************
     * 校验箱码
     *
     * @param packId
     * @param funcCode
     */
    void httpCheckPkgNo(final String packId, final String funcCode) {
        // Does nothing while no shipment is current. Otherwise it shows a progress message that
        // matches the function code.
        if (!TextUtils.isEmpty(shpmntno)) {
            if ("01".equals(funcCode))
                contextViewUtils.showProgressDialog("正在检验箱码...");
            else
                contextViewUtils.showProgressDialog("正在撤销...");
            httpTMS.leaveSiteCheckPkgNo(SuningStorageApplication.getInstance().getGlobleUserCode(),
                    SuningStorageApplication.getInstance().getGlobleCompanyCode(), shpmntno, packId, funcCode,
                    new InterfaceHttpListener() {

                        @Override
                        public void onHttpSuccess(Object result, Object... bindObj) {
                            setRequest(false);
                            // Updates the local rows and counts for packId before the server
                            // message is shown as a toast.
                            refreshData(packId, funcCode);
                            sendHandlerMsg(handler, result, 200);
                            // The first bind object, when present, is the text to speak; otherwise
                            // a generic error word is spoken.
                            if (bindObj != null && bindObj[0] != null)
                                textToSpeechUtil.speakXunFei((String) bindObj[0]);
                            else
                                textToSpeechUtil.speakXunFei("错误");

                        }

                        @Override
                        public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                            setRequest(false);
                            sendHandlerMsg(handler, why, 200);
                            if (bindObj != null && bindObj[0] != null)
                                textToSpeechUtil.speakXunFei((String) bindObj[0]);
                            else
                                textToSpeechUtil.speakXunFei("错误"); 
                        }
                    });
        }
    }

    /**
     * Recounts the loaded boxes on the UI thread after updating each row whose packageId equals
     * pkgId. For example, with 5 boxes of which 2 are loaded, verifying a third shows 3 loaded and
     * 2 unloaded. Undoing one of those three then shows 2 loaded and 3 unloaded.
     */
    private void refreshData(final String pkgId, final String funcCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                yisaoCount = 0;
                for (TMSLeaveSiteBean bean : data) {
                    // Every row with a matching packageId is updated, so duplicate ids all change
                    // together.
                    if (pkgId.equals(bean.getPackageId())) {
                        // A "01" check marks the box as in station ("X") and loaded (1). Any other
                        // code only sets scanStatus to 2, and the status is left unchanged.
                        if ("01".equals(funcCode)) {
                            bean.setStatus("X");
                            bean.setScanStatus(1);
                        } else {
                            bean.setScanStatus(2);
                        }
                    }
                    // Counted over all rows after the update, not incremented, so an undo lowers
                    // the total.
                    if (bean.getScanStatus() == 1)
                        yisaoCount++;
                }
                adapter.notifyDataSetChanged();
                tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(yisaoCount) + " 未装车:" + StringUtils.fontColorRed(totalCount - yisaoCount) + ")"));

            }
        });
    }


    /**
     * 处理接口返回结果
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Message 100 carries a bean list from the shipment check. Message 200 carries text to
        // show. The progress dialog is closed first in both cases.
        public void handleMessage(Message msg) {
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {
                case 100:
                    if (msg.obj != null) {
                        List<TMSLeaveSiteBean> list = (List<TMSLeaveSiteBean>) msg.obj;
                        if (data == null)
                            data = new LinkedList<>();
                        // Replaced in place, because the adapter holds this same list object.
                        data.clear();
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                        // The new shipment starts with nothing loaded, so the unloaded count
                        // equals the list size.
                        totalCount = list.size();
                        tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(0) + " 未装车:" + StringUtils.fontColorRed(totalCount) + ")"));
                    } else {
                        contextViewUtils.showToastShort("扫描异常");
                    }
                    break;
                case 200:
                    // A null or empty result shows no toast.
                    if (msg.obj != null && !"".equals(msg.obj.toString())) {
                        contextViewUtils.showToastShort(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the text-to-speech helper created in initUtils.
        if (textToSpeechUtil != null)
            textToSpeechUtil.onDestroy();
    }
}
