/*
 * Shows the packages loaded onto one shipment and lets the user add or remove them before
 * submitting the shipment. The shipment number and plate come from the intent, and the packages
 * already on the shipment are loaded when the screen starts. Box codes then arrive either from the
 * scanner through scanSuccess or as a list returned from TMSScanActivity. Adding sends function
 * code 01 and puts the returned rows at the top, swipe-delete sends 02 and removes the matching
 * row, and submitting clears the list on success. Each list change ends in a notify and a refresh
 * of the loaded-count label, and server messages reach the user through the handler.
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
import com.mivaro.mobile.storage.addfunction.adapter.TMSLoadTruckAdapter;
import com.mivaro.mobile.storage.addfunction.bean.TMSLoadTruckBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpTMS;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenu;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuCreator;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuItem;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuListViewPullUp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 班车装车详情
 *
 */
public class TMSLoadTruckDetailActivity extends BaseActivity {
    private CommonHttpTMS httpTMS;
    /**
     * Both stay null when the intent lacks them; string concatenation then shows the literal text
     * null in the header label.
     */
    private String shpmntno, zvehtab;
    private TextView tv_shpmntno, tv_num;
    private TMSLoadTruckAdapter adapter;
    private SwipeMenuListViewPullUp listView;
    /**
     * A LinkedList, because new rows are inserted at index 0 so the latest scans appear first. It
     * is the adapter's backing list and must be changed in place.
     */
    private List<TMSLoadTruckBean> data;
    private List<TMSLoadTruckBean> showData;
    /**
     * Speaks the server's reply text after each add scan, or a fixed fallback word when no reply
     * text is given.
     */
    private TextToSpeechUtil textToSpeechUtil;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tms_loadtruck_detail);
        setFinish(false);
        setNEED_SCAN_CODE(true);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        data = new LinkedList<TMSLoadTruckBean>();
        showData = new ArrayList<TMSLoadTruckBean>();
        httpTMS = new CommonHttpTMS();
        textToSpeechUtil = new TextToSpeechUtil(this);
    }

    @Override
    public void initgetIntent() {
        super.initgetIntent();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("shpmntno")) {
            shpmntno = intent.getStringExtra("shpmntno");
        }
        if (intent != null && intent.hasExtra("zvehtab")) {
            zvehtab = intent.getStringExtra("zvehtab");
        }
    }

    @Override
    protected void initScanCode() {
        super.initScanCode();
        scan_code.setHint("请扫描箱码");
        scan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The camera screen is told which screen launched it and which shipment to use.
                // Whatever it returns is handled in onActivityResult under REQUEST_CODE_SCAN.
                Intent openCameraIntent = new Intent(TMSLoadTruckDetailActivity.this, TMSScanActivity.class);
                openCameraIntent.putExtra("FLAG", TMSLoadTruckDetailActivity.class.getSimpleName());
                openCameraIntent.putExtra("shpmntno", shpmntno);
                startActivityForResult(openCameraIntent, TMSScanActivity.REQUEST_CODE_SCAN);
            }
        });
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText(getIntent().getExtras().getString("title"));
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("提交");
        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Submitting waits for confirmation in a dialog; only the dialog's confirm button
                // sends the shipment.
                contextViewUtils.dialogCommon("提示", "是否确认提交?", new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        httpSendShpmnt(shpmntno);
                    }
                });
            }
        });
    }

    @Override
    public void initView() {
        tv_shpmntno = (TextView) findViewById(R.id.tv_shpmntno);
        tv_shpmntno.setText("装运编号:" + shpmntno + " 车牌号:" + zvehtab);
        tv_num = (TextView) findViewById(R.id.tv_num);
        // The count starts at zero and is rewritten from data.size() after every change to the
        // list.
        tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(0) + ")"));
        initSwipeMenuListView();
        // Loads the packages already on this shipment; they arrive as message 100 and replace the
        // list.
        httpGetPkgs();
    }

    void initSwipeMenuListView() {
        listView = (SwipeMenuListViewPullUp) findViewById(R.id.listview);
        adapter = new TMSLoadTruckAdapter(this, data);
        listView.setAdapter(adapter);
        // create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListViewPullUp.OnMenuItemClickListener() {

            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Swipe-delete reuses the scan request with code 02 and the row's package id.
                // Unlike scanSuccess, it does not set the request flag.
                httpScanPkg(data.get(position).getPackageid(), "02");
            }
        });
    }

    @Override
    public void scanSuccess(String code) {
        // The request flag drops scans that arrive while an add request is still running. It is
        // set before the call and cleared in both callbacks.
        if (!isRequest()) {
            if (code != null && !TextUtils.isEmpty(code.trim())) {
                setRequest(true);
                // The scanned code goes through boxNumberAddZero before sending, so the server
                // receives the converted box number rather than the raw scan text.
                httpScanPkg(StringUtils.boxNumberAddZero(code), "01");
            } else {
                contextViewUtils.showToastShort("扫描内容为空");
            }
        }
    }

    void httpScanPkg(String packid, final String funcCode) {
        contextViewUtils.showProgressDialog("箱码校验中...");
        httpTMS.loadTrunkScanPkg(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(),
                shpmntno, packid, funcCode, new InterfaceHttpListener() {

                    @Override
                    public void onHttpSuccess(final Object result, final Object... bindObj) {
                        // Cleared first, so the next scan is accepted even when result is null and
                        // no list update happens.
                        setRequest(false);
                        if (result != null) {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if ("01".equals(funcCode)) {
                                        // An empty message 200 only dismisses the progress dialog,
                                        // because the handler skips the toast for empty text.
                                        sendHandlerMsg(handler, "", 200);
                                        @SuppressWarnings("unchecked")
                                        List<TMSLoadTruckBean> list = (List<TMSLoadTruckBean>) result;
                                        if (data == null) {
                                            data = new LinkedList<TMSLoadTruckBean>();
                                        }
                                        // Returned rows are put at the front of the list, so the
                                        // newest box sits at the top.
                                        data.addAll(0, list);
                                    } else {
                                        if (bindObj != null && bindObj[0] != null) {
                                            sendHandlerMsg(handler, bindObj[0], 200);
                                        }
                                        // For a delete, the result is the removed package id. The
                                        // loop stops at the first match, so at most one row is
                                        // removed even if ids repeat.
                                        String packageid = result.toString();
                                        List<TMSLoadTruckBean> deleteData = new LinkedList<TMSLoadTruckBean>();
                                        for (TMSLoadTruckBean bean : data) {
                                            if (bean.getPackageid().equals(packageid)) {
                                                deleteData.add(bean);
                                                break;
                                            }
                                        }
                                        data.removeAll(deleteData);
                                    }
                                    adapter.notifyDataSetChanged();
                                    tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(data.size()) + ")"));
                                }
                            });
                        }
                        // Speech runs only for add scans, on success and on failure alike. It uses
                        // the first bound object as the text, or the fallback word when that is
                        // missing.
                        if ("01".equals(funcCode)) {
                            if (bindObj != null && bindObj[0] != null) {
                                textToSpeechUtil.speakXunFei((String) bindObj[0]);
                            } else {
                                textToSpeechUtil.speakXunFei("错误");
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                        if ("01".equals(funcCode)) {
                            if (bindObj != null && bindObj[0] != null) {
                                textToSpeechUtil.speakXunFei((String) bindObj[0]);
                            } else {
                                textToSpeechUtil.speakXunFei("错误");
                            }
                        }
                        setRequest(false);
                        // Message 200 also closes the progress dialog opened at the start of the
                        // request.
                        sendHandlerMsg(handler, why, 200);
                    }
                });
    }

    void httpSendShpmnt(String shpmnt) {
        contextViewUtils.showProgressDialog("正在提交装运...");
        httpTMS.loadTrunkSendShpmnt(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(),
                shpmnt, new InterfaceHttpListener() {

                    @Override
                    public void onHttpSuccess(Object result, Object... bindObj) {
                        setRequest(false);
                        // Order matters here. Message 102 clears the list and count first, then
                        // 200 shows the server's result text; the handler receives them in the
                        // order they were sent.
                        sendHandlerMsg(handler, result, 102);
                        sendHandlerMsg(handler, result, 200);
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                        setRequest(false);
                        sendHandlerMsg(handler, why, 200);
                    }
                });
    }

    private void httpGetPkgs() {
        contextViewUtils.showProgressDialog("获取包裹中...");
        httpTMS.loadTrunkGetPkgs(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(),
                shpmntno, new InterfaceHttpListener() {

                    @Override
                    public void onHttpSuccess(Object result, Object... bindObj) {
                        setRequest(false);
                        // The whole list is replaced rather than merged, so the screen matches the
                        // package set the server returns.
                        sendHandlerMsg(handler, result, 100);
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                        setRequest(false);
                        sendHandlerMsg(handler, why, 200);
                    }
                });
    }

    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {
                case 500:
                    // Unlike message 100, a null or empty list here leaves the screen unchanged.
                    List<TMSLoadTruckBean> tmpData = ((List<TMSLoadTruckBean>) msg.obj);
                    if (tmpData != null && tmpData.size() > 0) {
                        if (data == null) {
                            data = new LinkedList<TMSLoadTruckBean>();
                        }
                        data.addAll(0, tmpData);
                        adapter.notifyDataSetChanged();
                        tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(data.size()) + ")"));
                    }
                    break;
                case 100:
                    if (msg.obj != null) {
                        List<TMSLoadTruckBean> list = (List<TMSLoadTruckBean>) msg.obj;
                        if (data == null) {
                            data = new LinkedList<TMSLoadTruckBean>();
                        }
                        data.clear();
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                        tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(data.size()) + ")"));
                    }
                    break;
                case 200:
                    if (msg.obj != null && !"".equals(msg.obj.toString())) {
                        contextViewUtils.showToastShort(msg.obj.toString());
                    }
                    break;
                case 102:
                    // 清空数据
                    if (data == null) {
                        data = new LinkedList<TMSLoadTruckBean>();
                    }
                    data.clear();
                    adapter.notifyDataSetChanged();
                    tv_num.setText(Html.fromHtml("(已装车:" + StringUtils.fontColorGreen(data.size()) + ")"));
                    break;
            }
        };
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Inside this method, the parameter named data is the result Intent and hides the list
        // field of the same name. Its serializable extra named data is forwarded as message 500,
        // to be added at the front of the list.
        if (requestCode == TMSScanActivity.REQUEST_CODE_SCAN && resultCode == StringConstants.SET_RESULT && data != null) {
            sendHandlerMsg(handler, data.getSerializableExtra("data"), 500);
        }
    }

}
