/*
 * Lets the user pick a pickup point or pickup locker for a shipment, then either opens a locker
 * screen or closes the bill directly. On creation it reads the shipment extras and shows parcel
 * counts from the local post_Info table. It then starts a chain of replies on the main-thread
 * handler: the city list, then the districts of the first city, then the lockers of the first
 * district, with each reply sending the next request. Changing a spinner restarts the chain at the
 * district or locker step. A close-bill reply updates the matching local post records through
 * PostManager before the screen finishes with result 1.
 */
package com.mivaro.mobile.storage.ui.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.report.CollectDetailAddressActivity;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.logical.closebill.CloseBillProcessor;
import com.mivaro.mobile.storage.logical.collection.CollectionAddressInfoProcessor;
import com.mivaro.mobile.storage.logical.task.AutoTakeGetDataProcessor;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.pojo.AutoTakeInfo;
import com.mivaro.mobile.storage.utils.AlertUtil;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * description: 终端-任务-揽件-自提柜
 */
public class TaskAutoTakeActivity extends SuningStorageActivity {

    private final int SUCCESS = 1, ERROR = 2;
    /**
     * Locker-list reply codes that the handler below handles; these are public, unlike the other
     * message codes here.
     */
    public static final int CHECK_SUCCESS = 1001, CHECK_FAIL = 1002, SERVER_ERROR = 1003;

    private final int GET_LIST_DATA = 3;
    /**
     * Posted before a network request so that the progress dialog is raised from the handler's
     * thread.
     */
    private final int PROGRESS_DIALOD = 7;

    /**
     * Close-bill reply codes; in the partial case the handler reads msg.obj as text and splits it
     * on semicolons into post numbers.
     */
    private static final int CLOSEBILL_SUCCESS = 0x04;
    private static final int CLOSEBILL_ERROR = 0x05;
    private static final int CLOSEBILL_PARTIAL_SUCCESS = 0x06;

    private Spinner city, district;
    private ListView listview;
    private ListViewAdapter adapter;
    /**
     * Rows shown by the list adapter; each locker reply replaces them all, and check_position
     * indexes into them.
     */
    private List<AutoTakeInfo> data = new ArrayList<AutoTakeInfo>();
    /**
     * Raw locker rows from the last CHECK_SUCCESS message; each map is read for the keys
     * lockerCode, lockerType, lockerName and lockerLocation.
     */
    private List<Map<String, DefaultJSONParser.JSONDataHolder>> itemList = new ArrayList<Map<String, DefaultJSONParser.JSONDataHolder>>();

    private AutoTakeGetDataProcessor autoTakeGetDataProcessor;
    // 关单处理类
    private CloseBillProcessor closeBillProcessor;
    // 关单返回数据容器
    private CloseCompleteActivity.CloseCompleteComponent closeCompleteComponent;

    /**
     * Read from the launching intent; the close-bill success case splits the value on semicolons,
     * so postNo may hold several numbers.
     */
    private String shippingCode;
    private String postNo;
    private String mUserId;
    private PostManager mPostManager;

    /**
     * Holds the city and district lists filled by the address processor; each entry's remarkKey is
     * the code sent on, and its remarkContent is the spinner text.
     */
    private CollectDetailAddressActivity.CollectDetailAddressComponent mCollectDetailAddressComponent;
    private CollectionAddressInfoProcessor mCollectionAddressInfoProcessor;

    /**
     * Last spinner positions acted on; both start at 0, so a selection event at position 0 after a
     * list loads does not send a second request.
     */
    private int city_selecked_item = 0, district_selecked_item = 0;
    private ArrayAdapter<String> spinnerAdapterCity, spinnerAdapterDistrict;
    private List<String> spinnerDataCity = new ArrayList<String>();
    private List<String> spinnerDataDistrict = new ArrayList<String>();

    private Button btn_ok;
    /**
     * -1 means no row is selected; the button refuses to continue until a row is checked, and each
     * locker reload resets the value to -1.
     */
    private int check_position = -1; // 选中的自提项位置

    private TextView top_right;
    private TextView package_info;

    private String btcOrderNo;
    /**
     * Summed arrears from initSqlLite; a null or empty value skips the amount limit check on the
     * button.
     */
    private String arrears;// 金额

    private final static int COLLECTION_SUCCESS = 50;
    private final static int COLLECTION_FAILURE = 51;
    private final static int COLLECTION_CONNENT_NET_FAILURE = 52;

    /**
     * 1 asks the address processor for cities and 2 asks for districts of the given area code; it
     * moves to 2 after the first city list arrives and is never set back to 1.
     */
    private int cellectionType = 1;
    /**
     * Payment type from the intent; any value containing "03" blocks the locker path with an
     * alert.
     */
    private String payMentType;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_LIST_DATA:
                    hideProgressDialog();
                    data.clear();
                    check_position = -1;
                    for (int i = 0; i < 7; i++) {
                        AutoTakeInfo autoTakeInfo = null;
                        if (i == 5) {
                            autoTakeInfo = new AutoTakeInfo("10000" + i, "自提柜", "示例概念店" + i + "号", "示例市示例区示例路1号");
                        } else {
                            autoTakeInfo = new AutoTakeInfo("10000" + i, "自提点", "示例概念店" + i + "号", "示例市示例区示例路1号");
                        }
                        data.add(autoTakeInfo);
                    }
                    adapter.notifyDataSetChanged();
                    listview.setSelection(0);
                    break;

                // Replaces the shown rows with the lockers in msg.obj; the selection is reset
                // because the old row indexes no longer match.
                case CHECK_SUCCESS:
                    hideProgressDialog();
                    if (itemList != null) {
                        itemList.clear();
                    }
                    itemList = (List<Map<String, DefaultJSONParser.JSONDataHolder>>) msg.obj;
                    check_position = -1;
                    if (itemList != null && itemList.size() > 0) {
                        int len = itemList.size();
                        data.clear();
                        for (int i = 0; i < len; i++) {
                            // The code expects every row map to hold all four keys, since
                            // getString is called on each lookup without a null check.
                            data.add(new AutoTakeInfo(itemList.get(i).get("lockerCode").getString(), // 自提柜编码
                                    itemList.get(i).get("lockerType").getString(), // 类别
                                    itemList.get(i).get("lockerName").getString(), // 名称
                                    itemList.get(i).get("lockerLocation").getString()));// 地址

                        }
                        adapter.notifyDataSetChanged();
                        listview.setSelection(0);
                    } else {
                        displayToast("该区域无数据!");
                        data.clear();
                        adapter.notifyDataSetChanged();
                    }
                    break;

                case CHECK_FAIL:
                    hideProgressDialog();
                    // The reply text in msg.obj is shown as is, so this case expects a non-null
                    // object.
                    displayToast(msg.obj.toString());
                    break;

                case SERVER_ERROR:
                    hideProgressDialog();
                    displayToast("服务器错误！");
                    break;

                case PROGRESS_DIALOD:
                    displayProgressDialog("数据加载中...");
                    break;

                // The bill is closed, so the close time stored in closeCompleteComponent is
                // written to each local post for this shipping code. For example, postNo "A;B"
                // gives two updatePost calls that share one writable database.
                case CLOSEBILL_SUCCESS:
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();// 获取用户id
                    String mCloseBillTime = closeCompleteComponent.mCloseBillTime;
                    SQLiteDatabase db = SuningStorageConfig.getConfigInstance().getDBHelper()
                            .getWritableDatabase();
                    if (postNo.contains(";")) {
                        String[] posNos = postNo.split(";");
                        for (String postNo : posNos) {
                            mPostManager.updatePost(mUserId, shippingCode, postNo, true, "0001",
                                    mCloseBillTime, db);
                        }
                    } else {
                        mPostManager.updatePost(mUserId, shippingCode, postNo, true, "0001",
                                mCloseBillTime, db);
                    }

                    hideProgressDialog();
                    // The dialog can't be cancelled, so the user has to confirm; confirming
                    // returns result 1 to the caller and closes this screen.
                    new AlertDialog.Builder(TaskAutoTakeActivity.this).setTitle("提示信息")
                            .setCancelable(false).setMessage("订单修改完成!")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(1);
                                    finish();
                                }
                            })
                            .show();
                    break;
                case CLOSEBILL_ERROR:
                    hideProgressDialog();
                    displayAlertMessage(closeCompleteComponent.mErrorMsg);
                    break;

                // Unlike full success, only the post numbers carried in msg.obj are updated, and
                // the dialog shows the message held in mErrorMsg.
                case CLOSEBILL_PARTIAL_SUCCESS:
                    hideProgressDialog();
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();// 获取用户id
                    String closeBillTim = closeCompleteComponent.mCloseBillTime;
                    SQLiteDatabase database = SuningStorageConfig.getConfigInstance().getDBHelper()
                            .getWritableDatabase();
                    String closeInfo = String.valueOf(msg.obj);
                    // When the text is empty, nothing is updated and no dialog is shown.
                    if (!TextUtils.isEmpty(closeInfo)) {
                        try {
                            String[] posNos = closeInfo.split(";");
                            for (String postNo : posNos) {
                                mPostManager.updatePost(mUserId, shippingCode, postNo, true, "0001",
                                        closeBillTim, database);
                            }
                        } catch (Exception e) {
                            displayAlertMessage("自提失败，请重新执行自提操作！");
                        }
                        new AlertDialog.Builder(TaskAutoTakeActivity.this).setTitle("提示信息")
                                .setCancelable(false).setMessage(closeCompleteComponent.mErrorMsg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setResult(1);
                                        finish();
                                    }
                                })
                                .show();
                    }
                    break;

                case COLLECTION_SUCCESS:
                    // cellectionType tells which list this reply filled, because both request
                    // kinds are answered with the same message code.
                    switch (cellectionType) {
                        case 1:
                            if (mCollectDetailAddressComponent.mCityList == null
                                    || mCollectDetailAddressComponent.mCityList.size() == 0) {
                                displayToast("无市列表！");
                                hideProgressDialog();
                            } else {
                                spinnerDataCity.clear();
                                for (int i = 0; i < mCollectDetailAddressComponent.mCityList.size(); i++) {
                                    spinnerDataCity
                                            .add(mCollectDetailAddressComponent.mCityList.get(i)
                                                    .get("remarkContent").getString());
                                }
                                spinnerAdapterCity.notifyDataSetChanged();

                                // Switches to district mode before the next request, so that its
                                // reply is handled by case 2.
                                cellectionType = 2;

                                // The first city is loaded automatically, which matches the city
                                // spinner's starting position 0.
                                sendRequest(mCollectDetailAddressComponent.mCityList.get(0)
                                        .get("remarkKey").getString());
                            }
                            break;
                        // With no districts, the district spinner and the locker list are both
                        // emptied. Otherwise the lockers of the first district are requested, and
                        // the chain continues at CHECK_SUCCESS.
                        case 2:
                            if (mCollectDetailAddressComponent.mDistrictList == null
                                    || mCollectDetailAddressComponent.mDistrictList.size() == 0) {
                                displayToast("无区县列表！");
                                spinnerDataDistrict.clear();
                                spinnerAdapterDistrict.notifyDataSetChanged();
                                data.clear();
                                check_position = -1;
                                adapter.notifyDataSetChanged();
                            } else {
                                spinnerDataDistrict.clear();
                                for (int i = 0; i < mCollectDetailAddressComponent.mDistrictList
                                        .size(); i++) {
                                    spinnerDataDistrict
                                            .add(mCollectDetailAddressComponent.mDistrictList.get(i)
                                                    .get("remarkContent").getString());
                                }
                                spinnerAdapterDistrict.notifyDataSetChanged();

                                autoTakeGetDataProcessor
                                        .sendRequest(mCollectDetailAddressComponent.mDistrictList
                                                .get(0).get("remarkKey").getString());
                            }
                            // Hides the dialog in both branches; the locker reply cases also hide
                            // it when they arrive.
                            hideProgressDialog();
                            break;
                    }
                    break;

                case COLLECTION_FAILURE:
                    hideProgressDialog();
                    displayAlertMessage("提示", "获取地址信息失败");
                    break;

                case COLLECTION_CONNENT_NET_FAILURE:
                    hideProgressDialog();
                    displayAlertMessage("提示", "联网失败，请重试！");
                    break;

            }
        }
    };

    /**
     * Builds the address component and its processor, shows progress, and requests the top-level
     * city list with an empty area code while cellectionType is still 1.
     */
    private void initCityAndDistrict() {
        mCollectDetailAddressComponent = new CollectDetailAddressActivity.CollectDetailAddressComponent();
        mCollectDetailAddressComponent.initCell();

        mCollectionAddressInfoProcessor = new CollectionAddressInfoProcessor(handler,
                mCollectDetailAddressComponent);

        handler.sendEmptyMessage(PROGRESS_DIALOD);
        sendRequest("");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_draw);

        // 获取intent传递过来的值
        if (getIntent() != null) {
            shippingCode = getIntent().getStringExtra("shippingCode");
            postNo = getIntent().getStringExtra("postNo");
            btcOrderNo = getIntent().getStringExtra("btcOrderNo");
            payMentType = getIntent().getStringExtra("payMentType");
        }
        // The title's home action returns result 266 to the caller and closes the screen.
        setSubPageTitleNew(postNo, "回首页", true, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(266);
                finish();
            }
        });

        mPostManager = new PostManager(this);

        // Order matters: initView creates package_info, which initSqlLite writes to, and the
        // spinner and list adapters, which the replies started by initCityAndDistrict update.
        initView();
        initAutoTake();
        initSqlLite();
        initCityAndDistrict();

    }

    /**
     * Both processors post to the same handler; closeCompleteComponent is shared so the close-bill
     * cases can read the close time and error message kept in it.
     */
    private void initAutoTake() {
        autoTakeGetDataProcessor = new AutoTakeGetDataProcessor(handler);
        closeCompleteComponent = new CloseCompleteActivity.CloseCompleteComponent();
        closeBillProcessor = new CloseBillProcessor(handler, closeCompleteComponent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The locker screen is started with request code 200; when it returns result code 200,
        // this screen closes as well.
        if (resultCode == 200) {
            finish();
        }
    }

    /**
     * 向服务器发送关闭状态接口请求
     *
     * @param lockerCode
     */
    void sendRequestCloseBill(String lockerCode) {

        // Returns without sending anything when there is no user id or no intent.
        if (TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleUserId()) || getIntent() == null)
            return;

        // Coordinates default to empty strings, so the close request is still sent if reading the
        // location throws.
        String longitude = "";
        String latitude = "";
        try {
            Map<String, String> map = SuningFunctionUtils.cellectData(this, false);
            longitude = map.get("longitude");
            latitude = map.get("latitude");
        } catch(Exception e){
            longitude = "";
        }
        // The shipping code and post number are read again from the intent, not from the fields;
        // empty strings fill the remaining parameters, and the locker code is passed last.
        closeBillProcessor.closeBill(getIntent().getStringExtra("shippingCode"),
                                     getIntent().getStringExtra("postNo"),
                                     SuningStorageApplication.getInstance().getGlobleUserId(), "",
                                     "", "", "", "", "", "", "",
                                     "", "", "", "", longitude,
                                     latitude, lockerCode);

    }

    /**
     * Sends the company code, the area code and the current cellectionType to the address
     * processor; when the company code is empty, no request is sent.
     */
    void sendRequest(String areaCode) {
            // 所属公司编码
            if (!TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleCompanyCode())) {
                Intent mIntent = new Intent();
                mIntent.putExtra("companyCode",
                        SuningStorageApplication.getInstance().getGlobleCompanyCode());
                mIntent.putExtra("areaCode", areaCode);
                // 市，送市编码。区，送区编码
                mIntent.putExtra("cellectionType", String.valueOf(cellectionType));
                mCollectionAddressInfoProcessor.sendRequest(mIntent);
            }
    }

    /**
     * Shows delivery-note and item counts for this order from post_Info, counting only rows for
     * the current user and shipping code whose doneFlags is '0', and keeps the summed arrears for
     * the button's amount check.
     */
    void initSqlLite() {
        Intent intent = getIntent();

        if (intent != null && intent.hasExtra("btcOrderNo")) {
            // Reached when the extra is present but its value is null: the counts show zero and
            // arrears stays unset.
            if (intent.getStringExtra("btcOrderNo") == null) {
                package_info.setText("交货单数量:0          商品数量:0");
                return;
            } else {
                Cursor cn = SuningStorageConfig
                        .getConfigInstance()
                        .getDBHelper()
                        .doQuery(
                                "select count(t_id) count,sum(merchandiseCount) merchandiseCount,sum(arrears) arrears from post_Info where btcOrderNo = ? and userId = ? and shippingCode=? AND doneFlags = '0'",
                                new String[] { intent.getStringExtra("btcOrderNo"),
                                        SuningStorageApplication.getInstance().getGlobleUserId(), shippingCode });

                // The aggregate query returns one row; with no matching posts, count is 0 and both
                // sums are null, so arrears becomes null and the amount check is skipped.
                if (cn != null) {
                    cn.moveToFirst();
                    while (!cn.isAfterLast()) { // 循环判断游标是否到了最后
                        String count = cn.getString(cn.getColumnIndex("count"));
                        String merchandiseCount = cn
                                .getString(cn.getColumnIndex("merchandiseCount"));
                        arrears = cn.getString(cn.getColumnIndex("arrears"));
                        package_info.setText("交货单数量:" + count + "          商品数量:"
                                + merchandiseCount);
                        cn.moveToNext();
                    }
                    cn.close();
                } else {
                    arrears = "0";
                    package_info.setText("交货单数量:0          商品数量:0");
                }

            }
        } else {
            package_info.setText("交货单数量:0          商品数量:0");
        }

    }

    void getData() {
        handler.sendEmptyMessage(GET_LIST_DATA);
    }

    private void initView() {
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The route depends on lockerType: "0" goes to the locker screen after three
                // checks, and any other type asks for confirmation and closes the bill from here.
                if (check_position == -1) {
                    displayToast("请选择自提项");
                } else if (data.get(check_position).getLockerType().equals("0")) {
                    if (TextUtils.isEmpty(btcOrderNo)) {
                        displayAlertMessage("该柜B2C编码为空，不能自提");
                    } else if (!TextUtils.isEmpty(arrears) && Float.parseFloat(arrears) > 5000f) {
                        displayAlertMessage("支付金额大于5000元，不允许转投自提柜！");
                    } else if (!TextUtils.isEmpty(payMentType) && payMentType.contains("03")) {
                        displayAlertMessage("现金支付订单不支持选择自提柜！");
                    } else {
                        // 跳转下一个页面
                        Intent intent = new Intent(TaskAutoTakeActivity.this,
                                TaskAutoTakeGuiActivity.class);
                        // City and district codes are looked up by spinner position, so the
                        // spinners must still list items in the same order as mCityList and
                        // mDistrictList.
                        intent.putExtra(
                                "cityCode",
                                mCollectDetailAddressComponent.mCityList
                                        .get(city.getSelectedItemPosition()).get("remarkKey")
                                        .getString());
                        intent.putExtra(
                                "districtCode",
                                mCollectDetailAddressComponent.mDistrictList
                                        .get(district.getSelectedItemPosition()).get("remarkKey")
                                        .getString());
                        intent.putExtra("shippingCode", shippingCode);
                        intent.putExtra("postNo", postNo);
                        intent.putExtra("lockerCode", data.get(check_position).getLockerCode());
                        intent.putExtra("btcOrderNo", btcOrderNo);
                        intent.putExtra("lockerCode", data.get(check_position).getLockerCode());
                        intent.putExtra("lockerName", data.get(check_position).getLockerName());
                        // Request code 200 pairs with the result check in onActivityResult.
                        startActivityForResult(intent, 200);
                    }
                } else {

                    // On confirm, shows progress and sends the close request for the selected
                    // locker code; cancel does nothing.
                    AlertUtil.displayTitleMessageDialog(
                            TaskAutoTakeActivity.this,
                            AlertUtil.registerMutableDialogAccessor(TaskAutoTakeActivity.this,
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            displayProgressDialog("正在提交,请稍后...");
                                            sendRequestCloseBill(data.get(check_position)
                                                    .getLockerCode());
                                        }
                                    }, new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }, null), "苏宁快递", "是否确认自提？", "确定", "取消");
                }

            }
        });

        package_info = (TextView) findViewById(R.id.package_info);

        city = (Spinner) findViewById(R.id.city);

        city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Selecting the current city again is ignored; a new city loads its districts, and
                // that reply then loads the lockers of the first district.
                if (city_selecked_item != position) {
                    handler.sendEmptyMessage(PROGRESS_DIALOD);

                    city_selecked_item = position;

                    cellectionType = 2;

                    sendRequest(mCollectDetailAddressComponent.mCityList.get(position)
                            .get("remarkKey").getString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }

        });

        spinnerAdapterCity = new ArrayAdapter<String>(this, R.layout.spinner_auto_take_item,
                spinnerDataCity);
        spinnerAdapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        city.setAdapter(spinnerAdapterCity);

        district = (Spinner) findViewById(R.id.district);
        district.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {

                // Resets the selection and requests lockers for the chosen district directly,
                // without going through the address processor.
                if (district_selecked_item != position) {

                    district_selecked_item = position;
                    check_position = -1;

                    autoTakeGetDataProcessor
                            .sendRequest(mCollectDetailAddressComponent.mDistrictList
                                    .get(position).get("remarkKey").getString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });

        spinnerAdapterDistrict = new ArrayAdapter<String>(this, R.layout.spinner_auto_take_item,
                spinnerDataDistrict);
        spinnerAdapterDistrict.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        district.setAdapter(spinnerAdapterDistrict);

        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                CheckBox chk = null;

                // Tapping the selected row, or any row when nothing is selected, toggles that row
                // on or off.
                if ((check_position != -1 && check_position == position)
                        || check_position == -1) {
                    chk = (CheckBox) view.findViewWithTag("check" + position);
                    if (chk.isChecked()) {
                        chk.setChecked(false);
                        check_position = -1;
                    } else {
                        chk.setChecked(true);
                        check_position = position;
                    }
                } else if (check_position != -1 && check_position != position) {
                    // Switching rows: the tapped row is checked, then the old row is unchecked
                    // only if its view is on screen; off-screen rows get the right state when
                    // getView rebinds them from check_position.
                    chk = (CheckBox) view.findViewWithTag("check" + position);
                    chk.setChecked(true);
                    ListView listView = (ListView) parent;

                    // 取消之前选中项的勾选（仅当其仍在可见范围内）
                    int first_position = check_position - listView.getFirstVisiblePosition();
                    if (first_position >= 0) {
                        View vm = listView.getChildAt(first_position);
                        if (vm != null) {
                            chk = (CheckBox) vm.findViewWithTag("check" + check_position);
                            if (chk != null) {
                                chk.setChecked(false);
                            }
                        }
                    }
                    check_position = position;
                }

            }

        });

        // The adapter reads the activity's data list directly, so any change to that list must be
        // followed by notifyDataSetChanged.
        adapter = new ListViewAdapter(this);
        listview.setAdapter(adapter);

    }

    /**
     * Binds data rows to list_item_autotake views; each row's checkbox state comes from
     * check_position and is not stored per row.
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated without a parent, then a ViewHolder is stored in the view's tag so that
                // recycled rows skip the findViewById lookups.
                convertView = inflater.inflate(R.layout.list_item_autotake, null);
                holder = new ViewHolder();

                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.auto_draw_code = (TextView) convertView.findViewById(R.id.auto_draw_code);
                holder.auto_draw_name = (TextView) convertView.findViewById(R.id.auto_draw_name);
                holder.category = (TextView) convertView.findViewById(R.id.category);
                holder.address = (TextView) convertView.findViewById(R.id.address);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Tagged with the current position on each bind, so the click listener can find this
            // row's checkbox with findViewWithTag.
            holder.checkBox.setTag("check" + position);
            holder.auto_draw_code.setText(data.get(position).getLockerCode());
            holder.auto_draw_name.setText(data.get(position).getLockerName());
            // Type "0" shows the locker label; null, empty or any other value shows the
            // pickup-point label.
            holder.category.setText(!TextUtils.isEmpty(data.get(position).getLockerType())
                    && data.get(position).getLockerType().equals("0") ? "自提柜" : "自提点");
            holder.address.setText(data.get(position).getLockerLocation());
            // Set on every bind, so a recycled view never keeps another row's check mark.
            holder.checkBox.setChecked(check_position == position ? true : false);
            return convertView;
        }

        private class ViewHolder {
            public CheckBox checkBox;
            public TextView auto_draw_code;
            public TextView auto_draw_name;
            public TextView category;
            public TextView address;
        }

    }

}
