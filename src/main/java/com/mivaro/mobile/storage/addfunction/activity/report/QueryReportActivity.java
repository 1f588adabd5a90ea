/*
 * Builds a short menu of report screens from the rights list held by CommonHttpRequest, then opens
 * the matching screen when a row is tapped. initView attaches PersonalAdapter to the shared list,
 * and initData then adds a "D1" row and a "D3" row, each only if a menu with that right code is
 * present. A tap reads the row's "code" entry and opens NoProcessedListingActivity for D1 or
 * CollectDetailAddressActivity for D3.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PersonalAdapter;
import com.mivaro.mobile.storage.addfunction.bean.RightMenu;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *物流单报表管理
 */
public class QueryReportActivity extends BaseActivity {
    private ListView listView;
    private PersonalAdapter adapter;
    /**
     * Each map holds a "content" label for display and a "code" that the click handler reads; the
     * adapter is built on this same list.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    
    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_me_personal);
    }

    @Override
    public void initUtils() {

    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title = (TextView)findViewById(com.mivaro.mobile.storage.R.id.title);
        // The screen title comes from the "title" intent extra supplied by the screen that opened
        // this one.
        title.setText(getIntent().getStringExtra("title"));
    }

    @Override
    public void initView() {
        listView = (ListView)findViewById(R.id.listview);
        adapter = new PersonalAdapter(this,list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose code is neither D1 nor D3 are ignored.
                if(list.size()>0){
            		if("D1".equals(list.get(position).get("code"))){
            			showActivity(QueryReportActivity.this, NoProcessedListingActivity.class, null) ;
            		}else if("D3".equals(list.get(position).get("code"))){
            			showActivity(QueryReportActivity.this, CollectDetailAddressActivity.class, null);
            		}
            	}
            }
        });
        initData();
    }

    void initData(){
    	// With no menus, or an empty menu list, the list stays empty and the adapter is not
    	// notified.
    	if(CommonHttpRequest.getInstance().getMenus()!=null&&CommonHttpRequest.getInstance().getMenus().size()>0){
    		// Stops at the first D1 match, so repeated D1 rights add only one row; the separate D3
    		// loop below makes the D1 row always come first, whatever the order of the menus.
    		for(int i=0;i<CommonHttpRequest.getInstance().getMenus().size();i++){
        		RightMenu menu = CommonHttpRequest.getInstance().getMenus().get(i);
        		if("D1".equals(menu.getRightcode())){
        			Map<String,String> map=new HashMap<String, String>();
        			map.put("content","未清数据-未销单");
        			map.put("code", "D1");
        			list.add(map);
        			break;
        		}
        	}
        	for(int i=0;i<CommonHttpRequest.getInstance().getMenus().size();i++){
        		RightMenu menu = CommonHttpRequest.getInstance().getMenus().get(i);
        		if("D3".equals(menu.getRightcode())){
        			Map<String,String> map=new HashMap<String, String>();
        			map.put("content","兴趣点收集 ");
        			map.put("code", "D3");
        			list.add(map);
        			break;
        		}
        	}
        	// A single notify after both loops shows the rows that were added.
        	adapter.notifyDataSetChanged();
    	}else{
			return;
    	}
    	
    }
}
