/*
 * Shows the stored messages in a list, lets the user enter an edit mode to select and delete
 * several at once, and opens MessageDetailActivity for a tapped message. dataList is the shared
 * model: ListViewAdapter reads it directly, and reloading from MessageManager replaces the list
 * object. Edit mode is tracked in three places that are kept in step here: the visibility of
 * rl_check_all, bChooseDeleteMenu for item clicks, and isDelMode, which the adapter flips. On
 * resume the list is reloaded and then refreshed through mHandler.
 */
package com.mivaro.mobile.storage.addfunction.activity.message;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.sdk.threadpool.PoolRunnable;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.manager.message.MessageManager;
import com.mivaro.mobile.storage.pojo.MessageModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * 类名称：MessageActivity
 */

@SuppressLint({"HandlerLeak","SimpleDateFormat"})
public class MessageActivity extends BaseActivity {

	private ListView mListView;
	 public List<MessageModel> dataList;
	 // True while edit mode is on; item clicks then toggle selection instead of opening the detail
	 // page.
	 boolean bChooseDeleteMenu = false;
	 // 是否正在切换两种状态
	 private boolean isAnimating;
	 // 是否是删除模式
	 boolean isDelMode;
	 private RelativeLayout rl_check_all;
	 private CheckBox selectAll;
	 private TextView tv_delete;
	 private ListViewAdapter mAdapter;
	 private ArrayList<MessageModel> mDeletedList;
	 @Override
		public void setContentView(Bundle savedInstanceState) {
			super.setContentView(savedInstanceState);
			// This calls the Activity overload that takes a layout id; the override above takes a
			// Bundle, so it does not recurse.
			setContentView(R.layout.activity_messagelist);
		}

		/** 头部初始化 */
		@Override
		public void initHead() {
			super.initHead();
			top_left.setVisibility(View.VISIBLE);
			title.setText("消息");
			// 编辑
			top_right.setVisibility(View.VISIBLE);
	        top_right.setText("编辑");
	        top_right.setOnClickListener(new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
			        toggle();
		        }
	});

		}

	        void toggle() {
		        // The bottom bar's visibility decides the direction of the toggle: hidden means
		        // enter edit mode, and shown means leave it.
		        if (rl_check_all.getVisibility() == View.GONE) {
			        // 可编辑
			        rl_check_all.setVisibility(View.VISIBLE);
			        // 切换编辑按钮
			        top_right.setText("取消");
			        // 设置为删除模式
			        bChooseDeleteMenu = true;
			        // isAnimating stays true until deletedMessage clears it, so the adapter is
			        // switched into delete mode once and a second entry cannot switch it again.
			        if (!isAnimating) {
				        isAnimating = true;
				        mAdapter.switchMode();
				        checkEditButton(mAdapter.isDelMode());
			        }
		        }
		        else {
			        // 不可编辑
			        rl_check_all.setVisibility(View.GONE);
			        // 切换编辑按钮
			        top_right.setText("编辑");
			        // 删除model全部设置为false
			        selectAll.setChecked(false);
			        // Unchecking selectAll above reaches the models through its listener only when
			        // the box was checked, so the models are cleared here as well.
			        mAdapter.cancelSelectAll();
			        deletedMessage();
		        }
	        }

	/**
	 * 
	 * @描述:退出删除模式
	 */
	private void deletedMessage() {
		// Switches the adapter back only if a switch into delete mode was made, then resets both
		// flags.
		if (isAnimating) {
			// 切换模式
			mAdapter.switchMode();
			// 切换删除按钮
			checkEditButton(mAdapter.isDelMode());
		}
		// 设置为非删除模式
		bChooseDeleteMenu = false;
		isAnimating = false;
	}
	
	// Acts only when isAnimating is false. It then sets the flag and switches mode once, and the
	// recursive call returns at once because the flag is set. Called from toggle or
	// deletedMessage, the flag is already set and it does nothing.
	private void checkEditButton(boolean delMode) {

		if (!isAnimating) {
			isAnimating = true;
			// 切换模式
			mAdapter.switchMode();
			// 切换删除按钮
			checkEditButton(mAdapter.isDelMode());
		}

	}

	/** 界面初始化 */
	@Override
	public void initView() {
		// 底部
		rl_check_all = (RelativeLayout) findViewById(R.id.rl_check_all);
		rl_check_all.setVisibility(View.GONE);
		// 删除按钮
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			contextViewUtils.dialogCommon("提示", "确定要删除吗？",
					new View.OnClickListener() {
				public void onClick(View v) {
					// 获取需要删除的数据
					mDeletedList = new ArrayList<MessageModel>();
					// Selected items are gathered first so that removing them from dataList does
					// not shift the indices being scanned.
					for(int i = 0; i<dataList.size();i++){
						if(dataList.get(i).isSelected()){
							mDeletedList.add(dataList.get(i));
						}
					}
					//遍历删除数据
					for (int i = 0; i < mDeletedList.size(); i++) {
						String message_id = String.valueOf(mDeletedList.get(i)
							.getMessage_id());
						MessageManager mMessageManager = new MessageManager(MessageActivity.this);
						boolean isDelete = false;
						// Nothing is deleted without a non-empty global user id, and a row leaves
						// dataList only when MessageManager reports success, so rows that fail
						// stay visible.
						if (!TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleUserId())) {
							isDelete = mMessageManager.delete(message_id,SuningStorageApplication.getInstance().getGlobleUserId());
						}
						if (isDelete) {
							dataList.remove(mDeletedList.get(i));
						}
					}
					mAdapter.notifyDataSetChanged();
					selectAll.setChecked(false);
					// 退出删除模式
					deletedMessage();
					// 不可编辑
					rl_check_all.setVisibility(View.GONE);
					top_right.setText("编辑");

				}

			});
			}
		});
		// 全选listener
		selectAll = (CheckBox) findViewById(R.id.cb_select_all);
		selectAll.setOnCheckedChangeListener(CheckBoxListener);
		// ListView
		mListView = (ListView) findViewById(R.id.message_list);
		// 取选项目点击listener
		mListView.setOnItemClickListener(mOnItemClickListener);		
        // dataList must be loaded before the adapter is created, because getCount reads it
        // directly.
        getMessageListData();
	    mAdapter = new ListViewAdapter(this,this,mHandler);
        mListView.setAdapter(mAdapter);
        
	}
	 Handler mHandler = new Handler() {

	        @Override
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	                case STOPPED:
	                    // RESUME shares the value 2 with STOPPED, so reloads from onResumeData
	                    // also land here; UPDATE_INFO (0) falls to the default case and is
	                    // ignored.
	                    mAdapter.notifyDataSetChanged();
	                    break;
	                default:
	                    break;
	            }
	        }
	    };
	 public static final int UPDATE_INFO = 0;
	 public static final int STOPPED = 2; 

	    
	 // 列表点击事件
		private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			// 批量删除
			if (bChooseDeleteMenu) {
			CheckBox cb = (CheckBox) view.findViewById(R.id.ischoose);
			if (cb.isChecked()) {
				// 不选中
				cb.setChecked(false);
				dataList.get(position).setSelected(false);
			} else {
			// 选中
			cb.setChecked(true);
		    dataList.get(position).setSelected(true);
			}
			}else {
				//获得时间
				String datetime = dataList.get(position).getMessage_datetime(); 
				SimpleDateFormat dateFormat0=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			  	 //实例化一个Date类
				Date mDate = null;
				try {
					// The stored yyyy-MM-dd HH:mm:ss time is split into yy-MM-dd and HH:mm strings
					// for the detail page.
					mDate = dateFormat0.parse(datetime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// 实例化一个时间计时器
				SimpleDateFormat dateFormat2 = new SimpleDateFormat("yy-MM-dd");
				// 格式化
				String date = dateFormat2.format(mDate);
				// 实例化一个时间计时器
				SimpleDateFormat dateFormat3 = new SimpleDateFormat("HH:mm");
				// 格式化
				String time = dateFormat3.format(mDate);
				// 单条消息界面
				Intent intent = new Intent();
				intent.setClass(MessageActivity.this, MessageDetailActivity.class);
				// 传值
				intent.putExtra("messageID", dataList.get(position).getMessage_id());
				intent.putExtra("date", date);
				intent.putExtra("time", time);
				intent.putExtra("content", dataList.get(position).getMessage_content());
				startActivity(intent);
			}
		}
	};
	
	
	
	/** checkbox监听器 */
	private CompoundButton.OnCheckedChangeListener CheckBoxListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isChecked) {
				// getChildCount covers only the rows currently laid out, so the visible checkboxes
				// are set directly and the models cover every other row.
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View view = (View) mListView.getChildAt(i);
					CheckBox cb = (CheckBox) view.findViewById(R.id.ischoose);
					cb.setChecked(true);
				}
				mAdapter.selectAll();
				mAdapter.notifyDataSetChanged();

			} else {
				for (int i = 0; i < mListView.getChildCount(); i++) {
					View view = (View) mListView.getChildAt(i);
					CheckBox cb = (CheckBox) view.findViewById(R.id.ischoose);
					cb.setChecked(false);
				}
				mAdapter.cancelSelectAll();
			}
		}
	};
	
	@Override
	protected void onResume() {
		// The reload is queued on a pool thread, which hands it back to the main thread.
		SuningStorageConfig.getConfigInstance().getThreadPool().addTask(ResumeThead);
		super.onResume();
	}
	private static final int RESUME = 2;
	// Runs on the pool thread and only hands the reload to the UI thread; any exception is
	// printed, not rethrown.
	PoolRunnable ResumeThead = new PoolRunnable() {

		@Override
		public void run() {
			try {
				onResumeData();
				System.out.println("消息恢复正常");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	private void onResumeData() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				selectAll.setChecked(false);
				// Replaces dataList with a fresh list, which the adapter picks up because it reads
				// the activity's field on each call.
				getMessageListData();
				mHandler.sendEmptyMessage(RESUME);
			}
		});

	}

	private void  getMessageListData(){
		MessageManager mMessageManager = new MessageManager(MessageActivity.this);
		dataList = mMessageManager.findAll();
	}
	
	
}
