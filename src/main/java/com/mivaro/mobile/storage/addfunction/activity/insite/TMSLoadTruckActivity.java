/*
 * Lists the shuttle trucks scheduled for a chosen departure date and passes one of them on to the
 * loading detail screen. The user picks a date in the date field, then the header button fetches
 * truck rows for the current user, company and date. Results come back through the handler, which
 * replaces the contents of the list the adapter shows. Tapping a scheduled row opens
 * TMSLoadTruckDetailActivity. If the row has no shipment number yet, one is requested first and
 * stored on the row, so later taps go straight through.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.TMSTruckNoAdapter;
import com.mivaro.mobile.storage.addfunction.bean.TMSTruckNoBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpTMS;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.DateTimePickerUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 班车装车
 *
 */
public class TMSLoadTruckActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Client for both remote calls made here: the truck-number list and the shipment-number
     * request.
     */
    private CommonHttpTMS httpTMS;
    /** 发车日期 */
    private TextView tv_date;
    /**
     * Backing list shared with the adapter. It is changed in place (clear, addAll, setShpmntno)
     * and then followed by notifyDataSetChanged, so assigning a new list to this field would leave
     * the adapter showing the old one.
     */
    private List<TMSTruckNoBean> data;
    private TMSTruckNoAdapter adapter;
    private ListView listview;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_tms_loadtruck);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        this.httpTMS = new CommonHttpTMS();
        // Created here because initView hands this same list to the adapter when it builds it.
        this.data = new ArrayList<TMSTruckNoBean>();
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        // The title comes from the launching intent's extras and is passed on unchanged to the
        // detail screen.
        title.setText(getIntent().getExtras().getString("title"));
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("完成");
        top_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The date text stays empty until a date is picked, so the truck list is never
                // requested without a date.
                if (TextUtils.isEmpty(tv_date.getText().toString())) {
                    contextViewUtils.showToastShort("请先选择发车日期");
                } else {
                    httpGetTrunkNo();
                }
            }
        });
    }

    @Override
    public void initView() {
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_date.setOnClickListener(this);
        listview = (ListView) findViewById(R.id.listview);
        adapter = new TMSTruckNoAdapter(this, data);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && data != null) {
                    // There are three cases. With no zvehtab the truck has no schedule and only a
                    // toast appears. With no shpmntno a request is made, and the detail screen
                    // opens when it succeeds. Otherwise the detail screen opens at once with the
                    // title, shpmntno and zvehtab.
                    if (TextUtils.isEmpty(data.get(position).getZvehtab())) {
                        contextViewUtils.showToastShort("班车未排班，请先排班");
                    } else {
                        if (TextUtils.isEmpty(data.get(position).getShpmntno())) {
                            httpGetShpmnt(data.get(position));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("title", title.getText().toString());
                            bundle.putString("shpmntno", data.get(position).getShpmntno());
                            bundle.putString("zvehtab", data.get(position).getZvehtab());
                            showActivity(TMSLoadTruckActivity.this, TMSLoadTruckDetailActivity.class, bundle);
                        }
                    }
                }
            }
        });
    }

    private void httpGetTrunkNo() {
        contextViewUtils.showProgressDialog("班车编号获取中...");
        // Sends the user code, the company code and the date text exactly as shown. Success posts
        // message 100 with the list. Failure posts 200 with the reason and also empties the shown
        // list, so rows from an earlier date do not stay on screen.
        httpTMS.loadTrunkgetTrunkNo(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(),
                tv_date.getText().toString(), new InterfaceHttpListener() {

                    @Override
                    public void onHttpSuccess(Object result, Object... bindObj) {
                        sendHandlerMsg(handler, result, 100);
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                        sendHandlerMsg(handler, why, 200);
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                data.clear();
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                });
    }

    /**
     * Every message first dismisses the progress dialog. Message 100 replaces the list contents
     * with msg.obj, which must be a List of TMSTruckNoBean. Message 200 shows msg.obj as a short
     * toast.
     */
    @SuppressWarnings("unchecked")
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {
                case 100:
                    if (msg.obj != null) {
                        List<TMSTruckNoBean> list = (List<TMSTruckNoBean>) msg.obj;
                        if (data == null) {
                            data = new ArrayList<TMSTruckNoBean>();
                        }
                        data.clear();
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 200:
                    contextViewUtils.showToastShort(msg.obj.toString());
                    break;
            }
        };
    };

    private void httpGetShpmnt(final TMSTruckNoBean bean) {
        contextViewUtils.showProgressDialog("装运编号获取中...");
        // Asks for a shipment number using the row's zdtseq and zvehtab together with the chosen
        // departure date.
        httpTMS.loadTrunkGetShpmnt(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(),
                bean.getZdtseq(), bean.getZvehtab(), tv_date.getText().toString(), new InterfaceHttpListener() {

                    @Override
                    public void onHttpSuccess(final Object result, Object... bindObj) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Saving the number on the row means a later tap on this row skips
                                // this request and opens the detail screen directly.
                                bean.setShpmntno(result.toString());
                                adapter.notifyDataSetChanged();
                                Bundle bundle = new Bundle();
                                bundle.putString("title", title.getText().toString());
                                bundle.putString("shpmntno", bean.getShpmntno());
                                bundle.putString("zvehtab", bean.getZvehtab());
                                showActivity(TMSLoadTruckActivity.this, TMSLoadTruckDetailActivity.class, bundle);
                            }
                        });
                        // On success the dialog is closed here rather than through the handler. On
                        // failure, message 200 closes it and shows the reason.
                        contextViewUtils.dismissProgressDialog();
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                        sendHandlerMsg(handler, why, 200);
                    }
                });
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_date:
                DateTimePickerUtils.showDate(this, tv_date, new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                            // monthOfYear from the picker is zero-based, hence the +1 here and in
                            // the text below.
                            Date date1 = sdf.parse(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                            String nowdate = sdf.format(new Date());
                            Date date2 = sdf.parse(nowdate);
                            // Month and day are zero-padded to two digits, so month index 2 with
                            // day 5 gives the parts 03 and 05. This text is the date later sent in
                            // both requests. It is set only when both parse calls above succeed,
                            // because an exception skips straight to the catch.
                            tv_date.setText((new StringBuilder().append(year).append("-")
                                    .append(((monthOfYear + 1) < 10) ? ("0" + (monthOfYear + 1)) : (monthOfYear + 1)).append("-")
                                    .append((dayOfMonth < 10) ? ("0" + dayOfMonth) : dayOfMonth)).toString());
                        } catch (Exception e) {
                        }
                    }
                });
                break;

            default:
                break;
        }
    }
}
