/*
 * Shows a self-pickup locker's free compartment sizes, lets the user lock one for an order, then
 * closes the order's bill and marks its posts closed in the local database. Identifiers arrive as
 * intent extras, and on creation a state check for the locker is sent whose reply enables the free
 * size boxes. Confirming sends the lock request; its success triggers the close-bill request, and
 * the close result updates local post records before the activity finishes with a result code. All
 * replies come back through one shared handler, which holds the order of these steps.
 */
package com.mivaro.mobile.storage.ui.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.logical.closebill.CloseBillProcessor;
import com.mivaro.mobile.storage.logical.task.AutoTakeLockerSendProcessor;
import com.mivaro.mobile.storage.logical.task.AutoTakeLockerStateProcessor;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.utils.AlertUtil;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 自提 操作界面
 *
 */
public class TaskAutoTakeGuiActivity extends SuningStorageActivity implements View.OnClickListener{
    /**
     * Message codes the handler below switches on for locker check and lock results; the private
     * close-bill codes further down go through the same switch, so all values must stay distinct.
     */
    public static final int CHECK_SUCCESS = 1001;
    public static final int CHECK_FAIL = 1002;
    public static final int SERVER_ERROR = 1003;
    public static final int SEND_SUCCESS = 1004;
    private static final int CLOSEBILL_ERROR = 5;
    private static final int CLOSEBILL_SUCCESS = 4;		//闭单成功
    private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;	//闭单部分成功
    private TextView info;
    private TextView top_right;
    private CheckBox larger;
    private CheckBox middle;
    private CheckBox small;
    /**
     * Spec rows from the last locker check; each map is read by the keys specName (大, 中 or 小),
     * specCode and specUse, and the confirm button maps the ticked box to a specCode through it.
     */
    private List<Map<String, DefaultJSONParser.JSONDataHolder>> specList = new ArrayList<>();
    /**
     * Spec code chosen on confirm; stays empty if the list is empty, and keeps its earlier value
     * if no row matches the ticked size.
     */
    String specCode = "";
    private String lockerCode;		//自提柜编码
    private String shippingCode;		//派送单号
    private String postNo;		//面单号
    private String btcOrderNo;		//集团订单号
    private String mUserId;
    private PostManager mPostManager;

    /**
     * Filled during the close-bill request and read after a close-bill message for mCloseBillTime
     * and mErrorMsg.
     */
    private CloseCompleteActivity.CloseCompleteComponent closeCompleteComponent;
    private CloseBillProcessor closeBillProcessor;

    private AutoTakeLockerStateProcessor autoTakeLockerStateProcessor;
    private AutoTakeLockerSendProcessor autoTakeLockerSendProcessor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_draw_gui);
        setSubPageTitle("自提",true,false);
        // initView runs first because the check reply handled by the handler enables the boxes it
        // looks up; initLocker runs last since it fires the check request.
        initView();
        initCloseBill();
        initLocker();
    }

    /**
     * Copies the order identifiers from the intent into fields used later when local post records
     * are updated, and builds the close-bill processor around the shared handler and result
     * component.
     */
    void initCloseBill(){
        if(null != getIntent()){
            shippingCode = getIntent().getStringExtra("shippingCode");
            postNo = getIntent().getStringExtra("postNo");
            btcOrderNo = getIntent().getStringExtra("btcOrderNo");
        }
        mPostManager = new PostManager(this);
        closeCompleteComponent = new CloseCompleteActivity.CloseCompleteComponent();
        // The handler is a field initializer, so it already exists when onCreate reaches this
        // point.
        closeBillProcessor = new CloseBillProcessor(handler, closeCompleteComponent);
    }

    void initLocker(){
        autoTakeLockerStateProcessor = new AutoTakeLockerStateProcessor(handler);
        autoTakeLockerSendProcessor = new AutoTakeLockerSendProcessor(handler);
        // Without a lockerCode extra no check is sent, so the spec list stays empty and the boxes
        // keep their layout state.
        if(getIntent() != null && getIntent().hasExtra("lockerCode")){
            lockerCode = getIntent().getStringExtra("lockerCode");
            autoTakeLockerStateProcessor.sendRequest(lockerCode);
        }
    }
    /**
     * Closes the bill for the current shipping once a compartment is locked; nothing is sent when
     * no global user id is set.
     */
    void sendRequestCloseBill(String lockerCode) {
        if (!TextUtils.isEmpty(SuningStorageApplication.getInstance()
                .getGlobleUserId()) && null != getIntent()) {

            String mLongitude = "";
            String mLatitude = "";
            // Location is best effort: any exception leaves longitude and latitude as empty
            // strings and the close request still goes ahead.
            try {
                Map<String, String> map = SuningFunctionUtils.cellectData(this, false);
                mLongitude = map.get("longitude");
                mLatitude = map.get("latitude");
            } catch (Exception e) {}
            // Shipping and post numbers are read again from the intent rather than from the
            // fields; the run of empty strings fills the processor's remaining parameters.
            closeBillProcessor.closeBill(getIntent().getStringExtra("shippingCode"), getIntent().getStringExtra("postNo"),SuningStorageApplication.getInstance()
                    .getGlobleUserId(),"","","","","","","","","","","","",mLongitude, mLatitude,lockerCode);
        }
    }

    void sendRequest(){
        autoTakeLockerStateProcessor.sendRequest("lockerCode");
        autoTakeLockerSendProcessor.sendRequest("lockerCode", "specCode", "lockId");
    }

    private void initView(){
        top_right = (TextView) findViewById(R.id.top_right);
        top_right.setVisibility(View.VISIBLE);
        top_right.setText("确认");
        info = (TextView) findViewById(R.id.info);
        if(null != getIntent()){
            info.setText("自提编码:"+getIntent().getStringExtra("lockerCode")+"\n自提名称:"+getIntent().getStringExtra("lockerName"));
        }
        larger = (CheckBox) findViewById(R.id.larger);
        larger.setOnClickListener(this);
        // Box labels carry fixed dimensions; large, medium and small differ only in height (340,
        // 270 and 130 mm).
        larger.setText("长(mm):470"+"\n宽(mm):340"+"\n高(mm):340");
        middle = (CheckBox) findViewById(R.id.middle);
        middle.setText("长(mm):470"+"\n宽(mm):340"+"\n高(mm):270");
        middle.setOnClickListener(this);
        small = (CheckBox) findViewById(R.id.small);
        small.setText("长(mm):470"+"\n宽(mm):340"+"\n高(mm):130");
        small.setOnClickListener(this);

        top_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A box becomes enabled only when a check reply reports its spec free, so all
                // three disabled means nothing can be locked.
                if(!larger.isEnabled() && !middle.isEnabled() && !small.isEnabled()){
                    displayToast("自提柜资源不可用");
                    return;
                }
                // The last row whose specName matches the ticked size wins; e.g. rows [大→A1, 中→B2]
                // with the middle box ticked give specCode B2. An empty list skips this step and
                // goes straight to the confirmation dialog.
                if(specList != null && specList.size() > 0){
                    int len= specList.size();
                    if(larger.isChecked()){
                        for(int i = 0;i<len;i++){
                            if (specList.get(i).get("specName").getString().equals("大")) {
                                specCode = specList.get(i).get("specCode").getString();
                            }
                        }
                    }else if(middle.isChecked()){
                        for(int i = 0;i<len;i++){
                            if (specList.get(i).get("specName").getString().equals("中")) {
                                specCode = specList.get(i).get("specCode").getString();
                            }
                        }
                    }else if(small.isChecked()){
                        for(int i = 0;i<len;i++){
                            if (specList.get(i).get("specName").getString().equals("小")) {
                                specCode = specList.get(i).get("specCode").getString();
                            }
                        }
                    }else{
                        displayToast("请选择柜型");
                        return;
                    }
                }
                AlertUtil.displayTitleMessageDialog(TaskAutoTakeGuiActivity.this, AlertUtil.registerMutableDialogAccessor(TaskAutoTakeGuiActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        displayProgressDialog("正在提交,请稍后...");
                        // btcOrderNo is passed as the third argument of the lock request; its
                        // reply arrives as SEND_SUCCESS or an error code through the handler.
                        autoTakeLockerSendProcessor.sendRequest(lockerCode, specCode, btcOrderNo);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }, null),
                        "苏宁快递", "是否确认锁定该柜？", "确定", "取消");
            }
        });
    }

    /**
     * Keeps the three boxes mutually exclusive: clicking an enabled box clears the other two,
     * while a click on a disabled box clears nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.larger:
                if(larger.isEnabled()){
                    small.setChecked(false);
                    middle.setChecked(false);
                }
                break;
            case R.id.middle:
                if(middle.isEnabled()){
                    small.setChecked(false);
                    larger.setChecked(false);
                }
                break;
            case R.id.small:
                if(small.isEnabled()){
                    middle.setChecked(false);
                    larger.setChecked(false);
                }
                break;
        }
    }
    /**
     * Created on the thread that builds the activity, so replies are handled on the main thread; a
     * check reply enables boxes, a lock success starts the close-bill request, and close-bill
     * results update local post records and end the activity.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case CHECK_SUCCESS:		//自提柜校验成功
                    hideProgressDialog();
                    // The old list is cleared and then replaced by the reply list, so the confirm
                    // button only sees the latest specs.
                    specList.clear();
                    specList = (List<Map<String, DefaultJSONParser.JSONDataHolder>>) msg.obj;
                    if(specList != null && specList.size() > 0){
                        int len= specList.size();
                        for(int i=0; i<len; i++){
                            if (specList.get(i).get("specName").getString().equals("大")) {
                                // A specUse of 0 marks a free spec; this code only ever enables
                                // boxes, so a later reply cannot turn one off.
                                if(0 == specList.get(i).get("specUse").getInt())
                                    larger.setEnabled(true);
                            }else if (specList.get(i).get("specName").getString().equals("中")) {
                                if(0 == specList.get(i).get("specUse").getInt())
                                    middle.setEnabled(true);
                            }else if (specList.get(i).get("specName").getString().equals("小")) {
                                if(0 == specList.get(i).get("specUse").getInt())
                                    small.setEnabled(true);
                            }
                        }
                    }
                    break;
                case CHECK_FAIL:	//自提柜校验失败
                    hideProgressDialog();
                    displayToast(msg.obj.toString());
                    break;

                case SERVER_ERROR:	//服务器异常
                    hideProgressDialog();
                    displayToast("服务器错误！");
                    break;
                case SEND_SUCCESS:
                    // A non-empty message from the lock step is shown before the bill is closed.
                    String eMessage = (String)msg.obj;
                    if(!TextUtils.isEmpty(eMessage))
                        displayToast(eMessage);
                    sendRequestCloseBill(lockerCode);
                    break;
                case CLOSEBILL_SUCCESS:
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                    String closeBillTime = closeCompleteComponent.mCloseBillTime;
                    SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // postNo may hold several numbers joined by ';'; e.g. "P1;P2" gives two
                    // updatePost calls, each marked with status 0001 and the close time.
                    if (postNo.contains(";")) {
                        String[] posNos = postNo.split(";");
                        for (String postNo : posNos) {
                            mPostManager.updatePost(mUserId, shippingCode,
                                    postNo, true, "0001", closeBillTime, db);
                        }
                    } else {
                        mPostManager.updatePost(mUserId, shippingCode,
                                postNo, true, "0001", closeBillTime, db);
                    }
                    hideProgressDialog();
                    // Not cancelable, so the activity only finishes through the button, returning
                    // result code 200.
                    new AlertDialog.Builder(TaskAutoTakeGuiActivity.this).setTitle("提示信息").setCancelable(false)
                            .setMessage("订单修改完成").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(200);
                            finish();
                        }
                    }).show();
                    break;
                case CLOSEBILL_PARTIAL_SUCCESS:
                    hideProgressDialog();
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                    String closeBillTim = closeCompleteComponent.mCloseBillTime;
                    SQLiteDatabase database = SuningStorageConfig.getConfigInstance().getDBHelper().getWritableDatabase();
                    // msg.obj carries the post numbers that did close, joined by ';'; only those
                    // are updated, and an empty string skips both the updates and the dialog.
                    String closeInfo = String.valueOf(msg.obj);
                    if (!TextUtils.isEmpty(closeInfo)) {
                        try {
                            String[] posNos = closeInfo.split(";");
                            for (String postNo : posNos) {
                                mPostManager.updatePost(mUserId, shippingCode,
                                        postNo, true, "0001", closeBillTim, database);
                            }
                        } catch (Exception e) {
                            // A failure during the updates shows an alert, and the result dialog
                            // below is still shown afterwards.
                            displayAlertMessage("自提失败，请重新执行自提操作！");
                        }
                        new AlertDialog.Builder(TaskAutoTakeGuiActivity.this).setTitle("提示信息").setCancelable(false)
                                .setMessage(closeCompleteComponent.mErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Partial success finishes with result code 1, distinct from the
                                // 200 of full success.
                                setResult(1);
                                finish();
                            }
                        }).show();
                    }
                    break;
                case CLOSEBILL_ERROR:
                    hideProgressDialog();
                    // On error the activity stays open and only shows the error text from the
                    // component.
                    displayAlertMessage(closeCompleteComponent.mErrorMsg);
                    break;
            }
        }
    };
}
