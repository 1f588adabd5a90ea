/*
 * Lists PackageReceiveBean records as rows of list_item_package_receive, each showing line id,
 * shipment number, transport, package id and alert message. The list comes in through the
 * constructor and is read in place, and a null list gives an empty view.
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
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;

import java.util.List;

/**
 * 包裹接收adapter
 *
 */
public class PackageReceiveAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Holds only the holder of the row most recently bound; getView reassigns it before each use.
	 */
	private ViewHolder holder;
	private List<PackageReceiveBean> data;

	public PackageReceiveAdapter(Context c, List<PackageReceiveBean> data) {
		this.mContext = c;
		this.mInflater = LayoutInflater.from(mContext);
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
		// Recycled rows reuse the ViewHolder stored as their tag, so child lookups happen once per
		// inflated row.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_package_receive,
					null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.lineid = (TextView) convertView.findViewById(R.id.lineid);
			holder.shpmntno = (TextView) convertView.findViewById(R.id.shpmntno);
			holder.packagetransp = (TextView) convertView
					.findViewById(R.id.packagetransp);
			holder.packId = (TextView) convertView.findViewById(R.id.packId);
			holder.alertMsg = (TextView) convertView.findViewById(R.id.alertMsg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PackageReceiveBean bean = (PackageReceiveBean) getItem(position);
		if (bean != null) {
			// Every row bound here gets the same yisao icon, whatever the bean holds.
			holder.img.setImageResource(R.drawable.yisao);
			holder.lineid.setText(bean.getLineid());
			holder.shpmntno.setText(bean.getShpmntno());
			holder.packagetransp.setText(bean.getPackagetransp());
			holder.packId.setText(bean.getPackId());
			holder.alertMsg.setText(bean.getAlertMsg());
		}
		return convertView;
	}

	class ViewHolder {
		ImageView img;
		TextView lineid;
		TextView shpmntno;
		TextView packagetransp;
		TextView packId;
		TextView alertMsg;
	}
}
