/*
 * Shows the four ways to close a delivery order: closing it as complete, changing the delivery
 * time, refusal, and other close. Each option opens its own screen for result. onCreate copies the
 * caller's order extras into fields, and initComponent wires the four option views to one shared
 * listener, which forwards those fields to the chosen screen. When any child screen returns result
 * code 1, this screen returns 2 to its own caller and finishes, so a finished close unwinds both
 * screens. The top-right button jumps straight to the task tab screen.
 */
package com.mivaro.mobile.storage.ui.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 销单处理人页面
 *
 */
public class SellBillProcessorActivity extends SuningStorageActivity {
	/** 右上角按钮 */
	private Button mTopRightButton;
	/** 头部标题 */
	private RelativeLayout mTopTitle;

	/** 调查信息项 */
	private ListView mListView;
	/** 调查信息项适配器 */
	private ListViewAdapter mAdapter;
	/** 调查信息项数据 */
	private List<String> mDataList;
	
	/** 关闭完成 */
	private RelativeLayout mTvFinish;
	/** 更改时间 */
	private LinearLayout mTvChangeday;
	/** 拒收 */
	private LinearLayout mTvRefuse;
	/** 其他关闭 */
	private LinearLayout mTvDelay;

	
	/** 从上一个页面获得的单号 */
	private String mShippingCode;

	/** 从上一个页面获得的postNo */
	private String mPostNo;
	
	/** 送货时间 */
	private String mDeliveryDate;
	/** 提货验证码  */
	private String mCheckCode;
	
	private String fixMark = "";//维修标志
	
	private int mGoodsNum;//配送数量
	
	private String mEspecialMark;//特殊商品标志

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sell_bill_processor);
		setSubPageTitle("\u9500\u5355", true, false);

		mShippingCode = getIntent().getStringExtra("shippingCode");

		mPostNo = getIntent().getStringExtra("postNo");
		
		mDeliveryDate = getIntent().getStringExtra("deliveryDate");
		
		mCheckCode = getIntent().getStringExtra("checkCode");
		
		// getStringExtra returns null when the extra is missing, so this replaces the empty-string
		// initializer with null in that case, and null is what gets forwarded.
		fixMark = getIntent().getStringExtra("fixMark");
		
		// Defaults to 1 when the caller sends no goodsnum extra.
		mGoodsNum = getIntent().getIntExtra("goodsnum", 1);
		
		mEspecialMark = getIntent().getStringExtra("especialMark");
		
		initComponent();
	}

	/**
	 * 处理每页返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Dispatches on resultCode, not requestCode, because all four children are started with
		// request code 0. Any other result, including a plain back from the child, leaves this
		// screen open.
		switch (resultCode) {

			case 1:
				// Result 2 tells this screen's own caller that the order was closed.
				setResult(2);
				finish();
				break;

		}
	}

	

	/**
	 * 增加数据
	 */
	private void addData() {
		mDataList = new ArrayList<String>();
		mDataList.add(getResources().getString(R.string.sell_bill_selection1));
		mDataList.add(getResources().getString(R.string.sell_bill_selection2));
		mDataList.add(getResources().getString(R.string.sell_bill_selection3));
		mDataList.add(getResources().getString(R.string.sell_bill_selection4));
	}

	/**
	 * 初始化页面View
	 */
	@SuppressLint("ResourceAsColor")
	private void initComponent() {

		mTopTitle = (RelativeLayout) findViewById(R.id.sell_bill_processor_title_id);
		// 右上角按钮，返回任务页
		mTopRightButton = (Button) mTopTitle.findViewById(R.id.top_right);
		mTopRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // The explicit class set on the next line decides the target, so SuningTabActivity
                // opens whatever the action string is. finish then drops this screen from the
                // stack.
                Intent intent = new Intent("com.mivaro.mobile.storage.task");
                intent.setClass(SellBillProcessorActivity.this,SuningTabActivity.class);
                startActivity(intent);
                finish();
			}
		});

		mTvFinish = (RelativeLayout) findViewById(R.id.finish_id);
		mTvChangeday = (LinearLayout) findViewById(R.id.changeday_id);
		mTvRefuse = (LinearLayout) findViewById(R.id.refuse_id);
		mTvDelay = (LinearLayout) findViewById(R.id.delay_id);

		// All four views share one listener that picks the target screen by view id.
		mTvFinish.setOnClickListener(mButtonClickListener);
		mTvChangeday.setOnClickListener(mButtonClickListener);
		mTvRefuse.setOnClickListener(mButtonClickListener);
		mTvDelay.setOnClickListener(mButtonClickListener);
	}

	/**
	 * 按键点击事件
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			int id = v.getId();
			/** 快速点击判断 */
            if (CommonUtil.isFastDoubleClick()) {
                return;
            } else {
    			switch (id) {
    			case R.id.finish_id:
    				// Only the complete-close screen gets the check code, quantity, special-goods
    				// mark and repair mark.
    				intent = new Intent(SellBillProcessorActivity.this,
                            CloseCompleteActivity.class);
                    intent.putExtra("shippingCode", mShippingCode);
                    intent.putExtra("postNo", mPostNo);
                    // batchPostNo is read from this screen's own launch intent at click time
                    // rather than stored in a field. It is passed on unchanged, as null if the
                    // caller never sent it.
                    intent.putExtra("batchPostNo", getIntent().getStringExtra("batchPostNo"));
                    intent.putExtra("checkCode", mCheckCode);
                    //配送数量
                    intent.putExtra("goodsnum", mGoodsNum);
                    //特殊商品标志
                    intent.putExtra("especialMark", mEspecialMark);
                    intent.putExtra("fixMark", fixMark);//维修标志
                    startActivityForResult(intent, 0);

    				break;
    			case R.id.changeday_id:
    				intent = new Intent(SellBillProcessorActivity.this,
                            CloseOtherTimeActivity.class);

    				intent.putExtra("shippingCode", mShippingCode);
    				intent.putExtra("postNo", mPostNo);
    				// Only the change-time screen receives the current delivery date.
    				intent.putExtra("deliveryDate", mDeliveryDate);
    				intent.putExtra("batchPostNo", getIntent().getStringExtra("batchPostNo"));
    				startActivityForResult(intent, 0);

    				break;
    			case R.id.refuse_id:
    				intent = new Intent(SellBillProcessorActivity.this,
                            CloseRejectActivity.class);
    				intent.putExtra("shippingCode", mShippingCode);
    				intent.putExtra("postNo", mPostNo);
                    intent.putExtra("batchPostNo", getIntent().getStringExtra("batchPostNo"));
    				startActivityForResult(intent, 0);

    				break;
    			case R.id.delay_id:
    				intent = new Intent(SellBillProcessorActivity.this,
                            CloseOtherActivity.class);
    				intent.putExtra("shippingCode", mShippingCode);
    				intent.putExtra("postNo", mPostNo);
                    intent.putExtra("batchPostNo", getIntent().getStringExtra("batchPostNo"));
    				startActivityForResult(intent, 0);

    				break;
    			default:
    				break;
    			}
            }
		}
	};

	/**
	 * 调查信息元素的Item适配器
	 * 
	 *
	 */
	private class ListViewAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ListViewAdapter(Context ctx) {
			inflater = (LayoutInflater) ctx
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Reads mDataList directly, so addData must have filled the list before this adapter
			// is attached, or this throws a NullPointerException.
			return mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A new row is inflated only when there is no recycled view. Its ViewHolder is stored
			// as the view's tag so a reused row skips findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_survey, null);
				holder = new ViewHolder();
				holder.mNumberTextView = (TextView) convertView
						.findViewById(R.id.survey_item_text);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.mNumberTextView.setText(mDataList.get(position));

			return convertView;

		}

		private class ViewHolder {
			public TextView mNumberTextView;

		}

		/**
		 * A single holder field is shared by all getView calls and is only meaningful during the
		 * current call.
		 */
		private ViewHolder holder;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Also runs when a child screen returns, clearing any progress dialog still showing.
		hideProgressDialog();
	}
}
