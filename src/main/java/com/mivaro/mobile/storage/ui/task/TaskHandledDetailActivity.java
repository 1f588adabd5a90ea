/*
 * Shows the details of one finished delivery task, read from the local post_Info table. onCreate
 * takes shippingCode and postNo from the launching intent. init then binds the views and calls
 * getData, which queries the row for the current user and those two keys and copies its columns
 * into a PostInfo. Only when a row was found does getData hand off to setData to fill the views.
 * The customer phone view opens the dialer through onClickListener, which reads the postInfo that
 * getData filled.
 */
package com.mivaro.mobile.storage.ui.task;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.pojo.PostInfo;

/**
 * @category 已完成工单详情页面
 */
public class TaskHandledDetailActivity extends SuningStorageActivity {
    /**
     * Bound in init and filled in setData; txt_customer_phone is the only one of these views given
     * a click listener.
     */
    private TextView tv_post_no; //运单号
    private TextView tv_doneType;//完成类型
    private TextView tv_bespokeTime; //预约发货
    private TextView tv_name;//客户姓名
    private TextView tv_customer_level;//用户等级
    private TextView txt_customer_phone;//用户电话
    private TextView tv_mobilephone;//收货人手机号
    private TextView tv_telephone;//收货人电话号
    private TextView tv_date;//发货日期
    private TextView tv_time;//发货时间
    private TextView tv_address;//收货地址

    private TextView tv_goodsname;//商品名称
    private TextView tv_encode;//商品编号
    private TextView tv_num;//商品件数 

    private TextView tv_receiptList_Num;//小票号
    private TextView mergeBillNum;//合并订款单号
    private TextView posBillNum;//pos/G码
    private TextView tv_workType;//工单类型
    private TextView tv_store_area;//存储地点
    private TextView tv_BTC;//BTC备注
    private TextView tv_oweMoney; //应收取欠款
    private TextView tv_wayOfPay;//支付方式
    private TextView tv_remark;//备注
    private TextView tv_openbox;//开箱验货
    private TextView tv_transportation_expenses;//运输费用
    private TextView tv_attachment;//附件

    /**
     * mPostNo and mShippingCode come from the intent extras and mUserId from the application's
     * global user id when getData runs; all three are query keys, and mPostNo is also shown
     * directly.
     */
    private String mPostNo, mShippingCode, mUserId;
    /**
     * Null until getData finds a matching row; setData and updateUIPayStatus read it without
     * checking, so they run only after it is set.
     */
    private PostInfo postInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_handled_detail);
        Intent intent = getIntent();
        // getExtras() returns null when the intent carries no extras, so callers must supply the
        // extras; a missing key yields a null string that is then bound into the query.
        Bundle values = intent.getExtras();
        mShippingCode = values.getString("shippingCode");
        mPostNo = values.getString("postNo");
        setSubPageTitle("任务详情", true, false);

        // Runs after setContentView so that findViewById in init can resolve views from the
        // inflated layout.
        init();
    }

    private void init() {
        tv_post_no = (TextView) findViewById(R.id.tv_post_no);
        tv_doneType = (TextView) findViewById(R.id.tv_doneType);
        tv_bespokeTime = (TextView) findViewById(R.id.tv_bespokeTime);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_customer_level = (TextView) findViewById(R.id.tv_customer_level);
        tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
        tv_telephone = (TextView) findViewById(R.id.tv_telephone);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);

        tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);//商品名称
        tv_encode = (TextView) findViewById(R.id.tv_encode);//商品编号
        tv_num = (TextView) findViewById(R.id.tv_num);//商品件数 

        tv_receiptList_Num = (TextView) findViewById(R.id.tv_receiptList_Num);//小票号
        mergeBillNum = (TextView) findViewById(R.id.merge_bill_num);//合并订款单号
        posBillNum = (TextView) findViewById(R.id.pos_bill_num);//pos/G码
        tv_workType = (TextView) findViewById(R.id.tv_workType);//工单类型
        tv_store_area = (TextView) findViewById(R.id.tv_store_area);//存储地点
        tv_BTC = (TextView) findViewById(R.id.tv_BTC);//BTC备注
        tv_oweMoney = (TextView) findViewById(R.id.tv_oweMoney);//应收取欠款
        tv_wayOfPay = (TextView) findViewById(R.id.tv_wayOfPay);//支付方式
        tv_remark = (TextView) findViewById(R.id.tv_remark);//备注
        tv_openbox = (TextView) findViewById(R.id.tv_openbox);//开箱验货
        tv_transportation_expenses = (TextView) findViewById(R.id.tv_transportation_expenses);//运输费用
        tv_attachment = (TextView) findViewById(R.id.tv_attachment);//附件
        txt_customer_phone = (TextView) findViewById(R.id.txt_customer_phone);//用户电话
        // The listener is a field initialised when the activity is constructed, so it is already
        // non-null here.
        txt_customer_phone.setOnClickListener(onClickListener);
        // Loading runs synchronously on the main thread, so the views are filled before onCreate
        // returns.
        getData();
    }

    public void getData() {//从数据库中获取运单数据
        mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
        // The three placeholders bind in order to mUserId, mPostNo and mShippingCode; if several
        // rows match, only the first is read.
        String sql = "select * from post_Info where userId = ? and postNo = ? and shippingCode = ? ";
        Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper()
                .doQuery(sql, new String[] { mUserId, mPostNo, mShippingCode });
        // A null or empty cursor leaves postInfo null, so no view is filled and the layout keeps
        // its default text.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            postInfo = new PostInfo();
            // Indexes are looked up by column name, so the column order of the table does not
            // matter to the reads below.
            int doneTypeColumn = cursor.getColumnIndex("doneType");
            int bespokeTimeColumn = cursor.getColumnIndex("bespokeTime");
            int clientNameColumn = cursor.getColumnIndex("clientName");
            int clientMobielColumn = cursor.getColumnIndex("clientMobiel");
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
            int remarkColumn = cursor.getColumnIndex("remark");
            int openBoxColumn = cursor.getColumnIndex("openBox");
            int transportChargeColumn = cursor.getColumnIndex("transportCharge");
            int attachmentColumn = cursor.getColumnIndex("attachment");
            int clientLevel = cursor.getColumnIndex("clientLevel");
            int hasPosPayed = cursor.getColumnIndex("hasPosPayed");
            int omsNumColumn = cursor.getColumnIndex("omsNum");

            postInfo.mDoneType = cursor.getString(doneTypeColumn);
            postInfo.mBespokeTime = cursor.getString(bespokeTimeColumn);
            postInfo.mClientMobiel = cursor.getString(clientMobielColumn);
            postInfo.mClientTele = cursor.getString(clientTeleColumn);
            postInfo.mConsignmentDate = cursor.getString(consignmentDateColumn);
            postInfo.mConsignmentTime = cursor.getString(consignmentTimeColumn);
            // The clientName column is stored in mGoodsName, which setData then shows in tv_name
            // as the customer name.
            postInfo.mGoodsName = cursor.getString(clientNameColumn);
            postInfo.mPostAddress = cursor.getString(clientAddressoColumn);
            postInfo.mMerchandiseName = cursor.getString(merchandiseNameColumn);
            postInfo.mMerchandiseCode = cursor.getString(merchandiseCodeColumn);
            // merchandiseCount is read as an int and turned back into text in setData.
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
            postInfo.mAttachment = cursor.getString(attachmentColumn);
            postInfo.clientLevel = cursor.getString(clientLevel);
            // hasPosPayed is stored as an integer and any positive value counts as paid; for
            // example 1 gives true, while 0 gives false.
            postInfo.hasPosPayed = cursor.getInt(hasPosPayed) > 0;
            postInfo.mOmsNum = cursor.getString(omsNumColumn);
        }

        // Closed whether or not a row was read, after every value has already been copied into
        // postInfo.
        if (cursor != null) {
            cursor.close();
        }
        // postInfo is assigned only in the row branch above, so this guard skips setData when
        // nothing matched.
        if (postInfo != null) {
            setData();
        }
    }

    public void setData() {//将获取的运单数据设置到相应控件中

        // The header shows the post number from the intent rather than a column of the row.
        tv_post_no.setText(mPostNo);
        // trim() lets padded codes such as " 0001" still match; a code outside the four listed
        // leaves tv_doneType with its layout text.
        if ("0001".equals(postInfo.mDoneType.trim())) {
            tv_doneType.setText("完成");
        } else if ("0002".equals(postInfo.mDoneType.trim())) {
            tv_doneType.setText("改期");
        } else if ("0003".equals(postInfo.mDoneType.trim())) {
            tv_doneType.setText("拒收");
        } else if ("0004".equals(postInfo.mDoneType.trim())) {
            tv_doneType.setText("滞留");
        }
        tv_bespokeTime.setText(postInfo.mBespokeTime);
        tv_name.setText(postInfo.mGoodsName);
        // The mobile number passes through StringUtils.filterPhone before display, while the
        // landline in tv_telephone is shown as stored.
        tv_mobilephone.setText(StringUtils.filterPhone(postInfo.mClientMobiel));
        tv_customer_level.setText(postInfo.clientLevel);
        tv_telephone.setText(postInfo.mClientTele);
        tv_date.setText(postInfo.mConsignmentDate);
        tv_time.setText(postInfo.mConsignmentTime);
        tv_address.setText(postInfo.mPostAddress);

        tv_goodsname.setText(postInfo.mMerchandiseName);
        tv_encode.setText(postInfo.mMerchandiseCode);
        // Concatenating with an empty string turns the int count into text; setText(int) would
        // instead treat the number as a string resource id.
        tv_num.setText(postInfo.mGoodsNumber + "");

        // The receipt number view shows the omsNum column.
        tv_receiptList_Num.setText(postInfo.mOmsNum);
        mergeBillNum.setText(postInfo.mMergeBillNum);
        // When the row has no POS bill number (null or empty), the G code is looked up through
        // CommonDBManager with the same user, shipping code and post number; otherwise the stored
        // value is shown.
        if(TextUtils.isEmpty(postInfo.mPOSBillNum)){
            posBillNum.setText(CommonDBManager.getInstance().getGCode(
                    SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode, mPostNo));
        }else{
            posBillNum.setText(postInfo.mPOSBillNum);
        }
        tv_workType.setText(postInfo.mWorkType);
        tv_store_area.setText(postInfo.mStorageArea);
        tv_BTC.setText(postInfo.mBtcRemark);
        tv_oweMoney.setText(postInfo.mArrears);
        // The payment method also depends on the paid flag, so it is formatted in
        // updateUIPayStatus instead of set directly.
        updateUIPayStatus(postInfo);
        tv_remark.setText(postInfo.mRemark);
        tv_openbox.setText(postInfo.mOpenBox);
        tv_transportation_expenses.setText(postInfo.mTransportCharge);
        tv_attachment.setText(postInfo.mAttachment);

    }
    
    /**
     * Appends a coloured paid note only when hasPosPayed is true and the payment type contains the
     * POS or QR-code constant. The POS check comes first, so a type containing both gets the POS
     * note. For example, true with a type holding only the QR constant takes the second branch.
     * Html.fromHtml renders the font tag as coloured text and also parses the type text itself as
     * HTML.
     */
    void updateUIPayStatus(PostInfo postInfo) {
        if (postInfo.hasPosPayed && postInfo.mPayMentType.contains(StringConstants.PAY_POS)) {
            tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType + "<font color='#3F7F5F'>(已POS支付)</font>"));
        } else if (postInfo.hasPosPayed && postInfo.mPayMentType.contains(StringConstants.PAY_QRCODE)) {
            tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType + "<font color='#3F7F5F'>(已扫码支付)</font>"));
        } else {
            // Unpaid, or a type matching neither constant, is shown as plain text without HTML
            // parsing.
            tv_wayOfPay.setText(postInfo.mPayMentType);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calls the base activity's hideProgressDialog every time the screen comes to the
        // foreground, including the first time after onCreate.
        hideProgressDialog();
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call, so the
     * user still confirms it.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {//客户电话响应事件，优先拨打手机号，其次电话号，都为空时打开空白拨号界面
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.txt_customer_phone:
                // An empty string counts the same as null, so a blank mobile number falls through
                // to the landline.
                if (postInfo.mClientMobiel!= null && !"".equals(postInfo.mClientMobiel)) {
                    Uri uri = Uri.parse("tel:" + postInfo.mClientMobiel);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    TaskHandledDetailActivity.this.startActivity(intent);
                    break;
                } else if (postInfo.mClientTele != null && !"".equals(postInfo.mClientTele)) {
                    Uri uri = Uri.parse("tel:" + postInfo.mClientTele);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    TaskHandledDetailActivity.this.startActivity(intent);
                    break;
                } else {
                    // A bare tel: URI opens the dialer with no number entered.
                    Uri uri = Uri.parse("tel:");
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    TaskHandledDetailActivity.this.startActivity(intent);
                    break;
                }

            // Any other view id is ignored; only txt_customer_phone is registered with this
            // listener.
            default:
                break;
            }
        }
    };

}
