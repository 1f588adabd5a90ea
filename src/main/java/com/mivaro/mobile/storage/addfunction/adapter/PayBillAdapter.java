/*
 * Shows PayBill records as rows whose radio button is labelled with the bill-number type, and
 * keeps a single selection in the states map keyed by position. A click clears the entry for every
 * current position, records the clicked one, redraws the list and, when the context is a
 * PayBillActivity, hands that bill's arrears to setMoney. getSelectItemIndex reads the map back to
 * find the chosen row.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TableRow;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.outsite.PayBillActivity;
import com.mivaro.mobile.storage.addfunction.bean.PayBill;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 付费列表适配器
 *
 */
@SuppressLint("UseSparseArrays")
public class PayBillAdapter extends BaseAdapter {
	private Context mContext;
	private List<PayBill> payInfoList;
	private LayoutInflater inflater;
	/**
	 * Maps row position to checked state; an entry appears only once its row has been bound or
	 * clicked, so the map can hold fewer entries than the list.
	 */
	HashMap<Integer,Boolean> states=new HashMap<Integer,Boolean>();
	/**
	 * Overwritten on every getView call; the click listener reads the list by its captured
	 * position instead of this field.
	 */
	private PayBill payInfo;
	
	public PayBillAdapter(Context context,List<PayBill> payInfoList){
		mContext=context;
		this.payInfoList=payInfoList;
		inflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return payInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return payInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int p, View convertView, ViewGroup parent) {
		 ViewHolder holder = null;
		 if (convertView == null) {
			convertView=inflater.inflate(R.layout.list_item_paybill, null);
			holder = new ViewHolder();
			holder.payBillNoType = (RadioButton) convertView.findViewById(R.id.pay_billNo_type_rb);
			holder.postPkRow = (TableRow) convertView.findViewById(R.id.post_pk_row);
			holder.postPkNo = (TextView) convertView.findViewById(R.id.post_pk_no);
			holder.payBillNo = (TextView) convertView.findViewById(R.id.pay_billNo_tv);
			holder.count = (TextView) convertView.findViewById(R.id.pay_count);
			holder.amount = (TextView) convertView.findViewById(R.id.pay_amount);
			holder.merchandiseName = (TextView) convertView.findViewById(R.id.pay_merchandiseName);
			convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
		 	payInfo=(PayBill) getItem(p);
		 	final int position = p;
		 	// A fresh listener is attached on each bind so the captured position matches the bill
		 	// now shown, even in a recycled row.
		 	holder.payBillNoType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for(int i=0;i<payInfoList.size();i++){
						states.put(i, false);
					}
					RadioButton radio = (RadioButton) v;
					// isChecked reflects the button's state after the click, and
					// notifyDataSetChanged then rebinds every row so the other buttons show
					// unchecked.
					states.put(position, radio.isChecked());
					PayBillAdapter.this.notifyDataSetChanged();
					if(mContext instanceof PayBillActivity){
						PayBill clicked = payInfoList.get(position);
						String money = clicked.getArrear();
						// Amounts without a decimal point get ".00" appended: "120" becomes
						// "120.00", while "120.5" passes through unchanged.
						if(!clicked.getArrear().contains(".")){
							money = clicked.getArrear()+".00";
						}
						((PayBillActivity) mContext).setMoney(money);
					}
				}
			});
		 	
		 	holder.payBillNoType.setText(payInfo.getPayBillNoType());
			if(TextUtils.isEmpty(payInfo.getPayBillNo()) || payInfo.getPayBillNo()==null){
				holder.payBillNo.setText("");
			} else {
				holder.payBillNo.setText(payInfo.getPayBillNo());
			}
			
			// A "合并单号:" row hides the post-number row and an "OMS单号:" row shows it with the post
			// number; any other type leaves that row's visibility as it was.
			if("合并单号:".equals(payInfo.getPayBillNoType())){
				holder.postPkRow.setVisibility(View.GONE);
				
			}else if("OMS单号:".equals(payInfo.getPayBillNoType())){
				holder.postPkRow.setVisibility(View.VISIBLE);
				holder.postPkNo.setText(payInfo.getPostNo());
			}
			holder.count.setText(payInfo.getMerchandiseCount());
			// getArrear must not return null here; the displayed amount uses the same ".00"
			// padding as the value passed to setMoney.
			if(!payInfo.getArrear().contains(".")){
				holder.amount.setText(payInfo.getArrear()+".00");
			}else{
				holder.amount.setText(payInfo.getArrear());
			}
			holder.merchandiseName.setText(payInfo.getMerchandiseName());
		
		boolean res = false;
		// A missing or false entry unchecks the button and records false for that position. The
		// check state is always set explicitly because a recycled row keeps whatever check it
		// showed before.
		if (states == null || states.get(position) == null || !states.get(position)) {
            res = false;
            states.put(position, false);
        } else {
            res = true;
        }
		 holder.payBillNoType.setChecked(res);
		return convertView;
	}
	class ViewHolder {
		RadioButton payBillNoType;
		TableRow postPkRow;
		TextView postPkNo;
		TextView payBillNo;
		TextView count;
		TextView amount;
		TextView merchandiseName;
	}
	
	/**
	 * Returns the first position whose entry is true, or -1 if none is. HashMap iteration order is
	 * unspecified, but each click resets every current position before setting one, so at most one
	 * of them is true.
	 */
	public int getSelectItemIndex(){
		int selectId = -1;  
        for (Map.Entry<Integer, Boolean> entry : states.entrySet()) {  
            if (entry.getValue()){  
            	selectId = entry.getKey();  
            	break;
            }  
        } 
        return selectId;
	}

}
