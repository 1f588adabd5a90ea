/*
 * Shows the current user's unprocessed post records from the local database as a paged list,
 * filtered by one of four day-range tabs whose labels carry per-range counts. initView builds the
 * tabs, the pull-up list and the adapter, then calls initData, which loads the counts and selects
 * the DAY_ALL tab. Switching tabs through setSearchType resets to page 0 and replaces the rows,
 * while a pull-up asks for the next page and appends to the same list. Scanning a code or tapping
 * a row opens TaskDetailActivity with shippingCode and postNo, and sets needRefresh so that
 * onResume reloads everything through the handler.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.activity.deliver.TaskDetailActivity;
import com.mivaro.mobile.storage.addfunction.adapter.NoProcessedAdapter;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.util.ArrayList;
import java.util.List;

import my.android.extra.PullToRefreshBase;
import my.android.extra.PullToRefreshListView;

/**
 * 未销单列表
 */

public class NoProcessedListingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab labels and their underline images; resetTab colours one label and shows only its
	 * underline.
	 */
	private TextView mAllView;
	private ImageView mAllUnderlineView;
	private TextView mFirstWeekView;
	private ImageView mFirstWeekUnderlineView;
	private TextView mSecondWeekView;
	private ImageView mSecondWeekViewUnderlineView;
	private TextView mThirdWeekView;
	private ImageView mThirdWeekViewUnderlineView;

	private ListView mListView;
	private PullToRefreshListView mRefreshListView;
	/**
	 * Message codes for mHandler: both result codes dismiss the progress dialog and re-attach the
	 * adapter, and INIT_DATA reruns initData.
	 */
	public static final int MSG_NOARRIVED_SUCCESS = 0;
	public static final int MSG_NOARRIVED_FAIL = 1;
	public static final int INIT_DATA = 2;

	// 列表变量
	private NoProcessedAdapter mAdapter;
	/**
	 * Given to the adapter through setList, so queries must change this list in place and then
	 * notify the adapter, not replace it.
	 */
	public List<PostInfo> mDataList;
	/**
	 * Zero-based page index passed to getUnhandledData; it goes back to 0 on every tab switch and
	 * goes up by one on each pull-up.
	 */
	private int mCurrentPage = 0;
	public static final int PAGE_SIZE = 5;
	private String mSearchContent;
	/**
	 * Remembered so that pull-up pages keep the day filter of the tab that was last selected.
	 */
	private int mCurrentDayTyep = StringConstants.DAY_ALL;
	/**
	 * NONE makes the next query clear the list before adding rows; PULL_UP makes it append and
	 * show a toast when no rows come back.
	 */
	private RefreshState mRefreshState = RefreshState.NONE;
	public enum RefreshState{
        /** 无下拉.	 */
        NONE,
        /** 滑到底部，重新拉取数据.	 */
        PULL_UP,
    }
	public static final int REQUEST_CODE_SCAN = 1;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_noprocessed_listing);
		setNEED_SCAN_CODE(true);
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("未销单");
	}
	
	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("扫描交货单/箱码");
		// Caps the scan field at 32 characters.
		scan_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
	}
	
	@Override
	public void scanSuccess(String scanStr) {
		scan_code.setText(scanStr);
		// An empty scan, no match, or a match whose postNo is empty or the literal text "null" all
		// end in a toast and open nothing.
		if (TextUtils.isEmpty(scanStr)){
			contextViewUtils.showToastShort("请输入箱码/交货单");
		}else{
			PostInfo postInfo= CommonDBManager.getInstance().searchPostNoOrGCode(
					SuningStorageApplication.getInstance().getGlobleUserId(), "", scanStr);
			if(postInfo==null){
				contextViewUtils.showToastShort("搜索结果为空");
			}else{
				if(TextUtils.isEmpty(postInfo.getmPostNo())||"null".equals(postInfo.getmPostNo())){
					contextViewUtils.showToastShort("搜索结果为空");
				}else{
					// Set before leaving, so the list and counts reload when this screen resumes
					// after the detail screen.
					needRefresh = true;
					Bundle bundle = new Bundle();
					bundle.putString("shippingCode", postInfo.getmShippingCode());
					bundle.putString("postNo", postInfo.getmPostNo());
					// Uses the same request code 265 as a row tap, so either path returns the same
					// way.
					showActivityForResult(this, TaskDetailActivity.class, 265, bundle);
				}
			}
		}
	}
	
	private boolean needRefresh = false;
	@Override
	protected void onResume() {
		super.onResume();
		if(needRefresh){
			// Posts INIT_DATA rather than calling initData directly, so the reload runs on a later
			// pass of the main loop, after onResume has returned.
			mHandler.sendEmptyMessage(INIT_DATA);
		}
	}
	
	/**
	 * initData reloads the counts and the DAY_ALL tab from page 0 (setSearchType resets the paging).
	 */
	void initData() {
		queryCountByUserID(SuningStorageApplication.getInstance().getGlobleUserId());
		// Always returns to the DAY_ALL tab, even if another tab was selected before the detail
		// screen was opened.
		setSearchType(StringConstants.DAY_ALL);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case MSG_NOARRIVED_SUCCESS:
					contextViewUtils.dismissProgressDialog();
					mListView.setAdapter(mAdapter);
					break;
				case MSG_NOARRIVED_FAIL:
					contextViewUtils.dismissProgressDialog();
					mListView.setAdapter(mAdapter);
					break;
				case INIT_DATA:
					initData();
					break;
				default:
					break;
			}
		}
	};

	@Override
	public void initView() {
		
		mAllView = (TextView) findViewById(R.id.tv_all);
		mAllUnderlineView = (ImageView) findViewById(R.id.tv_all_underline);
		mFirstWeekView = (TextView) findViewById(R.id.tv_first_week);
		mFirstWeekUnderlineView = (ImageView) findViewById(R.id.tv_first_week_underline);
		mSecondWeekView = (TextView) findViewById(R.id.tv_second_week);
		mSecondWeekViewUnderlineView = (ImageView) findViewById(R.id.tv_second_week_underline);
		mThirdWeekView = (TextView) findViewById(R.id.tv_third_week);
		mThirdWeekViewUnderlineView = (ImageView) findViewById(R.id.tv_third_week_underline);
		
		mAllView.setOnClickListener(this);
		mFirstWeekView.setOnClickListener(this);
		mSecondWeekView.setOnClickListener(this);
		mThirdWeekView.setOnClickListener(this);
		
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.list_disprocessed);
		// Only pull-up paging is turned on; the pull-down callback below does nothing.
		mRefreshListView.setPullRefreshEnabled(false);
		mRefreshListView.setPullLoadEnabled(true);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The page index goes up before the query: with page 0 on screen, a pull-up asks
				// for page 1 with PAGE_SIZE 5.
				mCurrentPage++;
				mRefreshState = RefreshState.PULL_UP;  
				queryAllByUserID(SuningStorageApplication.getInstance().getGlobleUserId(), mCurrentPage,PAGE_SIZE,
						mCurrentDayTyep, mSearchContent);
			}
		});

		mListView = mRefreshListView.getRefreshableView();
		mListView.setCacheColorHint(0x00000000);
		mListView.setDividerHeight(0);
		mListView.setBackgroundColor(Color.WHITE);
		mDataList = new ArrayList<PostInfo>();
		mAdapter = new NoProcessedAdapter(this);
		mAdapter.setList(mDataList);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				needRefresh = true;
				// The click position is used directly as an index into mDataList.
				PostInfo postInfo = mDataList.get(position);
				Bundle bundle = new Bundle();
				bundle.putString("shippingCode", postInfo.getmShippingCode());
				bundle.putString("postNo", postInfo.getmPostNo());
				showActivityForResult(NoProcessedListingActivity.this, TaskDetailActivity.class, 265,
						bundle);
			}
		});
		mListView.setAdapter(mAdapter);

		initData();
	}
	
	/**
	 * Loads one page for the given user, day type and search text, and either replaces or extends
	 * mDataList depending on mRefreshState.
	 */
	private void queryAllByUserID(String pUseID, int currentPage,int pSize, int pDayType,String searchContent) {
		List<PostInfo> datas = null;
		datas = CommonDBManager.getInstance().getUnhandledData(currentPage,pSize,pUseID,searchContent,pDayType);
		if (mRefreshState == RefreshState.NONE) {
			mDataList.clear();
			mAdapter.notifyDataSetChanged();
		}
		if (datas != null && datas.size() > 0) {
			mDataList.addAll(datas);
			mAdapter.notifyDataSetChanged();
		} else {
			// The toast appears only while paging; a tab with no rows just shows an empty list.
			if (mRefreshState != RefreshState.NONE) {
					Toast.makeText(this, "没有更多数据了！", 0).show();
			}
			// Pull-up stays off after an empty page until setSearchType turns it back on; a short
			// page, such as 3 of 5 rows, leaves it on, so the next pull-up comes back empty.
			mRefreshListView.setPullLoadEnabled(false);
		}
		// Ends the pull-up animation on every call, including tab switches where no pull-up was in
		// progress.
		mRefreshListView.onPullUpRefreshComplete();
	}
	
	private void queryCountByUserID(String pUseID) {
		String count = CommonDBManager.getInstance().getUnhandledDataCount(pUseID);
		// The count string must hold at least four comma-separated fields in tab order (all, one
		// week, two weeks, more); for example "12,3,4,5" labels the tabs 12, 3, 4 and 5.
		String counts[] = count.split(",");
		
		mAllView.setText(getString(R.string.unhandled_task_number_all, counts[0]));
		mFirstWeekView.setText(getString(R.string.unhandled_task_number_first_week, counts[1]));
		mSecondWeekView.setText(getString(R.string.unhandled_task_number_second_week, counts[2]));
		mThirdWeekView.setText(getString(R.string.unhandled_task_number_third_week, counts[3]));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			setSearchType(StringConstants.DAY_ALL);
			break;
		case R.id.tv_first_week:
			setSearchType(StringConstants.DAY_ONE_WEEK);
			break;
		case R.id.tv_second_week:
			setSearchType(StringConstants.DAY_TWO_WEEKS);
			break;
		case R.id.tv_third_week:
			setSearchType(StringConstants.DAY_MORE);
			break;

		default:
			break;
		}
	}

	/**
	 * Resets the page, the filter and the state to NONE before querying, so queryAllByUserID
	 * clears the old rows rather than appending to them.
	 */
	public void setSearchType(int pType) {
		resetTab(pType);
		mCurrentPage = 0;
		mCurrentDayTyep = pType;
		mRefreshState = RefreshState.NONE;
		mRefreshListView.setPullLoadEnabled(true);
		queryAllByUserID(SuningStorageApplication.getInstance().getGlobleUserId(), mCurrentPage, PAGE_SIZE,mCurrentDayTyep, mSearchContent);
	}

	/**
	 * Sets every tab to black with its underline hidden, then highlights the tab that matches; a
	 * day type matching none of the four leaves no tab highlighted.
	 */
	public void resetTab(int pDayType) {
		mAllView.setTextColor(getResources().getColor(R.color.black));
		mFirstWeekView.setTextColor(getResources().getColor(R.color.black));
		mSecondWeekView.setTextColor(getResources().getColor(R.color.black));
		mThirdWeekView.setTextColor(getResources().getColor(R.color.black));
		
		mAllUnderlineView.setVisibility(View.INVISIBLE);
		mFirstWeekUnderlineView.setVisibility(View.INVISIBLE);
		mSecondWeekViewUnderlineView.setVisibility(View.INVISIBLE);
		mThirdWeekViewUnderlineView.setVisibility(View.INVISIBLE);
		if (pDayType == StringConstants.DAY_ALL) {
			mAllView.setTextColor(getResources().getColor(R.color.head_bg));
			mAllUnderlineView.setVisibility(View.VISIBLE);
		}
		if (pDayType == StringConstants.DAY_ONE_WEEK) {
			mFirstWeekView.setTextColor(getResources().getColor(R.color.head_bg));
			mFirstWeekUnderlineView.setVisibility(View.VISIBLE);
		}
		if (pDayType == StringConstants.DAY_TWO_WEEKS) {
			mSecondWeekView.setTextColor(getResources().getColor(R.color.head_bg));
			mSecondWeekViewUnderlineView.setVisibility(View.VISIBLE);
		}
		if (pDayType == StringConstants.DAY_MORE) {
			mThirdWeekView.setTextColor(getResources().getColor(R.color.head_bg));
			mThirdWeekViewUnderlineView.setVisibility(View.VISIBLE);
		}
		
	}

}
