/*
 * Lists received packages, one row per TMSPkgReceiveBean. getView inflates
 * list_item_tms_pkgreceive for new rows, caches the icon and three text views in a ViewHolder set
 * as the tag, and binds the shipment number, package id and alert message on every call.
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
import com.mivaro.mobile.storage.addfunction.bean.TMSPkgReceiveBean;

import java.util.List;

/**
 * <p>包裹接收-list适配器
 *
 */
public class TMSPkgReceiveAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<TMSPkgReceiveBean> data;

    public TMSPkgReceiveAdapter(Context context, List<TMSPkgReceiveBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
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
            convertView = mInflater.inflate(R.layout.list_item_tms_pkgreceive, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.shpmntno = (TextView) convertView.findViewById(R.id.shpmntno);
            holder.packId = (TextView) convertView.findViewById(R.id.packId);
            holder.alertMsg = (TextView) convertView.findViewById(R.id.alertMsg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TMSPkgReceiveBean bean = (TMSPkgReceiveBean) getItem(position);
        if (bean != null) {
            // The icon is the same yisao drawable for every non-null bean, set anew each time so a
            // recycled row always shows it.
            holder.img.setImageResource(R.drawable.yisao);
            holder.shpmntno.setText(bean.getShpmntno());
            holder.packId.setText(bean.getPackId());
            // The alert message is written even when empty or null, which clears text left from
            // the row's earlier use.
            holder.alertMsg.setText(bean.getAlertMsg());
        }
        return convertView;
    }


    class ViewHolder {
        ImageView img;
        TextView shpmntno;
        TextView packId;
        TextView alertMsg;
    }

    /**
     * Points at whichever row holder getView is currently filling.
     */
    private ViewHolder holder;

}
