/*
 * Binds leave-site sealing rows from TMSLeaveSiteBean items into list_item_tms_leave, reusing row
 * views through a tag-stored ViewHolder. For each bean it picks a status icon from the on-site
 * flag and the scan source, then fills the dn id, package id and destination.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.TMSLeaveSiteBean;

import java.util.List;

/**
 * <p>类说明：离点封车
 */
public class TMSLeaveSiteAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TMSLeaveSiteBean> data;

    public TMSLeaveSiteAdapter(Context context, List<TMSLeaveSiteBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of failing, but getItem still expects a
        // real list for any position it is asked about.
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_tms_leave, null);
            holder.tv_dnid = (TextView) convertView.findViewById(R.id.tv_dnid);
            holder.tv_packageid = (TextView) convertView.findViewById(R.id.tv_packageid);
            holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        TMSLeaveSiteBean bean = (TMSLeaveSiteBean) getItem(position);
        if (bean != null) {

            String status = bean.getStatus();  // 在站状态。X：在站 Y：不在站  包裹状态
            int scanStatus = bean.getScanStatus(); // 0为用户手动添加行数据
            // "X".equals is null-safe, so a missing status falls to the not-on-site icon. On site
            // with scanStatus 1 gives zaizhan_green, on site with 2 gives yichexiao, on site with
            // any other value, including 0, gives zaizhan_orange, and any status other than X
            // gives buzaizhan.
            if ("X".equals(status)) {
                if (1 == scanStatus) {      // 行数据来源是扫描得来的
                    holder.img.setImageResource(R.drawable.zaizhan_green);
                } else if (2 == scanStatus) {
                    holder.img.setImageResource(R.drawable.yichexiao);
                } else {
                    holder.img.setImageResource(R.drawable.zaizhan_orange);
                }
            } else {
                holder.img.setImageResource(R.drawable.buzaizhan);
            }
            // Every branch above sets an image, so a recycled row never keeps the previous row's
            // icon.
            holder.tv_dnid.setText(bean.getDnId());
            holder.tv_packageid.setText(bean.getPackageId());
            holder.tv_address.setText(bean.getAddress());
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_dnid; // dnid
        TextView tv_packageid; // 包裹单号
        TextView tv_address; // 目的地
        ImageView img;
    }

    private ViewHolder holder;

}
