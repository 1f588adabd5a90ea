/*
 * Backs a list of one customer's transfer orders. Each row has a checkbox whose state is read from
 * a map keyed by position. The caller owns the map and changes it, the adapter only reads it, and
 * the caller finds a row's checkbox through its tag.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactBean;
import com.mivaro.mobile.storage.utils.StringTools;

import java.util.List;
import java.util.Map;

/**
 * 电联确认页：一个顾客的各张转交单，每行一个勾选框（tag "check"+行号，勾选状态取自 isSelected）。
 */
public class ConfirmPhoneAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<AdvContactBean> data;
    /**
     * Keyed by row position. It needs an entry for every position below getCount, because the
     * Boolean is unboxed in getView.
     */
    private Map<Integer, Boolean> isSelected;

    public ConfirmPhoneAdapter(Context context, List<AdvContactBean> data, Map<Integer, Boolean> isSelected) {
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
        this.isSelected = isSelected;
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
            convertView = mInflater.inflate(R.layout.list_item_confirmphone, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
            holder.postpkno = (TextView) convertView.findViewById(R.id.postpkno);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AdvContactBean bean = data.get(position);
        holder.postpkno.setText("转交单号：" + bean.getPostPkNo());
        holder.address.setText("地址：" + StringTools.decrypt(bean.getClientAddress()));
        holder.description.setText("商品：" + bean.getMdseDesc() + " × " + bean.getMdseCount());
        // Lets the owner find this row's box with findViewWithTag; for example, row 2 gets the tag
        // check2. It is set again on each bind because recycled views move between positions.
        holder.checkBox.setTag("check" + position);
        // Applied on every bind so a recycled row never keeps the checked state of the row it
        // showed before.
        holder.checkBox.setChecked(isSelected.get(position));
        return convertView;
    }

    class ViewHolder {
        CheckBox checkBox;
        TextView postpkno;
        TextView address;
        TextView description;
    }
}
