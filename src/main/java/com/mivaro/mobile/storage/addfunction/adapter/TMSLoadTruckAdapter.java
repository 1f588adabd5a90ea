/*
 * Presents load-truck rows, one per TMSLoadTruckBean, inflating list_item_tms_truck only when no
 * recycled row is offered and otherwise reusing the ViewHolder kept in the row's tag. Each row
 * shows the bean's dnid, package id and next site.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSLoadTruckBean;

import java.util.List;

/**
 * <p>类说明：装车管理
 */
public class TMSLoadTruckAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TMSLoadTruckBean> data;

    public TMSLoadTruckAdapter(Context context, List<TMSLoadTruckBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    @Override
    public int getCount() {
        // With a null list the count is zero, so the list shows nothing and asks for no items.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids equal positions and are not tied to bean identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_tms_truck, null);
            holder.tv_dnid = (TextView) convertView.findViewById(R.id.tv_dnid);
            holder.tv_packageid = (TextView) convertView.findViewById(R.id.tv_packageid);
            holder.tv_nextsite = (TextView) convertView.findViewById(R.id.tv_nextsite);
            convertView.setTag(holder);
        } else {
            // Reused rows keep their old texts until the setText calls below overwrite all three
            // fields for the new bean.
            holder = (ViewHolder) convertView.getTag();
        }


        TMSLoadTruckBean bean = (TMSLoadTruckBean) getItem(position);
        if (bean != null) {
            holder.tv_dnid.setText(bean.getDnid());
            holder.tv_packageid.setText(bean.getPackageid());
            holder.tv_nextsite.setText(bean.getNextsite());
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_dnid;
        TextView tv_packageid;
        TextView tv_nextsite;
    }

    /**
     * Reassigned on each getView call to the holder of the row being bound.
     */
    private ViewHolder holder;

}
