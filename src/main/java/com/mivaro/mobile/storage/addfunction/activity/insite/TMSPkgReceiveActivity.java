/*
 * Screen for receiving packages by box code. A box code can come from the hardware scanner through
 * scanSuccess, which sends it to the pkgReceive call, and the callback posts the outcome to
 * handler as what 100 (a result bean) or 200 (failure text). The camera button instead opens
 * TMSScanActivity, which checks codes itself and hands back its collected beans, delivered here as
 * what 500. Both paths put new beans at the front of data, the full newest-first list, and then
 * rebuild showData from page one. Pulling up appends further pages. NO counts the scanned boxes
 * shown in tv_num.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.TMSPkgReceiveAdapter;
import com.mivaro.mobile.storage.addfunction.bean.TMSPkgReceiveBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpTMS;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.PageListUtil;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;
import com.mivaro.mobile.storage.widgets.PullUpListview;

import java.util.LinkedList;
import java.util.List;

/**
 * 网点收货-箱码明细
 *
 */
public class TMSPkgReceiveActivity extends BaseActivity {
	/**
	 * Paging list whose pull-up gesture calls loadMore.
	 */
	private PullUpListview listView;
	private TMSPkgReceiveAdapter adapter;
	/**
	 * data holds every received bean, newest first. showData is the list instance given to the
	 * adapter, holding pages 1..currentPage, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<TMSPkgReceiveBean> data, showData;
	
	private CommonHttpTMS httpTMS; // TMS接口
	// TTS语音提示
	private TextToSpeechUtil textToSpeechUtil;
	private TextView tv_num;

	/**
	 * Running count of scanned boxes on this screen: plus one per direct scan, plus the list size
	 * per camera return.
	 */
	private int NO = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog opened by scanSuccess is closed before any branch, so it closes on
			// success, on failure and on camera results alike.
			contextViewUtils.dismissProgressDialog();
			switch (msg.what) {
			// 此处的what是在其他线程（包括主线程）中发送的标识码
			case 100:
				// A successful call with a null result is reported as a scan error and is not
				// counted.
				if (msg.obj != null) {
					TMSPkgReceiveBean bean = (TMSPkgReceiveBean) msg.obj;
					// 提示
					contextViewUtils.showToastShort(bean.getAlertMsg());
					// TTS语音提示
					textToSpeechUtil.speakXunFei(bean.getAlertMusic());
					// 刷新
					scanNotifyDataSetChanged(bean);
					// 更新已扫数量
					setNo(++NO);
				} else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			// Failure text from request's onHttpFailure; the voice prompt for it was already
			// spoken in the callback.
			case 200:
				contextViewUtils.showToastShort(msg.obj.toString());
				break;
			// List from TMSScanActivity, forwarded by onActivityResult. A null or empty list
			// changes nothing, including the count.
			case 500:
				// 扫描返回
				@SuppressWarnings("unchecked")
				List<TMSPkgReceiveBean> lists = (List<TMSPkgReceiveBean>) msg.obj;
				if (lists != null && lists.size() > 0) {
					if (data == null) {
						data = new LinkedList<TMSPkgReceiveBean>();
					}
					// 列表中插入新数据
					data.addAll(0, lists);

					// 清除页面data
					if (showData == null) {
						showData = new LinkedList<TMSPkgReceiveBean>();
					}
					// showData is rebuilt from page one, because inserting at the front shifts
					// every page boundary.
					showData.clear();
					adapter.notifyDataSetChanged();

					// 初始化当页
					initCurrentPage();

					// listView加载新数据
					showData.addAll(PageListUtil.getPageList(data, currentPage));
					adapter.notifyDataSetChanged();
					// 更新已扫数量
					setNo(NO += lists.size());
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void setContentView(Bundle savedInstanceState) {
		// setNEED_SCAN_CODE(true) makes BaseActivity take scanner input, which arrives in
		// scanSuccess.
		setContentView(R.layout.activity_tms_pkg_receive);
		setFinish(false);
		setNEED_SCAN_CODE(true);
	}

	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("请扫描箱码");
		scan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent openCameraIntent = new Intent(TMSPkgReceiveActivity.this, TMSScanActivity.class);
				// FLAG carries this class's simple name, which TMSScanActivity.getAction compares
				// to choose the package-receive call.
				openCameraIntent.putExtra("FLAG", TMSPkgReceiveActivity.class.getSimpleName());
				startActivityForResult(openCameraIntent, TMSScanActivity.REQUEST_CODE_SCAN);
			}
		});
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		// The launching intent must carry a "title" extra.
		title.setText(getIntent().getExtras().getString("title"));
	}

	@Override
	public void initUtils() {
		super.initUtils();
		// The showData created here is the instance the adapter receives in initView.
		data = new LinkedList<TMSPkgReceiveBean>();
		showData = new LinkedList<TMSPkgReceiveBean>();

		httpTMS = new CommonHttpTMS();

		// 语音提示
		textToSpeechUtil = new TextToSpeechUtil(this);
	}

	@Override
	public void initView() {
		tv_num = (TextView) findViewById(R.id.tv_num);
		// The counter header starts at zero.
		tv_num.setText(Html.fromHtml("(已扫:" + StringUtils.fontColorGreen(0) + ")"));
		// listView
		listView = (PullUpListview) findViewById(R.id.pull_up_listview);
		adapter = new TMSPkgReceiveAdapter(this, showData);
		listView.setAdapter(adapter);
		listView.setPullUpCallBack(new PullUpListview.PullUpCallBack() {
			@Override
			public void onLoadingMore() {
				loadMore();
			}
		});
	}

	/**
	 * 设置已扫数量
	 */
	private void setNo(int No) {
		// 更新已扫数量
		tv_num.setText(Html.fromHtml("(已扫:" + StringUtils.fontColorGreen(NO) + ")"));
	}

	@Override
	public void scanSuccess(String code) {
		// While a check is pending, further scans are dropped. The flag is set before the request
		// and cleared in both callbacks. Empty or whitespace-only input gets a toast and no
		// request.
		if (!isRequest()) {
			if (code == null || TextUtils.isEmpty(code.trim())) {
				contextViewUtils.showToastShort("扫描内容为空");
			} else {
				setRequest(true);
				contextViewUtils.showProgressDialog("正在校验箱码...");
				// The code goes through boxNumberAddZero, just as in TMSScanActivity, so both
				// paths send the same box id.
				request(StringUtils.boxNumberAddZero(code));
			}
		}
	}

	/**
	 * 请求网络-箱码验证
	 * 
	 * @param packId
	 */
	private void request(String packId) {
		// The request is sent with the application's global user and company codes.
		httpTMS.pkgReceive(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(), packId, new InterfaceHttpListener() {
			@Override
			public void onHttpSuccess(Object result, Object... bindObj) {
				setRequest(false);
				sendHandlerMsg(handler, result, 100);
			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				setRequest(false);
				// When the failure carries a prompt in bindObj[0], that prompt is spoken;
				// otherwise a generic error word is spoken. Then the text goes to handler.
				if (bindObj != null && bindObj[0] != null) {
					// TTS语音提示
					textToSpeechUtil.speakXunFei((String) bindObj[0]);
				} else {
					// TTS语音提示
					textToSpeechUtil.speakXunFei("错误");
				}
				sendHandlerMsg(handler, why, 200);
			}
		});
	}

	/**
	 * 通知刷新
	 * 
	 * @param bean
	 */
	private void scanNotifyDataSetChanged(TMSPkgReceiveBean bean) {
		if (showData == null) {
			showData = new LinkedList<TMSPkgReceiveBean>();
		}
		if (data == null) {
			data = new LinkedList<TMSPkgReceiveBean>();
		}
		// The single bean goes at the front, then the view resets to the first page.
		data.add(0, bean);
		showData.clear();
		adapter.notifyDataSetChanged();

		// 初始化当页
		initCurrentPage();

		// listView加载新数据
		showData.addAll(PageListUtil.getPageList(data, currentPage));
		adapter.notifyDataSetChanged();
		// Scrolls to the top so the newest scan is visible.
		listView.setSelection(0);
	}

	/**
	 * 加载更多
	 */
	private void loadMore() {
		// loadMore works with pages of 10. With 25 rows it loads page 2 (10 < 25), then page 3 (20
		// < 25), then stops (30 >= 25). The loading indicator is finished on both paths.
		if (currentPage * 10 >= data.size()) {
			listView.finisheLoadingMore();
			return;
		}

		currentPage++;
		if (showData == null) {
			showData = new LinkedList<TMSPkgReceiveBean>();
		}
		if (data == null) {
			data = new LinkedList<TMSPkgReceiveBean>();
		}
		showData.addAll(PageListUtil.getPageList(data, currentPage));
		adapter.notifyDataSetChanged();

		// 结束加载更多
		listView.finisheLoadingMore();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (textToSpeechUtil != null) {
			// Releases the speech engine created in initUtils.
			textToSpeechUtil.onDestroy();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only scan-camera results that come back with SET_RESULT and an intent are used. The
		// "data" extra is the list TMSScanActivity attaches when the user confirms leaving.
		if (requestCode == TMSScanActivity.REQUEST_CODE_SCAN && resultCode == StringConstants.SET_RESULT && intent != null) {
			sendHandlerMsg(handler, intent.getSerializableExtra("data"), 500);
		}
	}
}
