/*
 * Shows one delivery task, picked by the shippingCode and postNo extras, and lets the courier act
 * on it. getData reads the matching post_Info row on a worker thread and posts it through mHandler
 * to setData, which fills the labels. It also asks the server whether a QR-code payment has been
 * made. The postInfo field is shared state: it is null until the first load, is replaced on every
 * onResume, and is read by the button handlers. These handlers dial the customer, start POS or QR
 * payment, book an appointment, or complete one or several bills of the same customer.
 */
package com.mivaro.mobile.storage.ui.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.outsite.PayBillActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.paycode.PayCodeListActivity;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.device.DeviceManager;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.logical.task.ChangePayTypeProcessor;
import com.mivaro.mobile.storage.logical.task.TaskShortMsgProcessor;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.utils.AlertUtil;
import com.mivaro.mobile.storage.utils.IDialogAccessor;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls displayToast, displayAlertMessage, displayProgressDialog and hideProgressDialog, which it
 * does not declare, so they come from its base activity.
 */
public class TaskUnhandledDetailActivity extends SuningStorageActivity {
    /**
     * Message code for a loaded PostInfo in msg.obj; mHandler chooses its branch by this value and
     * by the other what-codes below.
     */
    private static final int SET_DATA = 200;
    /**
     * Rows shown in the close-bill dialog; a row's index here is also its adapter position and its
     * key in isSelected.
     */
    private List<PostInfo> data = new ArrayList<PostInfo>();
    /**
     * Checked state per dialog row, keyed by position. When the dialog opens, every row is set to
     * true. The OK handler reads keys 0 to size-1, so the keys must stay contiguous and match the
     * indexes in data.
     */
    private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
    /**
     * Created on the first initPopWindow call and reused after that; later calls only show or hide
     * it.
     */
    private PopupWindow mPopWindow;
    private TextView btn_zhifu, tv_oweMoney, tv_wayOfPay, tv_num, tv_workType, tv_store_area, tv_BTC, tv_openbox,
            tv_transportation_expenses, tv_attachment, tv_remark, posBillNum, tv_customer_level;
    private TextView btn_appoint_time;
    private TextView mergeBillNum, tv_deliveryDate, tv_quit_code;

    private RelativeLayout mTopTitle, rl_zhifu;
    private Button btn_service, top_left;
    private TextView btn_finishingListing, btn_customer, top_right;
    private TextView tv_date, tv_time, tv_mobilephone, tv_goodsname, tv_encode, tv_post_no;
    private TextView tv_telephone, tv_address, tv_receiptList_Num, tv_bespokeTime;
    private TextView tv_name, title;
    /**
     * Both come from the launching intent. They key the database query and are passed to every
     * screen this one starts.
     */
    private String mShippingCode, mPostNo;
    private SharedPreferences mLogonPref;
    /**
     * Compared with "02" before a pay-type change, to block changes of large amounts.
     */
    private String mOldpaytype;
    /**
     * Copied from the loaded record in setData; searchBOLNum uses it to find other rows with the
     * same merge bill number.
     */
    private String mMergeBillNum;
    /**
     * Records sent to ChangePayTypeProcessor. After a successful change, changedbpayType rewrites
     * each of them in the local table.
     */
    private List<PostInfo> mBolPostList;
    private IDialogAccessor mDialogAccessor;
    /**
     * Holds the confirm, only-this and cancel listeners for the same-merge-bill dialog.
     */
    private IDialogAccessor mBOLDialogAccessor;
    /**
     * What-codes for pay-type change results; each one has its own branch in mHandler.
     */
    private final static int CHANGE_PAYTYPE_SUCCESS = 56;
    private final static int CHANGE_PAYTYPE_FAILURE = 57;
    private final static int CHANGE_PAYTYPE_ERROE = 58;
    /**
     * What-codes for the SMS resend result; the success branch reads mErrorMsg from
     * mTaskShortMsgProcessor.
     */
    private final static int SHORTMSG_RESULT = 78;
    private final static int SHORTMSG_RESULT_ERROR = 79;
    /**
     * Assigned on the getData worker thread and again in searchBOLNum; the SMS retry and the
     * pay-type request both send it.
     */
    private String mUserId;
    /**
     * Created fresh on each retry tap. It must be assigned before its result reaches mHandler,
     * because that branch reads its mErrorMsg.
     */
    private TaskShortMsgProcessor mTaskShortMsgProcessor;
    /**
     * The record currently shown. It is null until the first load finishes, which is why the bill
     * and pay buttons check for null.
     */
    private PostInfo postInfo;
    private boolean isNeedpay = false;
    /**
     * Set to true only in the scan of rows that share a merge bill number, when one of them owes
     * more than 10000.
     */
    private boolean isMorethanWan = false;

    @SuppressLint({"UseSparseArrays", "InflateParams"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_unhandled_detail);
        Intent intent = getIntent();
        // Read once here. A missing extra leaves the field null, and that null is then bound into
        // the query.
        mShippingCode = intent.getStringExtra("shippingCode");
        mPostNo = intent.getStringExtra("postNo");
        // init only binds views and listeners. The first data load happens in onResume, which runs
        // after onCreate, so setData always finds its views bound.
        init();
    }

    /**
     * 扫码支付
     */
    void payCode() {
        // Started with request code 0. onActivityResult switches on the result code only, so a
        // result of 2 from this screen closes the detail page.
        Intent intent = new Intent(this, PayCodeListActivity.class);
        intent.putExtra("clientName", postInfo.mClientName);
        intent.putExtra("clientPhone", StringUtils.removeNullString(postInfo.mClientMobiel));
        intent.putExtra("shippingCode", mShippingCode);
        startActivityForResult(intent, 0);
    }

    /**
     * POS刷卡支付
     */
    void payPOS() {
        // The checks run in order and the first one that fails shows its toast: the type must
        // contain "02", the bill must not be paid, arrears must be above zero, and the OMS number
        // must be present. For example, arrears "0.00" parses to 0 and shows the no-arrears toast.
        // Empty arrears skip the amount check.
        if (!StringUtils.removeNullString(postInfo.mPayMentType).contains("02")) {
            displayToast("非POS支付方式");
        } else if (postInfo.hasPosPayed) {
            displayToast("该交货单已POS支付");
        } else if (!TextUtils.isEmpty(postInfo.mArrears) && Float.parseFloat(postInfo.mArrears) <= 0) {
            displayToast("该用户未欠款");
        } else if (TextUtils.isEmpty(postInfo.mOmsNum)) {
            displayToast("OMS单号为空");
        } else  {
            // Started without a result; the payment state shows up through the reload in onResume
            // when the user comes back.
            Intent intentZhiFu = new Intent(this, PayBillActivity.class);
            intentZhiFu.putExtra("shippingCode", mShippingCode);
            intentZhiFu.putExtra("postNo", mPostNo);
            intentZhiFu.putExtra("clientMobiel", StringUtils.removeNullString(postInfo.mClientMobiel));
            intentZhiFu.putExtra("clientName", postInfo.mClientName);
            startActivity(intentZhiFu);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every return to the foreground, so payment, appointment or close-bill changes
        // made on other screens appear here.
        getData();
        // Clears any progress dialog still showing when the screen returns; the load that was just
        // started hides it again when its message arrives.
        hideProgressDialog();
    }

    @SuppressLint("InflateParams")
    public void initPopWindow() {
        // The first call inflates, creates and shows the popup. Later calls toggle it: they
        // dismiss it if it is showing and show it again at the same anchor if it is not.
        if (mPopWindow == null) {
            View view = getLayoutInflater().inflate(R.layout.popwindow, null);
            mPopWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Anchored below the top-right text, shifted 5 px left and 4 px down.
            mPopWindow.showAsDropDown(top_right, -5, 4);
            // A PopupWindow needs a background drawable for outside touches to dismiss it together
            // with setOutsideTouchable.
            mPopWindow.setBackgroundDrawable(new BitmapDrawable());
            mPopWindow.setOutsideTouchable(true);
            TextView textView = (TextView) view.findViewById(R.id.message_retry);
            textView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Resends the task SMS with the current user id, shipping code and post
                    // number. mHandler gets the processor, and its result branches hide the
                    // progress dialog shown next.
                    mTaskShortMsgProcessor = new TaskShortMsgProcessor(mHandler);
                    mTaskShortMsgProcessor.sendRequest(mUserId, mShippingCode, mPostNo);
                    displayProgressDialog(getResources().getString(R.string.show_processoring));
                    mPopWindow.dismiss();
                }
            });
        } else if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            mPopWindow.showAsDropDown(top_right, -5, 4);
        }
    }

    private void init() {
        // Left button closes the screen; the right text opens the more-actions popup.
        top_left = (Button) findViewById(R.id.top_left);
        top_left.setVisibility(View.VISIBLE);
        top_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = (TextView) findViewById(R.id.title);
        title.setText("任务详情");
        top_right = (TextView) findViewById(R.id.top_right);
        top_right.setText("更多操作");
        top_right.setVisibility(View.VISIBLE);
        top_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initPopWindow();
            }
        });
        tv_post_no = (TextView) findViewById(R.id.tv_post_no);
        btn_finishingListing = (TextView) findViewById(R.id.btn_xiaodan);
        btn_customer = (TextView) findViewById(R.id.btn_customer_phone);
        btn_service = (Button) findViewById(R.id.btn_service_phone);
        btn_zhifu = (TextView) findViewById(R.id.btn_zhifu);
        // All action buttons share one listener, which picks the action from the view id.
        btn_zhifu.setOnClickListener(mButtonClickListener);
        btn_appoint_time = (TextView) findViewById(R.id.btn_appoint_time);
        btn_finishingListing.setOnClickListener(mButtonClickListener);
        btn_customer.setOnClickListener(mButtonClickListener);
        btn_service.setOnClickListener(mButtonClickListener);
        btn_appoint_time.setOnClickListener(mButtonClickListener);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_customer_level = (TextView) findViewById(R.id.tv_customer_level);
        tv_bespokeTime = (TextView) findViewById(R.id.tv_bespokeTime);
        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
        tv_encode = (TextView) findViewById(R.id.tv_encode);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_receiptList_Num = (TextView) findViewById(R.id.tv_receiptList_Num);
        mergeBillNum = (TextView) findViewById(R.id.merge_bill_num);
        posBillNum = (TextView) findViewById(R.id.pos_bill_num);
        tv_workType = (TextView) findViewById(R.id.tv_workType);
        tv_store_area = (TextView) findViewById(R.id.tv_store_area);
        tv_BTC = (TextView) findViewById(R.id.tv_BTC);
        tv_oweMoney = (TextView) findViewById(R.id.tv_oweMoney);
        tv_wayOfPay = (TextView) findViewById(R.id.tv_wayOfPay);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        tv_openbox = (TextView) findViewById(R.id.tv_openbox);
        tv_transportation_expenses = (TextView) findViewById(R.id.tv_transportation_expenses);
        tv_attachment = (TextView) findViewById(R.id.tv_attachment);
        tv_deliveryDate = (TextView) findViewById(R.id.tv_delivery_date);
        tv_quit_code = (TextView) findViewById(R.id.tv_quit_code);
        rl_zhifu = (RelativeLayout) findViewById(R.id.rl_zhifu);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case CHANGE_PAYTYPE_SUCCESS:
                hideProgressDialog();
                displayAlertMessage(
                        getResources().getString(R.string.revise_success),
                        getResources().getString(R.string.revise_success));
                // The local rows are rewritten before getData reloads, so the reload shows the new
                // payment type.
                changedbpayType();
                getData();
                break;
            case CHANGE_PAYTYPE_FAILURE:
                hideProgressDialog();
                String errorMessage = (String) msg.obj;
                // A null or empty server message falls back to the generic network toast; any
                // other text is shown in an alert.
                if (errorMessage == null || "".equals(errorMessage)) {
                    displayToast(R.string.show_network_error_smg);
                } else {
                    displayAlertMessage(
                            getResources().getString(R.string.revise_failure),
                            errorMessage);
                }
                break;
            case CHANGE_PAYTYPE_ERROE:
                hideProgressDialog();
                displayToast(R.string.show_network_error_smg);
                break;
            case SHORTMSG_RESULT:
                hideProgressDialog();
                displayToast(mTaskShortMsgProcessor.mErrorMsg);
                break;
            case SHORTMSG_RESULT_ERROR:
                hideProgressDialog();
                displayAlertMessage(R.string.show_logon_error,
                        R.string.show_network_error_msg);
                break;
            case SET_DATA:
                hideProgressDialog();
                // Only a non-null record is shown; getData sends this message only when the query
                // returned rows.
                if (msg.obj != null) {
                    setData((PostInfo) msg.obj);
                }
                break;
            default:
                hideProgressDialog();
                break;
            }
        }

    };

    public void setData(PostInfo postInfo) {
        tv_post_no.setText(mPostNo);
        // A false bespoke state greys out and disables the appointment button. The true branch
        // only enables it again. This also undoes the disable that the appointment tap itself
        // applies.
        if (!postInfo.mBespokeTimeState) {
            btn_appoint_time.setTextColor(Color.GRAY);
            btn_appoint_time.setEnabled(false);
        } else {
            btn_appoint_time.setEnabled(true);
        }
        postInfo.mBespokeTime.lastIndexOf(":");
        btn_appoint_time.setText("预约");
        tv_name.setText(postInfo.mClientName);
        tv_bespokeTime.setText(postInfo.mBespokeTime);
        tv_mobilephone.setText(StringUtils.filterPhone(postInfo.mClientMobiel));
        tv_customer_level.setText(postInfo.clientLevel);
        tv_telephone.setText(postInfo.mClientTele);
        tv_date.setText(postInfo.mConsignmentDate);
        tv_time.setText(postInfo.mConsignmentTime);
        tv_address.setText(postInfo.mPostAddress);
        tv_goodsname.setText(postInfo.mMerchandiseName);
        tv_encode.setText(postInfo.mMerchandiseCode);
        // The empty string turns the int into text; setText(int) would take the number as a
        // resource id.
        tv_num.setText(postInfo.mGoodsNumber + "");
        tv_receiptList_Num.setText(postInfo.mOmsNum);
        mergeBillNum.setText(postInfo.mMergeBillNum);
        mMergeBillNum = postInfo.mMergeBillNum;
        // With no POS bill number on the record, the gCode stored in CommonDBManager for this
        // user, shipping code and post number is shown in its place.
        if (TextUtils.isEmpty(postInfo.mPOSBillNum)) {
            posBillNum.setText(CommonDBManager.getInstance().getGCode(SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode, mPostNo));
        } else {
            posBillNum.setText(postInfo.mPOSBillNum);
        }
        tv_workType.setText(postInfo.mWorkType);
        tv_store_area
                .setText(postInfo.mStorePlace + "" + postInfo.mStorageArea);
        tv_BTC.setText(postInfo.mBtcRemark);
        tv_oweMoney.setText(postInfo.mArrears);
        // Shows the payment type, with a paid suffix when the record is flagged as paid.
        updateUIPayStatus(postInfo);
        tv_remark.setText(postInfo.mRemark);
        tv_openbox.setText(postInfo.mOpenBox);
        tv_transportation_expenses.setText(postInfo.mTransportCharge);
        tv_attachment.setText(postInfo.mAttachment);
        // The stored delivery date goes through SuningFunctionUtils.changeDateToChinese before
        // display.
        tv_deliveryDate.setText(SuningFunctionUtils.changeDateToChinese(postInfo.mDeliveryDate));
        tv_quit_code.setText(postInfo.mQuitCode);
    }

    void updateUIPayStatus(PostInfo postInfo) {
        // One flag, hasPosPayed, marks both POS and QR payments; the type text picks the suffix.
        // The POS check runs first, so a type containing both constants shows the POS suffix. An
        // unpaid record shows the plain type.
        if (postInfo.hasPosPayed && postInfo.mPayMentType.contains(StringConstants.PAY_POS)) {
            tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType + "<font color='#3F7F5F'>(已POS支付)</font>"));
        } else if (postInfo.hasPosPayed && postInfo.mPayMentType.contains(StringConstants.PAY_QRCODE)) {
            tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType + "<font color='#3F7F5F'>(已扫码支付)</font>"));
        } else {
            tv_wayOfPay.setText(postInfo.mPayMentType);
        }
    }

    public void getData() {
        // The query and the payment-status lookup run on a new worker thread each time. Only the
        // SET_DATA message reaches the UI, through mHandler.
        new Thread(new Runnable() {
            Cursor cursor = null;

            @Override
            public void run() {
                // The global user id comes first. The remembered userId from preferences is used
                // only when the global one is empty. If both are empty, no query runs and the
                // screen keeps its old content.
                String remerberUserId = "";
                if (SuningStorageConfig.mPref != null) {
                    remerberUserId = SuningStorageConfig.mPref.getString("userId", "");
                }
                mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                if (TextUtils.isEmpty(mUserId) && !TextUtils.isEmpty(remerberUserId)) {
                    cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(
                            "select * from post_Info"
                            + " where userId = ? and postNo = ? and shippingCode = ? ",
                            new String[] { remerberUserId, mPostNo,mShippingCode });
                } else if (!TextUtils.isEmpty(mUserId)) {
                    cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(
                            "select * from post_Info"
                            + " where userId = ? and postNo = ? and shippingCode = ? ",
                            new String[] { mUserId, mPostNo,mShippingCode });
                }
                // Only the first matching row is read, and only when the query found at least one.
                if (cursor != null && cursor.getCount() > 0) {
                    // Also replaces the postInfo field, from this worker thread.
                    PostInfo postInfo = getPostInfoFromdb(cursor);
                    Message msg = mHandler.obtainMessage();
                    msg.obj = postInfo;
                    msg.what = SET_DATA;
                    mHandler.sendMessage(msg);
                    // Runs on the worker thread after the record has been posted to the UI.
                    getPayCodeStatus(postInfo);//主动查询支付状态
                }
            }
        }).start();
    }

    /**
     * 支付方式是扫码支付，且POS支付标记未支付 则去后台查询，是否POS支付，并更新支付状态；
     */
    private void getPayCodeStatus(final PostInfo postInfo) {
        // Checks only QR-code types that are not yet flagged as paid. It looks up the stored B2C
        // number by shipping code and client mobile, and with no number it makes no request.
        if (StringUtils.removeNullString(postInfo.mPayMentType).contains(StringConstants.PAY_QRCODE) && !postInfo.hasPosPayed) {
            String db_b2c = CommonDBManager.getInstance().getCustomerB2C(mShippingCode, postInfo.mClientMobiel);
            if (!TextUtils.isEmpty(db_b2c)) {
                CommonHttpRequest.getInstance().appGetPaymentStatus(SuningStorageApplication.getInstance().getGlobleUserId(), db_b2c, new InterfaceHttpListener() {

                    @Override
                    public void onHttpSuccess(Object result, Object... bindObj) {
                        if (result != null) {
                            // The server result is saved by user, shipping code and mobile. Only a
                            // successful save flags the record as paid and updates the label.
                            boolean success = CommonDBManager.getInstance().updatePayCodeStatus(SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode, postInfo.mClientMobiel, (String) result);
                            if (success) {
                                // The parameter postInfo hides the field, so the qualified name is
                                // needed to set the flag on the activity's current record.
                                TaskUnhandledDetailActivity.this.postInfo.hasPosPayed = true;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Views may only be changed on the main thread, so the
                                        // label update is posted there.
                                        tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType + "<font color='#3F7F5F'>(已扫码支付)</font>"));
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onHttpFailure(int errorCode, String why, Object... bindObj) {

                    }
                });
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from showing.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on the result code, not the request code. Result 1 carries the new appointment
        // time in the "time" extra. Result 2 closes this screen. Other codes do nothing here, and
        // onResume reloads anyway.
        switch (resultCode) {
        case 1:
            String time = data.getStringExtra("time");
            tv_bespokeTime.setText(time);
            break;
        case 2:
            finish();
            break;
        }
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int item_id = item.getItemId();
        switch (item_id) {
        // Builds the customer SMS from the merchandise name, callback bill code and check code. It
        // is sent only when a client mobile exists; otherwise a toast says the number is empty.
        case -1007:
            StringBuffer sb = new StringBuffer();
            sb.append("     尊敬的苏宁顾客，您的商品");
            sb.append(postInfo.mMerchandiseName);
            sb.append("，订单号");
            sb.append(postInfo.mCallbackBillCode);
            sb.append("，校验码为");
            sb.append(postInfo.mCheckCode);
            sb.append("，请妥善保管！");
            if(!TextUtils.isEmpty(postInfo.mClientMobiel)){
                SuningFunctionUtils.sendSMSHide(this,postInfo.mClientMobiel,sb.toString());
            }else {
                displayToast("手机号码为空！");
            }
            break;
        default:
            break;

        }

        // Returns true for every item, including unknown ids.
        return true;
    }

    // 校验运单号是否有相同BOL单号
    private void searchBOLNum() {
        // Collects the records to switch between cash and mobile POS payment, either all rows with
        // this merge bill number or only this one, and sends the change request.
        mLogonPref.getString("userId", "");
        mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
        mBolPostList = new ArrayList<PostInfo>();

        OnClickListener posListener = new OnClickListener() {

            public void onClick(View v) {
                // Confirm-all path: blocked when the old type is "02" and any row with the same
                // merge bill number owes more than 10000.
                if ("02".equals(mOldpaytype) && isMorethanWan) {
                    displayAlertMessage(
                            getResources().getString(R.string.money_morethanwan),
                            getResources().getString(
                                    R.string.money_morethan_notrevise));
                } else {
                    sendChangepay();
                }

            }
        };

        OnClickListener negListener = new OnClickListener() {
            public void onClick(View v) {

                // Only-this path: the list is rebuilt from the current record alone before the
                // same amount check.
                mBolPostList.clear();
                mBolPostList.add((PostInfo) postInfo);
                // Arrears are parsed as a double; the limit is more than 10000. For example,
                // 10000.00 is allowed and 10000.01 is blocked when the old type is "02".
                Double arrearsMoney = Double.valueOf(postInfo.mArrears);
                mBolPostList.add((PostInfo) postInfo);
                if ("02".equals(mOldpaytype) && arrearsMoney > 10000) {
                    displayAlertMessage(
                            getResources().getString(R.string.money_morethanwan),
                            getResources().getString(
                                    R.string.money_morethan_notrevise));
                } else {
                    sendChangepay();
                }

            }
        };

        OnClickListener cancelListener = new OnClickListener() {

            // Cancel closes the dialog with no request.
            public void onClick(View v) {

            }
        };

        mBOLDialogAccessor = AlertUtil.registerMutableDialogAccessor(this,
                posListener, negListener, cancelListener);
        // With no user id, only the current record is changed, in the else branch below.
        if (!TextUtils.isEmpty(mUserId)) {

            if (mMergeBillNum != null && !"".equals(mMergeBillNum)) {
                // Finds every row of this user and shipping code that has the same merge bill
                // number, the current record included.
                Cursor cursor = SuningStorageConfig
                        .getConfigInstance().getDBHelper().doQuery(
                                "select * from post_Info"
                                        + " where userId = ? and mergeBillNum = ? and shippingCode = ? ",
                                new String[] { mUserId, mMergeBillNum, mShippingCode });
                LogX.d(TaskUnhandledDetailActivity.this, cursor.toString());
                LogX.d(TaskUnhandledDetailActivity.this,cursor.getCount() + "");
                if (cursor != null) {
                    // More than one row asks whether to change all of them or only this one. A
                    // single row goes straight to the amount check and the request.
                    if (cursor.getCount() > 1) {
                        AlertUtil.displayTitleMessageDialog(this,
                                mBOLDialogAccessor,
                                getResources()
                                        .getString(
                                                R.string.exist_samebolnum),//
                                getResources().getString(
                                        R.string.ismerge_samebolnum),
                                getResources().getString(
                                        R.string.pub_confirm), //
                                getResources().getString(
                                        R.string.only_changge_this), //
                                getResources().getString(
                                        R.string.pub_cancel));
                    } else {
                        Double arrearsMoney = Double.valueOf(postInfo.mArrears);
                        mBolPostList.add((PostInfo) postInfo);
                        if ("02".equals(mOldpaytype) && arrearsMoney > 10000) {
                            displayAlertMessage(
                                    getResources().getString(
                                            R.string.money_morethanwan),
                                    getResources().getString(
                                            R.string.money_morethan_notrevise));
                        } else {
                            sendChangepay();
                        }
                    }

                    // After either branch, the list is also filled with every matching row, read
                    // column by column.
                    int postNoColumn = cursor.getColumnIndex("postNo");
                    int shippingCodeColumn = cursor
                            .getColumnIndex("shippingCode");
                    int mergeBillNumColumn = cursor
                            .getColumnIndex("mergeBillNum");
                    int omsNumColumn = cursor.getColumnIndex("omsNum");
                    int oldpayMentType = cursor.getColumnIndex("payMentType");
                    int userIdColumn = cursor.getColumnIndex("userId");
                    int arrearsColumn = cursor.getColumnIndex("arrears");
                    cursor.moveToFirst();
                    do {
                        PostInfo bolpost = new PostInfo();
                        bolpost.mPostNo = cursor.getString(postNoColumn);
                        bolpost.mShippingCode = cursor
                                .getString(shippingCodeColumn);
                        bolpost.mMergeBillNum = cursor
                                .getString(mergeBillNumColumn);
                        bolpost.mOmsNum = cursor.getString(omsNumColumn);
                        bolpost.mPayMentType = cursor.getString(oldpayMentType);
                        bolpost.mUserId = cursor.getString(userIdColumn);
                        bolpost.mArrears = cursor.getString(arrearsColumn);
                        // Any one row over 10000 sets the flag that the confirm-all path checks.
                        if (Double.valueOf(bolpost.mArrears) > 10000) {
                            isMorethanWan = true;
                        }
                        String paytype = bolpost.mPayMentType;
                        // Normalises the stored type to its code. "现金支付" or a value starting with
                        // "03" becomes "03"; "移动POS支付" or a value starting with "02" becomes "02";
                        // other values are kept as they are.
                        if ("现金支付".equals(paytype) || paytype.startsWith("03")) {
                            bolpost.setmPayMentType("03");
                        } else if ("移动POS支付".equals(paytype)
                                || paytype.startsWith("02")) {
                            bolpost.setmPayMentType("02");
                        }
                        mBolPostList.add(bolpost);
                    } while (cursor.moveToNext());
                    cursor.close();
                }

            } else {

                mBolPostList.clear();
                mBolPostList.add((PostInfo) postInfo);
                Double arrearsMoney = Double.valueOf(postInfo.mArrears);
                mBolPostList.add((PostInfo) postInfo);
                if ("02".equals(mOldpaytype) && arrearsMoney > 10000) {
                    displayAlertMessage(
                            getResources().getString(R.string.money_morethanwan),
                            getResources().getString(
                                    R.string.money_morethan_notrevise));
                } else {
                    sendChangepay();
                }
            }
        }
    }

    // 改变支付方式
    private void sendChangepay() {
        // A new processor for each request reports to mHandler, whose change-result branches hide
        // the progress dialog shown here.
        ChangePayTypeProcessor mChangePayTypeProcessor = new ChangePayTypeProcessor(
                mHandler);
        mChangePayTypeProcessor.sendRequest(mUserId, mBolPostList);
        displayProgressDialog(getResources().getString(
                R.string.show_processoring));
    }

    private PostInfo getPostInfoFromdb(Cursor cursor) {
        // Fills the shared field as well as returning it, so the click handlers see the record
        // that was just loaded.
        postInfo = new PostInfo();
        // A new cursor sits before the first row, so this single move lands on row 0; later rows
        // are not read.
        cursor.moveToNext();
        int clientNameColumn = cursor.getColumnIndex("clientName");
        int clientMobielColumn = cursor.getColumnIndex("clientMobiel");
        int shippingCodeColumn = cursor.getColumnIndex("shippingCode");
        int clientTeleColumn = cursor.getColumnIndex("clientTele");
        int consignmentDateColumn = cursor.getColumnIndex("consignmentDate");
        int consignmentTimeColumn = cursor.getColumnIndex("consignmentTime");
        int clientAddressoColumn = cursor.getColumnIndex("clientAddress");
        int merchandiseNameColumn = cursor.getColumnIndex("merchandiseName");
        int merchandiseCodeColumn = cursor.getColumnIndex("merchandiseCode");
        int merchandiseCountColumn = cursor.getColumnIndex("merchandiseCount");
        int callbackBillCodeColumn = cursor.getColumnIndex("callbackBillCode");
        int mergeBillNumColumn = cursor.getColumnIndex("mergeBillNum");
        int posBillNumColumn = cursor.getColumnIndex("posBillNum");
        int taskTypeColumn = cursor.getColumnIndex("taskType");
        int storageAreaColumn = cursor.getColumnIndex("storageArea");
        int btcRemarkColumn = cursor.getColumnIndex("btcRemark");
        int arrearsColumn = cursor.getColumnIndex("arrears");
        int payMentTypeColumn = cursor.getColumnIndex("payMentType");
        int superaddColumn = cursor.getColumnIndex("superadd");
        int especialmarkColumn = cursor.getColumnIndex("especialMark");
        int remarkColumn = cursor.getColumnIndex("remark");
        int openBoxColumn = cursor.getColumnIndex("openBox");
        int transportChargeColumn = cursor.getColumnIndex("transportCharge");
        int attachmentColumn = cursor.getColumnIndex("attachment");
        int postNoColumn = cursor.getColumnIndex("postNo");
        int bespokeTimeStateColumn = cursor.getColumnIndex("bespokeTimeState");
        int bespokeTimeColumn = cursor.getColumnIndex("bespokeTime");
        int doneflagscolumn = cursor.getColumnIndex("doneFlags");
        int mStorePlacecolumn = cursor.getColumnIndex("storePlace");
        int mSameclientFlagNoA = cursor.getColumnIndex("SameclientFlagNoA");
        int checkCodeColumn = cursor.getColumnIndex("checkCode");
        int consignmentTypeColumn = cursor.getColumnIndex("consignmentType");
        int gCodeColumn = cursor.getColumnIndex("gCode");
        int quitCodeColumn = cursor.getColumnIndex("quitCode");
        int deliveryDateColumn = cursor.getColumnIndex("deliveryDate");
        int omsNumColumn = cursor.getColumnIndex("omsNum");
        int changePayTypeColumn = cursor.getColumnIndex("changePayTypeState");
        int userIdColumn = cursor.getColumnIndex("userId");
        int fixMark = cursor.getColumnIndex("fixMark");
        int clientLevel = cursor.getColumnIndex("clientLevel");
        int hasPosPayed = cursor.getColumnIndex("hasPosPayed");

        postInfo.mClientName = cursor.getString(clientNameColumn);
        postInfo.mShippingCode = cursor.getString(shippingCodeColumn);
        postInfo.mClientMobiel = cursor.getString(clientMobielColumn);
        postInfo.mClientTele = cursor.getString(clientTeleColumn);
        postInfo.mConsignmentDate = cursor.getString(consignmentDateColumn);
        postInfo.mConsignmentTime = cursor.getString(consignmentTimeColumn);
        postInfo.mPostAddress = cursor.getString(clientAddressoColumn);
        postInfo.mMerchandiseName = cursor.getString(merchandiseNameColumn);
        postInfo.mMerchandiseCode = cursor.getString(merchandiseCodeColumn);
        postInfo.mGoodsNumber = cursor.getInt(merchandiseCountColumn);
        postInfo.mCallbackBillCode = cursor.getString(callbackBillCodeColumn);
        postInfo.mMergeBillNum = cursor.getString(mergeBillNumColumn);
        postInfo.mPOSBillNum = cursor.getString(posBillNumColumn);
        postInfo.mWorkType = cursor.getString(taskTypeColumn);
        postInfo.mStorageArea = cursor.getString(storageAreaColumn);
        postInfo.mBtcRemark = cursor.getString(btcRemarkColumn);
        postInfo.mArrears = cursor.getString(arrearsColumn);
        postInfo.mPayMentType = cursor.getString(payMentTypeColumn);
        postInfo.mSuperadd = cursor.getString(superaddColumn);
        postInfo.mRemark = cursor.getString(remarkColumn);
        postInfo.mOpenBox = cursor.getString(openBoxColumn);
        postInfo.mTransportCharge = cursor.getString(transportChargeColumn);
        // Integer flag columns become booleans: any value above 0 means true, and 0 means false.
        postInfo.mDoneFlags = (cursor.getInt(doneflagscolumn) > 0);
        postInfo.mAttachment = cursor.getString(attachmentColumn);
        postInfo.mEspecialMark = cursor.getString(especialmarkColumn);
        postInfo.mPostNo = cursor.getString(postNoColumn);
        postInfo.mBespokeTimeState = (cursor.getInt(bespokeTimeStateColumn) > 0);
        postInfo.mBespokeTime = cursor.getString(bespokeTimeColumn);
        postInfo.mStorePlace = cursor.getString(mStorePlacecolumn);
        postInfo.mSameclientFlagNoA = cursor.getString(mSameclientFlagNoA);
        postInfo.mCheckCode = cursor.getString(checkCodeColumn);
        postInfo.consignmentType = cursor.getString(consignmentTypeColumn);
        postInfo.mGCode = cursor.getString(gCodeColumn);
        postInfo.mQuitCode = cursor.getString(quitCodeColumn);
        postInfo.mDeliveryDate = cursor.getString(deliveryDateColumn);
        postInfo.mOmsNum = cursor.getString(omsNumColumn);
        postInfo.mChangePayTypeState = (cursor.getInt(changePayTypeColumn) > 0);
        postInfo.mUserId = cursor.getString(userIdColumn);
        postInfo.fixMark = cursor.getString(fixMark);
        postInfo.clientLevel = cursor.getString(clientLevel);
        postInfo.hasPosPayed = cursor.getInt(hasPosPayed) > 0;
        return postInfo;
    }

    // 现金支付与移动POS支付互换
    private String changeTypePay(String oldpay) {
        String typepay = "";
        // Switches between the two payment types. Cash, or a value starting with "03", becomes
        // "02,移动POS支付"; any other value becomes "03,现金支付". For example, "02,移动POS支付" turns into
        // "03,现金支付".
        if ("现金支付".equals(oldpay) || oldpay.startsWith("03")) {
            typepay = "02,移动POS支付";
        } else {
            typepay = "03,现金支付";
        }
        return typepay;
    }

    // 修改本地数据库
    private void changedbpayType() {
        // For each record that was sent, writes the switched type and clears changePayTypeState.
        // The row is matched by merge bill number, the global user id and post number.
        for (PostInfo postinfo : mBolPostList) {
            ContentValues values = new ContentValues();
            values.put("changePayTypeState", false);
            values.put("payMentType", changeTypePay(postinfo.mPayMentType));
            SuningStorageConfig.getConfigInstance().getDBHelper()
                    .doUpdate(
                            "post_Info",
                            values,
                            new String[] { "mergeBillNum", "userId", "postNo" },
                            new String[] { postinfo.mMergeBillNum,
                                    SuningStorageApplication.getInstance().getGlobleUserId(),
                                    postinfo.mPostNo });
        }
    }

    // 完结下单多客户弹出页面
    private void dialogCloseBillList() {
        // Loads the customer's bills for this shipping code and client mobile. Exactly one bill
        // opens the completion screen directly. Any other count, zero included, opens the picker;
        // with zero rows, OK only shows the please-tick toast.
        List<PostInfo> list = CommonDBManager.getInstance().getColseBillList(mShippingCode, postInfo.mClientMobiel);
        if (list.size() == 1) { // 按原来方式完成交货单
            Intent intent = new Intent(this, SellBillProcessorActivity.class);
            intent.putExtra("shippingCode", mShippingCode);
            intent.putExtra("postNo", mPostNo);
            intent.putExtra("deliveryDate", postInfo.mDeliveryDate);
            intent.putExtra("batchPostNo", mPostNo);
            intent.putExtra("checkCode", postInfo.mCheckCode);
            intent.putExtra("goodsnum", postInfo.mGoodsNumber);
            intent.putExtra("especialMark", postInfo.mEspecialMark);
            intent.putExtra("fixMark", postInfo.fixMark);
            startActivityForResult(intent, 0);
            return;
        }
        final AlertDialog dialog = new Builder(this).create();
        // The custom layout is set after show(), once the dialog window exists; the views are then
        // looked up in that window.
        dialog.show();
        dialog.getWindow().setContentView(R.layout.dialog_close_bill_list);
        ListView listView = (ListView) dialog.getWindow().findViewById(R.id.listview);
        final ListViewAdapter adapter = new ListViewAdapter(this);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Finds the row's checkbox by the "check"+position tag set in getView, flips it
                // and records the new state under the same position.
                CheckBox checkBox = (CheckBox) view.findViewWithTag("check" + position);
                checkBox.setChecked(!checkBox.isChecked());
                isSelected.put(position, checkBox.isChecked());
            }
        });
        listView.setAdapter(adapter);
        // Both collections are refilled in the same order, and every row starts checked, before
        // the adapter is told to redraw.
        data.clear();
        isSelected.clear();
        for (int i = 0; i < list.size(); i++) {
            data.add(list.get(i));
            isSelected.put(i, true);
        }
        adapter.notifyDataSetChanged();
        TextView customer_name = (TextView) dialog.getWindow().findViewById(R.id.customer_name);
        TextView customer_phone = (TextView) dialog.getWindow().findViewById(R.id.customer_phone);
        customer_name.setText(StringUtils.removeNullString(postInfo.mClientName));
        customer_phone.setText(StringUtils.filterPhone(postInfo.mClientMobiel));
        TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuffer postNos = new StringBuffer();
                StringBuffer index = new StringBuffer();
                int k;
                // Joins the checked post numbers and their positions with ";". For example, with
                // rows 0 and 2 checked and post numbers A and C, index becomes "0;2" and postNos
                // becomes "A;C".
                for (k = 0; k < isSelected.size(); k++) {
                    if (isSelected.get(k)) {
                        if (postNos.length() == 0) {
                            index.append(k);
                            postNos.append(data.get(k).getmPostNo());
                        } else {
                            index.append(";").append(k);
                            postNos.append(";").append(data.get(k).getmPostNo());
                        }
                    }
                }
                if (postNos.length() == 0) {
                    displayToast("请勾选所要销单交货单");
                } else {
                    Intent intent = new Intent(TaskUnhandledDetailActivity.this, SellBillProcessorActivity.class);
                    // With one row picked, that row's own details are sent. With several rows, the
                    // details of the current record are sent, and batchPostNo carries the joined
                    // list.
                    if (!postNos.toString().contains(";") && !index.toString().contains(";")) {
                        int position = Integer.parseInt(index.toString());
                        intent.putExtra("shippingCode", mShippingCode);
                        intent.putExtra("postNo", postNos.toString());
                        intent.putExtra("deliveryDate", data.get(position).mDeliveryDate);
                        intent.putExtra("batchPostNo", postNos.toString());
                        intent.putExtra("checkCode", data.get(position).mCheckCode);
                        intent.putExtra("goodsnum", data.get(position).mGoodsNumber);
                        intent.putExtra("especialMark", data.get(position).mEspecialMark);
                        intent.putExtra("fixMark", data.get(position).fixMark);
                    } else {
                        intent.putExtra("shippingCode", mShippingCode);
                        intent.putExtra("postNo", postInfo.mPostNo);
                        intent.putExtra("deliveryDate", postInfo.mDeliveryDate);
                        intent.putExtra("batchPostNo", postNos.toString());
                        intent.putExtra("checkCode", postInfo.mCheckCode);
                        intent.putExtra("goodsnum", postInfo.mGoodsNumber);
                        intent.putExtra("especialMark", postInfo.mEspecialMark);
                        intent.putExtra("fixMark", postInfo.fixMark);
                    }
                    startActivityForResult(intent, 0);
                    dialog.dismiss();
                }
            }
        });
        TextView cancle = (TextView) dialog.getWindow().findViewById(R.id.cancel);
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private OnClickListener mButtonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = null;
            int id = v.getId();
            switch (id) {
            case R.id.btn_customer_phone:
                // ACTION_DIAL only opens the dialer with the number filled in. The mobile number
                // comes first, then the landline, and with neither the dialer opens empty.
                if (postInfo.mClientMobiel != null
                        && !"".equals(postInfo.mClientMobiel)) {
                    Uri mobileUri = Uri.parse("tel:" + postInfo.mClientMobiel);
                    Intent mobileIntent = new Intent(Intent.ACTION_DIAL,
                            mobileUri);
                    startActivity(mobileIntent);
                } else if (postInfo.mClientTele != null
                        && !"".equals(postInfo.mClientTele)) {
                    Uri teleUri = Uri.parse("tel:" + postInfo.mClientTele);
                    Intent teleIntent = new Intent(Intent.ACTION_DIAL, teleUri);
                    startActivity(teleIntent);
                } else {
                    Uri defaultUri = Uri.parse("tel:");
                    Intent defaultIntent = new Intent(Intent.ACTION_DIAL,
                            defaultUri);
                    startActivity(defaultIntent);
                }
                break;
            case R.id.btn_xiaodan:
                // Without a client mobile the bill is completed the single-bill way, with no
                // grouping by customer. Before the record has loaded, postInfo is null and the tap
                // does nothing.
                if (postInfo == null) {
                    break;
                }
                if (TextUtils.isEmpty(postInfo.mClientMobiel)) {// 老版完结交货单
                    intent = new Intent(TaskUnhandledDetailActivity.this, SellBillProcessorActivity.class);
                    intent.putExtra("shippingCode", mShippingCode);
                    intent.putExtra("postNo", mPostNo);
                    intent.putExtra("deliveryDate", postInfo.mDeliveryDate);
                    intent.putExtra("batchPostNo", mPostNo);
                    intent.putExtra("checkCode", postInfo.mCheckCode);
                    intent.putExtra("goodsnum", postInfo.mGoodsNumber);
                    intent.putExtra("especialMark", postInfo.mEspecialMark);
                    intent.putExtra("fixMark", postInfo.fixMark);
                    startActivityForResult(intent, 0);
                } else {// 多客下单弹出页面
                    dialogCloseBillList();
                }
                break;
            case R.id.btn_zhifu:
                // Nothing happens until a record has loaded.
                if (postInfo == null) {
                    break;
                }
                if(postInfo.hasPosPayed){
                    displayToast("本单已支付");
                    break;
                }
                // A "02" type is checked before the QR constant. It opens POS payment only when
                // the DeviceManager device check passes, and otherwise shows the red-highlighted
                // not-supported text. QR types open the code-payment list; any other type shows
                // the same text.
                String mPayMentType = StringUtils.removeNullString(postInfo.mPayMentType);
                Spanned spanned = Html.fromHtml("非扫码支付或" + StringUtils.fontColorRed("巴枪") + "POS支付");
                //是否支持POS刷卡支付
                if (mPayMentType.contains("02")) {
                    if (DeviceManager.getInstance().isP990()) {
                        payPOS();
                    } else {
                        displayToast(spanned);
                    }
                }
                //是否支持扫码支付
                else if (mPayMentType.contains(StringConstants.PAY_QRCODE)) {
                    payCode();
                }
                else {
                    displayToast(spanned);
                }
                break;
            case R.id.btn_appoint_time:
                // Disabled to stop a second launch; the setData that runs when onResume reloads
                // enables it again if the record allows appointments.
                btn_appoint_time.setEnabled(false);
                Intent appointTimeIntent = new Intent(
                        TaskUnhandledDetailActivity.this,
                        AppointTimeActivity.class);
                appointTimeIntent.putExtra("shippingCode", mShippingCode);
                appointTimeIntent.putExtra("postNo", mPostNo);
                appointTimeIntent.putExtra("bespokeTime",
                        postInfo.mBespokeTime);
                appointTimeIntent.putExtra("clientMobiel",
                        postInfo.mClientMobiel);
                appointTimeIntent.putExtra("SameclientFlagNoA",
                        postInfo.mSameclientFlagNoA);
                // Request code 1; a result code of 1 returns the chosen time, which
                // onActivityResult shows.
                startActivityForResult(appointTimeIntent, 1);

                break;
            case R.id.btn_service_phone:
                // The service button opens an empty dialer.
                Uri uri = Uri.parse("tel:");
                Intent nIntent = new Intent(Intent.ACTION_DIAL, uri);
                startActivity(nIntent);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Reads the activity's data and isSelected directly, so the dialog code must fill both before
     * notifyDataSetChanged.
     */
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ViewHolder holder;

        public ListViewAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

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
            // The position serves as the id, the same key used in isSelected.
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses recycled row views; the holder stored in the view's tag saves repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_closebill, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.post_number = (TextView) convertView.findViewById(R.id.post_number);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                holder.description = (TextView) convertView.findViewById(R.id.description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The tag is set again on every bind, so a recycled checkbox always carries its
            // current position for onItemClick.
            holder.checkBox.setTag("check" + position);
            holder.post_number.setText(data.get(position).getmPostNo());
            holder.address.setText(data.get(position).getmPostAddress());
            holder.description.setText(data.get(position).getmMerchandiseName());

            // Unboxes the stored Boolean, so every shown position needs an entry; the dialog setup
            // puts one for each row.
            holder.checkBox.setChecked(isSelected.get(position));
            return convertView;
        }

        /**
         * Caches the row's checkbox and three text views.
         */
        private class ViewHolder {
            public CheckBox checkBox;
            public TextView post_number;
            public TextView address;
            public TextView description;
        }
    }
}
