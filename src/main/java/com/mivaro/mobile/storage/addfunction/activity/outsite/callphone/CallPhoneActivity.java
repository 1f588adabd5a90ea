/*
 * Shows delivery contacts waiting for a phone notification, one row per client phone, and opens a
 * confirm screen for the records of a tapped phone. getTask sends the user id and the stored time,
 * appends the returned records to data on the main thread, and spellData groups them into dataUi
 * by client phone, joining their PostPkNo values. The handler ends each request and turns pull
 * refresh back on. Records the confirm screen reports as sent come back through onActivityResult,
 * are removed from data, and the grouping is rebuilt.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.callphone;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.CallPhoneAdapter;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import my.android.extra.PullToRefreshBase;
import my.android.extra.PullToRefreshListView;

/**
 * 首页电话通知
 */
@SuppressLint({"UseSparseArrays"})
public class CallPhoneActivity extends BaseActivity {
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private CommonHttpRequest request;
    // Every record fetched so far, appended on each successful refresh; several records can share
    // one client phone.
    private List<AdvContactBean> data = new LinkedList<AdvContactBean>();
    // One representative record per client phone, built by spellData; the adapter shows this list,
    // so row positions index it.
    private List<AdvContactBean> dataUi = new ArrayList<AdvContactBean>();
    private CallPhoneAdapter adapter;
    // Starts empty, is sent with each task request, and is replaced by the result string of each
    // successful response.
    private String currentTime = "";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_call_phone);
    }

    @Override
    public void initUtils() {
        request = CommonHttpRequest.getInstance();
        contextViewUtils = new ContextViewUtils(this);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.listiew_pull);
        mRefreshListView.setPullRefreshEnabled(true);
        mRefreshListView.setPullLoadEnabled(false);//上拉加载
        mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down is the only path that starts a fetch here; getTask ignores it while
                // a request is still running.
                getTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        mListView = mRefreshListView.getRefreshableView();
        mListView.setCacheColorHint(0);
        mListView.setDividerHeight(0);
        mListView.setBackgroundColor(Color.parseColor("#EEEEEE"));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Gathers every record in data whose client phone equals the tapped row's, so the
                // confirm screen gets the whole group, not just the representative. Example: A and
                // B on phone p1 and C on p2; tapping the p1 row sends A and B.
                if (data != null && data.size() > 0) {
                    ArrayList<AdvContactBean> group = new ArrayList<AdvContactBean>();
                    for (AdvContactBean bean : data) {
                        if (bean.getClientPhone().equals(dataUi.get(position).getClientPhone())) {
                            group.add(bean);
                        }
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("group", group);
                    showActivityForResult(CallPhoneActivity.this, ConfirmPhoneActivity.class, StringConstants.REQUEST_CODE, b);
                }
            }
        });
        adapter = new CallPhoneAdapter(this, dataUi);
        mListView.setAdapter(adapter);

        // Requests a pull-down refresh at start so the first load runs without user action.
        mRefreshListView.doPullRefreshing(false, 0);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success refreshes the list once more; spellData has refilled dataUi and told the adapter.
                case 100:
                    // handler请求联系人成功
                    adapter.notifyDataSetChanged();
                    break;
                case 200://handler请求联系人失败
                    contextViewUtils.showToastShort((String) msg.obj);
                    break;
            }
            // Runs for every message code, including 0 for an empty failure reason, so the busy
            // flag is cleared after each reply that reaches the handler.
            setRequest(false);
            mRefreshListView.setPullRefreshEnabled(true);
            mRefreshListView.onPullDownRefreshComplete();
        }
    };

    /**
     * 拼接数据
     */
    void spellData() {
        boolean flag;
        // Groups data by client phone in first-seen order. The first record for a phone goes into
        // temp, and its PostPkNoList takes later records' PostPkNo values, comma-joined, unless
        // the text already contains that value. Example: A(p1,1), B(p1,2), C(p2,3) gives A with
        // "1,2" and C with "3".
        ArrayList<AdvContactBean> temp = new ArrayList<AdvContactBean>();
        for (AdvContactBean bean1 : data) {
            flag = false;
            for (AdvContactBean bean : temp) {
                if (bean.getClientPhone().equals(bean1.getClientPhone())) {
                    if (!bean.getPostPkNoList().contains(bean1.getPostPkNo())) {
                        bean.setPostPkNoList(bean.getPostPkNoList() + "," + bean1.getPostPkNo());
                    }
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                // Resets the representative's list to its own PostPkNo before merging, so a later
                // call rebuilds the joined value instead of extending an old one.
                bean1.setPostPkNoList(bean1.getPostPkNo());
                temp.add(bean1);
            }
        }
        if (temp != null && temp.size() >= 0) {
            // dataUi is cleared and refilled in place because the adapter holds this same list
            // object.
            dataUi.clear();
            dataUi.addAll(temp);
            adapter.notifyDataSetChanged();
            sendHandlerMsg(handler, "", 100);
        }
    }

    /**
     * 获取配送单联系人的通知
     */
    void getTask() {
        // isRequest blocks overlapping fetches; only the handler sets it back to false.
        if (!isRequest) {
            setRequest(true);
            mRefreshListView.setPullRefreshEnabled(false);// 请求数据时，禁止刷新
            request.callPhoneGetTask(SuningStorageApplication.getInstance().getGlobleUserId(), currentTime,
                    new InterfaceHttpListener() {

                        @Override
                        public void onHttpSuccess(Object result, Object... bindObj) {
                            if(result != null){
                                currentTime = (String)result;
                            }
                            if (bindObj[0] != null) {
                                // New records are appended to data, not replacing it; the merge in
                                // spellData removes duplicates only by phone and PostPkNo. Both
                                // lists are changed on the main thread, where the list reads them.
                                final List<AdvContactBean> list = (List<AdvContactBean>) bindObj[0];
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        data.addAll(list);
                                        spellData();
                                    }
                                });
                            }
                            // bindObj must have at least two entries; a non-null second entry is
                            // shown as a toast through the handler even on success.
                            if (bindObj[1] != null) {
                                sendHandlerMsg(handler, bindObj[1], 200);
                            }
                        }

                        @Override
                        public void onHttpFailure(int errorCode, String why, Object... bindObj){
                            if (!TextUtils.isEmpty(why)) {
                                sendHandlerMsg(handler, why, 200);
                            } else {
                                // Nothing to show; the handler still ends the request.
                                sendHandlerMsg(handler, why, 0);
                            }
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the confirm screen's result code is handled; that screen sets it only when some
        // records were sent.
        if (requestCode == StringConstants.REQUEST_CODE && resultCode == StringConstants.RESULT_CODE) {//ConfirmPhoneActivity返回需要取消发送的数据
            if (data != null && data.hasExtra("cancle")) {
                ArrayList<AdvContactBean> cancleDeleteData = (ArrayList<AdvContactBean>) data.getSerializableExtra("cancle");
                if (cancleDeleteData != null && cancleDeleteData.size() > 0) {
                    for (AdvContactBean bean : cancleDeleteData) {
                        // this.data is needed because the parameter named data hides the field;
                        // List.remove drops the first element equal to each returned bean.
                        this.data.remove(bean);
                    }
                    // Rebuilds the rows so a phone whose records were all sent disappears and the
                    // remaining PostPkNo lists shrink.
                    spellData();
                }
            }

        }
    }
}
