/*
 * Feeds a caller-supplied list of LeaveSiteBean records into a list view, one row per bean,
 * inflating list_item_leavesite and caching its child views in a ViewHolder kept in the row's tag.
 * The list is read in place rather than copied, so the caller's later changes appear once the view
 * is told to refresh.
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
import com.mivaro.mobile.storage.addfunction.bean.LeaveSiteBean;

import java.util.List;

public class LeaveSiteAdapter extends BaseAdapter {

	
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Only a scratch slot for the row being bound: getView reassigns it on every call before using
	 * it.
	 */
	private ViewHolder holder;
	private List<LeaveSiteBean> data;
	
	public LeaveSiteAdapter(Context c,List<LeaveSiteBean> data){
		this.mContext = c;
		this.mInflater = LayoutInflater.from(mContext);
		this.data = data;
	}
	
	@Override
	public int getCount() {
		// The constructor must receive a non-null list; an empty list simply produces no rows.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_leavesite, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.boxNo = (TextView) convertView.findViewById(R.id.boxNo);
			holder.deliveryno = (TextView) convertView.findViewById(R.id.deliveryno);
			holder.shpmntNo = (TextView) convertView.findViewById(R.id.shpmntNo);
			holder.orderChangeCode = (TextView) convertView.findViewById(R.id.orderChangeCode);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		LeaveSiteBean bean = (LeaveSiteBean) getItem(position);
		if(bean != null){
			// A null or empty new shipment number picks the weisao icon and anything else picks
			// yisao; both branches set the image so a recycled row never keeps the previous bean's
			// icon.
			if (TextUtils.isEmpty(bean.getNewShpmntNo())) {
				holder.img.setImageResource(R.drawable.weisao);
			} else {
				holder.img.setImageResource(R.drawable.yisao);
			}

			holder.boxNo.setText(bean.getPackageNo());
			holder.deliveryno.setText(bean.getDeliveryno());
			holder.shpmntNo.setText(bean.getNewShpmntNo());
			holder.orderChangeCode.setText(bean.getOrderChangeCode());
		}
		return convertView;
	}


	class ViewHolder{
		ImageView img;
		TextView boxNo;
		TextView deliveryno;
		TextView shpmntNo;
		TextView orderChangeCode;
	}
}
