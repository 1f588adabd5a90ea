/*
 * Each scanned box code is zero-padded and sent to the server. On success the handler shows the
 * bean's alert or message, speaks its alertMusic value and puts it at the top of data. On failure
 * the callback speaks the text in bindObj[0], or "错误" when there is none, and posts the reason as
 * a toast. Batches from ScanActivity arrive through onActivityResult and are added at the top in
 * their given order. The counter is simply data.size(); this class does not de-duplicate entries.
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
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PackageReceiveAdapter;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * 包裹接收(在线)：扫描箱码即入站，列表最新的在前
 */
public class PackageReceiveActivity extends BaseActivity {
	private CommonHttpRequest request;
	private TextToSpeechUtil textToSpeechUtil;
	private List<PackageReceiveBean> data;
	private PackageReceiveAdapter adapter;
	private ListView listView;
	private TextView num;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_package_receive);
		setFinish(false);
		setNEED_SCAN_CODE(true);
	}

	@Override
	public void initUtils() {
		super.initUtils();
		request = CommonHttpRequest.getInstance();
		data = new LinkedList<PackageReceiveBean>();
		// Holds speech resources; onDestroy releases them.
		textToSpeechUtil = new TextToSpeechUtil(this);
	}

	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("请扫描箱码");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the two-stage screens, the camera always opens ScanActivity, because
				// there is only one stage.
				Intent openCameraIntent = new Intent(PackageReceiveActivity.this, ScanActivity.class);
				openCameraIntent.putExtra("FLAG", PackageReceiveActivity.class.getSimpleName());
				startActivityForResult(openCameraIntent, 1);
			}
		});
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText(getIntent().getExtras().getString("title"));
	}

	@Override
	public void initView() {
		num = (TextView) findViewById(R.id.num);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new PackageReceiveAdapter(this, data);
		listView.setAdapter(adapter);
		setNum();
	}

	private void setNum() {
		// Example: three received boxes show "(已扫:3)" with the number in green.
		num.setText(Html.fromHtml("(已扫:" + StringUtils.fontColorGreen(data.size()) + ")"));
	}

	@Override
	public void scanSuccess(String code) {
		if (isRequest()) {
			return;
		}
		if (code == null || TextUtils.isEmpty(code.trim())) {
			contextViewUtils.showToastShort("扫描内容为空");
			return;
		}
		// Cleared in both callbacks, so a scan during a pending check is dropped by the guard
		// above.
		setRequest(true);
		contextViewUtils.showProgressDialog("正在校验箱码...");
		request.packageReceiveScan(SuningStorageApplication.getInstance().getGlobleUserCode(),
				SuningStorageApplication.getInstance().getSiteId(),
				StringUtils.boxNumberAddZero(code), new InterfaceHttpListener() {
					@Override
					public void onHttpSuccess(Object result, Object... bindObj) {
						setRequest(false);
						sendHandlerMsg(handler, result, 100);
					}

					@Override
					public void onHttpFailure(int errorCode, String why, Object... bindObj) {
						setRequest(false);
						// bindObj may be null, empty or hold null, so each case falls back to the
						// generic spoken text.
						if (bindObj != null && bindObj.length > 0 && bindObj[0] != null) {
							// Speech starts here on the callback's thread, before the toast is
							// posted to the handler.
							textToSpeechUtil.speakXunFei((String) bindObj[0]);
						} else {
							textToSpeechUtil.speakXunFei("错误");
						}
						sendHandlerMsg(handler, why, 200);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			contextViewUtils.dismissProgressDialog();
			switch (msg.what) {
			case 100:
				if (msg.obj != null) {
					PackageReceiveBean bean = (PackageReceiveBean) msg.obj;
					// A non-empty alert message takes priority over the general message; when both
					// are empty, no toast is shown.
					String tip = TextUtils.isEmpty(bean.getAlertMsg()) ? bean.getMessage() : bean.getAlertMsg();
					if (!TextUtils.isEmpty(tip)) {
						contextViewUtils.showToastShort(tip);
					}
					textToSpeechUtil.speakXunFei(bean.getAlertMusic());
					// Newest entry goes on top; refresh then scrolls to it.
					data.add(0, bean);
					refresh();
				} else {
					contextViewUtils.showToastShort("扫描异常");
				}
				// Runs for every success reply, even one whose result is null.
				resetScan();
				break;
			case 200:
				contextViewUtils.showToastShort(msg.obj == null ? "扫描异常" : msg.obj.toString());
				break;
			case 500:
				List<PackageReceiveBean> lists = (List<PackageReceiveBean>) msg.obj;
				if (lists != null && lists.size() > 0) {
					// Keeps the batch's own order at the top. Example: [X, Y] added to [A] gives
					// [X, Y, A].
					data.addAll(0, lists);
					refresh();
				}
				break;
			default:
				break;
			}
		}
	};

	private void refresh() {
		adapter.notifyDataSetChanged();
		// Scrolls to the first row so the newest entry is visible.
		listView.setSelection(0);
		setNum();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 相机连续扫描返回的包裹，最新的在前
		if (requestCode == 1 && resultCode == StringConstants.SET_RESULT && intent != null) {
			sendHandlerMsg(handler, intent.getSerializableExtra("data"), 500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where initUtils never created the helper.
		if (textToSpeechUtil != null) {
			textToSpeechUtil.onDestroy();
		}
	}
}
