/*
 * Shows a checkable list where each row is one order with its payment codes, drawn from a
 * caller-supplied list and a position-to-checked map. getView inflates a row once, caches its
 * views in a ViewHolder stored as the view's tag, then fills the order id, an HTML summary of the
 * order's items and the checkbox state. The map is shared with the caller and only read here.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.PayCodeB2CBean;
import com.mivaro.mobile.storage.addfunction.bean.PayCodeBean;

import java.util.List;
import java.util.Map;

public class PayCodeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ViewHolder holder;
	private List<PayCodeB2CBean> data;

	/**
	 * Keyed by row position; getView reads the entry for every row it binds to set the checkbox.
	 */
	private Map<Integer, Boolean> isSelected;

	public PayCodeAdapter(Activity c, List<PayCodeB2CBean> data,
			Map<Integer, Boolean> isSelected) {
		this.mInflater = LayoutInflater.from(c);
		this.data = data;
		this.isSelected = isSelected;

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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row already carries its holder in its tag, so inflation and lookups happen
		// only for new rows.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_paycode2, null);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			holder.b2c = (TextView) convertView.findViewById(R.id.b2c);
			holder.oms = (TextView) convertView.findViewById(R.id.oms);
			holder.divider=convertView.findViewById(R.id.divider);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PayCodeB2CBean payCodeB2CBean = data.get(position);
		if (payCodeB2CBean != null) {
			// When the status equals "01", a fixed suffix is appended to the order id; otherwise
			// the id is shown bare.
			if ("01".equals(payCodeB2CBean.getPaymentStatus())) {
				holder.b2c
						.setText(payCodeB2CBean.getB2cOrderId() + "(已支付)");
			} else {
				holder.b2c.setText(payCodeB2CBean.getB2cOrderId());
			}
			List<PayCodeBean> list = payCodeB2CBean.getListPayCodeBean();
			if (list != null && list.size() > 0) {
				StringBuffer buffer = new StringBuffer();
				PayCodeBean bean;
				// Entries are joined with a line break, numbered from 1, so two items produce
				// "1.<br/>…" then "<br/>2.<br/>…".
				for (int i = 0; i < list.size(); i++) {
					bean = list.get(i);
					if (buffer.length() > 0) {
						buffer.append("<br/>");
					}
					boolean flag = TextUtils.isEmpty(bean.getPostNo());
					
					// An item with an empty post number is wrapped entirely in red, while amount
					// and quantity are red for every item.
					if (flag) {
						buffer.append("<font color='#ff0033'>");
					}
					buffer.append(i + 1);
					buffer.append(".<br/>");
					buffer.append("oms单号：");
					buffer.append(bean.getOrderItemId());
					buffer.append("<br/>");
					buffer.append("交货单号：");
					buffer.append(bean.getPostNo());
					buffer.append("<br/>");
					buffer.append("商品描述：");
					buffer.append(bean.getCmmdtyName());
					buffer.append("<br/>");
					buffer.append("欠款金额：");
					buffer.append("<font color='#ff0033'>");
					buffer.append(bean.getPrice());
					buffer.append("</font>");
					buffer.append("<br/>");
					buffer.append("件&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;数：");
					buffer.append("<font color='#ff0033'>");
					buffer.append(bean.getSaleQty());
					buffer.append("</font>");
					if (flag) {
						buffer.append("</font>");
					}
				}
				holder.oms.setText(Html.fromHtml(buffer.toString()));
			} else {
				holder.oms.setText("");
			}
			// Gives each checkbox a tag tied to its row, e.g. "check3" for position 3.
			holder.checkBox.setTag("check" + position);
			holder.checkBox.setChecked(isSelected.get(position));

			// Only the last row of a list with more than one row gets three trailing newlines and
			// a hidden divider; with five rows that is position 4.
			if (position==getCount()-1 && position!=0) {
				holder.oms.append("\n\n\n");
				holder.divider.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * getView fills only checkBox, b2c, oms and divider.
	 */
	class ViewHolder {
		public CheckBox checkBox;
		public TextView num;

		public TextView description;

		public TextView menoy;

		public TextView b2c;
		public TextView oms;
		public View divider;

		public TextView orderNO;
	}

}
