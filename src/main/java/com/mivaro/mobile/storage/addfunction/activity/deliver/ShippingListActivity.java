/*
 * Lists shipping records from the local deliver database in a pull-to-refresh list and fetches
 * notifications in the background to bring that list up to date. initView attaches the adapter to
 * the shared data list, shows the stored records at once, then calls getNotification.
 * getNotification shows a progress dialog and hands mHandler to the notification processor. The
 * handler shows a toast for the outcome and reloads the list only on GETDATASUCCESS. For every
 * message it then closes the dialog and ends the pull. Tapping a row opens its task list; a
 * scanned delivery or box code opens the matching task detail. The managers built in initUtils
 * must exist before initView runs, because initView calls getNotification.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.ShippingAdapter;
import com.mivaro.mobile.storage.addfunction.bean.ShippingBean;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.logical.task.GetNotiticationProcessor;
import com.mivaro.mobile.storage.manager.message.StorageNotificationManager;
import com.mivaro.mobile.storage.manager.survey.VisitManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;
import java.util.List;

import my.android.extra.PullToRefreshBase;
import my.android.extra.PullToRefreshListView;

public class ShippingListActivity extends BaseActivity {

    /**
     * Result codes that mHandler matches against msg.what; a value with no case skips the toast
     * but still gets the shared cleanup.
     */
    private static final int SUCCESS = 0;
    private static final int FAILURE = 1;
    private static final int ERROR = 2;
    private static final int RETURNFAILURE = 4;
    private static final int GETDATASUCCESS = 5;
    private static final int GETDATAFAILURE = 6;

    private ListView listview;
    private PullToRefreshListView refreshListView;
    /**
     * The adapter holds this same list, so getShippingList changes it in place with clear and
     * addAll; assigning a new list here would leave the adapter showing the old one.
     */
    private List<ShippingBean> data = new ArrayList<ShippingBean>();
    private DeliverDBManager deliverManager;
    private ShippingAdapter adapter;
    private GetNotiticationProcessor mGetNotiticationProcessor;
    private StorageNotificationManager mStorageNotificationManager;
    private VisitManager mVisitManager;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);

        setContentView(R.layout.activity_shipping_list);

        setNEED_SCAN_CODE(true);
    }

    @Override
    public void initUtils() {
        super.initUtils();

        deliverManager = new DeliverDBManager();
        mVisitManager = new VisitManager(this);
        mStorageNotificationManager = new StorageNotificationManager(this);
        mGetNotiticationProcessor = new GetNotiticationProcessor(this, mStorageNotificationManager, mVisitManager);
    }

    @Override
    public void initHead() {
        super.initHead();

        top_left.setVisibility(View.VISIBLE);
        // The activity must be started with extras holding "title"; without extras getExtras
        // returns null and this line throws.
        title.setText(getIntent().getExtras().getString("title"));
    }

    @Override
    protected void initScanCode() {
        super.initScanCode();

        // Caps scanned or typed input at 32 characters.
        scan_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        scan_code.setHint("扫描交货单/箱码");
    }

    @Override
    public void initView() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setPullLoadEnabled(false);

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling stays off while the request runs, so a second pull cannot start another
                // fetch; the handler turns it back on.
                refreshListView.setPullRefreshEnabled(false);
                getNotification();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });

        listview = refreshListView.getRefreshableView();
        listview.setCacheColorHint(0);
        listview.setDividerHeight(0);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without this guard, a tap on an empty list would fail in data.get.
                if (null != data && data.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("shippingCode", data.get(position).getShippingCode());
                    // Only the shipping code of the tapped row goes to the task list, under
                    // request code 0x109.
                    showActivityForResult(ShippingListActivity.this, TaskListActivity.class, 0x109, bundle);
                }
            }
        });

        adapter = new ShippingAdapter(ShippingListActivity.this, data);
        listview.setAdapter(adapter);

        // Stored records show at once, before the network reply arrives.
        getShippingList();

        getNotification();
    }

    @Override
    public void scanSuccess(String code) {
        // The code is shown in the field even when it is empty, before the empty check.
        scan_code.setText(code);
        if (TextUtils.isEmpty(code)) {
            contextViewUtils.showToastShort("请输入箱码/交货单");
        } else {
            // Searches the local records of the logged-in user; a null result, an empty post
            // number or the literal text "null" all count as no match.
            PostInfo postInfo = CommonDBManager.getInstance().searchPostNoOrGCode(SuningStorageApplication.getInstance().getGlobleUserId(), "", code);
            if (postInfo == null) {
                contextViewUtils.showToastShort("搜索结果为空");
            } else {
                if (TextUtils.isEmpty(postInfo.getmPostNo()) || "null".equals(postInfo.getmPostNo())) {
                    contextViewUtils.showToastShort("搜索结果为空");
                } else {
                    Intent intent = new Intent();
                    intent.setClass(ShippingListActivity.this, TaskDetailActivity.class);
                    intent.putExtra("shippingCode", postInfo.getmShippingCode());
                    intent.putExtra("postNo", postInfo.getmPostNo());
                    // For a result, so that "回首页" (266) there passes on through this list.
                    startActivityForResult(intent, 0);
                }
            }
        }
    }

    /**
     * Created during activity construction, so it runs on the main thread and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SUCCESS:
                contextViewUtils.showToastShort("获取通知数据成功!");
                break;
            case FAILURE:
                contextViewUtils.showToastShort("获取通知解析失败!");
                break;
            case RETURNFAILURE:
                contextViewUtils.showToastShort("执行回执请求失败!");
                break;
            case GETDATASUCCESS:
                contextViewUtils.showToastShort("获取数据保存成功!");
                // Only a successful save reloads the list from the database.
                getShippingList();
                break;
            case GETDATAFAILURE:
                contextViewUtils.showToastShort("获取数据保存失败!");
                break;
            case ERROR:
                contextViewUtils.showToastShort("获取通知失败!");
                break;
            default:
                break;
            }
            // Runs after every message, known code or not, so the dialog never stays open and
            // pulling is always re-enabled.
            contextViewUtils.dismissProgressDialog();
            refreshListView.onPullDownRefreshComplete();
            refreshListView.setPullRefreshEnabled(true);
        };
    };

    void getShippingList() {
        List<ShippingBean> list = deliverManager.getShippingList();
        // A null result keeps the rows already shown; an empty list clears them.
        if (list != null) {
            data.clear();
            data.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private void getNotification() {
        contextViewUtils.showProgressDialog("正在获取数据,请稍候...");

        String strLoginUser = SuningStorageApplication.getInstance().getGlobleUserId();
        String strImei = SuningStorageConfig.getConfigInstance().getImei();
        String strCompanyCode = SuningStorageApplication.getInstance().getGlobleCompanyCode();
        // Uses the stored visit-message time for this user, or an empty string when the user has
        // no visit record.
        String strDataTime = (mVisitManager.findByUseID(strLoginUser) == null) ? "" : mVisitManager.findByUseID(strLoginUser).getmVisitMessageDataTime();
        mGetNotiticationProcessor.setParams(strLoginUser, strImei, strDataTime, strCompanyCode);

        // mHandler receives the outcome as one of the message codes above.
        mGetNotiticationProcessor.postForRecommend(mHandler, true);
    }
}
