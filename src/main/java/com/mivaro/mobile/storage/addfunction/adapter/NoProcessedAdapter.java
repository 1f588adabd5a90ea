/*
 * Shows PostInfo records as rows with client name, shipping code, post number and address. Each
 * row also gets three markers chosen from its fields: a T badge, an amount-owed label and a VIP
 * icon. setList swaps the backing list, and the count is zero while no list has been set.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.List;

public class NoProcessedAdapter extends BaseAdapter {

	private List<PostInfo> mUnhandledInfoList;

	private LayoutInflater inflater;
	private ViewHolder holder;
	/**
	 * The inflater comes from the system service and the context itself is not kept.
	 */
	public NoProcessedAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list view to
	 * redraw.
	 */
	public void setList(List<PostInfo> list) {
		mUnhandledInfoList = list;
	}

	@Override
	public int getCount() {
		if (mUnhandledInfoList != null) {
			return mUnhandledInfoList.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return mUnhandledInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_noprocess, null);
			holder = new ViewHolder();
			holder.kehu = (TextView) convertView.findViewById(R.id.kehu);
			holder.iv_t = (ImageView) convertView.findViewById(R.id.iv_t);
			holder.iv_vip = (ImageView) convertView.findViewById(R.id.iv_vip);
			holder.zhuangyun = (TextView) convertView
					.findViewById(R.id.zhuangyun);

			holder.tv_owe_money = (TextView) convertView.findViewById(R.id.tv_owe_money);
			
			holder.jiaohuodan = (TextView) convertView
					.findViewById(R.id.jiaohuodan);
			holder.dizhi = (TextView) convertView.findViewById(R.id.dizhi);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.kehu.setText(mUnhandledInfoList.get(position).mClientName);
		// Comparing from the literal side lets a null mark simply hide the badge. Every marker
		// below is set in both branches because the row view may be recycled from another record.
		if ("T".equals(mUnhandledInfoList.get(position).mEspecialMark)) {
			holder.iv_t.setVisibility(View.VISIBLE);
		} else {
			holder.iv_t.setVisibility(View.GONE);
		}

		// A non-empty arrears string must parse as a float, or parseFloat throws
		// NumberFormatException. For "12.5" the label shows "￥-12.5", while "0" or "-3" hide it.
		if (!TextUtils.isEmpty(mUnhandledInfoList.get(position).mArrears)) {

			if (Float.parseFloat(mUnhandledInfoList.get(position).mArrears) > 0) {

				holder.tv_owe_money.setVisibility(View.VISIBLE);
				holder.tv_owe_money.setText("￥-"+mUnhandledInfoList.get(position).mArrears);
			} else {
				holder.tv_owe_money.setVisibility(View.GONE);
			}
		} else {
			holder.tv_owe_money.setVisibility(View.GONE);
		}

		// Any non-empty client level shows the VIP icon; the level's value is not examined.
		if (TextUtils.isEmpty(mUnhandledInfoList.get(position).clientLevel)) {
			holder.iv_vip.setVisibility(View.GONE);
		} else {
			holder.iv_vip.setVisibility(View.VISIBLE);
		}
		holder.zhuangyun.setText(mUnhandledInfoList.get(position).mShippingCode);
		holder.jiaohuodan.setText(mUnhandledInfoList.get(position).mPostNo);
		holder.dizhi.setText(String.valueOf(mUnhandledInfoList.get(position).mPostAddress));
		return convertView;
	}

	private class ViewHolder {
		TextView kehu;
		ImageView iv_t;
		ImageView iv_vip;
		TextView tv_owe_money;
		TextView zhuangyun;
		TextView jiaohuodan;
		TextView dizhi;
	}
}
