/*
 * Feeds a ListView with loading-check rows, one per ShippingBean in the supplied list. getView
 * inflates list_item_shipping only when no recycled row is offered, caches its nine TextViews in a
 * ViewHolder stored as the view's tag, and on recycled rows fetches that holder back instead of
 * searching the layout again. Each bean's counts are then written out with a unit suffix appended.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.ShippingBean;

import java.util.List;

/**
 * <p>类说明：装车检货适配器
 */
public class ShippingAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The caller's list is kept by reference, not copied, so it must be non-null, and changes to
     * it appear once the adapter is told the data changed.
     */
    private List<ShippingBean> data;

    public ShippingAdapter(Context context, List<ShippingBean> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no row is available for reuse; otherwise the recycled row
        // already carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_shipping, null);
            holder.tv_shipping_code = (TextView) convertView.findViewById(R.id.tv_shipping_code);
            holder.tv_send_good = (TextView) convertView.findViewById(R.id.tv_send_good);
            holder.tv_back_good = (TextView) convertView.findViewById(R.id.tv_back_good);
            holder.tv_towing = (TextView) convertView.findViewById(R.id.tv_towing);
            holder.tv_net_invoice = (TextView) convertView.findViewById(R.id.tv_net_invoice);
            holder.tv_pos = (TextView) convertView.findViewById(R.id.tv_pos);
            holder.tv_pkg_number = (TextView) convertView.findViewById(R.id.tv_pkg_number);
            holder.tv_cash_pay = (TextView) convertView.findViewById(R.id.tv_cash_pay);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        ShippingBean bean = (ShippingBean) getItem(position);
        if (bean != null) {

            holder.tv_shipping_code.setText(bean.getShippingCode());
            holder.tv_send_good.setText(bean.getMustSendMerchandise() + "台");
            holder.tv_back_good.setText(bean.getMustCallBackMerchandise() + "台");
            holder.tv_towing.setText(bean.getMustCarryDragBill() + "份");
            holder.tv_net_invoice.setText(bean.getMustCarryIntenertBill() + "份");
            holder.tv_pos.setText(bean.getMovePosRepay() + "单");
            holder.tv_pkg_number.setText(bean.getPacNum() + "包");
            // An empty or null cash amount falls back to 0.00, so a bean with three cash orders
            // and no amount reads 3单0.00元.
            holder.tv_cash_pay.setText(bean.getCashRepay() + "单" + (TextUtils.isEmpty(bean.getCashRepayvalue())?"0.00":bean.getCashRepayvalue()) + "元");
            holder.tv_time.setText(bean.getCreateTime());
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_shipping_code; // 条码
        TextView tv_send_good; // 送新货
        TextView tv_back_good; // 退旧货
        TextView tv_towing; // 拖欠单
        TextView tv_net_invoice; // 网络单
        TextView tv_pos; // 移动POS
        TextView tv_pkg_number; // 代收款包号
        TextView tv_cash_pay; // 代收货款
        TextView tv_time; // 创建时间
    }

    /**
     * Shared reference reassigned on every getView call; it only points at the holder of the row
     * currently being bound.
     */
    private ViewHolder holder;

}
