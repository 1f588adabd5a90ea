/*
 * Renders each stop bean as three lines: the stop sequence and name, the vehicle number, and the
 * shipment number. A ViewHolder is cached in each row's tag. The data list is held by reference,
 * so the caller updates it and notifies the adapter.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSTruckNoBean;

import java.util.List;

/**
 * <p>类说明：班车列表，每行显示站点顺序号与名称、车号、装运单号（未排班/未取装运时为空）
 */
public class TMSTruckNoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<TMSTruckNoBean> data;

    public TMSTruckNoAdapter(Context context, List<TMSTruckNoBean> data) {
        mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_text, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_number = (TextView) convertView.findViewById(R.id.tv_number);
            holder.tv_shpmntno = (TextView) convertView.findViewById(R.id.tv_shpmntno);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TMSTruckNoBean bean = data.get(position);
        // Sequence and description are joined with two spaces and are not null-checked, so a
        // missing value appears as the text null.
        holder.tv_name.setText(bean.getZdtseq() + "  " + bean.getZdtdes());
        // Null is replaced so that an unassigned vehicle shows as the bare label instead of
        // 车号：null. The shipment line below follows the same rule.
        holder.tv_number.setText("车号：" + (bean.getZvehtab() == null ? "" : bean.getZvehtab()));
        holder.tv_shpmntno.setText("装运：" + (bean.getShpmntno() == null ? "" : bean.getShpmntno()));
        return convertView;
    }

    class ViewHolder {
        TextView tv_name;
        TextView tv_number;
        TextView tv_shpmntno;
    }
}
