/*
 * Shows the delivery tasks of one shipping code in two tabs: unprocessed and processed. Each
 * onResume reloads both lists from DeliverDBManager. It then renumbers the unprocessed tasks by
 * appointment time and writes those numbers back to post_Info, puts the counts in the tab labels,
 * and refills the shared data list behind the adapter. Item clicks open the detail screen, and
 * TaskAdapter calls appoint and autoTake for row actions. onResume reads adapter, rb_left and
 * dbManager, so initUtils and initView must have run before it.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.TaskAdapter;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.ui.task.AppointTimeActivity;
import com.mivaro.mobile.storage.ui.task.TaskAutoTakeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个批次的任务列表：未处理/已处理两个页签
 */
public class TaskListActivity extends BaseActivity {

    /**
     * Batch key read from the launching intent; passed to every query and to every screen started
     * from here.
     */
    private String shippingCode;
    private DeliverDBManager dbManager;
    private TaskAdapter adapter;
    private RadioButton rb_left;
    private RadioButton rb_right;
    /**
     * Filled only by onResume; showTab copies one of these into data.
     */
    private final List<PostInfo> doneList = new ArrayList<PostInfo>();
    private final List<PostInfo> undoneList = new ArrayList<PostInfo>();
    /**
     * The one list instance the adapter was built with; showTab clears and refills it in place,
     * because assigning a new list would leave the adapter showing the old one.
     */
    private final List<PostInfo> data = new ArrayList<PostInfo>();

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_task_list);
    }

    @Override
    public void initUtils() {
        super.initUtils();
        dbManager = new DeliverDBManager();
    }

    @Override
    public void initgetIntent() {
        shippingCode = getIntent().getStringExtra("shippingCode");
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("任务列表");
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("回首页");
        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToHome();
            }
        });
    }

    @Override
    public void initView() {
        rb_left = (RadioButton) findViewById(R.id.rb_left);
        rb_right = (RadioButton) findViewById(R.id.rb_right);
        // Starts on the unprocessed tab, so the first showTab in onResume sets status 0.
        rb_left.setChecked(true);
        // The only tab listener; it fires whenever rb_left is checked or unchecked, so switching
        // in either direction refreshes the list.
        rb_left.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showTab();
            }
        });
        ListView listview = (ListView) findViewById(R.id.listview);
        adapter = new TaskAdapter(this, data);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskListActivity.this, TaskDetailActivity.class);
                intent.putExtra("shippingCode", shippingCode);
                // position indexes data, which holds whichever tab is showing, so the postNo
                // matches the row tapped.
                intent.putExtra("postNo", data.get(position).mPostNo);
                // Tells the detail screen which tab the task came from: 0 for unprocessed, 1 for
                // processed.
                intent.putExtra("status", adapter.status);
                startActivityForResult(intent, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps rows from piling up, since getTaskList adds to the lists it is
        // given and this runs on every return to the screen.
        doneList.clear();
        undoneList.clear();
        dbManager.getTaskList(shippingCode, doneList, undoneList);
        // Must run after the load, because it rewrites mPostSort on the PostInfo objects now in
        // undoneList.
        orderByTime();
        String[] tabs = getResources().getStringArray(R.array.flat_tab_array);
        // Labels get the tab title plus a count, e.g. "tabs[0](3)" with three unprocessed tasks.
        rb_left.setText(tabs[0] + "(" + undoneList.size() + ")");
        rb_right.setText(tabs[1] + "(" + doneList.size() + ")");
        showTab();
    }

    /**
     * 按预约时间重排未处理任务的次序（同 TaskUnhandledActivity.OrderByTime），写回 post_Info
     */
    private void orderByTime() {
        // The same user id must be used in the query and in the update key, or the update matches
        // no row.
        String userId = SuningStorageApplication.getInstance().getGlobleUserId();
        List<PostInfo> byTime = new PostManager(this).findAllOrderbyTime(userId, shippingCode);
        // Each task takes its 1-based index in the time-sorted list. If byTime holds postNos A, B,
        // C, then task B gets sort "2". A task missing from byTime keeps its old value and is not
        // written.
        for (PostInfo postInfo : undoneList) {
            for (int j = 0; j < byTime.size(); j++) {
                if (postInfo.mPostNo.equals(byTime.get(j).mPostNo)) {
                    postInfo.mPostSort = String.valueOf(j + 1);
                    ContentValues values = new ContentValues();
                    values.put("bespokeNo", postInfo.mPostSort);
                    // Writes the new number to the bespokeNo column of the row keyed by postNo,
                    // userId and shippingCode, so the order persists beyond this screen.
                    SuningStorageConfig.getConfigInstance().getDBHelper().doUpdate("post_Info", values,
                            new String[]{"postNo", "userId", "shippingCode"}, new String[]{postInfo.mPostNo, userId, shippingCode});
                    // postNo is taken as unique within the batch, so the search stops at the first
                    // match.
                    break;
                }
            }
        }
    }

    private void showTab() {
        // The adapter reads status to decide how rows are drawn; it is set before
        // notifyDataSetChanged so the redraw uses it.
        adapter.status = rb_left.isChecked() ? 0 : 1;
        data.clear();
        data.addAll(rb_left.isChecked() ? undoneList : doneList);
        adapter.notifyDataSetChanged();
    }

    /**
     * 预约时间（TaskAdapter 回调）
     */
    public void appoint(PostInfo postInfo) {
        Intent intent = new Intent(this, AppointTimeActivity.class);
        intent.putExtra("shippingCode", shippingCode);
        intent.putExtra("postNo", postInfo.mPostNo);
        intent.putExtra("clientMobiel", postInfo.mClientMobiel);
        intent.putExtra("bespokeTime", postInfo.mBespokeTime);
        intent.putExtra("SameclientFlagNoA", postInfo.mSameclientFlagNoA);
        // Request code 1; the lists are reloaded by onResume when this screen returns.
        startActivityForResult(intent, 1);
    }

    /**
     * 转自提（TaskAdapter 回调），条件同 TaskUnhandledActivity.autoTake
     */
    public void autoTake(PostInfo postInfo) {
        // Checks run in order and the first match sets the message. For example, a task with an
        // empty btcOrderNo is refused as such even when its sizeFlag is "B".
        String msg = null;
        if (TextUtils.isEmpty(postInfo.btcOrderNo)) {
            msg = "B2C单号为空，不能转自提";
        } else if ("P".equals(postInfo.consignmentType)) {
            msg = "拖机不能转自提";
        } else if ("Q".equals(postInfo.consignmentType)) {
            msg = "快递订单不能转自提";
        } else if ("B".equals(postInfo.sizeFlag)) {
            msg = "大件不能转自提";
        } else if (!TextUtils.isEmpty(postInfo.mPayMentType)) {
            msg = "货到付款不能转自提";
        }
        if (msg != null) {
            contextViewUtils.showToastShort(msg);
            return;
        }
        Intent intent = new Intent(this, TaskAutoTakeActivity.class);
        intent.putExtra("shippingCode", shippingCode);
        // The postNo sent is looked up from the task's own mShippingCode and btcOrderNo, not taken
        // from postInfo.mPostNo.
        intent.putExtra("postNo", dbManager.autoTakePostNo(postInfo.mShippingCode, postInfo.btcOrderNo));
        intent.putExtra("clientMobiel", postInfo.mClientMobiel);
        intent.putExtra("btcOrderNo", postInfo.btcOrderNo);
        intent.putExtra("arrears", postInfo.mArrears);
        intent.putExtra("payMentType", postInfo.mPayMentType);
        startActivityForResult(intent, 2);
    }
}
