/*
 * Holds one row's views and its position; ListViewAdapter stores it as the row view's tag.
 */
package com.mivaro.mobile.storage.addfunction.activity.message;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 类名称：ViewHolder
 */
public class ViewHolder {
	public TextView mContentTextView;
	public TextView mGetTime;
	public CheckBox mcbx_delete;
	public ImageView mMessageImage;
	public int mPositiom;
}
