/*
 * Adapts a list of parsed JSON rows for a selection list, with each row showing the string under
 * the "remarkContent" key.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;

import java.util.List;
import java.util.Map;

/**
 * 地址采集页弹出的市/区/街道选择列表，每行显示 "remarkContent"。
 */
public class AddressListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<Map<String, DefaultJSONParser.JSONDataHolder>> mData;

    public AddressListAdapter(Context context, List<Map<String, DefaultJSONParser.JSONDataHolder>> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and getView still index the list directly.
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated without a parent, and a recycled row is reused as it is.
            convertView = mInflater.inflate(R.layout.collection_address_list_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.address_item_textview);
        // Every map must contain "remarkContent"; a missing key gives null here and the call
        // throws.
        textView.setText(mData.get(position).get("remarkContent").getString());
        return convertView;
    }
}
