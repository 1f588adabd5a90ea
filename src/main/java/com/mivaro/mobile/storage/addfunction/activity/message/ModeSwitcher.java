/*
 * Slides the delete checkboxes in or out when the adapter changes mode. The TranslateAnimation is
 * not attached to any view; mRun pumps it through the handler, and each step scrolls every view in
 * swiViews by an offset taken from the progress and isDelMode. When it ends, the adapter refreshes
 * and STOPPED follows after 100 ms.
 */
package com.mivaro.mobile.storage.addfunction.activity.message;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类名称：ModeSwitcher
 */
class ModeSwitcher {
	private ListViewAdapter mListViewAdapter;
	
	
	ModeSwitcher(ListViewAdapter listViewAdapter){
		mListViewAdapter = listViewAdapter;
		 animRef  = new TranslateAnimation(delItemFromPos, delItemToPos, 0, 0) {
			protected void applyTransformation(float interpolatedTime,
					Transformation t) {
				/** 根据动画进度，更新所有checkbox的位置 */
				dx = (int) (delItemToPos * interpolatedTime);
				for (View swiView : swiViews) {
					// With delItemToPos 40 at half progress, dx is 20 and both modes scroll to
					// -20; at the end, delete mode sits at -40 and normal mode at 0.
					swiView.scrollTo(mListViewAdapter.mMessageActivity.isDelMode ? -dx : dx - delItemToPos, 0);
				}
			}
		};
		animRef.setDuration(300);
		swiViews = new ArrayList<View>();
	}
	
	/** 移动的方向 */
	int delItemFromPos;
	int delItemToPos;
	int marginLeft;
	int dx;
	
	
	/** 获取所有的checkbox */
	List<View> swiViews;
	
	/** 动画引用值 */
	Animation animRef;
	
	
	/** 状态切换 */
	void switchMode() {
		if (marginLeft == 0) {
			try {
				ViewHolder holder = (ViewHolder) swiViews.get(0).getTag();
				marginLeft = Math.abs(holder.mcbx_delete.getLeft());
				delItemToPos = marginLeft; 
				dx = marginLeft;
			} catch (Exception e) {
				// If swiViews is empty or the first view has no holder, the distance falls back to
				// 20 dp in pixels; marginLeft stays 0, so measuring is retried next time.
				dx = delItemToPos = DensityUtil.dip2px(SuningStorageApplication.getInstance(), 20);
			}
		}
		
		animRef.start();
		
		mListViewAdapter.handler.post(mRun);
	}
	
	/** 更新checkbox的位置 */
	void checkView(View v) {
		v.scrollTo(mListViewAdapter.mMessageActivity.isDelMode ? -dx : dx - delItemToPos, 0);
	}
	
	private Runnable mRun = new Runnable() {
		
		@Override
		public void run() {
			if (animRef.getTransformation(System.currentTimeMillis(), null)) {
				mListViewAdapter.mMessageActivity.mHandler.post(mRun);
			} else {
				if (!mListViewAdapter.mMessageActivity.isDelMode)
					mListViewAdapter.handler.sendEmptyMessage(MessageActivity.UPDATE_INFO);
				mListViewAdapter.notifyDataSetChanged();
				mListViewAdapter.handler.sendEmptyMessageDelayed(MessageActivity.STOPPED, 100);
			}
		}
	};
	
}
