/*
 * Backs a ListView of customers to phone. Each row shows decrypted customer details with the phone
 * masked, plus the order lines, and its call button reports the call to the server and then opens
 * the dialer. Rows are recycled through a ViewHolder kept in each view's tag. The list is held by
 * reference, so the caller owns it and must notify the adapter after changing it.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.AdvContactBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.utils.StringTools;

import java.util.List;

/**
 * 去前电联列表：每行一个顾客（姓名、电话脱敏显示），地址、转交单号、商品；点电话按钮拨号并上报拨打记录。
 */
public class CallPhoneAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<AdvContactBean> data;

    public CallPhoneAdapter(Context context, List<AdvContactBean> data) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as empty. getItem and getView still read the list directly, and the
        // list only asks them for positions below this count.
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
            // Child views are looked up once per inflated row; recycled rows reuse the holder
            // stored in the tag.
            convertView = mInflater.inflate(R.layout.list_item_callphone, null);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.address = (TextView) convertView.findViewById(R.id.address);
            holder.postPkNo = (TextView) convertView.findViewById(R.id.postPkNo);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final AdvContactBean bean = data.get(position);
        // Decrypted once so that the masked text and the dialled number come from the same value.
        final String phone = StringTools.decrypt(bean.getClientPhone());
        holder.name.setText(StringUtils.checkName(StringTools.decrypt(bean.getClientName())) + "  "
                + StringUtils.filterPhone2(phone));
        holder.address.setText("地址：" + StringTools.decrypt(bean.getClientAddress()));
        holder.postPkNo.setText("转交单号：" + bean.getPostPkNoList());
        holder.description.setText("商品：" + bean.getMdseDesc() + " × " + bean.getMdseCount());
        // A new listener is set on every bind because a recycled row must dial the customer at its
        // current position, not the one it was first created for.
        holder.ll_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is reported before the dialer opens. ACTION_DIAL only fills in the
                // number, so the user still presses call, and no call permission is needed.
                CommonHttpRequest.getInstance().callPhone(bean);
                mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView address;
        TextView postPkNo;
        TextView description;
        LinearLayout ll_call;
    }
}
