/*
 * Shows a short menu list in which each entry is a string map and only its content value is drawn.
 * The caller keeps the list and its order.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

import java.util.List;
import java.util.Map;

/**
 * 菜单列表：每行显示条目的 "content"，右侧箭头。
 */
public class PersonalAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, String>> list;

    public PersonalAdapter(Context context, List<Map<String, String>> list) {
        this.mInflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // No holder is kept, so the text view is looked up again on every bind.
            convertView = mInflater.inflate(R.layout.list_item_personal, null);
        }
        TextView tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        // An entry without a content key yields null, which TextView shows as empty text.
        tv_content.setText(list.get(position).get("content"));
        return convertView;
    }
}
