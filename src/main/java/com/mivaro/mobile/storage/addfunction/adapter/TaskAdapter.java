/*
 * Renders delivery tasks, one PostInfo per row, in list_item_task. For each row getView fills
 * customer, delivery note, address, a one-hour-either-side time window and the sort order, toggles
 * the arrears, VIP and special-mark views, and wires three click targets. The appointment and
 * self-pickup icons call back into TaskListActivity only when the adapter's context is that
 * activity, and the call area opens the dialer. The public status field decides whether the
 * appointment, self-pickup and arrears views can appear at all.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.deliver.TaskListActivity;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.List;

/**
 * <p>类说明：任务管理适配器
 */
public class TaskAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<PostInfo> data;

    public TaskAdapter(Context context, List<PostInfo> data) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.data = data;
    }

    @Override
    public int getCount() {
        // The list is read without a null check, so it must be non-null when the adapter is
        // attached.
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 为0时显示自提和预约按钮，否则隐藏
     */
    public int status = 0;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.list_item_task, null);
            holder.tv_kehu = (TextView) convertView.findViewById(R.id.tv_kehu);
            holder.tv_jiaohuodan = (TextView) convertView.findViewById(R.id.tv_jiaohuodan);
            holder.tv_dizhi = (TextView) convertView.findViewById(R.id.tv_dizhi);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_cixu = (TextView) convertView.findViewById(R.id.tv_cixu);
            holder.tv_owe_money = (TextView) convertView.findViewById(R.id.tv_owe_money);
            holder.iv_t = (ImageView) convertView.findViewById(R.id.iv_t);
            holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
            holder.iv_yuyue = (ImageView) convertView.findViewById(R.id.iv_yuyue);
            holder.iv_ziti = (ImageView) convertView.findViewById(R.id.iv_ziti);
            holder.ll_call = (LinearLayout) convertView.findViewById(R.id.ll_call);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the click listeners created below can capture this row's bean.
        final PostInfo bean = (PostInfo) getItem(position);
        if (bean != null) {
            holder.tv_kehu.setText(bean.mClientName);
            holder.tv_jiaohuodan.setText(bean.mPostNo);
            holder.tv_dizhi.setText(bean.mPostAddress);

            String timeString;
            // A time of exactly 00:00:00 means no set time and shows a fixed zero window; the same
            // value also forces the order number to 0 further down.
            if ("00:00:00".equals(bean.mBespokeTime)) {
                timeString = "00:00 - 00:00";
            } else {
                // The seconds part is cut off and the hour shifted by one either way: 10:30:00
                // becomes 10:30, hour 10, postfix :30, giving 9:30 - 11:30. The shifted hour is
                // not zero-padded.
                int sourceIndex = bean.mBespokeTime.lastIndexOf(":");
                String sourceString = bean.mBespokeTime.substring(0, sourceIndex);
                int index = sourceString.indexOf(":");
                String postfix = sourceString.substring(index, sourceString.length());
                int value = Integer.parseInt(sourceString.substring(0, index));
                String previous = String.valueOf(value - 1);
                String next = String.valueOf(value + 1);
                timeString = previous + postfix + " - " + next + postfix;
            }

            holder.tv_time.setText(timeString);

            // The click listener is attached only in the enabled branch; the disabled branch swaps
            // in the gray drawable and turns the view off.
            if (!bean.mBespokeTimeState) {
                holder.iv_yuyue.setEnabled(false);
                holder.iv_yuyue.setImageResource(R.drawable.btn_yuyue_gray);
            } else {
                holder.iv_yuyue.setEnabled(true);
                holder.iv_yuyue.setImageResource(R.drawable.btn_yuyue);
                holder.iv_yuyue.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mContext instanceof TaskListActivity) {
                            ((TaskListActivity) mContext).appoint(bean);
                        }
                    }
                });
            }
            // Arrears are parsed as a float, and only a positive amount shows, prefixed with the
            // currency sign and a minus: 12.5 shows as ￥-12.5, while zero, negative or empty hide
            // the view.
            if (!TextUtils.isEmpty(bean.mArrears)) {
                if (Float.parseFloat(bean.mArrears) > 0) {
                    holder.tv_owe_money.setVisibility(View.VISIBLE);
                    holder.tv_owe_money.setText("￥-" + bean.mArrears);
                } else {
                    holder.tv_owe_money.setVisibility(View.GONE);
                }
            } else {
                holder.tv_owe_money.setVisibility(View.GONE);
            }

            // Any non-empty client level shows the VIP icon; the level's value itself is not
            // inspected.
            if (TextUtils.isEmpty(bean.clientLevel)) {
                holder.iv_vip.setVisibility(View.GONE);
            } else {
                holder.iv_vip.setVisibility(View.VISIBLE);
            }

            if ("00:00:00".equals(bean.mBespokeTime)) {
                holder.tv_cixu.setText("0");
            } else {
                holder.tv_cixu.setText(bean.mPostSort);
            }
            // Only the exact mark T shows the special-mark icon.
            if ("T".equals(bean.mEspecialMark)) {
                holder.iv_t.setVisibility(View.VISIBLE);
            } else {
                holder.iv_t.setVisibility(View.GONE);
            }
            // Placed after the arrears block, so a nonzero status hides the arrears text even when
            // it is positive; moving it earlier would let the arrears block show it again.
            if (status == 0) {
                holder.iv_ziti.setVisibility(View.VISIBLE);
                holder.iv_yuyue.setVisibility(View.VISIBLE);
            } else {
                holder.iv_ziti.setVisibility(View.GONE);
                holder.iv_yuyue.setVisibility(View.GONE);
                holder.tv_owe_money.setVisibility(View.GONE);
            }
            // The listener is reset on every bind, so a recycled row's self-pickup icon acts on
            // the current bean.
            holder.iv_ziti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContext instanceof TaskListActivity) {
                        ((TaskListActivity) mContext).autoTake(bean);
                    }
                }
            });

            // The dialer is opened, not a call placed: mobile number first, then the telephone
            // number, else an empty tel: URI so the user types one.
            holder.ll_call.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(bean.mClientMobiel)) {
                        Uri uri = Uri.parse("tel:" + bean.mClientMobiel);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        mContext.startActivity(intent);
                    } else if (!TextUtils.isEmpty(bean.mClientTele)) {
                        Uri uri = Uri.parse("tel:" + bean.mClientTele);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        mContext.startActivity(intent);
                    } else {
                        Uri uri = Uri.parse("tel:");
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }


    class ViewHolder {
        TextView tv_kehu;
        TextView tv_jiaohuodan;
        TextView tv_dizhi;
        TextView tv_time;
        TextView tv_cixu;
        TextView tv_owe_money;
        LinearLayout ll_call; // 电话布局
        ImageView iv_yuyue;
        ImageView iv_ziti;
        ImageView iv_vip;
        ImageView iv_t;
    }

    /**
     * Holder of the row currently being bound, reassigned on every getView call.
     */
    private ViewHolder holder;

}
