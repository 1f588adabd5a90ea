/*
 * Ships out goods by box code with every scan checked online. Each scan sends the box code to the
 * server, which returns delivery-order rows; these are merged into data, and the ListView groups
 * them by delivery number. Submitting first fetches delivery orders that have no box codes. If any
 * exist, a dialog lets the user add them to the delivery numbers already scanned; otherwise the
 * scanned numbers are submitted after a confirmation. Every network result reaches the UI through
 * the handler, and the request flag keeps a scan or submit from starting while another call runs.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.bean.PickUpGoodsBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 提货出站：按箱码提取交货单，列表按交货单分组，提交出站
 */
public class PickUpGoodsActivity extends BaseActivity {
	private CommonHttpRequest request;
	private TextToSpeechUtil textToSpeechUtil;
	/**
	 * This is a LinkedList so it can be passed to ScanActivity as a Serializable extra. The
	 * adapter reads it directly, so it is changed in place and never replaced.
	 */
	private LinkedList<PickUpGoodsBean> data;
	private PickUpGoodsAdapter adapter;
	private ListView listView;
	private TextView num;
	/** 在站已扫包裹数 */
	private int inSite = 0;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pickup_goods);
		setFinish(false);
		setNEED_SCAN_CODE(true);
	}

	@Override
	public void initUtils() {
		super.initUtils();
		request = CommonHttpRequest.getInstance();
		data = new LinkedList<PickUpGoodsBean>();
		textToSpeechUtil = new TextToSpeechUtil(this);
	}

	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("请扫描箱码");
		scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openCameraIntent = new Intent(PickUpGoodsActivity.this, ScanActivity.class);
				openCameraIntent.putExtra("FLAG", PickUpGoodsActivity.class.getSimpleName());
				// The current counter and list go to ScanActivity so that its result, handled as
				// code 500, can replace both.
				openCameraIntent.putExtra("inSite", inSite);
				openCameraIntent.putExtra("dataPickUpGoods", data);
				startActivityForResult(openCameraIntent, 1);
			}
		});
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText(getIntent().getExtras().getString("title"));
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("提交");
		top_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isRequest()) {
					return;
				}
				// This flag blocks scans while the delivery-order request runs. Both callbacks
				// clear it.
				setRequest(true);
				contextViewUtils.showProgressDialog("正在获取交货单...");
				// The result holds the delivery orders without box codes, and the handler decides
				// in case 103 whether to show the selection dialog.
				request.pickUpGoodsDeliveryNo(SuningStorageApplication.getInstance().getGlobleUserCode(),
						SuningStorageApplication.getInstance().getSiteId(), new InterfaceHttpListener() {
							@Override
							public void onHttpSuccess(Object result, Object... bindObj) {
								setRequest(false);
								sendHandlerMsg(handler, result, 103);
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

	@Override
	public void initView() {
		num = (TextView) findViewById(R.id.num);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new PickUpGoodsAdapter();
		listView.setAdapter(adapter);
		refresh();
	}

	private void refresh() {
		// The header shows how many packages were counted as in site and how many distinct
		// delivery numbers are in the list.
		adapter.notifyDataSetChanged();
		num.setText(Html.fromHtml("(在站已扫:" + StringUtils.fontColorGreen(inSite)
				+ " 交货单:" + StringUtils.fontColorOrange(scannedDnos().size()) + ")"));
	}

	/** 已扫箱码所属的交货单 */
	private Set<String> scannedDnos() {
		// A LinkedHashSet removes repeated delivery numbers and keeps the order in which they
		// first appear. It collects every row in data, whatever the row's state.
		Set<String> dnos = new LinkedHashSet<String>();
		for (PickUpGoodsBean bean : data) {
			dnos.add(bean.getDELIVERYNO());
		}
		return dnos;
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
		String packNbr = StringUtils.boxNumberAddZero(code);
		for (PickUpGoodsBean bean : data) {
			// A code counts as already scanned only if a matching row has a state other than "0".
			// A listed row still in state "0" can be scanned and sent again.
			if (packNbr.equals(bean.getPACKAGECUSTOMER()) && !"0".equals(bean.getSTATE())) {
				contextViewUtils.showToastShort("该箱码已扫描");
				return;
			}
		}
		setRequest(true);
		contextViewUtils.showProgressDialog("正在校验箱码...");
		request.pickUpGoodsScan(SuningStorageApplication.getInstance().getGlobleUserCode(),
				SuningStorageApplication.getInstance().getSiteId(), packNbr, new InterfaceHttpListener() {
					@Override
					public void onHttpSuccess(Object result, Object... bindObj) {
						// bindObj[0] is the text to speak. It is spoken only if it is non-null and
						// not empty after removeNullString.
						if (bindObj[0] != null && !TextUtils.isEmpty(StringUtils.removeNullString((String) bindObj[0]))) {
							textToSpeechUtil.speakXunFei((String) bindObj[0]);
						}
						// 在站状态1、2计入在站已扫
						if ("1".equals(bindObj[1]) || "2".equals(bindObj[1])) {
							inSite += 1;
						}
						setRequest(false);
						sendHandlerMsg(handler, result, 102);
					}

					@Override
					public void onHttpFailure(int errorCode, String why, Object... bindObj) {
						// bindObj may be null or empty on failure, so the generic spoken error is
						// used then.
						if (bindObj != null && bindObj.length > 0 && bindObj[0] != null) {
							textToSpeechUtil.speakXunFei((String) bindObj[0]);
						} else {
							textToSpeechUtil.speakXunFei("错误");
						}
						setRequest(false);
						sendHandlerMsg(handler, why, 200);
					}
				});
	}

	/** 同ScanActivity：已存在的记录用新结果替换，新结果为未扫描状态时沿用旧状态 */
	private void merge(List<PickUpGoodsBean> newList) {
		// A new row replaces an existing row that PickUpGoodsBean.equals matches. If the new row's
		// state is "0", it takes the old row's state. For example, data [A state 1, B state 0]
		// merged with [A state 0, C state 0] becomes [A state 1, C state 0, B state 0].
		List<PickUpGoodsBean> equalList = new ArrayList<PickUpGoodsBean>();
		for (PickUpGoodsBean dataBean : newList) {
			for (PickUpGoodsBean dataBean1 : data) {
				if (dataBean.equals(dataBean1)) {
					if ("0".equals(dataBean.getSTATE())) {
						dataBean.setSTATE(dataBean1.getSTATE());
					}
					equalList.add(dataBean1);
					break;
				}
			}
		}
		if (equalList.size() > 0) {
			data.removeAll(equalList);
		}
		// New rows are prepended in the order the server returned them, so one scan's rows stay
		// together at the top for the adapter's grouping.
		data.addAll(0, newList);
	}

	/** 无箱码交货单选择框，确定后连同已扫交货单一起提交 */
	private void showNoPackageDialog(final List<PickUpGoodsBean> noPkgList) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_nopackageno_deliveryno);
		// The flags follow noPkgList by index and start unchecked. They survive view reuse because
		// getView reads them rather than the CheckBox.
		final boolean[] checked = new boolean[noPkgList.size()];
		ListView dialogList = (ListView) dialog.findViewById(R.id.listview);
		final BaseAdapter noPkgAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return noPkgList.size();
			}

			@Override
			public Object getItem(int position) {
				return noPkgList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(PickUpGoodsActivity.this).inflate(R.layout.list_item_nopkg_deliveryno, parent, false);
				}
				PickUpGoodsBean bean = noPkgList.get(position);
				((CheckBox) convertView.findViewById(R.id.checkBox)).setChecked(checked[position]);
				((TextView) convertView.findViewById(R.id.deliveryno)).setText(bean.getDELIVERYNO());
				((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.removeNullString(bean.getCUSTOMERNAME()));
				((TextView) convertView.findViewById(R.id.address)).setText(StringUtils.removeNullString(bean.getADDRESS()));
				return convertView;
			}
		};
		dialogList.setAdapter(noPkgAdapter);
		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap on the row toggles the flag, and the redraw updates the CheckBox.
				checked[position] = !checked[position];
				noPkgAdapter.notifyDataSetChanged();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// scannedDnos returns a new set each time, so adding the checked numbers does not
				// change data.
				Set<String> dnos = scannedDnos();
				for (int i = 0; i < checked.length; i++) {
					if (checked[i]) {
						dnos.add(noPkgList.get(i).getDELIVERYNO());
					}
				}
				// With no scanned and no checked numbers the dialog stays open.
				if (dnos.isEmpty()) {
					contextViewUtils.showToastShort("请扫描箱码或选择交货单");
					return;
				}
				dialog.dismiss();
				submit(dnos);
			}
		});
		dialog.show();
	}

	private void submit(Set<String> dnos) {
		// This guard also stops a second submit from the confirmation dialog while one is in
		// progress.
		if (isRequest()) {
			return;
		}
		setRequest(true);
		contextViewUtils.showProgressDialog("正在提交,请稍后...");
		request.pickUpGoodsSubmit(SuningStorageApplication.getInstance().getGlobleUserCode(),
				SuningStorageApplication.getInstance().getSiteId(), TextUtils.join(",", dnos), new InterfaceHttpListener() {
					@Override
					public void onHttpSuccess(Object result, Object... bindObj) {
						setRequest(false);
						sendHandlerMsg(handler, result, 104);
					}

					@Override
					public void onHttpFailure(int errorCode, String why, Object... bindObj) {
						setRequest(false);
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
			case 102:
				// A null result skips the merge but still refreshes, since the success callback
				// may already have raised the in-site counter.
				if (msg.obj != null) {
					contextViewUtils.showToastShort("扫描成功");
					merge((List<PickUpGoodsBean>) msg.obj);
					listView.setSelection(0);
					resetScan();
				}
				refresh();
				break;
			case 103:
				List<PickUpGoodsBean> noPkgList = (List<PickUpGoodsBean>) msg.obj;
				// The list is read without a null check, so a 103 result must carry a list.
				if (noPkgList.size() > 0) {
					showNoPackageDialog(noPkgList);
				} else if (data.isEmpty()) {
					contextViewUtils.showToastShort("请先扫描箱码");
				} else {
					contextViewUtils.dialogCommon("提示", "是否确认提交?", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							submit(scannedDnos());
						}
					});
				}
				break;
			case 104:
				// After a successful submit the list and counter start over.
				contextViewUtils.showToastShort(msg.obj == null ? "提交成功" : msg.obj.toString());
				data.clear();
				inSite = 0;
				refresh();
				break;
			case 200:
				contextViewUtils.showToastShort(msg.obj == null ? "扫描异常" : msg.obj.toString());
				break;
			case 500:
				// 相机扫描返回合并后的完整列表和在站数
				Intent intent = (Intent) msg.obj;
				List<PickUpGoodsBean> list = (List<PickUpGoodsBean>) intent.getSerializableExtra("data");
				if (list != null) {
					data.clear();
					data.addAll(list);
				}
				// If the result has no counter, the current value is kept.
				inSite = intent.getIntExtra("inSite", inSite);
				refresh();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The camera result is posted to the handler as code 500 rather than handled here, so
		// replacing the list and refreshing share the handler's path.
		if (requestCode == 1 && resultCode == StringConstants.SET_RESULT && intent != null) {
			sendHandlerMsg(handler, intent, 500);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (textToSpeechUtil != null) {
			textToSpeechUtil.onDestroy();
		}
	}

	/** 提货列表，同一交货单只在首行显示单号 */
	private class PickUpGoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(PickUpGoodsActivity.this).inflate(R.layout.list_item_pickup_goods, parent, false);
			}
			PickUpGoodsBean bean = data.get(position);
			TextView deliveryno = (TextView) convertView.findViewById(R.id.deliveryno);
			// A row shows its delivery number only when it starts a run of equal numbers. For
			// example, numbers [D1, D1, D2] show a header on rows 0 and 2.
			boolean first = position == 0 || !TextUtils.equals(bean.getDELIVERYNO(), data.get(position - 1).getDELIVERYNO());
			deliveryno.setVisibility(first ? View.VISIBLE : View.GONE);
			deliveryno.setText("交货单:" + bean.getDELIVERYNO());
			((ImageView) convertView.findViewById(R.id.img)).setImageResource(
					"0".equals(bean.getSTATE()) ? R.drawable.weisao : R.drawable.yisao);
			((TextView) convertView.findViewById(R.id.boxNo)).setText(StringUtils.removeNullString(bean.getPACKAGECUSTOMER()));
			((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.removeNullString(bean.getCUSTOMERNAME()));
			((TextView) convertView.findViewById(R.id.content)).setText(StringUtils.removeNullString(bean.getADDRESS()));
			((TextView) convertView.findViewById(R.id.date)).setText(StringUtils.removeNullString(bean.getDATEARRIVALPLANNED()));
			return convertView;
		}
	}
}
