/*
 * Lists the rule screens the current user may open, built from the menu rights held by the
 * CommonHttpRequest singleton, and routes a tapped row to its screen. onCreate runs initUtils,
 * initHead and initView in that order; initView creates the adapter over the list field and only
 * then calls initData, which fills that list and refreshes the adapter. The click listener reads
 * the same list, so row positions line up with what initData added.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PersonalAdapter;
import com.mivaro.mobile.storage.addfunction.bean.RightMenu;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalActivity extends SuningStorageActivity {
    private ImageButton top_left;
    private TextView title;
    private ListView listView;
    private PersonalAdapter adapter;
    /**
     * Each row maps "content" to the label shown and "code" to C1, C2 or C3, which picks the
     * target screen; the list starts empty, never null.
     */
    private List<Map<String, String>> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_personal);
        initUtils();
        initHead();
        initView();
    }

    public void initUtils() {

    }

    public void initHead() {
        top_left = (ImageButton) findViewById(R.id.top_left);
        top_left.setVisibility(View.VISIBLE);
        top_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes this screen, returning to whatever launched it.
                PersonalActivity.this.finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
    }

    public void initView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new PersonalAdapter(PersonalActivity.this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores taps while the list is empty; position indexes straight into list.
                if (list.size() > 0) {
                    Bundle bundle = new Bundle();
                    // Only the C3 branch passes this bundle, so only LogisticsReportActivity gets
                    // the row label as its title; the other two start with no extras.
                    bundle.putString("title", list.get(position).get("content"));
                    if ("C1".equals(list.get(position).get("code"))) {
                        showActivity(PersonalActivity.this, RulesActivity.class, null);
                    } else if ("C2".equals(list.get(position).get("code"))) {
                        showActivity(PersonalActivity.this, PromotionActivity.class, null);
                    } else if ("C3".equals(list.get(position).get("code"))) {
                        showActivity(PersonalActivity.this, LogisticsReportActivity.class, bundle);
                    }
                }
            }
        });
        initData();
    }

    void initData() {
        // With null or empty menus nothing is added and the adapter is not notified, leaving an
        // empty list.
        if (null != CommonHttpRequest.getInstance().getMenus() && CommonHttpRequest.getInstance().getMenus().size() > 0) {
            // Three separate scans fix the row order as C1, C2, C3 whatever order the menus arrive
            // in, and each break keeps a repeated code to one row; menu codes [C3, C1, C3] yield
            // rows 服务规范 (C1) then 举报方式 (C3), so tapping position 1 opens LogisticsReportActivity.
            for (RightMenu menu : CommonHttpRequest.getInstance().getMenus()) {
                if ("C1".equals(menu.getRightcode())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", "服务规范");
                    map.put("code", "C1");
                    list.add(map);
                    break;
                }
            }
            for (RightMenu menu : CommonHttpRequest.getInstance().getMenus()) {
                if ("C2".equals(menu.getRightcode())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", "营销推广");
                    map.put("code", "C2");
                    list.add(map);
                    break;
                }
            }
            for (RightMenu menu : CommonHttpRequest.getInstance().getMenus()) {
                if ("C3".equals(menu.getRightcode())) {
                    Map<String, String> map = new HashMap<>();
                    map.put("content", "举报方式");
                    map.put("code", "C3");
                    list.add(map);
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds an explicit intent for cls, copies extras only when non-null, and starts it from aty.
     */
    public void showActivity(Activity aty, Class<?> cls, Bundle extras) {
        Intent intent = new Intent();
        if (extras != null) intent.putExtras(extras);
        intent.setClass(aty, cls);
        aty.startActivity(intent);
    }
}
