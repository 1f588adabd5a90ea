/*
 * Screen listing the delivery orders already handled for the shipping code given in the starting
 * intent's shippingCode extra. Each onResume clears both lists and has DeliverDBManager fill the
 * handled and unhandled lists for that code. It then shows their sizes on the two tab buttons and
 * refreshes the list. The adapter reads the handled list field directly rather than a copy.
 * Tapping a row opens TaskHandledDetailActivity for that order's postNo.
 */
package com.mivaro.mobile.storage.ui.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 任务单已处理单子
 */
public class TaskHandledActivity extends SuningStorageActivity {

    private TextView mButtonUnhandled;                    // 未处理按钮
    private TextView mButtonHandled;                      // 已处理按钮
    private List<PostInfo> mAlreadyHandledInfoList = new ArrayList<PostInfo>();     // 已处理任务列表
    private List<PostInfo> mUnhandledInfoList = new ArrayList<PostInfo>();           // 未处理任务列表
    /**
     * Null when the intent has no extras; it is then passed on as null to the query, the header
     * and the detail screen.
     */
    private String mShippingCode;  // 装运单号
    private ListViewAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_already_manage_list);
        setSubPageTitleNew("任务", null, true, false, null);
        if (getIntent().getExtras() != null) {
            mShippingCode = getIntent().getExtras().getString("shippingCode");
        }
        mButtonUnhandled = (TextView) findViewById(R.id.button_unhandled);
        mButtonHandled = (TextView) findViewById(R.id.button_handled);
        // 未处理回到任务单未处理页
        mButtonUnhandled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.bill_number)).setText("NO." + mShippingCode);
        ListView listHandled = (ListView) findViewById(R.id.list_handled);
        mAdapter = new ListViewAdapter(this);
        listHandled.setAdapter(mAdapter);
        listHandled.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskHandledActivity.this, TaskHandledDetailActivity.class);
                intent.putExtra("shippingCode", mShippingCode);
                // position indexes the handled list directly. This is valid because the adapter's
                // count is exactly that list's size.
                intent.putExtra("postNo", mAlreadyHandledInfoList.get(position).mPostNo);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared first so the rows come only from this reload, including after returning from the
        // detail screen.
        mAlreadyHandledInfoList.clear();
        mUnhandledInfoList.clear();
        new DeliverDBManager().getTaskList(mShippingCode, mAlreadyHandledInfoList, mUnhandledInfoList);
        mButtonUnhandled.setText("未处理(" + mUnhandledInfoList.size() + ")");
        mButtonHandled.setText("已处理(" + mAlreadyHandledInfoList.size() + ")");
        // The adapter holds no copy of the data, so this call is what makes the ListView redraw
        // the refilled list.
        mAdapter.notifyDataSetChanged();
    }

    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        ListViewAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mAlreadyHandledInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mAlreadyHandledInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused: a view is inflated only when the ListView supplies none. Every
            // field is rewritten below, so no text from a previous row remains.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_handled_new, null);
            }
            PostInfo postInfo = mAlreadyHandledInfoList.get(position);
            ((TextView) convertView.findViewById(R.id.kehu)).setText(postInfo.mClientName);
            ((TextView) convertView.findViewById(R.id.zhuangyun)).setText(mShippingCode);
            ((TextView) convertView.findViewById(R.id.jiaohuodan)).setText(postInfo.mPostNo);
            ((TextView) convertView.findViewById(R.id.dizhi)).setText(postInfo.mPostAddress);
            return convertView;
        }
    }
}
