/*
 * Shows the records of one client phone, each with a checkbox, and sends a phone-notification
 * result for the checked ones. The caller passes the group in the "group" extra, and all rows
 * start checked. The delivery button builds M001 results and sends them after a confirm dialog;
 * the reschedule button collects the checked records, asks PhoneOtherTimeActivity for a date, time
 * and remark, and sends 0002 results. On success the sent records move from data to
 * cancleDeleteData, which finishActivity hands back to the caller.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.callphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.ConfirmPhoneAdapter;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactBean;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactResultBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.utils.StringTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 首页电话通知确认发送页
 */
@SuppressLint({"UseSparseArrays"})
public class ConfirmPhoneActivity extends BaseActivity implements View.OnClickListener {
    private CommonHttpRequest request;
    // Records still shown for this phone; shrinks as sends succeed.
    private List<AdvContactBean> data = new LinkedList<AdvContactBean>();
    // Records chosen for the send in progress; filled by onClick and cleared after the reply.
    private List<AdvContactBean> deleteData = new ArrayList<AdvContactBean>();
    // Every record sent successfully while this screen was open, returned under the "cancle" extra
    // when it closes.
    private ArrayList<AdvContactBean> cancleDeleteData = new ArrayList<AdvContactBean>();
    private ConfirmPhoneAdapter adapter;
    private ListView listView;
    private TextView peisong, othertime;
    // Row position to checked state, shared with the adapter. refreshSelected keeps its keys
    // exactly 0 to data.size()-1, so the loops in onClick can unbox get(i) for each index.
    private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    // Results for the delivery button; the confirm dialog sends this same list object when tapped.
    private List<AdvContactResultBean> listResult = new ArrayList<AdvContactResultBean>();

    private String clientName;
    private String clientPhone;
    private TextView customer_name;
    private TextView customer_phone;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_confirm_phone);
    }

    @Override
    public void initUtils() {
        contextViewUtils = new ContextViewUtils(this);
        request = CommonHttpRequest.getInstance();
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("详情");
    }

    @Override
    public void finishActivity() {
        // Sets a result only when something was sent, so the caller sees RESULT_CODE only in that
        // case.
        if (cancleDeleteData != null && cancleDeleteData.size() > 0) {
            Intent intent = new Intent();
            intent.putExtra("cancle", cancleDeleteData);
            setResult(StringConstants.RESULT_CODE, intent);
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void initView() {
        peisong = (TextView) findViewById(R.id.peisong);
        peisong.setOnClickListener(this);
        othertime = (TextView) findViewById(R.id.othertime);
        othertime.setOnClickListener(this);

        listView = (ListView) this.findViewById(R.id.listview);
        adapter = new ConfirmPhoneAdapter(ConfirmPhoneActivity.this, data, isSelected);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Finds the row's checkbox by the tag "check" plus position, flips it, and stores
                // the new state for onClick to read.
                CheckBox check = (CheckBox) view.findViewWithTag("check" + position);
                check.setChecked(!check.isChecked());
                isSelected.put(position, check.isChecked());

            }
        });

        customer_name = (TextView) findViewById(R.id.customer_name);
        customer_name.setText(clientName);
        customer_phone = (TextView) findViewById(R.id.customer_phone);
        customer_phone.setText(clientPhone);
    }

    @Override
    public void initgetIntent() {
        super.initgetIntent();
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("group")) {
            ArrayList<AdvContactBean> group = (ArrayList<AdvContactBean>) intent.getSerializableExtra("group");
            if (group != null && group.size() > 0) {
                // The header uses the first record's name and phone, decrypted with
                // StringTools.decrypt and formatted by StringUtils helpers; the caller groups
                // records by that phone.
                clientName = StringUtils.checkName(StringTools.decrypt(group.get(0).getClientName()));//姓名解密
                clientPhone = StringUtils.filterPhone2(StringTools.decrypt(group.get(0).getClientPhone()));//电话解密
                data.addAll(group);
                // Marks every record checked, so a send without changes covers the whole group.
                refreshSelected();
            }
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success: the sent records leave the list and are kept for the caller, the
                // remaining rows are all checked again, and the screen closes with its result once
                // no rows remain.
                case 100:
                    cancleDeleteData.addAll(deleteData);
                    for (AdvContactBean bean : deleteData) {
                        data.remove(bean);
                    }
                    refreshSelected();
                    adapter.notifyDataSetChanged();
                    deleteData.clear();
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort((String) msg.obj);
                    }
                    if (data.size() == 0) {
                        finishActivity();
                    }
                    break;
                case 200:
                    if (msg.obj != null) {
                        contextViewUtils.showToastShort((String) msg.obj);
                    }
                    break;

            }
            // Closes the dialog opened by request for both outcomes.
            contextViewUtils.dismissProgressDialog();

        }
    };

    /**
     * 发送电话通知请求
     */
    void request(List<AdvContactResultBean> data1) {
        // The progress dialog stays until the handler dismisses it.
        contextViewUtils.showProgressDialog("正在提交,请稍后...", false);
        request.callPhoneSend(SuningStorageApplication.getInstance().getGlobleUserId(), data1, new InterfaceHttpListener() {

            @Override
            public void onHttpSuccess(Object result, Object... bindObj) {
                sendHandlerMsg(handler, result, 100);
            }

            @Override
            public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                // Clearing here keeps failed records out of cancleDeleteData, since only the
                // success branch moves deleteData there.
                deleteData.clear();
                sendHandlerMsg(handler, why, 200);
            }
        });
    }

    void refreshSelected() {
        // Rebuilds the map with every index of data checked; call after any change to data so the
        // map and list stay the same size.
        isSelected.clear();
        for (int i = 0; i < data.size(); i++) {
            isSelected.put(i, true);
        }
    }


    @Override
    public void onClick(View v) {
        // Each click starts from empty lists, dropping any earlier unsent selection.
        listResult.clear();
        deleteData.clear();
        switch (v.getId()) {
            case R.id.peisong:// 状态M001配送
                for (int i = 0; i < isSelected.size(); i++) {
                    // Each checked record becomes a delivery result with empty date, time and
                    // remark, and is also queued in deleteData for removal after success.
                    if (isSelected.get(i)) {
                        AdvContactResultBean bean = new AdvContactResultBean();
                        bean.setPostPkNo(data.get(i).getPostPkNo());
                        bean.setNextDate("");
                        bean.setNextTime("");
                        bean.setProcRemark("");
                        bean.setProcStatus("M001");
                        listResult.add(bean);
                        deleteData.add(data.get(i));
                    }
                }
                if (listResult != null && listResult.size() > 0) {
                    contextViewUtils.dialogCommon("提示", "是否确认提交?", new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            request(listResult);
                        }
                    });
                } else {
                    contextViewUtils.showToastShort("请勾选配送交货单");
                }
                break;
            case R.id.othertime://状态0002 改期
                // Only collects the checked records here; the results are built in
                // onActivityResult when the date screen returns, and deleteData must not change
                // until then.
                for (int i = 0; i < isSelected.size(); i++) {
                    if (isSelected.get(i)) {
                        deleteData.add(data.get(i));
                    }
                }
                if (deleteData != null && deleteData.size() > 0) {
                    showActivityForResult(this, PhoneOtherTimeActivity.class, StringConstants.REQUEST_CODE, null);
                } else {
                    contextViewUtils.showToastShort("请勾选改期交货单");
                }
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == StringConstants.REQUEST_CODE && resultCode == StringConstants.RESULT_CODE) {//PhoneOtherTimeActivity返回所选的日期
            if (data != null && data.hasExtra("date")) {
                // Time is six zeros when none comes back; otherwise the colons are removed and
                // seconds appended, so "14:30" becomes "143000". The date has its dashes removed.
                String time = "000000";
                if(data.hasExtra("time")){
                    time = data.getStringExtra("time").replace(":","")+"00";
                }
                String date = data.getStringExtra("date").replace("-", "");
                String remarkKey = data.getStringExtra("remarkKey");
                List<AdvContactResultBean> listResult = new ArrayList<AdvContactResultBean>();
                // Builds one 0002 result per record collected by the reschedule button, all with
                // the same date, time and remark.
                for (int i = 0; i < deleteData.size(); i++) {
                    AdvContactResultBean bean = new AdvContactResultBean();
                    bean.setPostPkNo(deleteData.get(i).getPostPkNo());
                    bean.setNextDate(date);
                    bean.setNextTime(time);
                    bean.setProcRemark(remarkKey);
                    bean.setProcStatus("0002");
                    listResult.add(bean);
                }
                if (listResult != null && listResult.size() > 0) {
                    request(listResult);
                } else {
                    contextViewUtils.showToastShort("请勾选改期交货单");
                }

            }


        }
    }

}
