/*
 * Shows one shipment's delivery summary and lets the courier look up a box code or delivery number
 * and send the shipment's data. onCreate wires the search field, the hardware scanner and the
 * buttons, then getData fills the summary from the shipping_Info row for the logged-in or
 * remembered user, so initComponent has to run before getData. A typed code, a camera scan result,
 * a hardware scan and the Enter key all lead to searchPostNo, which opens the matching post's
 * detail screen. Sending runs through SendShippingInfoProcessor, whose outcome arrives on
 * mHandler; on success the send flag is stored and the send button is disabled.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landicorp.android.eptapi.device.InnerScanner;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.barcode.CaptureActivity;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.logical.senddata.SendShippingInfoProcessor;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.manager.survey.ShippingManager;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.ui.task.TaskUnhandledActivity;
import com.mivaro.mobile.storage.ui.task.TaskUnhandledDetailActivity;

import java.util.List;

@SuppressLint("HandlerLeak") public class SurveyDetailActivity extends SuningStorageActivity {
    private RelativeLayout mTopTitle;
    private Button mTopRightButton;
    private Button mDeliverNumber, mBtnBarcode;
    private TextView mShouldSend, mShouldBack, mShouldBackBill, mExchangeBill, mShouldPatchInvoice, mPOSPay, mPackageNum,
            mCashPay;
    private String mShippingCode;
    /**
     * Codes that mHandler switches on; any other what value only hides the progress dialog.
     */
    private final int SEND_SUCCESS = 1989;
    private final int SEND_FAILURE = 1990;
    private final int NET_ERROR = 1991;
    private Button mSend;
    private CommonDBManager commonDBManager;
    private TextView mTime, mDetailOne;
    private ShippingManager mShippingManager;
    private EditText scan_code;
    private ImageView confirm, scan;
    /**
     * 1 when the launching intent marked the shipment as already sent, which makes initComponent
     * disable the send button.
     */
    private int mIsSend;
    private SharedPreferences mLogonPref;

    /**
     * Every message first hides the progress dialog shown when sending started. On success the
     * send flag is stored through ShippingManager and the button is disabled; on failure msg.obj
     * is shown as text, so a null obj shows as the word null.
     */
    private Handler mHandler = new Handler() {
        @Override public void handleMessage(Message msg) {
            super.handleMessage(msg);
            hideProgressDialog();
            switch (msg.what) {
            case SEND_SUCCESS:
                displayToast("发送成功!");
                mShippingManager.updateShippingSendFlag(mShippingCode);
                mSend.setEnabled(false);
                break;
            case SEND_FAILURE:
                String res = String.valueOf(msg.obj);
                displayToast(res);
                break;
            case NET_ERROR:
                displayToast("发送失败，请检查网络!");
                break;
            default:
                break;
            }
        }
    };

    /**
     * Tapping the shipment number opens TaskUnhandledActivity for this shipment code.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            switch (v.getId()) {
            case R.id.deliver_number:
                Intent intent = new Intent(SurveyDetailActivity.this, TaskUnhandledActivity.class);
                intent.putExtra("shippingCode", mShippingCode);
                SurveyDetailActivity.this.startActivity(intent);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_survey_detail);
        setSubPageTitle("投递", true, false);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry shippingCode, since trim is called on the returned
        // value; surrounding spaces are dropped before the code is used in queries and extras.
        mShippingCode = bundle.getString("shippingCode").trim();
        // A missing "isSend" reads as 0; getData also disables sending once shipping_Info.isSendData is 1.
        mIsSend = bundle.getInt("isSend");
        commonDBManager = CommonDBManager.getInstance();
        // scan_code has to be looked up before the hardware scanner can deliver a result, because
        // its callback writes into that field.
        initScanCode();
        initGunScanCode();
        mShippingManager = new ShippingManager(this);
        mBtnBarcode = (Button) findViewById(R.id.btn_barcode);
        mBtnBarcode.setOnClickListener(mBarCodeClickListener);
        // initComponent must come before getData, which writes into the views and the send button
        // that initComponent looks up.
        initComponent();
        getData();
    }

    /**
     * Opens CaptureActivity with the shipment code; it is started without a request code, so
     * nothing it returns reaches onActivityResult.
     */
    View.OnClickListener mBarCodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent barcodeIntent = new Intent();
            barcodeIntent.putExtra("ShippingCode", mShippingCode);
            barcodeIntent.setClassName(SurveyDetailActivity.this, CaptureActivity.class.getName());
            startActivity(barcodeIntent);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1, used by the scan icon's camera screen, is handled; the scanned text
        // replaces the field and is searched at once.
        if (resultCode == RESULT_OK && requestCode == 1) {
            scan_code.setText(data.getStringExtra("scanResult"));
            searchPostNo();
        }
    }

    /**
     * 扫描枪初始化
     */
    void initGunScanCode() {
        // Turns on hardware scanning for this screen; onDestroy turns it off again. Scan failures
        // and crashes are ignored.
        setNEED_SCAN_CODE(true);
        setOnScanListener(new InnerScanner.OnScanListener() {
            @Override
            public void onScanSuccess(String result) {
                scan_code.setText(result);
                searchPostNo();
            }

            @Override
            public void onScanFail(int errorCode) {

            }

            @Override
            public void onCrash() {

            }
        });
    }

    private void initScanCode() {
        scan_code = (EditText) findViewById(R.id.scan_code);
        // Input is capped at 32 characters, whether typed or set from a scan.
        scan_code.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        scan_code.setHint("箱码/交货单号");
        scan = (ImageView) findViewById(R.id.scan);
        scan.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View arg0) {
                Intent openCameraIntent = new Intent(SurveyDetailActivity.this, DefaultCaptureActivity.class);
                startActivityForResult(openCameraIntent, 1);
            }
        });
        confirm = (ImageView) findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                searchPostNo();
            }
        });

    }

    private void searchPostNo() {
        // Spaces are removed anywhere in the code, not just at the ends, and the cleaned text is
        // written back so the field shows what was searched; for example " AB 12 " becomes "AB12".
        String code = scan_code.getText().toString().replace(" ", "");
        scan_code.setText(code);
        if (TextUtils.isEmpty(code)) {
            displayToast("请输入箱码/交货单");
            return;
        }
        else {
            // The lookup is limited to the logged-in user's data for this shipment.
            PostInfo postInfo = commonDBManager.searchPostNoOrGCode(SuningStorageApplication.getInstance().getGlobleUserId(),
                    mShippingCode, code);
            if (postInfo == null) {
                displayToast("搜索结果为空");
                return;
            }
            // A row whose post number is empty or the literal text null counts as no result, so
            // the detail screen never opens without a post number.
            if (TextUtils.isEmpty(postInfo.getmPostNo()) || "null".equals(postInfo.getmPostNo())) {
                displayToast("搜索结果为空");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(this, TaskUnhandledDetailActivity.class);
            // The shipment code passed on is taken from the found row rather than from
            // mShippingCode.
            intent.putExtra("shippingCode", postInfo.getmShippingCode());
            intent.putExtra("postNo", postInfo.getmPostNo());
            startActivity(intent);
        }
    }

    private void initComponent() {
        mSend = (Button) findViewById(R.id.btn_send);
        if (mIsSend == 1) {
            mSend.setEnabled(false);
        }

        PostManager postManager = new PostManager(this);
        List<PostInfo> list = postManager
                .findAllBySC(SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode);
        // The send button stays enabled only while at least one post of this shipment lacks its
        // done flag; an empty list leaves isFinish true and also disables it.
        boolean isFinish = true;
        for (PostInfo p : list) {
            if (!p.getmDoneFlags()) {
                isFinish = false;
                break;
            }
        }
        if (isFinish) {
            mSend.setEnabled(false);
        }
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until mHandler receives a result; onResume also hides it.
                displayProgressDialog("正在发送...");
                SendShippingInfoProcessor sp = new SendShippingInfoProcessor(mHandler);
                // The processor reports back through mHandler using the SEND_* and NET_ERROR codes
                // handled above.
                sp.sendRequest(mShippingCode, SuningStorageApplication.getInstance().getGlobleUserId());
            }
        });

        mTopTitle = (RelativeLayout) findViewById(R.id.survey_detail_title_id);
        mTopRightButton = (Button) mTopTitle.findViewById(R.id.top_right);
        mTopRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to the tab screen and finishes this one so it is not left on the back
                // stack.
                Intent intent = new Intent("com.mivaro.mobile.storage.survey");
                intent.setClass(SurveyDetailActivity.this, SuningTabActivity.class);
                SurveyDetailActivity.this.startActivity(intent);
                SurveyDetailActivity.this.finish();
            }
        });

        mDeliverNumber = (Button) findViewById(R.id.deliver_number);

        mShouldSend = (TextView) findViewById(R.id.textview_good_send_number);
        mShouldBack = (TextView) findViewById(R.id.textview_good_back_number);
        mShouldBackBill = (TextView) findViewById(R.id.textview_back_bill_number);
        mExchangeBill = (TextView) findViewById(R.id.textview_already_send_bill_number);
        mShouldPatchInvoice = (TextView) findViewById(R.id.textview_net_invoice_number);
        mPOSPay = (TextView) findViewById(R.id.textview_pos_bill_number);
        mPackageNum = (TextView) findViewById(R.id.textview_phone_pay_number);
        mCashPay = (TextView) findViewById(R.id.textview_cod_pay_number);
        mDetailOne = (TextView) findViewById(R.id.textview_detailone);
        mDetailOne = (TextView) findViewById(R.id.textview_detailone);
        mTime = (TextView) findViewById(R.id.textview_time);

        mDeliverNumber.setOnClickListener(mClickListener);
    }

    private void getData() {
        mLogonPref = SuningStorageConfig.mPref;
        // The shipment number label is set before the query so it shows even when no row is found.
        mDeliverNumber.setText("装运编号：" + mShippingCode);
        String remerberUserId = mLogonPref.getString("userId", "");
        // If neither the logged-in nor the remembered user id is set, the cursor stays null and
        // the summary keeps its layout defaults.
        Cursor cursor = null;
        // fall back to the remembered user id when no user is logged in
        if (TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleUserId())
                && !TextUtils.isEmpty(remerberUserId)) {
            cursor = SuningStorageConfig.getConfigInstance().getDBHelper()
                    .doQuery("select * from shipping_Info where shippingCode = ? and userId = ? ",
                            new String[] { mShippingCode, remerberUserId });
        }
        else if (!TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleUserId())) {
            cursor = SuningStorageConfig.getConfigInstance().getDBHelper()
                    .doQuery("select * from shipping_Info where shippingCode = ? and userId = ? ",
                            new String[] { mShippingCode, SuningStorageApplication.getInstance().getGlobleUserId() });
        }
        if (cursor != null) {
            // Only the first matching row is shown. If no row matches, the cursor is closed and
            // nothing is shown.
            if (!cursor.moveToNext()) {
                cursor.close();
                return;
            }
            mDetailOne.setText(cursor.getString(cursor.getColumnIndex("shippingCollect")));
            mShouldSend.setText(cursor.getString(cursor.getColumnIndex("mustSendMerchandise")) + "台");
            mShouldBack.setText(cursor.getString(cursor.getColumnIndex("mustCallBackMerchandise")) + "台");
            mShouldBackBill.setText(cursor.getString(cursor.getColumnIndex("mustCarryDragBill")) + "份");
            mExchangeBill.setText(cursor.getString(cursor.getColumnIndex("oldExchangeOfNewBill")) + "份");
            mShouldPatchInvoice.setText(cursor.getString(cursor.getColumnIndex("mustCarryIntenertBill")) + "份");
            // Empty counts get defaults so the label never shows a bare unit: an empty POS value
            // shows 0单.
            String str = cursor.getString(cursor.getColumnIndex("movePosRepay"));
            if (TextUtils.isEmpty(str)) {
                str = "0";
            }
            mPOSPay.setText(str + "单");
            mPackageNum.setText(cursor.getString(cursor.getColumnIndex("pacNum")) + "包");
            String bill = cursor.getString(cursor.getColumnIndex("cashRepay"));
            String cash = cursor.getString(cursor.getColumnIndex("cashRepayvalue"));
            if (TextUtils.isEmpty(cash)) {
                cash = "0.00";
            }
            // The cash amount is coloured dark red through an HTML font tag; with bill 3 and an
            // empty amount the text reads 3单0.00元 with 0.00 coloured. bill gets no default.
            Spanned spanned = Html.fromHtml(bill + "单" + "<font color='#910304'>" + cash + "</FONT>" + "元");
            mCashPay.setText(spanned);
            mTime.setText(cursor.getString(cursor.getColumnIndex("createTime")));
            // A stored isSendData of 1 also disables sending, even when the intent's isSend was 0.
            if (cursor.getInt(cursor.getColumnIndex("isSendData")) == 1) {
                mSend.setEnabled(false);
            }
            cursor.close();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a progress dialog still showing when returning from another screen.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Scanning is switched off before the base class tears the screen down.
        setNEED_SCAN_CODE(false);
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Enter triggers a search only on key down while the search field has focus; that event is
        // consumed so the default dispatch does not also act on it, and every other key event,
        // including the matching key up, goes to the default dispatch.
        boolean is_next = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (scan_code != null && scan_code.hasFocus()) {
                searchPostNo();
                is_next = true;
            }
        }
        if (!is_next) {
            return super.dispatchKeyEvent(event);
        }
        return true;
    }
}
