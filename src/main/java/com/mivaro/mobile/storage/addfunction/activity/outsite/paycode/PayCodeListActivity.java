/*
 * Lists a customer's unpaid orders, lets the user pick some to pay, and closes the bill once
 * payment succeeds. initgetIntent reads the customer and shipping code from the intent and the
 * cached order ids from the local database; initView then starts a refresh whose listener calls
 * appGetScanPayInfo, and its result reaches the handler as message 100, which replaces dataUi.
 * notifyDataSetChanged rebuilds the position-keyed isSelected map, recomputes money and closes the
 * screen when no rows remain. The settle button opens PayCodeActivity with the selected ids, and a
 * paid result leads to closeBill, which updates the database and calls the close-bill service.
 * isRequest keeps these network calls from overlapping.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.paycode;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PayCodeAdapter;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillBean;
import com.mivaro.mobile.storage.addfunction.bean.PayCodeB2CBean;
import com.mivaro.mobile.storage.addfunction.bean.PayCodeBean;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpOriginal;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.android.extra.PullToRefreshBase;
import my.android.extra.PullToRefreshListView;

/**
 * 待支付订单列表
 */
@SuppressLint("UseSparseArrays")
public class PayCodeListActivity extends BaseActivity {
	/** 上拉刷新控件 */
	private PullToRefreshListView mRefreshListView;
	/** listview对象 */
	private ListView mListView;
	/** 适配器 */
	private PayCodeAdapter adapter;
	/** 选中 */
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	/** 界面数据 */
	private List<PayCodeB2CBean> dataUi = new ArrayList<PayCodeB2CBean>();
	/** 底部合计 */
	private TextView tv_money, tv_settle, tv_customer_name, tv_phone;
	/**
	 * Running total of the selected unpaid rows' totalPrice. getTotalMoney recomputes it from
	 * scratch, the item click listener adjusts it per tap, and setMoney displays it.
	 */
	private BigDecimal money = new BigDecimal("0");
	/** b2c合并(;间隔)缓存 */
	private String db_b2c;
	/** 扫码获得 */
	private String clientName;
	/** 扫码获得 */
	private String clientPhone;
	/** 扫码获得 */
	private String shippingCode;
	/** 支付成功的b2c */
	private String pay_success_b2c;

	/** 100 加载数据，101 移除已支付的b2c，200 提示信息 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// Runs on the main thread for messages that the network callbacks post through
		// sendHandlerMsg. Every message, including codes with no case, ends by dismissing the
		// progress dialog and stopping the refresh indicator.
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				dataUi.clear();
				dataUi.addAll((List<PayCodeB2CBean>) msg.obj);
				notifyDataSetChanged();
				break;
			case 101:
				// pay_success_b2c may hold several order ids joined by ";", as refreshSelected
				// builds them.
				if (pay_success_b2c.contains(";")) {
					String[] multiB2c = pay_success_b2c.split(";");
					// Matches are collected first and removed after the loops, so dataUi is never
					// changed while it is being iterated.
					List<PayCodeB2CBean> removeData = new ArrayList<PayCodeB2CBean>();
					for (String b2cNo : multiB2c) {
						for (PayCodeB2CBean bean : dataUi) {
							if (b2cNo.equals(bean.getB2cOrderId())) {
								removeData.add(bean);
								break;
							}
						}
					}
					dataUi.removeAll(removeData);
				} else {
					for (PayCodeB2CBean bean : dataUi) {
						if (pay_success_b2c.equals(bean.getB2cOrderId())) {
							// The break right after remove leaves the loop before the iterator
							// touches the modified list, which would otherwise throw
							// ConcurrentModificationException.
							dataUi.remove(bean);
							break;
						}
					}
				}
				notifyDataSetChanged();
				break;
			case 200:
				contextViewUtils.showToastShort((String) msg.obj);
				break;
			default:
				break;
			}
			contextViewUtils.dismissProgressDialog();
			mRefreshListView.setPullRefreshEnabled(false);
			mRefreshListView.onPullDownRefreshComplete();
		}
	};

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_paycode_list);
	}

	@Override
	public void initgetIntent() {
		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("clientName")) {
			clientName = intent.getStringExtra("clientName");
		}
		if (intent != null && intent.hasExtra("clientPhone")) {
			clientPhone = intent.getStringExtra("clientPhone");
		}
		if (intent != null && intent.hasExtra("shippingCode")) {
			shippingCode = intent.getStringExtra("shippingCode");
		}
		// These cached ids are the query key for appGetScanPayInfo, which refuses to run when they
		// are empty. The lookup comes after the extras because both of its keys come from the
		// intent.
		db_b2c = CommonDBManager.getInstance().getCustomerB2C(shippingCode,
				clientPhone);
	}

	@Override
	public void initUtils() {
		super.initUtils();
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		// The refresh button stays hidden; the list still loads once, from initView via
		// pullRefresh.
		top_right.setVisibility(View.GONE);
		top_right.setText("刷新");
		top_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pullRefresh();
			}
		});
		title.setText("待支付订单");
	}

	void pullRefresh() {
		if (mRefreshListView != null) {
			// Starts the list's pull-down refresh from code, since pull gestures are switched off;
			// the listener set in initView answers pull-down refreshes with appGetScanPayInfo.
			mRefreshListView.doPullRefreshing(false, 0);
		}
	}

	@Override
	public void initView() {
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_settle = (TextView) findViewById(R.id.tv_settle);
		tv_settle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dataUi == null || dataUi.size() == 0) {
					return;
				}
				// Builds a comma-joined list of the selected order ids with a trailing comma; with
				// rows 56888 and 77777 both ticked the extra is "56888,77777,". Selection is read
				// by position, so isSelected must match dataUi's current order.
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < dataUi.size(); i++) {
					if (isSelected.get(i))
						buffer.append(dataUi.get(i).getB2cOrderId())
								.append(",");
				}
				Bundle bundle = new Bundle();
				bundle.putString("b2c", buffer.toString());
				bundle.putString("clientPhone", clientPhone);
				bundle.putString("shippingCode", shippingCode);
				showActivityForResult(PayCodeListActivity.this,
						PayCodeActivity.class, StringConstants.REQUEST_CODE,
						bundle);
			}
		});
		// setMoney needs both tv_money and tv_settle, so it runs after they are found. Because
		// money is still zero here, the settle button starts disabled.
		setMoney();
		tv_customer_name = (TextView) findViewById(R.id.tv_customer_name);
		tv_customer_name.setText("顾客：" + StringUtils.checkName(clientName));
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_phone.setText("电话：" + StringUtils.filterPhone2(clientPhone));
		mRefreshListView = (PullToRefreshListView) findViewById(R.id.listiew_pull);
		mRefreshListView.setPullRefreshEnabled(false);// 设置下来刷新开关
		mRefreshListView.setPullLoadEnabled(false);
		mRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				appGetScanPayInfo();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {

			}
		});
		mListView = mRefreshListView.getRefreshableView();
		mListView.setFooterDividersEnabled(false);
		mListView.setCacheColorHint(0);
		mListView.setBackgroundColor(Color.parseColor("#EEEEEE"));
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (dataUi != null && dataUi.size() > 0) {
					CheckBox checkBox = (CheckBox) view
							.findViewWithTag("check" + position);
					// Rows with payment status "01" are already paid and can never be selected.
					// The checkbox is found by the tag "check" plus the position, so the adapter's
					// row views must carry that tag.
					if ("01".equals(dataUi.get(position).getPaymentStatus())) {
						checkBox.setChecked(false);
						isSelected.put(position, false);
					} else {
						checkBox.setChecked(!checkBox.isChecked());
						isSelected.put(position, checkBox.isChecked());
						if (checkBox.isChecked()) {
							// Example: with totals 19.8 and 20 both selected the sum is 39.8;
							// unticking the first gives 20, and ticking it again gives 39.8.
							money = money.add(new BigDecimal(dataUi.get(
									position).getTotalPrice()));
						} else {
							money = money.subtract(new BigDecimal(dataUi.get(
									position).getTotalPrice()));
							// Floors the total at zero, so a subtraction never shows a negative
							// amount.
							if (money.doubleValue() <= 0) {
								money = new BigDecimal("0");
							}
						}
						setMoney();
					}
				}
			}
		});
		// The adapter receives the same dataUi and isSelected objects, and this class only mutates
		// them in place and never reassigns them.
		adapter = new PayCodeAdapter(this, dataUi, isSelected);
		mListView.setAdapter(adapter);
		pullRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result that carries pay_success_b2c starts closing the bill; any other result
		// leaves the list untouched.
		if (resultCode == StringConstants.RESULT_CODE && data != null
				&& data.hasExtra("pay_success_b2c")) {
			// 支付成功
			pay_success_b2c = data.getStringExtra("pay_success_b2c");
			closeBill();
		}
	}

	/** 扫码支付条形码信息查询 */
	private void appGetScanPayInfo() {
		// isRequest blocks a second request while one is in flight; setRequest(false) in both
		// callbacks clears it.
		if (isRequest)
			return;
		if (TextUtils.isEmpty(db_b2c)) {
			// b2c缓存为空
			sendHandlerMsg(handler, "B2C单号为空", 200);
			return;
		}
		setRequest(true);
		mRefreshListView.setPullRefreshEnabled(false);
		CommonHttpRequest.getInstance().appGetScanPayInfo(
				shippingCode,
				SuningStorageApplication.getInstance().getGlobleUserId(),
				db_b2c, new InterfaceHttpListener() {

					@Override
					public void onHttpSuccess(Object result, Object... bindObj) {
						if (result != null) {
							// Code 100 hands the result list to the handler, which replaces dataUi
							// on the main thread.
							sendHandlerMsg(handler, result, 100);
						}
						setRequest(false);
					}

					@Override
					public void onHttpFailure(int errorCode, String why,
							Object... bindObj) {
						if (!TextUtils.isEmpty(why)) {
							sendHandlerMsg(handler, why, 200);
						}
						setRequest(false);
					}
				});
	}

	/** 关闭订单 */
	private void closeBill() {
		// Closing also stops quietly when the database has no box code for the paid ids.
		if (TextUtils.isEmpty(pay_success_b2c) || isRequest) {
			return;
		}
		// 通过b2c单号查询箱子码
		String postNo = CommonDBManager.getInstance().getPostNoByB2C(
				shippingCode, clientPhone, pay_success_b2c);
		if (TextUtils.isEmpty(postNo)) {
			return;
		}
		// The database status is updated before the network call, so the payment stays recorded
		// even when closing the bill fails afterward.
		updatePayCodeStatus();
		setRequest(true);
		contextViewUtils.showProgressDialog("支付成功,自动销单中...", false);
		CloseBillBean closeBillBean = new CloseBillBean();
		closeBillBean.setCloseType("0001");// 正常销单
		closeBillBean.setUserId(SuningStorageApplication.getInstance()
				.getGlobleUserId());
		closeBillBean.setShippingCode(shippingCode);
		closeBillBean.setPostPkNo(postNo);
		closeBillBean.setRemark("1000");
		CommonHttpOriginal.getInstance().closeBill(closeBillBean,
				new InterfaceHttpListener() {

					@Override
					public void onHttpSuccess(Object result, Object... bindObj) {
						if (result != null) {
							// An empty server message is replaced by a default success text before
							// it is shown as a toast.
							if (TextUtils.isEmpty((String) result))
								result = "销单成功";
							sendHandlerMsg(handler, result, 200);
							if (!TextUtils.isEmpty(pay_success_b2c)) {
								// 关闭成功移除列表中b2c单号
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										List<PayCodeB2CBean> tempList = new ArrayList<PayCodeB2CBean>();
										for (PayCodeB2CBean temp : dataUi) {
											// A row matches when its id occurs inside the
											// pay_success_b2c text, so a ";"-joined value removes
											// every listed order in one pass.
											if (pay_success_b2c.contains(temp.getB2cOrderId())){
												tempList.add(temp);
											}
										}
										if (tempList.size() > 0) {
											dataUi.removeAll(tempList);
											// notifyDataSetChanged rebuilds the selection and the
											// total, and it finishes the screen if no rows remain.
											notifyDataSetChanged();
										}
									}
								});
							}
						}
						setRequest(false);
					}

					@Override
					public void onHttpFailure(int errorCode, String why,
							Object... bindObj) {
						if (!TextUtils.isEmpty(why)) {
							sendHandlerMsg(handler, why, 200);
						} else {
							// Message 0 has no case in the handler, but the handler still
							// dismisses the progress dialog and stops the refresh indicator.
							handler.sendEmptyMessage(0);
						}
						setRequest(false);
					}
				});
	}

	/** 更新数据库中支付成功的b2c单号状态 */
	private void updatePayCodeStatus() {
		// Records the paid ids for this user, shipping code and phone in the local database.
		CommonDBManager.getInstance().updatePayCodeStatus(
				SuningStorageApplication.getInstance().getGlobleUserId(),
				shippingCode, clientPhone, pay_success_b2c);
	}

	/** 测试数据 */
	void testData() {
		if (isRequest)
			return;
		// Fills the list with two fixed groups of two items each, with totals 19.8 and 20, then
		// runs the same refresh steps as notifyDataSetChanged except the finish on an empty list.
		dataUi.clear();
		setRequest(true);
		mRefreshListView.setPullRefreshEnabled(false);
		List<PayCodeBean> list = new ArrayList<PayCodeBean>();
		for (int i = 0; i < 2; i++) {
			PayCodeBean payCodeBean = new PayCodeBean();
			payCodeBean.setOrderItemId("oms111111");
			payCodeBean.setVbeln("SAP11111");
			payCodeBean.setB2cOrderId("b2c11111");
			payCodeBean.setSaleQty("10");
			payCodeBean.setSalePrice("9.9");
			payCodeBean.setPrice("9.9");
			payCodeBean
					.setCmmdtyName("孕妇棉衣孕妇装秋冬装2015时尚韩版棉袄棉服大衣加厚大码外套上衣米白");
			payCodeBean.setMemName("张三");
			payCodeBean.setMobPhoneNum("13000000000");
			list.add(payCodeBean);
		}
		PayCodeB2CBean payCodeB2CBean = new PayCodeB2CBean();
		payCodeB2CBean.setB2cOrderId("56888");
		payCodeB2CBean.setTotalPrice("19.8");
		payCodeB2CBean.setListPayCodeBean(list);
		dataUi.add(payCodeB2CBean);

		list = new ArrayList<PayCodeBean>();
		for (int i = 0; i < 2; i++) {
			PayCodeBean payCodeBean = new PayCodeBean();
			payCodeBean.setOrderItemId("oms111111");
			payCodeBean.setVbeln("SAP11111");
			payCodeBean.setB2cOrderId("b2c11111");
			payCodeBean.setSaleQty("10");
			payCodeBean.setSalePrice("10");
			payCodeBean.setPrice("10");
			payCodeBean
					.setCmmdtyName("孕妇棉衣孕妇装秋冬装2015时尚韩版棉袄棉服大衣加厚大码外套上衣米白");
			payCodeBean.setMemName("张三");
			payCodeBean.setMobPhoneNum("13000000000");
			list.add(payCodeBean);
		}
		PayCodeB2CBean payCodeB2CBean2 = new PayCodeB2CBean();
		payCodeB2CBean2.setB2cOrderId("77777");
		payCodeB2CBean2.setTotalPrice("20");
		payCodeB2CBean2.setListPayCodeBean(list);
		dataUi.add(payCodeB2CBean2);
		refreshSelected();
		adapter.notifyDataSetChanged();
		mListView.setSelection(0);
		getTotalMoney();
		setRequest(false);
		mRefreshListView.setPullRefreshEnabled(false);
		mRefreshListView.onPullDownRefreshComplete();
	}

	/** 记忆选择状态 */
	void refreshSelected() {
		// Selection is rebuilt from scratch because its keys are list positions, which shift
		// whenever dataUi changes. Paid rows ("01") start unselected and their ids are appended to
		// pay_success_b2c with ";" after each, e.g. "56888;77777;"; every other row starts
		// selected.
		isSelected.clear();
		pay_success_b2c = "";
		for (int i = 0; i < dataUi.size(); i++) {
			if ("01".equals(dataUi.get(i).getPaymentStatus())) {
				// 已支付状态
				pay_success_b2c += dataUi.get(i).getB2cOrderId() + ";";
				isSelected.put(i, false);
			} else {
				isSelected.put(i, true);
			}
		}
	}

	/** 设置金额 0金额立即结算按钮不能点击 */
	void setMoney() {
		// Only a total of exactly zero disables the settle button.
		if (money.doubleValue() == 0)
			tv_settle.setEnabled(false);
		else
			tv_settle.setEnabled(true);
		tv_money.setText("￥" + money);
	}

	/** 获取价格合计 */
	void getTotalMoney() {
		money = new BigDecimal("0");
		for (int i = 0; i < dataUi.size(); i++) {
			// Sums the same unpaid rows that refreshSelected preselects, so after a reload the
			// total matches the ticked boxes; totals of 19.8 and 20 give 39.8.
			if (!"01".equals(dataUi.get(i).getPaymentStatus())) {
				money = money.add(new BigDecimal(dataUi.get(i).getTotalPrice()));
			}
		}
		setMoney();
	}

	/** 刷新列表 */
	void notifyDataSetChanged() {
		// The order matters: the selection is rebuilt before the adapter redraws and reads it, and
		// the total is recomputed afterward.
		refreshSelected();
		adapter.notifyDataSetChanged();
		mListView.setSelection(0);
		getTotalMoney();
		if (dataUi.size() == 0) {
			// 已经为零 关闭该界面
			setResult(2);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
