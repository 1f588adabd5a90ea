/*
 * Receives packages at a site while the device may be offline. The download button pages through
 * the server's package list into downList, fetches their next-step data in one request, and then
 * replaces the local package table. Scans are checked only against that local database and
 * collected in data, which the ListView shows. The upload button sends stored scans in batches and
 * deletes each batch after it succeeds. All network results go through the handler, and the
 * request flag blocks scanning, downloading and uploading while any one of them runs.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PackageReceiveOfflineAdapter;
import com.mivaro.mobile.storage.addfunction.bean.PackageReceiveBean;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 包裹接收(离线)：先下载待入站包裹，离线扫描只记本地，有网时分批上传
 */
public class PackageReceiveOfflineActivity extends BaseActivity {
	/** 下载每页条数 */
	private static final int PAGE_SIZE = 100;

	private CommonHttpRequest request;
	private CommonDBManager dbManager;
	private TextToSpeechUtil textToSpeechUtil;
	/** 已扫待上传的包裹 */
	private List<PackageReceiveBean> data;
	/** 下载中累积的包裹 */
	private List<PackageReceiveBean> downList = new ArrayList<PackageReceiveBean>();
	/**
	 * This adapter holds the same list instance as data. reload clears and refills that instance
	 * instead of assigning a new list, so the adapter always sees the current rows.
	 */
	private PackageReceiveOfflineAdapter adapter;
	private ListView listView;
	private TextView num;
	private Button btn_send;
	/**
	 * These are read once in initUtils and passed with every request and local database query.
	 */
	private String userCode, siteId;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_package_receive_offline);
		setFinish(true);
		setNEED_SCAN_CODE(true);
	}

	@Override
	public void initUtils() {
		super.initUtils();
		request = CommonHttpRequest.getInstance();
		dbManager = CommonDBManager.getInstance();
		textToSpeechUtil = new TextToSpeechUtil(this);
		userCode = SuningStorageApplication.getInstance().getGlobleUserCode();
		siteId = SuningStorageApplication.getInstance().getSiteId();
		// initView builds the adapter on this list, so the list must exist before initView runs.
		data = new LinkedList<PackageReceiveBean>();
	}

	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("请扫描箱码");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Request code 1 is matched in onActivityResult, which reloads the list from the
				// database after a camera scan.
				Intent openCameraIntent = new Intent(PackageReceiveOfflineActivity.this, ScanActivity.class);
				openCameraIntent.putExtra("FLAG", PackageReceiveOfflineActivity.class.getSimpleName());
				startActivityForResult(openCameraIntent, 1);
			}
		});
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		// The starting intent must carry a bundle with a title; without one, getExtras returns
		// null and this line throws.
		title.setText(getIntent().getExtras().getString("title"));
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("下载");
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRequest()) {
					return;
				}
				// Downloading is refused while scans wait for upload, because nextStep deletes the
				// local package table before it saves the new download, and that would drop those
				// scans.
				if (data.size() > 0) {
					contextViewUtils.showToastShort("请先上传已扫包裹");
					return;
				}
				contextViewUtils.dialogCommon("提示", "下载将替换本地未扫包裹,是否确认下载?", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every branch of download, nextStep and their failure callbacks sets this
						// flag back to false, so it stays set only until the download ends.
						setRequest(true);
						contextViewUtils.showProgressDialog("正在下载包裹...");
						// Without this clear, pages from an earlier download would be mixed into
						// the new set.
						downList.clear();
						download(1);
					}
				});
			}
		});
	}

	@Override
	public void initView() {
		num = (TextView) findViewById(R.id.num);
		listView = (ListView) findViewById(R.id.listview);
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRequest()) {
					return;
				}
				if (data.size() == 0) {
					contextViewUtils.showToastShort("没有待上传的包裹");
					return;
				}
				setRequest(true);
				contextViewUtils.showProgressDialog("正在上传包裹...");
				// upload calls itself after each successful batch and stops only when the local
				// query returns no more scanned packages.
				upload();
			}
		});
		adapter = new PackageReceiveOfflineAdapter(this, data);
		listView.setAdapter(adapter);
		reload();
	}

	/** 从本地库重读已扫包裹和数量 */
	private void reload() {
		// The list is refilled from the database with unscanned rows excluded (the false
		// argument), so in-memory scans not yet stored disappear here.
		data.clear();
		List<PackageReceiveBean> scaned = dbManager.getScanedOfflinePackage(userCode, false);
		if (scaned != null) {
			data.addAll(scaned);
		}
		adapter.notifyDataSetChanged();
		setNum();
	}

	private void setNum() {
		// The unscanned figure is derived as the stored count minus the rows in data. For example,
		// a count of 137 with 5 scanned shows 5 scanned and 132 unscanned.
		int total = dbManager.getOfflinePkgCount(userCode);
		num.setText(Html.fromHtml("(已扫:" + StringUtils.fontColorGreen(data.size())
				+ " 未扫:" + StringUtils.fontColorRed(total - data.size()) + ")"));
	}

	/** 分页下载未入站包裹，取完后刷新其最新状态再存库 */
	private void download(final int page) {
		request.downPackage(userCode, siteId, String.valueOf(page), String.valueOf(PAGE_SIZE), new InterfaceHttpListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(Object result, Object... bindObj) {
				// bindObj[0] is the number of rows on this page and bindObj[1] is the page's list.
				// The list is read only when the count is positive.
				int count = (Integer) bindObj[0];
				if (count > 0) {
					downList.addAll((List<PackageReceiveBean>) bindObj[1]);
				}
				// A full page means more may follow. For example, 100 rows on page 1 requests page
				// 2, and 37 rows there ends the loop with 137 packages. A total that is an exact
				// multiple of 100 costs one extra request that returns 0 rows.
				if (count >= PAGE_SIZE) {
					download(page + 1);
				} else if (downList.isEmpty()) {
					setRequest(false);
					sendHandlerMsg(handler, "没有待接收的包裹", 200);
				} else {
					nextStep();
				}
			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				setRequest(false);
				sendHandlerMsg(handler, why, 200);
			}
		});
	}

	private void nextStep() {
		// The packagecustomer value of every downloaded package is joined with commas, for example
		// "A,B,C", and all of them are sent in one request.
		StringBuilder packIds = new StringBuilder();
		for (PackageReceiveBean bean : downList) {
			if (packIds.length() > 0) {
				packIds.append(",");
			}
			packIds.append(bean.getPackagecustomer());
		}
		request.nextStep(userCode, siteId, packIds.toString(), new InterfaceHttpListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onHttpSuccess(Object result, Object... bindObj) {
				List<PackageReceiveBean> nextSteps = (List<PackageReceiveBean>) bindObj[1];
				// The old table is deleted before the new data is saved, so the download replaces
				// local data rather than adding to it. This is the replacement the confirmation
				// dialog warns about.
				dbManager.deletePkgTable(userCode);
				boolean saved = dbManager.savePackageOffline(downList,
						nextSteps == null ? new ArrayList<PackageReceiveBean>() : nextSteps);
				setRequest(false);
				// Code 101 makes the handler reload the list and count after showing the message,
				// whether saving succeeded or not.
				sendHandlerMsg(handler, saved ? "下载成功,共" + downList.size() + "个包裹" : "保存包裹失败", 101);
			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				setRequest(false);
				sendHandlerMsg(handler, why, 200);
			}
		});
	}

	/** 每次最多上传20个已扫包裹，成功后删除并继续下一批 */
	private void upload() {
		// Passing true to this query gives the scanned packages to upload. When it returns null or
		// empty, every earlier batch has been deleted, so the loop reports success.
		final List<PackageReceiveBean> pkgs = dbManager.getScanedOfflinePackage(userCode, true);
		if (pkgs == null || pkgs.isEmpty()) {
			setRequest(false);
			sendHandlerMsg(handler, "上传成功", 101);
			return;
		}
		StringBuilder packIds = new StringBuilder();
		for (PackageReceiveBean bean : pkgs) {
			if (packIds.length() > 0) {
				packIds.append(",");
			}
			// Upload identifies packages by packId, while nextStep uses packagecustomer.
			packIds.append(bean.getPackId());
		}
		request.submitPackageOffline(userCode, siteId, packIds.toString(), new InterfaceHttpListener() {
			@Override
			public void onHttpSuccess(Object result, Object... bindObj) {
				// The uploaded batch is deleted before the recursive call, so the next query
				// returns the following batch. Without the delete, the same batch would be sent
				// again.
				dbManager.deletePkg(pkgs);
				upload();
			}

			@Override
			public void onHttpFailure(int errorCode, String why, Object... bindObj) {
				setRequest(false);
				// Failure also uses 101, so the list reloads and shows only the scans that remain
				// after the batches already uploaded and deleted.
				sendHandlerMsg(handler, why, 101);
			}
		});
	}

	@Override
	public void scanSuccess(String code) {
		// Scans are ignored while a download or upload is running, so data cannot change during
		// them.
		if (isRequest()) {
			return;
		}
		if (code == null || TextUtils.isEmpty(code.trim())) {
			contextViewUtils.showToastShort("扫描内容为空");
			return;
		}
		String packNbr = StringUtils.boxNumberAddZero(code);
		// 离线校验，与ScanActivity相同
		PackageReceiveBean bean = dbManager.checkPackageOffline(packNbr);
		// A null result means the code is not in the downloaded package table.
		if (bean == null) {
			textToSpeechUtil.speakXunFei("错误");
			contextViewUtils.showToastShort("无包裹号:" + packNbr);
		} else if (TextUtils.isEmpty(bean.getMessage())) {
			if (!TextUtils.isEmpty(bean.getAlertMsg())) {
				contextViewUtils.showToastShort(bean.getAlertMsg());
			}
			textToSpeechUtil.speakXunFei(bean.getAlertMusic());
			// The newest scan goes to the top, and setSelection(0) scrolls to it.
			data.add(0, bean);
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
			setNum();
			resetScan();
		} else {
			// A package with a message is rejected. The spoken error plays only when its
			// packagetransp is empty; otherwise only the message is shown.
			if (TextUtils.isEmpty(bean.getPackagetransp())) {
				textToSpeechUtil.speakXunFei("错误");
			}
			contextViewUtils.showToastShort(bean.getMessage());
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is dismissed for every message code, including ones the switch
			// ignores.
			contextViewUtils.dismissProgressDialog();
			switch (msg.what) {
			case 101:
				// 下载或上传结束，重读本地库
				reload();
				// fall through: 提示结果
			case 200:
				contextViewUtils.showToastShort(msg.obj == null ? "操作异常" : msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 相机扫描已在本地库标记，重读列表和数量
		if (requestCode == 1 && resultCode == StringConstants.SET_RESULT) {
			reload();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The speech helper is released when the activity ends.
		if (textToSpeechUtil != null) {
			textToSpeechUtil.onDestroy();
		}
	}
}
