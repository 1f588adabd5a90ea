/*
 * Takes payment for one of a delivery's outstanding bills on a card terminal, then closes the bill
 * for the posts that were paid. CommonDBManager supplies the bill list, with merge bills first and
 * OMS bills after them. The user picks a bill and taps pay, which starts three
 * startActivityForResult hand-offs to an external payment app in turn: a query, a payment and a
 * completion notice, each answered in onActivityResult. Shared fields (orderNumber, orderType,
 * resultMessage, searchMsg, bankMessage) carry results from one step to the next, and mHandler
 * runs the pay-request and pay-success steps. After a successful payment the local records are
 * updated, the list is reloaded and CloseBillProcessor, built around mHandler, is asked to close
 * the bill; its outcomes arrive as the CLOSEBILL_* messages.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.android.eptapi.DeviceService;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.adapter.PayBillAdapter;
import com.mivaro.mobile.storage.addfunction.bean.BankPayMessage;
import com.mivaro.mobile.storage.addfunction.bean.PayBill;
import com.mivaro.mobile.storage.addfunction.bean.PayResultMessage;
import com.mivaro.mobile.storage.addfunction.bean.SearchMessage;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.logical.closebill.CloseBillProcessor;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.ui.task.CloseCompleteActivity;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PayBillActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for mHandler. PAY_REQUEST is sent after the user confirms the amount and
     * PAY_SUCCESS after a successful payment result; the handler treats the CLOSEBILL_* codes as
     * close-bill outcomes.
     */
    private static final int PAY_REQUEST = 0;// 消费请求
    private static final int PAY_SUCCESS = 1;// 消费成功
    private static final int CLOSEBILL_SUCCESS = 4;// 销单成功
    private static final int CLOSEBILL_ERROR = 5;//消费成功，销单失败
    private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;

    /**
     * Request codes for startActivityForResult: the 100x set belongs to the traffic* flow and the
     * 200x set to the bank* flow. onActivityResult dispatches on them, so every value must stay
     * distinct.
     */
    private static final int JH_RESULT_CODE_PAY = 1001;
    private static final int JH_RESULT_CODE_SEARCH = 1002;
    private static final int JH_RESULT_CODE_COMPLETE = 1003;
	private static final int YL_RESULT_CODE_PAY = 2001;
	private static final int YL_RESULT_CODE_SEARCH = 2002;
	private static final int YL_RESULT_CODE_COMPLETE = 2003;
	private static final int YL_RESULT_CODE_RELOGIN = 2004;
	/**
	 * onClick and mHandler read this to choose the traffic* methods (0) or the bank* methods (any
	 * other value).
	 */
	private int flag = 1;// 0：交行设备标志位；1：银联设备标志位

    private TextView txt_person_info;
    private TextView txt_pay;
    private TextView tv_money;
    private ListView payListView;
  
    private CommonDBManager manager;
    /**
     * Carry data between steps: resultMessage holds the traffic query and payment results,
     * searchMsg the bank query result and bankMessage the bank payment result; each is replaced on
     * every new result.
     */
    private PayResultMessage resultMessage;
    private BankPayMessage bankMessage;
    private SearchMessage searchMsg;
    private ContextViewUtils contextViewUtils;
    private ProgressDialog progressDialog;
    private PayBillAdapter adapter;
    private String shippingCode;
    private String mergeBillNum;
    private String postNo;
    private String postNos;
    private String clientMobiel;
    private String clientName;
    private String orderNumber;
    private String orderType;
    /**
     * Holds the selected bill's arrears until the query result arrives, then the formatted amount
     * shown in the confirmation dialog.
     */
    private String orderAmount;
    /**
     * Backing list shared with PayBillAdapter. refreshPayList clears and refills this same
     * instance rather than replacing it, so the adapter always sees the current data.
     */
    private List<PayBill> payBillList = new ArrayList<PayBill>();
    /**
     * Shared by trafficSuccess and bankSuccess. The first completion notice from this screen
     * carries type "00" and raises this to 1; every later notice carries "01". Nothing resets it
     * while the activity lives.
     */
    private int requestTimes = 0;// 交行请求次数(0:第一次；1：再次读取数据)
  
    /**
     * Must run before any close-bill request, because sendRequestCloseBill and mHandler's
     * close-bill branches use these three objects. The processor gets mHandler and the component,
     * and the handler later reads mCloseBillTime and mErrorMsg from that component.
     */
    void initCloseBill() {
        postManager = new PostManager(this);
        closeCompleteComponent = new CloseCompleteActivity.CloseCompleteComponent();
        closeBillProcessor = new CloseBillProcessor(mHandler, closeCompleteComponent);
    }

    private PostManager postManager;
    private CloseCompleteActivity.CloseCompleteComponent closeCompleteComponent;
    private CloseBillProcessor closeBillProcessor;

    /**
     * Does nothing when there is no logged-in user id or no launching intent. Otherwise it gathers
     * coordinates and asks closeBillProcessor to close the bill for shippingCode and the given
     * post numbers, which may be one number or several joined by ";".
     */
    void sendRequestCloseBill(String postNos) {
        if (TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleUserId()) || getIntent() == null) {
        } else {
            // 配置请求参数，发送请求
            String longItude = "";
            String latItude = "";
            // A location failure does not block closing: any exception falls back to an empty
            // longitude, and the request is still sent.
            try {
                Map<String, String> map = SuningFunctionUtils.cellectData(this, false);

                longItude = map.get("longitude");
                latItude = map.get("latitude");
            } catch (Exception e) {
                longItude = "";
            }
            // Positional arguments: shipping code, post numbers and user id, then fixed values,
            // then longitude and latitude, then one more fixed value.
            closeBillProcessor.closeBill(shippingCode, postNos, SuningStorageApplication.getInstance().getGlobleUserId(), "0001", "1000", "", "", "", "", "", "", "", "", "", "", longItude, latItude, "");
        }
    }

    /**
     * Created on the main thread, so it binds to that thread's Looper and every payment launch and
     * dialog below runs there. It moves the flow from confirmation to payment and from payment
     * success to the completion notice and local update, and it reports close-bill outcomes.
     */
    @SuppressLint("HandlerLeak")
     private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Close succeeded: each post number in postNos is marked in the local database
                // with the close time reported through closeCompleteComponent.
                case CLOSEBILL_SUCCESS:
                    contextViewUtils.dismissProgressDialog(progressDialog);
                    String closeBillTime = closeCompleteComponent.mCloseBillTime;
                    SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // postNos can be a ";"-joined list that comes from a merge bill. For example,
                    // "P1;P2" updates P1 and P2 separately, while a single number is updated as
                    // is.
                    if (!TextUtils.isEmpty(postNos) && postNos.contains(";")) {
                        String[] posNos = postNos.split(";");
                        for (String posNo : posNos) {
                            postManager.updatePost(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, posNo, true, "0001", closeBillTime, db);
                        }
                    } else if (!TextUtils.isEmpty(postNos)) {
                        postManager.updatePost(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, postNos, true, "0001", closeBillTime, db);
                    }
                    // Pressing OK closes the activity only when no bills are left to pay;
                    // otherwise the user stays to pay the remaining ones.
                    new AlertDialog.Builder(PayBillActivity.this).setTitle("提示信息").setMessage("订单修改完成").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            if (payBillList == null || payBillList.size() <= 0) {
                                PayBillActivity.this.finish();
                            }
                        }
                    }).show();

                    break;
                // The payment went through but closing failed. Only the processor's error text is
                // shown, and no post is updated locally.
                case CLOSEBILL_ERROR:
                    contextViewUtils.dismissProgressDialog(progressDialog);
                    Toast.makeText(PayBillActivity.this, closeCompleteComponent.mErrorMsg, Toast.LENGTH_SHORT).show();
                    break;
                // Partial close: msg.obj holds only the post numbers that were closed, as one
                // number or a ";"-joined list, and only those are updated. The dialog then shows
                // the processor's message.
                case CLOSEBILL_PARTIAL_SUCCESS:
                    contextViewUtils.dismissProgressDialog(progressDialog);
                    String closeBillTim = closeCompleteComponent.mCloseBillTime;
                    SQLiteDatabase database = SuningStorageConfig.getConfigInstance().getDBHelper().getWritableDatabase();
                    String closeInfo = String.valueOf(msg.obj);
                    if (TextUtils.isEmpty(closeInfo)) {

                    } else {
                        try {
                            if (closeInfo.contains(";")) {
                                String[] posNos = closeInfo.split(";");
                                for (String posNo : posNos) {
                                    postManager.updatePost(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, posNo, true, "0001", closeBillTim, database);
                                }
                            } else {
                                postManager.updatePost(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, closeInfo, true, "0001", closeBillTim, database);
                            }
                        } catch (Exception e) {

                        }
                        new AlertDialog.Builder(PayBillActivity.this).setTitle("提示信息").setCancelable(false).setMessage(closeCompleteComponent.mErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (payBillList == null || payBillList.size() <= 0) {
                                    PayBillActivity.this.finish();
                                }
                            }
                        }).show();
                    }
                    break;
                // Posted from the confirmation dialog after a successful query. DeviceService is
                // logged out before the terminal is handed to the payment app, as happens before
                // every hand-off in this class.
                case PAY_REQUEST:
                    DeviceService.logout();
                    if (flag == 0) {
                        trafficPay();
                    } else {
                        bankPay();
                    }
                    break;
                // Posted after a successful payment result. The completion notice goes out first,
                // then updatePosPayState updates local state and starts closing the bill; this
                // relies on the adapter's selection still pointing at the bill that was paid.
                case PAY_SUCCESS:
                    DeviceService.logout();
                    if (flag == 0) {
                        trafficSuccess();
                    } else {
                        bankSuccess();
                    }
                    updatePosPayState();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_pay_bill);
	}

	@Override
	public void initUtils() {
		// initCloseBill comes first so the close-bill helpers exist before any handler message can
		// reach them.
		initCloseBill();
		manager = CommonDBManager.getInstance();
		contextViewUtils = new ContextViewUtils(this);
	}

	@Override
	public void initgetIntent() {
		super.initgetIntent();
		Intent myIntent = getIntent();
		if (myIntent != null) {
			shippingCode = myIntent.getStringExtra("shippingCode");
			postNo = myIntent.getStringExtra("postNo");
			clientMobiel = myIntent.getStringExtra("clientMobiel");
			clientName = myIntent.getStringExtra("clientName");
		}
	}
	
	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("账单详情");
	}

	@Override
	public void initView() {
		// Relies on initgetIntent having already filled clientName and clientMobiel. The adapter
		// is bound before refreshPayList so that the first load is displayed.
		txt_person_info = (TextView) findViewById(R.id.txt_person_info);
		txt_person_info.setText("客户:" + StringUtils.checkName(clientName)
				+ "\n电话:" + StringUtils.filterPhone2(clientMobiel));

		txt_pay = (TextView) findViewById(R.id.txt_pay);
		txt_pay.setOnClickListener(this);

		tv_money = (TextView) findViewById(R.id.tv_money);

		payListView = (ListView) findViewById(R.id.listview);
		adapter = new PayBillAdapter(this, payBillList);	
		payListView.setAdapter(adapter);
		
		refreshPayList();
	}

    /**
     * Shows the amount after the yuan sign; the text is used exactly as given, with no formatting
     * here.
     */
    public void setMoney(String amount){
    	tv_money.setText("￥" + amount);
    }
    
	@Override
	protected void onStart() {
		super.onStart();
	}

    /**
     * Rebuilds the list in a fixed order: merge bills first (only when a client phone is known),
     * then the OMS bills for this post. The adapter's selected index points into this order, so
     * updatePosPayState reads its entry before calling this again.
     */
    private void refreshPayList() {
        payBillList.clear();
        if (!TextUtils.isEmpty(clientMobiel)) {
            List<PayBill> mergeList = manager.getPayBillMergeList(shippingCode, clientMobiel, mergeBillNum);
            for (PayBill payBillMerge : mergeList) {
                payBillList.add(payBillMerge);
            }
        }
        // OMS bills are queried every time, even when clientMobiel is empty.
        List<PayBill> OMSList = manager.getPayBillOMSList(shippingCode, clientMobiel, postNo);
        for (PayBill payBillOMS : OMSList) {
            payBillList.add(payBillOMS);
        }
        adapter.notifyDataSetChanged();
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.txt_pay:
                try {
                    DeviceService.logout();
                    int index = adapter.getSelectItemIndex();// 选中的那一项
                    if (index > -1) {
                        if (flag == 0) {
                            trafficSearch(index);
                        } else {
                            bankSearch(index);
                        }
                    } else {
                        contextViewUtils.showToastShort("请选择所要支付项");
                    }
                } catch (Exception e) {
                }
				break;
			default:
				break;
			}
	}

	/*
	 * 页面重置返回处理
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode 0 is Activity.RESULT_CANCELED and -1 is Activity.RESULT_OK; any other code
		// does nothing. On cancel, the "reason" extra is shown if the intent has one, otherwise a
		// fixed message.
		switch (requestCode) {
		case JH_RESULT_CODE_PAY:// 交行消费
			if (resultCode == 0) {// 失败
				if (data != null) {
					String reason = data.getStringExtra("reason");// 返回错误的原因
					if (reason != null)
						Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
			} else if (resultCode == -1) {
				// Replaces the query's resultMessage with the full card transaction details, which
				// trafficSuccess forwards in the completion notice.
				resultMessage = new PayResultMessage();
				
				resultMessage.setAmount(data.getStringExtra("amount"));//交易金额
				resultMessage.setTraceNo(data.getStringExtra("traceNo"));//终端交易流水号
				resultMessage.setReferenceNo(data.getStringExtra("referenceNo"));//终端参考号
				resultMessage.setCardNo(data.getStringExtra("cardNo"));//磁道卡号
				resultMessage.setIssuerId(data.getStringExtra("issuerId"));//交易代理机构标识码
				resultMessage.setIssue(data.getStringExtra("issue"));//发卡行标识码
				resultMessage.setDate(data.getStringExtra("date"));//交易日期（yyyyMMdd）
				resultMessage.setTime(data.getStringExtra("time"));//交易时间（hhmmss）
				Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
				mHandler.sendEmptyMessage(PAY_SUCCESS);
			}
			break;
		case JH_RESULT_CODE_SEARCH:// 交行查询
			if (resultCode == 0) {// 失败
				if (data != null) {
					String reason = data.getStringExtra("reason");// 返回错误的原因
					if (reason != null)
						Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, "订单查询失败", Toast.LENGTH_SHORT).show();
			} else if (resultCode == -1) {// 成功
				// Query succeeded. The amount comes back as a twelve-digit string in cents; all
				// zeros means nothing is left to pay, and the flow stops here with no confirmation
				// dialog.
				orderAmount = data.getStringExtra("amount");
				
				if("000000000000".equals(orderAmount)){// 判断此单是否已经清账
					Toast.makeText(this, "此单已经没有可付款金额！", Toast.LENGTH_SHORT).show();
					return;
				}else {// 消除重0,并转成2位小数
					// Example: "000000012345" becomes "12345", and 12345 / 100.0 = 123.45 formats
					// as "123.45". The digits must fit in an int (at most 2147483647 cents), or
					// parseInt throws. The "###.00" pattern has no minimum integer digit, so 50
					// cents formats as ".50".
					orderAmount = orderAmount.replaceFirst("^0*", "");
			        DecimalFormat myformat= new DecimalFormat(); //设置保留位数
			        myformat.applyPattern("###.00");
			        orderAmount = myformat.format(Integer.parseInt(orderAmount)/100.0);
				}

				// Keeps the raw twelve-digit amount, not the formatted one, because trafficPay
				// passes it on as the payment amount.
				resultMessage = new PayResultMessage();
				resultMessage.setAmount(data.getStringExtra("amount"));//交易金额
				
				// Only the positive button goes on. It posts PAY_REQUEST instead of calling the
				// pay method directly, so the launch runs from the handler.
				contextViewUtils.commonDialog("提醒", "订单消费金额为" + orderAmount + "元，是否确认消费？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mHandler.sendEmptyMessage(PAY_REQUEST);
					}
				});
			}
			break;
		case JH_RESULT_CODE_COMPLETE:// 完成结算
			if (resultCode == 0) {// 失败
				if (data != null) {
					String reason = data.getStringExtra("reason");// 返回错误的原因
					if (reason != null)
						Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
				} else
					Toast.makeText(this, "消费失败", Toast.LENGTH_SHORT).show();
				// In both flows, a failed completion notice triggers a 补登 request through
				// bankReLogin.
				bankReLogin();
			} else if (resultCode == -1) {
				Toast.makeText(this, "消费完成！", Toast.LENGTH_SHORT).show();
			}
			break;
		case YL_RESULT_CODE_PAY:// 银联消费
            if (resultCode == 0) {// 失败
                if (data != null) {
                    String reason = data.getStringExtra("reason");// 返回错误的原因
                    if (reason != null)
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "支付失败", Toast.LENGTH_SHORT).show();
            } else if (resultCode == -1) {
                // Keeps every field of the payment result, because bankSuccess sends most of them
                // back in the completion notice.
                bankMessage = new BankPayMessage();
                bankMessage.setAmount(data.getStringExtra("amount"));// 交易金额
                bankMessage.setPaytrace(data.getStringExtra("paytrace"));// 终端支付流水号
                bankMessage.setBatchno(data.getStringExtra("batchno"));// 批次号
                bankMessage.setReferenceNo(data.getStringExtra("referenceNo"));// 终端参考号
                bankMessage.setCardNo(data.getStringExtra("cardNo"));// 卡号
                bankMessage.setIssuername(data.getStringExtra("issuername"));// 发卡行名称
                bankMessage.setSuccesstime(data.getStringExtra("successtime"));// 支付系统交易时间
                bankMessage.setCleardate(data.getStringExtra("cleardate"));// 清算日期
                bankMessage.setQuerytrace(data.getStringExtra("querytrace"));// 检索参考号
                bankMessage.setClearmerchantid(data.getStringExtra("clearmerchantid"));// 清算商户号（平台商户号）
                bankMessage.setClearterminalid(data.getStringExtra("clearterminalid"));// 清算终端号（平台终端号）
                bankMessage.setTracedhjt(data.getStringExtra("tracedhjt"));// 原交易订单号
                bankMessage.setTradename(data.getStringExtra("tradename"));// 交易名称
                bankMessage.setTraceNo(data.getStringExtra("traceNo"));//终端交易流水号
                bankMessage.setIssuerId(data.getStringExtra("issuerId"));//交易代理机构标识码
                bankMessage.setIssue(data.getStringExtra("issue"));//发卡行标识码
                bankMessage.setData(data.getStringExtra("data"));//交易日期（yyyyMMdd）
                bankMessage.setTime(data.getStringExtra("time"));//交易时间（hhmmss）
                Toast.makeText(this, "支付成功！", Toast.LENGTH_SHORT).show();
                mHandler.sendEmptyMessage(PAY_SUCCESS);
            }
            break;
		case YL_RESULT_CODE_SEARCH:// 银联查询
            if (resultCode == 0) {// 失败
                if (data != null) {
                    String reason = data.getStringExtra("reason");// 返回错误的原因
                    if (reason != null)
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "订单查询失败", Toast.LENGTH_SHORT).show();
            } else if (resultCode == -1) {// 成功
                // Same twelve-digit cents handling as the traffic query: all zeros stops the flow,
                // otherwise "000000001000", for example, is shown as "10.00".
                orderAmount = data.getStringExtra("amount");

                if ("000000000000".equals(orderAmount)) {// 判断此单是否已经清账
                    Toast.makeText(this, "此单已经没有可付款金额！", Toast.LENGTH_SHORT).show();
                    return;
                } else {// 消除重0,并转成2位小数
                    orderAmount = orderAmount.replaceFirst("^0*", "");
                    DecimalFormat myformat = new DecimalFormat(); //设置保留位数
                    myformat.applyPattern("###.00");
                    orderAmount = myformat.format(Integer.parseInt(orderAmount) / 100.0);
                }

                // searchMsg keeps the raw amount and the platform identifiers from the query.
                // bankPay reads amount, tracedhjt, clearMerchantid and clearTerminalid from it, so
                // it must be set before PAY_REQUEST is handled.
                searchMsg = new SearchMessage();
                searchMsg.setGoodsName(data.getStringExtra("goodsname"));// 商品名称
                searchMsg.setGoodsQuantity(data.getStringExtra("goodsquantity"));// 商品数量
                searchMsg.setAmount(data.getStringExtra("amount"));// 订单金额
                searchMsg.setOrderQuantity(data.getStringExtra("orderquantity"));// 订单数量
                searchMsg.setCodno(data.getStringExtra("codno"));// 订单号
                searchMsg.setIsdhjt(data.getStringExtra("isdhjt"));// 是否是第三方支付平台的订单号
                searchMsg.setClearMerchantid(data.getStringExtra("clearmerchantid"));// 平台商户号
                searchMsg.setClearTerminalid(data.getStringExtra("clearterminalid"));// 平台终端号
                searchMsg.setTracedhjt(data.getStringExtra("tracedhjt"));// 订单号
                searchMsg.setTradeName(data.getStringExtra("tradename"));// 交易名称

                contextViewUtils.commonDialog("提醒", "订单消费金额为" + orderAmount + "元，是否确认消费？", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mHandler.sendEmptyMessage(PAY_REQUEST);
                    }
                });
            }
			break;
		case YL_RESULT_CODE_COMPLETE:// 完成结算
            if (resultCode == 0) {// 失败
                if (data != null) {
                    String reason = data.getStringExtra("reason");// 返回错误的原因
                    if (reason != null)
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "消费失败！", Toast.LENGTH_SHORT).show();
                bankReLogin();
            } else if (resultCode == -1) {
                Toast.makeText(this, "消费完成！", Toast.LENGTH_SHORT).show();
            }
			break;
		// Result of bankReLogin; it only reports success or failure and restarts no step.
		case YL_RESULT_CODE_RELOGIN:// 银联重新登录
            if (resultCode == 0) {// 失败
                if (data != null) {
                    String reason = data.getStringExtra("reason");// 返回错误的原因
                    if (reason != null)
                        Toast.makeText(this, reason, Toast.LENGTH_SHORT).show();
                } else
                    Toast.makeText(this, "补登失败！", Toast.LENGTH_SHORT).show();
            } else if (resultCode == -1) {
                Toast.makeText(this, "补登成功！", Toast.LENGTH_SHORT).show();
            }
			break;
		default:
			break;
		}
	}

	
	/**
	 * 交行查询
	 */
	private void trafficSearch(int i){
		// Starts the query for bill i in the external payment app. The pay and completion steps
		// reuse the orderNumber and orderType set here; orderType keeps its old value if the
		// bill's type label is neither "OMS单号:" nor "合并单号:".
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity");
		intent.setComponent(comp);
		String userId = SuningStorageApplication.getInstance().getGlobleUserId();// -----------------------保存登录用户信息--------------------
		intent.putExtra("transName", "订单查询");
		intent.putExtra("apptype", "wl");
		intent.putExtra("operid", userId);
		orderNumber = payBillList.get(i).getPayBillNo();
		String payType = payBillList.get(i).getPayBillNoType();
		intent.putExtra("orderno", orderNumber);// 订单号

		if ("OMS单号:".equals(payType)){
			orderType = "1";
			intent.putExtra("payflag", "1");
		}else if("合并单号:".equals(payType)){
			orderType = "2";
			intent.putExtra("payflag", "2");
		}
		intent.putExtra("paytype", "1");// 交易方式，必须传1

		startActivityForResult(intent, JH_RESULT_CODE_SEARCH);
		// Runs once the launch call returns and stores the bill's arrears until the query result
		// overwrites orderAmount with the formatted amount.
		orderAmount = payBillList.get(i).getArrear();// 得到此单的欠款金额——-----------
	}
	
	/**
	 * 银联查询
	 * @param i
	 */
	private void bankSearch(int i){
		// Same query as trafficSearch, but answered under YL_RESULT_CODE_SEARCH, so the result
		// lands in the bank branch that fills searchMsg.
		Intent intent = new Intent();
		ComponentName comp = new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity");
		intent.setComponent(comp);

		String userId = SuningStorageApplication.getInstance().getGlobleUserId();// -----------------------保存登录用户信息--------------------
		intent.putExtra("transName", "订单查询");
		intent.putExtra("apptype", "wl");
		
		orderNumber = payBillList.get(i).getPayBillNo();
		String payType = payBillList.get(i).getPayBillNoType();
		intent.putExtra("orderno", orderNumber);// 订单号
		if ("OMS单号:".equals(payType)){
			orderType = "1";
			intent.putExtra("payflag", "1");
		}else if("合并单号:".equals(payType)){
			orderType = "2";
			intent.putExtra("payflag", "2");
		}
		intent.putExtra("paytype", "1");// 交易方式，必须传1
		intent.putExtra("operid", userId);
		startActivityForResult(intent, YL_RESULT_CODE_SEARCH);
		orderAmount = payBillList.get(i).getArrear();// 得到此单的欠款金额——-----------
	}

    /**
     * 交行消费
     */
    private void trafficPay() {

        // Launches the card payment for the queried order. resultMessage must already hold the
        // query's raw amount, so this works only after a successful JH_RESULT_CODE_SEARCH.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.landicorp"
                + ".android.payservice",
                "com.landicorp" + ".android.payservice.MainActivity");
        intent.setComponent(comp);

        String userId = SuningStorageApplication.getInstance().getGlobleUserId();// -----------------------保存登录用户信息--------------------
        intent.putExtra("transName", "消费");
        intent.putExtra("apptype", "yl");
        intent.putExtra("operid", userId);
        intent.putExtra("orderno", orderNumber);// 订单号
        intent.putExtra("amount", resultMessage.getAmount());// 交易金额

        startActivityForResult(intent, JH_RESULT_CODE_PAY);
    }

	private void trafficSuccess() {
		// Tells the payment app the order is complete, forwarding the card transaction details
		// from resultMessage under the same order number and type used in the query.
		Intent payIntent = new Intent();
		payIntent.setComponent(new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity"));
		
		String userId = SuningStorageApplication.getInstance().getGlobleUserId();// -----------------------保存登录用户信息--------------------
													
		payIntent.putExtra("transName", "订单完成通知");
		payIntent.putExtra("apptype", "wl");// 不可变参数
		payIntent.putExtra("operid", userId);
		payIntent.putExtra("orderno", orderNumber);// 订单号
		payIntent.putExtra("payflag", orderType);// 订单标志1为订单，2为合并单
		payIntent.putExtra("paytype", "1");// 交易方式，必须传1

		payIntent.putExtra("amount", resultMessage.getAmount());// 支付金额 交易金额
		payIntent.putExtra("traceNo", resultMessage.getTraceNo());// 终端交易流水号
		payIntent.putExtra("referenceNo", resultMessage.getReferenceNo());// 终端参考号
		payIntent.putExtra("cardNo", resultMessage.getCardNo());// 磁道卡号
		payIntent.putExtra("issuerId", resultMessage.getIssuerId());// 交易代理机构标识码
		payIntent.putExtra("issue", resultMessage.getIssue());// 发卡行标识码
		payIntent.putExtra("date", resultMessage.getDate());// 交易日期（yyyyMMdd）
		payIntent.putExtra("time", resultMessage.getTime());// 交易时间（hhmmss）
		
		// Example: the first completion sent from this screen carries "00" and sets requestTimes
		// to 1; a second bill paid on the same screen sends "01".
		if (requestTimes == 0) {
			payIntent.putExtra("type", "00");// 传00扫完一次二维码后
			requestTimes++;
		} else {
			payIntent.putExtra("type", "01");// 有退单时必须需要这个值传01
		}

		startActivityForResult(payIntent, JH_RESULT_CODE_COMPLETE);
	}

    /**
     * 银联消费
     */
    private void bankPay() {
        // Launches the card payment with the amount and platform identifiers from searchMsg, plus
        // the orderNumber and orderType set by bankSearch.
        Intent intent = new Intent();
        ComponentName comp = new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity");
        intent.setComponent(comp);

        String userId = SuningStorageApplication.getInstance().getGlobleUserId();// -----------------------保存登录用户信息--------------------
        intent.putExtra("transName", "消费");
        intent.putExtra("apptype", "yl");
        intent.putExtra("orderno", orderNumber);// 订单号
        intent.putExtra("paytype", "1");// 交易方式，必须传1
        intent.putExtra("payflag", orderType);
        intent.putExtra("operid", userId);
        intent.putExtra("amount", searchMsg.getAmount());
        intent.putExtra("tracedhjt", searchMsg.getTracedhjt());// 原交易订单号
        intent.putExtra("clearMerchantid", searchMsg.getClearMerchantid());// 清算商户号
        intent.putExtra("clearTerminalid", searchMsg.getClearTerminalid());// 清算终端号

        startActivityForResult(intent, YL_RESULT_CODE_PAY);
    }

    private void bankSuccess() {
        // Sends the bank flow's completion notice. amount, payamount and tradeamount all carry the
        // paid amount from bankMessage, and most other extras mirror the payment result.
        Intent payIntent = new Intent();
        payIntent.setComponent(new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity"));

        String userId = SuningStorageApplication.getInstance().getGlobleUserId();// -----------------------保存登录用户信息--------------------

        payIntent.putExtra("transName", "订单完成通知");
        payIntent.putExtra("apptype", "wl");
        payIntent.putExtra("orderno", orderNumber);// 订单号
        payIntent.putExtra("payflag", orderType);// 订单标志1为订单，2为合并单
        payIntent.putExtra("paytype", "1");// 交易方式，必须传1
        payIntent.putExtra("operid", userId);
        payIntent.putExtra("paytrace", bankMessage.getPaytrace());// 终端支付流水号
        payIntent.putExtra("payamount", bankMessage.getAmount());// 支付交易金额
        payIntent.putExtra("tradeamount", bankMessage.getAmount());// 交易金额
        payIntent.putExtra("tracedhjt", bankMessage.getTracedhjt());// 原交易订单号
        payIntent.putExtra("clearmerchantid", bankMessage.getClearmerchantid());// 清算商户号（平台商户号）
        payIntent.putExtra("clearterminalid", bankMessage.getClearterminalid());// 清算终端号（平台终端号）
        payIntent.putExtra("referenceNo", bankMessage.getReferenceNo());// 终端参考号
        payIntent.putExtra("querytrace", bankMessage.getQuerytrace());// 检索参考号
        payIntent.putExtra("batchno", bankMessage.getBatchno());// 批次号
        payIntent.putExtra("amounttype", "02");// 交易商户金额类型
        payIntent.putExtra("cleardate", bankMessage.getCleardate());// 清算日期
        payIntent.putExtra("successtime", bankMessage.getSuccesstime());// 支付系统交易时间
        payIntent.putExtra("cardNo", bankMessage.getCardNo());// 卡号
        payIntent.putExtra("issuername", bankMessage.getIssuername());// 发卡行名称
        payIntent.putExtra("signflag", "0");// 磁道是否带二磁：0：无，1：有
        payIntent.putExtra("signname", "");// 持卡人姓名
        payIntent.putExtra("amount", bankMessage.getAmount());// 交易金额
        payIntent.putExtra("traceNo", bankMessage.getTraceNo());// 终端交易流水号
        payIntent.putExtra("issuerId", bankMessage.getIssuerId());// 交易代理机构标识码
        payIntent.putExtra("issue", bankMessage.getIssue());// 发卡行标识码
        payIntent.putExtra("date", bankMessage.getData());// 交易日期（yyyyMMdd）
        payIntent.putExtra("time", bankMessage.getTime());// 交易时间（hhmmss）
        // requestTimes is shared with trafficSuccess, so "00" is sent only once per screen across
        // both flows.
        if (requestTimes == 0) {
            payIntent.putExtra("type", "00");// 传00扫完一次二维码后
            requestTimes++;
        } else {
            payIntent.putExtra("type", "01");// 有退单时必须需要这个值传01
        }

        startActivityForResult(payIntent, YL_RESULT_CODE_COMPLETE);
    }

    private void bankReLogin() {
        // Asks the payment app for a 补登 after a failed completion; no order data is passed.
        DeviceService.logout();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity"));
        intent.putExtra("apptype", "wl");
        intent.putExtra("transName", "补登");
        startActivityForResult(intent, YL_RESULT_CODE_RELOGIN);
    }

    private void updatePosPayState() {
        // Marks the selected bill paid locally, then closes the bill for its posts. OMS bills are
        // updated by post number and bill number, merge bills by bill number. postNos is read from
        // the selected entry first because refreshPayList clears and reloads the list. Nothing
        // happens when the list is empty or nothing is selected.
        int index = adapter.getSelectItemIndex();
        if (payBillList != null && payBillList.size() > 0 && index > -1) {
            if ("OMS单号:".equals(payBillList.get(index).getPayBillNoType())) {
                manager.updateOmsNum(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, payBillList.get(index).getPostNo(), clientMobiel, payBillList.get(index).getPayBillNo());
                postNos = payBillList.get(index).getPostNo();
            } else if ("合并单号:".equals(payBillList.get(index).getPayBillNoType())) {
                postNos = payBillList.get(index).getPostNo();
                manager.updateMergeBillNum(SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode, clientMobiel, payBillList.get(index).getPayBillNo());
            }
            refreshPayList();
            // The close request runs only when the paid bill has post numbers. mHandler dismisses
            // the progress dialog in each close-bill branch.
            if (!TextUtils.isEmpty(postNos)) {
                progressDialog = contextViewUtils.showProgressDialog("开始自动销单...", false);
                sendRequestCloseBill(postNos);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sends a broadcast with the NAVIGATION_ENABLE action when the screen is destroyed.
        Intent intent = new Intent("android.intent.action.NAVIGATION_ENABLE");
        sendBroadcast(intent);
    }
}
