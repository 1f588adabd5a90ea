/*
 * Runs a two-stage scan flow. While shpmntNo is empty, a scan is taken as a shipment number. It is
 * zero-padded and checked on the server, and the reply becomes the current shipment through
 * setShipment: a next-site attribute plus a package list. Once a shipment is set, each scan is a
 * package number checked against it, and mark merges the returned rows into data. A successful
 * submit resets to the first stage. Network callbacks only post messages to handler, which makes
 * every UI change. The request flag blocks a new scan or submit while another call is pending.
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
import com.mivaro.mobile.storage.addfunction.adapter.LeaveSiteAdapter;
import com.mivaro.mobile.storage.addfunction.bean.LeaveSiteBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * 返库离站：先扫运单号取包裹列表，再逐个扫描包裹，最后提交
 */
public class LeaveSiteActivity extends BaseActivity {
	private CommonHttpRequest request;
	private List<LeaveSiteBean> data;
	private LeaveSiteAdapter adapter;
	private ListView listView;
	private TextView shipmentNo, num;
	/** 当前运单号，为空时扫描内容作为运单号 */
	private String shpmntNo = "";
	/**
	 * Comes from the shipment check and is sent with every package scan and with the submit.
	 */
	private String siteNextAttrib = "";

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_leave_site);
		setFinish(false);
		setNEED_SCAN_CODE(true);
	}

	@Override
	public void initUtils() {
		super.initUtils();
		request = CommonHttpRequest.getInstance();
		// The adapter gets this same list object in initView, so the code changes it in place and
		// never replaces it.
		data = new LinkedList<LeaveSiteBean>();
	}

	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("请扫描运单号");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a shipment, a single-code capture screen opens. With one, ScanActivity
				// opens with the shipment and attribute for continuous scanning. Both use request
				// code 1, and onActivityResult here reacts only to a SET_RESULT that carries
				// "data".
				if (TextUtils.isEmpty(shpmntNo)) {
					startActivityForResult(new Intent(LeaveSiteActivity.this, DefaultCaptureActivity.class), 1);
				} else {
					Intent openCameraIntent = new Intent(LeaveSiteActivity.this, ScanActivity.class);
					openCameraIntent.putExtra("FLAG", LeaveSiteActivity.class.getSimpleName());
					openCameraIntent.putExtra("shpmnt", shpmntNo);
					openCameraIntent.putExtra("siteNextAttrib", siteNextAttrib);
					startActivityForResult(openCameraIntent, 1);
				}
			}
		});
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		// The launching intent must carry extras with a "title"; without extras, getExtras() is
		// null and this line throws.
		title.setText(getIntent().getExtras().getString("title"));
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("提交");
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(shpmntNo)) {
					contextViewUtils.showToastShort("请先扫描运单号");
					return;
				}
				contextViewUtils.dialogCommon("提示", "是否确认提交?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Checked again on confirm, so a tap during a pending scan or an earlier
						// submit is ignored.
						if (isRequest()) {
							return;
						}
						setRequest(true);
						contextViewUtils.showProgressDialog("正在提交,请稍后...");
						request.leaveSiteSubmit(SuningStorageApplication.getInstance().getGlobleUserCode(),
								SuningStorageApplication.getInstance().getSiteId(), siteNextAttrib, shpmntNo,
								new InterfaceHttpListener() {
									@Override
									public void onHttpSuccess(Object result, Object... bindObj) {
										setRequest(false);
										// Code 102 shows the result text and then clears the
										// shipment back to the first stage.
										sendHandlerMsg(handler, result, 102);
									}

									@Override
									public void onHttpFailure(int errorCode, String why, Object... bindObj) {
										setRequest(false);
										sendHandlerMsg(handler, why, 200);
									}
								});
					}
				});
			}
		});
	}

	@Override
	public void initView() {
		shipmentNo = (TextView) findViewById(R.id.shipmentNo);
		num = (TextView) findViewById(R.id.num);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new LeaveSiteAdapter(this, data);
		listView.setAdapter(adapter);
		// Starts in the shipment stage with an empty list and hides the shipment label.
		setShipment("", "", null);
	}

	/** 设置当前运单；空运单号回到扫描运单状态 */
	private void setShipment(String shpmnt, String nextAttrib, List<LeaveSiteBean> list) {
		shpmntNo = shpmnt;
		siteNextAttrib = nextAttrib;
		// Replaces the contents in place. Passing a null list leaves data empty.
		data.clear();
		if (list != null) {
			data.addAll(list);
		}
		if (TextUtils.isEmpty(shpmnt)) {
			shipmentNo.setVisibility(View.GONE);
			scan_code.setHint("请扫描运单号");
		} else {
			shipmentNo.setVisibility(View.VISIBLE);
			shipmentNo.setText("当前运单:" + shpmnt);
			scan_code.setHint("请扫描包裹号");
		}
		// Clears the input so the next scan starts from an empty field.
		scan_code.setText("");
		refresh();
	}

	private void refresh() {
		adapter.notifyDataSetChanged();
		// A row counts as scanned once its newShpmntNo is non-empty. Example: 5 rows, 2 of them
		// filled, show "已扫:2 未扫:3".
		int scaned = 0;
		for (LeaveSiteBean bean : data) {
			if (!TextUtils.isEmpty(bean.getNewShpmntNo())) {
				scaned++;
			}
		}
		num.setText(Html.fromHtml("(已扫:" + StringUtils.fontColorGreen(scaned)
				+ " 未扫:" + StringUtils.fontColorRed(data.size() - scaned) + ")"));
	}

	/** 扫描结果替换列表中相同的包裹行，新包裹加在最前 */
	private void mark(List<LeaveSiteBean> list) {
		// Walks the list backwards so that new rows, each inserted at index 0, keep their order.
		// Example: new [A, B] puts B first and then A, so data starts with A, B. Matching uses
		// LeaveSiteBean's equals.
		for (int i = list.size() - 1; i >= 0; i--) {
			LeaveSiteBean bean = list.get(i);
			int index = data.indexOf(bean);
			if (index >= 0) {
				data.set(index, bean);
			} else {
				data.add(0, bean);
			}
		}
		refresh();
	}

	@Override
	public void scanSuccess(String code) {
		if (isRequest()) {
			return;
		}
		// Null, empty and whitespace-only codes are rejected before the request flag is set.
		if (code == null || TextUtils.isEmpty(code.trim())) {
			contextViewUtils.showToastShort("扫描内容为空");
			return;
		}
		// Set before either branch and cleared only in that request's callback, so only one check
		// is ever pending.
		setRequest(true);
		if (TextUtils.isEmpty(shpmntNo)) {
			// The padded number is captured so the handler stores the same value the server
			// checked.
			final String shpmnt = StringUtils.shipmentAddZero(code);
			contextViewUtils.showProgressDialog("正在校验运单...");
			request.leaveSiteCheckShipment(SuningStorageApplication.getInstance().getGlobleUserCode(),
					SuningStorageApplication.getInstance().getSiteId(), shpmnt, new InterfaceHttpListener() {
						@Override
						public void onHttpSuccess(Object result, Object... bindObj) {
							setRequest(false);
							// bindObj[0] carries the package list. The array order (number,
							// attribute, list) must match the casts in case 100.
							sendHandlerMsg(handler, new Object[]{shpmnt, result, bindObj[0]}, 100);
						}

						@Override
						public void onHttpFailure(int errorCode, String why, Object... bindObj) {
							setRequest(false);
							sendHandlerMsg(handler, why, 200);
						}
					});
		} else {
			contextViewUtils.showProgressDialog("正在校验包裹...");
			// The package number is zero-padded and sent together with the current shipment and
			// its attribute.
			request.leaveSiteScanPackage(SuningStorageApplication.getInstance().getGlobleUserCode(),
					SuningStorageApplication.getInstance().getSiteId(), StringUtils.boxNumberAddZero(code),
					siteNextAttrib, shpmntNo, new InterfaceHttpListener() {
						@Override
						public void onHttpSuccess(Object result, Object... bindObj) {
							setRequest(false);
							sendHandlerMsg(handler, result, 101);
						}

						@Override
						public void onHttpFailure(int errorCode, String why, Object... bindObj) {
							setRequest(false);
							sendHandlerMsg(handler, why, 200);
						}
					});
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Every message closes the progress dialog first, whichever request it answers.
			contextViewUtils.dismissProgressDialog();
			switch (msg.what) {
			case 100:
				Object[] shipment = (Object[]) msg.obj;
				setShipment((String) shipment[0], (String) shipment[1], (List<LeaveSiteBean>) shipment[2]);
				break;
			case 101:
				// A null result counts as a failure, and resetScan runs only after a successful
				// package scan.
				if (msg.obj != null) {
					contextViewUtils.showToastShort("扫描成功");
					mark((List<LeaveSiteBean>) msg.obj);
					resetScan();
				} else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			case 102:
				contextViewUtils.showToastShort(msg.obj.toString());
				setShipment("", "", null);
				break;
			case 200:
				// Failures without a reason show a generic message.
				contextViewUtils.showToastShort(msg.obj == null ? "扫描异常" : msg.obj.toString());
				break;
			case 500:
				// Case 500 takes a batch from the camera screen; a null or empty batch changes
				// nothing.
				List<LeaveSiteBean> list = (List<LeaveSiteBean>) msg.obj;
				if (list != null && list.size() > 0) {
					mark(list);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 相机连续扫描返回的包裹行
		if (requestCode == 1 && resultCode == StringConstants.SET_RESULT && intent != null) {
			sendHandlerMsg(handler, intent.getSerializableExtra("data"), 500);
		}
	}
}
