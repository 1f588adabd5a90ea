/*
 * Supplies icon cells for a grid from a list of MainContentType entries, padding that list so its
 * size is a multiple of three. setmTypes must be called before the grid can show anything, because
 * until then the count is zero. Padding cells are drawn with their icon, but their container is
 * disabled.
 */
package com.mivaro.mobile.storage.addfunction.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.bean.MainContentType;

import java.util.List;

public class MainContentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewHolder holder;
	private List<MainContentType> mTypes;
	/**
	 * Pads to a full row of three by changing the passed list itself, so it must be mutable and
	 * non-null. A size of 4 gets a "..." cell (5) and then a transparent "none" cell (6); a size
	 * of 5 gets only the "..." cell; sizes 0 or 3 stay as they are.
	 */
	public void setmTypes(List<MainContentType> mTypes) {
		
		if(mTypes.size() % 3 != 0){
			MainContentType type = new MainContentType();
			type.setContentImage(R.drawable.ic_more);
			type.setContentName("...");
			mTypes.add(type);
		}
		if(mTypes.size() % 3 != 0){
			MainContentType type = new MainContentType();
			type.setContentImage(R.drawable.ic_transparent);
			type.setContentName("none");
			mTypes.add(type);
		}
		this.mTypes = mTypes;
	}
	
	public MainContentAdapter(Context c){
		this.mContext = c;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// Zero until setmTypes has stored a list.
		if (mTypes != null) {
			return mTypes.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_gridview_main, null);
			holder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MainContentType type=(MainContentType) getItem(position);
		if(type != null){
			// Padding entries are recognised only by these two names, and getContentName must not
			// return null. Both branches set the enabled state because a recycled cell may still
			// carry the previous entry's setting.
			if(type.getContentName().equals("...") || type.getContentName().equals("none")){
				holder.ll_item.setEnabled(false);
			}else{
				holder.ll_item.setEnabled(true);
			}
			holder.iv_icon.setImageResource(type.getContentImage());
		}
		return convertView;
	}

	public static class ViewHolder {
		public ImageView iv_icon;
		public LinearLayout ll_item;
	}
}
