/*
 * Adapts the activity's dataList into message rows, each with content, a time label, a read dot
 * and a delete checkbox that shows only in delete mode. The adapter reads dataList from
 * MessageActivity on every call instead of keeping a copy, so a reloaded list appears after the
 * next notifyDataSetChanged. Selection is stored on the model objects, and checkboxes are redrawn
 * from them. switchMode flips the activity's isDelMode and hands the slide animation to a
 * ModeSwitcher.
 */
package com.mivaro.mobile.storage.addfunction.activity.message;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类名称：ListViewAdapter
 */
class ListViewAdapter extends BaseAdapter{
	private String date;
	private String time;
	MessageActivity mMessageActivity;
	private LayoutInflater inflater;
	/**
	 * Shared across getView calls; it holds only the holder of the row currently being bound.
	 */
	private ViewHolder holder;
	private ModeSwitcher mModeSwitcher;
	Handler handler;
	// 全选
	public void selectAll() {
		// Marks every model selected without touching any view; callers must call
		// notifyDataSetChanged for the checkboxes to follow.
		for (int i = 0; i < mMessageActivity.dataList.size(); i++) {
			mMessageActivity.dataList.get(i).setSelected(true);
		}
	}

	// 取消全选
	public void cancelSelectAll() {
		for (int i = 0; i < mMessageActivity.dataList.size(); i++) {
			mMessageActivity.dataList.get(i).setSelected(false);
		}
	}	

	
	public ListViewAdapter(MessageActivity messageActivity,Context context, Handler mHandler) {
		mMessageActivity = messageActivity;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The switcher keeps this adapter so it can read isDelMode and post its animation steps
		// through handler.
		mModeSwitcher=  new ModeSwitcher(this);
        handler = mHandler;
	}
	
	
	@Override
	public int getCount() {
		return mMessageActivity.dataList.size();
	}

	/**
	 * 返回当前的位置的固定对象
	 */
	@Override
	public Object getItem(int position) {
		return mMessageActivity.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means no recycled row is available; otherwise the holder saved as the
		// row's tag is reused to skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_message,
					 null);
			holder = new ViewHolder();
			//设置消息内容
			holder.mContentTextView = (TextView) convertView.findViewById(R.id.content_tv);
			//设置消息时间
			holder.mGetTime =(TextView)convertView.findViewById(R.id.messagetime);
			//设置checkbox
			holder.mcbx_delete = (CheckBox) convertView.findViewById(R.id.ischoose);
            //设置是否已读
			holder.mMessageImage = (ImageView)convertView.findViewById(R.id.isread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置状态（是否为删除模式）
		if (mMessageActivity.isDelMode) {
			holder.mcbx_delete.setVisibility(View.VISIBLE);
		} else {
			holder.mcbx_delete.setVisibility(View.GONE);
		}
		holder.mPositiom = position;
		// Recycled rows keep the previous row's check state, so it is cleared here and then set
		// from the model below.
		holder.mcbx_delete.setChecked(false);
		//设置内容
		holder.mContentTextView.setText(mMessageActivity.dataList.get(position).getMessage_description());
		
		//设置时间
		String datetime = mMessageActivity.dataList.get(position).getMessage_datetime();
		// Stored times must match yyyy-MM-dd HH:mm:ss; if parsing fails mDate stays null and the
		// time text is left empty.
		SimpleDateFormat dateFormat0=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	  	 //实例化一个Date类
		Date mDate = null;
		try {
			if (datetime != null) {
				mDate = dateFormat0.parse(datetime);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	  	 //实例化Date默认为当前系统时间 
		Date date1=new Date(); 
	  	 //实例化一个日期计时器
    	SimpleDateFormat dateFormat2=new SimpleDateFormat("yy-MM-dd");
    	// Rows stamped on the current day show only HH:mm, and older ones show yy-MM-dd HH:mm; the
    	// two days are compared as yy-MM-dd strings.
    	String date2s = dateFormat2.format(date1);
    	if (mDate == null) {
    		holder.mGetTime.setText("");
    	} else {
    	//格式化
    	date = dateFormat2.format(mDate);
    	//实例化一个时间计时器
    	SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm");
    	//格式化
    	time = dateFormat3.format(mDate);
    	if (date2s.equals(date)) {
    		holder.mGetTime.setText(time);
    	}else {
    		holder.mGetTime.setText(date+" "+time);
		}
    	}
		//设置是否已读
		boolean readFlag = mMessageActivity.dataList.get(position).ismReadbool();
		// A read message gets the transparent dot, and an unread one gets the visible dot.
		if (readFlag) {
			holder.mMessageImage.setImageResource(R.drawable.ic_dot_transparent);
		}else {
			holder.mMessageImage.setImageResource(R.drawable.ic_dot);
		}
		//设置多选
		if (mMessageActivity.dataList.get(position).isSelected()) {
			holder.mcbx_delete.setChecked(true);
		} else {
			holder.mcbx_delete.setChecked(false);
		}
		// The click has already toggled the box, so its new state is copied into the model at the
		// captured position.
		holder.mcbx_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					mMessageActivity.dataList.get(position).setSelected(true);
				} else {
					mMessageActivity.dataList.get(position).setSelected(false);
				}

			}
		});
		return convertView;
	}

	/**
	 * 
	 * @description 得到定位
	 */
	public ViewHolder getViewHolder(View v) {
		// Walks up the parent chain until a view carries a tag, so a click on any child inside a
		// row yields that row's holder.
		if (v.getTag() == null) {
			return getViewHolder((View) v.getParent());
		}
		return (ViewHolder) v.getTag();
	}
	
	public void switchMode(){
		// The flag flips before the animation starts because the switcher reads isDelMode on each
		// frame to choose the scroll direction.
		mMessageActivity.isDelMode = mMessageActivity.isDelMode?false:true;
		mModeSwitcher.switchMode();
	}
	
	public boolean isDelMode(){
		return mMessageActivity.isDelMode;
	}
	

}
