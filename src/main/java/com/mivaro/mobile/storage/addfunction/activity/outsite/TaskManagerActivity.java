/*
 * Shows a task menu whose entries come from the rights list held by CommonHttpRequest: a delivery
 * entry for right A1 and a pre-visit phone contact entry for right A2. The overridden hooks set
 * the layout, header and list, and initView fills the list through initData once the adapter is
 * attached. Tapping an entry starts the matching screen and passes the entry's text as its title.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.activity.deliver.ShippingListActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.callphone.CallPhoneActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PersonalAdapter;
import com.mivaro.mobile.storage.addfunction.bean.RightMenu;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskManagerActivity extends BaseActivity {

    private ListView listView;

    /**
     * Each map holds the shown text under content and the right code under code; the adapter is
     * built on this same list.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private PersonalAdapter adapter;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_me_personal);
    }

    @Override
    public void initUtils() {
        contextViewUtils = new ContextViewUtils(this);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.title);
        // The header title comes from the launching intent's title extra.
        title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new PersonalAdapter(this, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores clicks while the list is empty; A1 opens the shipping
                // list expecting a result under request code 265, while A2 opens the call screen
                // without one.
                if (list.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", list.get(position).get("content"));
                    if ("A1".equals(list.get(position).get("code"))) {
                        showActivityForResult(TaskManagerActivity.this, ShippingListActivity.class, 265, bundle);
                    }
                    if ("A2".equals(list.get(position).get("code"))) {
                        showActivity(TaskManagerActivity.this, CallPhoneActivity.class, bundle);
                    }
                }
            }
        });
        initData();
    }

    void initData() {
        // Nothing is added when the menus are missing or empty. Each right code adds at most one
        // entry because of the break, and A1's entry always comes before A2's whatever order the
        // menus arrive in.
        if (CommonHttpRequest.getInstance().getMenus() != null && CommonHttpRequest.getInstance().getMenus().size() > 0) {
            for (RightMenu rightMenu : CommonHttpRequest.getInstance().getMenus()) {
                if ("A1".equals(rightMenu.getRightcode())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("content", "投递");
                    map.put("code", "A1");
                    list.add(map);
                    break;
                }
            }
            for (RightMenu rightMenu : CommonHttpRequest.getInstance().getMenus()) {
                if ("A2".equals(rightMenu.getRightcode())) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("content", "去前电联");
                    map.put("code", "A2");
                    list.add(map);
                    break;
                }
            }
            // initData only appends, so calling it a second time would add duplicate entries.
            adapter.notifyDataSetChanged();
        }
    }
}
