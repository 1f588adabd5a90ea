/*
 * Shows the delivery notes of one shipping code for the current user, read from the local
 * post_Info table and split into handled and unhandled rows. The unhandled rows are listed with
 * their appointment order, time window and payment marks. A code that is typed, read by the camera
 * or read by the built-in scanner is looked up and opens the detail screen. A swipe on a row
 * starts the self-pickup flow after checks on order type, size and payment. Every onResume calls
 * refreshData, which reloads the lists, renumbers the appointment order into bespokeNo, resets the
 * row selection and decides whether the on-time send action is shown. On-time send goes through
 * OnTimeSendProcessor, which reports back through mHandler with the shared
 * TaskUnhandledActivityComponent; on success the sent rows lose their appointable flag and the
 * list reloads.
 */
package com.mivaro.mobile.storage.ui.task;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.android.eptapi.device.InnerScanner;
import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenu;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuCreator;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuItem;
import com.mivaro.mobile.storage.addfunction.views.swipemenulistview.SwipeMenuListView;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.logical.task.OnTimeSendProcessor;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.utils.AlertUtil;
import com.mivaro.mobile.storage.utils.IDialogAccessor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述: 任务单未处理单子
 */
public class TaskUnhandledActivity extends SuningStorageActivity {

    private static final String TAG = "TaskUnhandledActivity";

    private RelativeLayout mTopTitle;
    private Button mTopRightButton;                       // topTitle右边的竖切换按钮

    /**
     * Label that getData rewrites as 未处理(n) with the current unhandled count; no click listener is
     * attached to it.
     */
    private TextView mButtonUnhandled;                    // 未处理按钮
    /**
     * Label that getData rewrites with the handled count; tapping it opens TaskHandledActivity
     * only when that count is above zero.
     */
    private TextView mButtonHandled;                      // 已处理按钮
    /**
     * Bottom button that opens the same send confirmation as the top-right text.
     */
    private Button mButtonOntimeSend;                    // 准时化发送按钮
    private Button mButtonAutoTake;                    // 转自提按钮

    /**
     * Swipe list whose adapter reads mUnhandledInfoList directly, so every position it reports is
     * an index into that list.
     */
    private SwipeMenuListView mListUnhandled;             // 未处理订单列表

    /**
     * Rows whose doneFlags column is above zero; getData rebuilds it from scratch on each call.
     */
    private List<PostInfo> mAlreadyHandledInfoList = new ArrayList<PostInfo>();     // 已处理任务列表
    /**
     * Rows with doneFlags zero, in t_id order. This list backs the adapter, and OrderByTime writes
     * the appointment order into these objects.
     */
    private List<PostInfo> mUnhandledInfoList = new ArrayList<PostInfo>();           // 未处理任务列表

    /**
     * Read once from the launching intent's "shippingCode" extra, and null when no extras were
     * sent. It scopes the post_Info query, the appointment renumbering, the update keys and the
     * extras passed to child screens.
     */
    private String mShippingCode;  // 装运单号

    /**
     * Set by verifyEableItem to the size of the unhandled list each time the button state is
     * checked.
     */
    private int mUnhandledCount;     // 未处理订单数量

    // 准时化发送成功
    private static final int ON_TIME_SEND_SUCCESS = 70;

    // 准时化发送失败
    private static final int ON_TIME_SEND_FAILURE = 71;


    /**
     * Header text showing the shipping code as NO.<code>.
     */
    private TextView mBillNum;// 运单编号

    /**
     * Created in init; supplies the time-ordered rows that OrderByTime uses for renumbering.
     */
    private PostManager mPostManager;

    /**
     * Assigned in OrderByTime and reused by mHandler's success branch to clear bespokeTimeState,
     * so that branch relies on OrderByTime having run at least once.
     */
    private SuningStorageDBHelper mDBHelp;

    /**
     * Created in initSwipeMenuListView during onCreate, before onResume first calls refreshData,
     * which needs it.
     */
    private ListViewAdapter mAdapter; // 适配器
    /**
     * Selection flag per row index. The adapter constructor creates it, and clearChecked refills
     * it with false for every index, so the item click handler can unbox an entry for any visible
     * position.
     */
    private Map<Integer, Boolean> isSelected;
    private String mFirstSelected; // 第一次被选的行的客户编号
    private ImageView scan;

    private ImageView confirm;
    /**
     * Input for a box code or delivery number, capped at 32 characters; either scanner fills it
     * and searchPostNo reads it.
     */
    private EditText scan_code;

    // 弹出准时化发送对话框对象
    private IDialogAccessor mOnTimeSendButtonAccessor;

    /**
     * Top-right send action; verifyButtonEable hides it when no unhandled row can be sent on time.
     */
    TextView rightTextView;

    /**
     * Builds the views and the scanners only; the list itself is first filled by refreshData in
     * onResume, which follows onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_unhandled_update);
        setSubPageTitleNew("任务", "准时化发送", true, false, null);
        // Creates mOnTimeSendList; getData clears that list on each call, so this has to run
        // before onResume.
        mTaskUnhandledActivityComponent.initCell();
        initScanCode();
        initGunScanCode();
        init();
    }

    /**
     * Switches on the result code first. RESULT_OK is -1, so it never collides with the result
     * code 1 branch below. Request code 1 is used by both the camera scanner and the appointment
     * screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Camera scan: copy the "scanResult" extra into the input and look it up as if
                    // it had been typed.
                    case 1:
                        scan_code.setText(data.getStringExtra("scanResult"));
                        searchPostNo();
                        break;
                    default:
                        break;
                }
                break;
            // Any child that finishes with result code 1 triggers a full reload, whatever request
            // started it.
            case 1:
                refreshData();
                break;
            default:
                break;
        }
    }

    //必须释放 实例
    @Override
    protected void onDestroy() {
        // Undoes the setNEED_SCAN_CODE(true) from initGunScanCode before the base class runs its
        // own teardown.
        setNEED_SCAN_CODE(false);
        super.onDestroy();
    }

    //添加 回车事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN
                && scan_code != null && scan_code.hasFocus()) {
            searchPostNo();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    //gun_scan_code
    void initGunScanCode() {
        setNEED_SCAN_CODE(true);        //必须加，否则无法使用扫描实例
        setOnScanListener(new InnerScanner.OnScanListener() {
            @Override
            public void onScanSuccess(String arg0) {
                scan_code.setText(arg0);
                searchPostNo();
            }

            @Override
            public void onScanFail(int arg0) {

            }

            @Override
            public void onCrash() {

            }
        });
    }

    /**
     * Binds the code field and its two icons. The scan icon starts DefaultCaptureActivity with
     * request code 1, and onActivityResult feeds that result back into searchPostNo. The confirm
     * icon looks up what is typed.
     */
    private void initScanCode() {
        scan_code = ((EditText) findViewById(R.id.scan_code));
        scan_code.setFilters(new InputFilter[]{new InputFilter.LengthFilter(32)});
        scan_code.setHint("箱码/交货单号");
        scan = ((ImageView) findViewById(R.id.scan));
        scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(TaskUnhandledActivity.this,
                        DefaultCaptureActivity.class);
                startActivityForResult(openCameraIntent, 1);
            }
        });
        confirm = ((ImageView) findViewById(R.id.confirm));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPostNo();
            }
        });
    }

    /**
     * Looks up the field text through CommonDBManager and opens TaskUnhandledDetailActivity for
     * the match. A null record, an empty postNo, or the literal text "null" as postNo all count as
     * no result.
     */
    private void searchPostNo() {
        // All spaces are removed and the cleaned text is written back, so " 12 34 " is both
        // searched and shown as "1234".
        String code = scan_code.getText().toString().replace(" ", "");
        scan_code.setText(code);
        if (TextUtils.isEmpty(code)) {
            displayToast("请输入交货单/箱码");
            return;
        } else {
            // The search is limited to the signed-in user and this shipping code; the field hint
            // offers a box code or a delivery number as input.
            PostInfo postInfo = CommonDBManager.getInstance().searchPostNoOrGCode(SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode, code);
            if (postInfo == null) {
                displayToast("搜索结果为空");
            } else if (TextUtils.isEmpty(postInfo.getmPostNo()) || "null".equals(postInfo.getmPostNo())) {
                displayToast("搜索结果为空");
            } else {
                Intent intent = new Intent();
                intent.setClass(this, TaskUnhandledDetailActivity.class);
                // The extras come from the found record rather than from mShippingCode.
                intent.putExtra("shippingCode", postInfo.getmShippingCode());
                intent.putExtra("postNo", postInfo.getmPostNo());
                startActivity(intent);
            }
        }
    }

    /**
     * Shows the on-time send result text. The first button only closes the dialog, while the
     * second button stores the text in the message list.
     */
    public void displaySendSuccessDialog(final String msg) {
        View.OnClickListener posListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        View.OnClickListener negListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSuccessMessage(msg);
            }
        };
        IDialogAccessor mLogoutDialogAccessor = AlertUtil.registerMutableDialogAccessor(this,
                posListener, negListener, null);
        AlertUtil.displayTitleMessageDialog(this, mLogoutDialogAccessor, "示例速运", msg, "确定",
                "保存到消息列表");
    }

    // 发送成功了，保存成功的消息
    private void saveSuccessMessage(String msg) {
        // Writes one message_Info row for the current user with a fixed description, the message
        // text and a local timestamp in yyyy-MM-dd HH:mm:ss form.
        SuningStorageDBHelper bDBHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        Date tDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = simpleDateFormat.format(tDate);
        ContentValues values = new ContentValues();
        values.put("messageDescription", "准时化发送消息");
        values.put("messageDatetime", dateStr);
        values.put("messageContent", msg);
        values.put("userId", SuningStorageApplication.getInstance().getGlobleUserId());
        // The saved message is stored as already read.
        values.put("readFlag", true);
        bDBHelper.doInsert("message_Info", values);
        Toast.makeText(TaskUnhandledActivity.this, "数据已成功保存到信息列表", Toast.LENGTH_LONG).show();
    }

    /**
     * Runs when a row's swipe item is pressed. A row passes only if it has a B2C order number, its
     * consignmentType is neither "P" nor "Q", its sizeFlag is not "B" and no payment type is set.
     * Each failing check shows its own toast and stops.
     */
    void autoTake(int positon) {
        int check_position = positon;
        // Nothing happens without a shipping code or for position -1.
        if (TextUtils.isEmpty(mShippingCode) || check_position == -1) return;
        // Every check reads the swiped row from mUnhandledInfoList, so position must be a valid
        // index into it.
        if (TextUtils.isEmpty(mUnhandledInfoList.get(check_position).btcOrderNo)) {
            displayToast("B2C单号为空，不能转自提");
            return;
        }
        if (!TextUtils.isEmpty(mUnhandledInfoList.get(check_position).consignmentType)
                && "P".equals(mUnhandledInfoList.get(check_position).consignmentType)) {
            displayToast("拖机不能转自提");
            return;
        }
        if (!TextUtils.isEmpty(mUnhandledInfoList.get(check_position).consignmentType)
                && "Q".equals(mUnhandledInfoList.get(check_position).consignmentType)) {
            displayToast("快递订单不能转自提");
            return;
        }
        if (!TextUtils.isEmpty(mUnhandledInfoList.get(check_position).sizeFlag)
                && "B".equals(mUnhandledInfoList.get(check_position).sizeFlag)) {
            displayToast("大件不能转自提");
            return;
        }
        // Any non-empty payment type is rejected here as cash on delivery, including the "02"
        // POS code shown as "P".
        if (!TextUtils.isEmpty(mUnhandledInfoList.get(check_position).mPayMentType)) {
            displayToast("货到付款不能转自提");
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, TaskAutoTakeActivity.class);
        intent.putExtra("shippingCode", mShippingCode);
        // Collects every postNo that shares this row's B2C order number and shipping code, so all
        // child delivery notes of one order go to the pickup screen together.
        SQLiteDatabase database = SuningStorageConfig.getConfigInstance().getDBHelper().getWritableDatabase();
        String sql = "select postNo from post_Info where btcOrderNo=? and shippingCode=?";
        String[] selectionArgs = {mUnhandledInfoList.get(check_position).btcOrderNo, mUnhandledInfoList.get(check_position).mShippingCode};
        // The query uses the row's own shipping code, while the intent extra above uses
        // mShippingCode.
        Cursor cursor = database.rawQuery(sql, selectionArgs);
        // 通过B2C单号查找所有子任务单号
        if (cursor != null) {
            StringBuffer sbPostNo = new StringBuffer();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                String postNo = cursor.getString(cursor.getColumnIndex("postNo"));
                // Joins the numbers with ";" and no trailing separator: rows A and B give "A;B",
                // and no matching rows give an empty string.
                if (sbPostNo.length() < 1) {
                    sbPostNo.append(postNo);
                } else {
                    sbPostNo.append(";").append(postNo);
                }
                cursor.moveToNext();
            }
            intent.putExtra("postNo", sbPostNo.toString());
            // The cursor is closed only after every postNo has been read.
            cursor.close();
        } else {
            // Without a cursor, only the swiped row's postNo is passed.
            intent.putExtra("postNo", mUnhandledInfoList.get(check_position).mPostNo);
        }
        intent.putExtra("clientMobiel", mUnhandledInfoList.get(check_position).mClientMobiel);
        intent.putExtra("btcOrderNo", mUnhandledInfoList.get(check_position).btcOrderNo);
        intent.putExtra("arrears", mUnhandledInfoList.get(check_position).mArrears);
        intent.putExtra("payMentType", mUnhandledInfoList.get(check_position).mPayMentType);
        startActivity(intent);
    }

    /**
     * Reloads on every return to this screen, so changes made by the detail, pickup or appointment
     * screens show up without a result callback.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshData();
    }

    /**
     * The order matters. getData rebuilds the lists, OrderByTime then numbers the unhandled rows,
     * and clearChecked sizes the selection map to the new list. Only then are the list and the
     * send action redrawn.
     */
    void refreshData() {
        getData();
        // Renumbering is skipped when no shipping code was passed in, and mDBHelp then stays
        // unset.
        if (!TextUtils.isEmpty(mShippingCode))
            OrderByTime(SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode.trim());
        mAdapter.clearChecked();
        mAdapter.notifyDataSetChanged();
        verifyButtonEable();
    }

    /**
     * Wires the top-right text and the bottom send button to the same confirmation dialog, and the
     * handled label to the handled screen.
     */
    private void init() {
        // 初始化上边按钮
        rightTextView = (TextView) findViewById(R.id.top_right);
        rightTextView.setText("准时化发送");
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayOnTimeSendAlertDialog("您确认发送？");
            }
        });
        mButtonUnhandled = (TextView) findViewById(R.id.button_unhandled);
        mButtonHandled = (TextView) findViewById(R.id.button_handled);
        mButtonOntimeSend = (Button) findViewById(R.id.button_ontime_send);
        mButtonAutoTake = (Button) findViewById(R.id.button_auto_draw);
        mBillNum = (TextView) findViewById(R.id.yundan_num);
        mPostManager = new PostManager(this);
        mButtonHandled.setOnClickListener(mOnButtonClickListener);
        mButtonOntimeSend.setOnClickListener(mOnButtonClickListener);
        mButtonAutoTake.setOnClickListener(mOnButtonClickListener);
        // getExtras returns null when the intent carries no extras; mShippingCode then stays null
        // and the header reads NO.null.
        if (getIntent().getExtras() != null) {
            mShippingCode = getIntent().getExtras().getString("shippingCode");
        }
        initSwipeMenuListView();
        mBillNum.setText("NO." + mShippingCode);
    }

    // 初始化右滑列表
    void initSwipeMenuListView() {
        mListUnhandled = (SwipeMenuListView) findViewById(R.id.list_unhandled);
        mAdapter = new ListViewAdapter(this);
        mListUnhandled.setAdapter(mAdapter);
        //item点击操作
        mListUnhandled.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(TaskUnhandledActivity.this, TaskUnhandledDetailActivity.class);
                intent.putExtra("shippingCode", mShippingCode);
                intent.putExtra("postNo", mUnhandledInfoList.get(position).mPostNo);
                // A selected row sends every selected row's postNo, joined by ";" in list order,
                // as batchPostNo; an unselected row sends only its own. For example, with rows 0
                // and 2 selected, tapping row 2 gives "<post0>;<post2>".
                if (isSelected.get(position)) {
                    StringBuffer sbPostNo = new StringBuffer();
                    for (int i = 0; i < mUnhandledInfoList.size(); i++) {
                        if (isSelected.get(i)) {
                            if (sbPostNo.length() < 1) {
                                sbPostNo.append(mUnhandledInfoList.get(i).mPostNo);
                            } else {
                                sbPostNo.append(";").append(mUnhandledInfoList.get(i).mPostNo);
                            }
                        }
                    }
                    intent.putExtra("batchPostNo", sbPostNo.toString());
                } else
                    intent.putExtra("batchPostNo", mUnhandledInfoList.get(position).mPostNo);
                startActivity(intent);
            }
        });
        // create "open" item
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#007FCC")));
                // set item width
                deleteItem.setWidth(dp2px(70));
                // set item title
                deleteItem.setTitle("自提");
                // set item title fontsize
                deleteItem.setTitleSize(16);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
// set creator
        mListUnhandled.setMenuCreator(creator);
        mListUnhandled.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // index is ignored because the menu has a single item.
                autoTake(position);
            }
        });
    }

    /**
     * Converts dp to whole pixels by truncation; at density 2.0, 70dp becomes 140.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    // 加载本地数据方法
    private void getData() {
        // Reads all rows for this shipping code and user in t_id order. Each row goes to exactly
        // one of the two lists by doneFlags. An unhandled row also joins mOnTimeSendList unless
        // its bespokeTime is exactly "00:00:00", the value this class treats as no appointment.
        String sql = "select * from post_Info where shippingCode = ? and userId = ? order by t_id";
        Cursor cursor = SuningStorageConfig.getConfigInstance().getDBHelper().
                doQuery(sql, new String[]{mShippingCode, SuningStorageApplication.getInstance().getGlobleUserId()});
        // All three lists are cleared first, so repeated calls never duplicate rows.
        mAlreadyHandledInfoList.clear();
        mUnhandledInfoList.clear();
        mTaskUnhandledActivityComponent.mOnTimeSendList.clear();
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                PostInfo postInfo = new PostInfo();
                int postInfoIdColumn = cursor.getColumnIndex("t_id");
                int postNoColumn = cursor.getColumnIndex("postNo"); // 交货单编号
                int postAddressColumn = cursor.getColumnIndex("clientAddress"); // 地址
                int goodsNameColumn = cursor.getColumnIndex("merchandiseName"); // 货名
                int goodsNumberColumn = cursor.getColumnIndex("merchandiseCount"); // 货量
                int workTypyColumn = cursor.getColumnIndex("taskType"); // 任务类型
                int postSortColumn = cursor.getColumnIndex("bespokeNo");
                int postTimeColumn = cursor.getColumnIndex("bespokeTime");
                int especialMark = cursor.getColumnIndex("especialMark");
                int downFlag = cursor.getColumnIndex("doneFlags");
                int isAddColor = cursor.getColumnIndex("superadd");
                int bespokeTimeState = cursor.getColumnIndex("bespokeTimeState");
                int postSapNo = cursor.getColumnIndex("SapNo");
                int homologyClient = cursor.getColumnIndex("homologyClient");
                int sameClientFlagNoA = cursor.getColumnIndex("SameclientFlagNoA");
                int checkCode = cursor.getColumnIndex("checkCode");
                int clientMobiel = cursor.getColumnIndex("clientMobiel");
                int btcOrderNo = cursor.getColumnIndex("btcOrderNo");
                int arrears = cursor.getColumnIndex("arrears");
                int payMentType = cursor.getColumnIndex("payMentType");
                int consignmentType = cursor.getColumnIndex("consignmentType");
                int sizeFlag = cursor.getColumnIndex("sizeFlag");
                int clientName = cursor.getColumnIndex("clientName");
                int clientLevel = cursor.getColumnIndex("clientLevel");
                int shippingCode = cursor.getColumnIndex("shippingCode");
                postInfo.mTId = cursor.getInt(postInfoIdColumn);
                postInfo.mSapNo = cursor.getInt(postSapNo);
                postInfo.mPostNo = cursor.getString(postNoColumn);
                postInfo.mPostAddress = cursor.getString(postAddressColumn);
                postInfo.mGoodsName = cursor.getString(goodsNameColumn);
                postInfo.mGoodsNumber = cursor.getInt(goodsNumberColumn);
                postInfo.mWorkType = cursor.getString(workTypyColumn);
                postInfo.mPostSort = cursor.getString(postSortColumn);
                postInfo.mEspecialMark = cursor.getString(especialMark);
                // Integer flags become booleans: any value above zero is true, and zero or a
                // negative value is false.
                postInfo.mDoneFlags = cursor.getInt(downFlag) > 0 ? true : false;
                postInfo.mSuperadd = cursor.getString(isAddColor);
                postInfo.mBespokeTime = cursor.getString(postTimeColumn);
                postInfo.mBespokeTimeState = cursor.getInt(bespokeTimeState) > 0 ? true : false;
                postInfo.mHomologyClient = cursor.getString(homologyClient);
                postInfo.mSameclientFlagNoA = cursor.getString(sameClientFlagNoA);
                postInfo.mCheckCode = cursor.getString(checkCode);
                postInfo.mClientName = cursor.getString(clientName);
                postInfo.mClientMobiel = cursor.getString(clientMobiel);
                postInfo.btcOrderNo = cursor.getString(btcOrderNo);
                postInfo.mArrears = cursor.getString(arrears);
                postInfo.mPayMentType = cursor.getString(payMentType);
                postInfo.consignmentType = cursor.getString(consignmentType);
                postInfo.sizeFlag = cursor.getString(sizeFlag);
                postInfo.clientLevel = cursor.getString(clientLevel);
                postInfo.mShippingCode = cursor.getString(shippingCode);
                if (postInfo.mDoneFlags) {
                    mAlreadyHandledInfoList.add(postInfo);
                } else {
                    mUnhandledInfoList.add(postInfo);
                    // 有预约时间的单子加入准时化发送列表
                    if (!"00:00:00".equals(postInfo.mBespokeTime))
                        mTaskUnhandledActivityComponent.mOnTimeSendList.add(postInfo);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        // The tab labels show the counts, for example 未处理(3) and 已处理(5).
        mButtonUnhandled.setText("未处理(" + mUnhandledInfoList.size() + ")");
        mButtonHandled.setText("已处理(" + mAlreadyHandledInfoList.size() + ")");
    }

    // 预约时间算法
    private void OrderByTime(String pUseID, String pShippingCode) {
        mDBHelp = SuningStorageConfig.getConfigInstance().getDBHelper();
        // findAllOrderbyTime gives this shipping code's rows in appointment order; a row's
        // position there, counted from 1, becomes its order number.
        List<PostInfo> tPostInfoList = mPostManager.findAllOrderbyTime(pUseID, pShippingCode);
        int size = mUnhandledInfoList.size();
        int length = tPostInfoList.size();
        if (mUnhandledInfoList == null || tPostInfoList == null)
            return;
        // For each unhandled row, the first matching postNo in that list sets mPostSort and is
        // saved to bespokeNo, keyed by postNo, user and mShippingCode. Example: a time order of X,
        // Y, Z with Y unhandled gives Y the number 2. Unhandled rows missing from the time list
        // keep the bespokeNo read from the table.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < length; j++) {
                if (mUnhandledInfoList.get(i).getmPostNo().equals(tPostInfoList.get(j).getmPostNo())) {
                    mUnhandledInfoList.get(i).setmPostSort(String.valueOf(j + 1));
                    ContentValues values = new ContentValues();
                    values.put("bespokeNo", String.valueOf(j + 1));
                    if (values.size() > 0)
                        mDBHelp.doUpdate("post_Info", values, new String[]{
                                "postNo",
                                "userId",
                                "shippingCode"
                        }, new String[]{mUnhandledInfoList.get(i).mPostNo, SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode});
                    // Stops at the first match, so a postNo listed twice takes its earlier
                    // position.
                    break;
                }
            }
        }
    }

    // 判断button(多个)的可用性
    private void verifyButtonEable() {
        // Shows the top-right send action only when verifyEableItem finds a sendable row.
        if (!verifyEableItem())
            rightTextView.setVisibility(View.GONE);
        else
            rightTextView.setVisibility(View.VISIBLE);
    }

    // 验证可用的item
    private boolean verifyEableItem() {
        // Counts unhandled rows that are still appointable and have a real time. For example, one
        // row with state true and 14:00:00 plus one row with 00:00:00 give a count of one, and the
        // action stays visible.
        mUnhandledCount = mUnhandledInfoList.size();
        int num = 0;
        for (int i = 0; i < mUnhandledCount; i++) {
            if (mUnhandledInfoList.get(i).mBespokeTimeState && !"00:00:00".equals(mUnhandledInfoList.get(i).mBespokeTime))
                num++;
        }
        return num > 0;
    }

    // 加载UI数据
    public class TaskUnhandledActivityComponent {

        /**
         * getData fills it with unhandled rows that have a real appointment time; after a
         * successful send, mHandler clears bespokeTimeState for each of them.
         */
        public List<PostInfo> mOnTimeSendList; // 准时化发送的列表

        /**
         * Read by mHandler as the dialog text for both success and failure; this class never
         * writes it.
         */
        public String mErrorMsg;

        /**
         * Must run before getData, which calls clear on this list.
         */
        void initCell() {
            mOnTimeSendList = new ArrayList<PostInfo>();
        }
    }

    /**
     * Declared before mHandler and mOnTimeSendProcessor. Field initializers run in source order,
     * so both objects exist when the processor is built.
     */
    private TaskUnhandledActivityComponent mTaskUnhandledActivityComponent = new TaskUnhandledActivityComponent();

    /**
     * Handles taps on the handled label and the bottom send button.
     */
    private View.OnClickListener mOnButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.button_handled:
                    // Opening the handled screen needs at least one handled row and a shipping
                    // code; each missing one gets its own toast.
                    if (mAlreadyHandledInfoList.size() == 0) {
                        displayToast("无已处理单子！");
                        return;
                    }
                    if (!TextUtils.isEmpty(mShippingCode)) {
                        Intent intent = new Intent();
                        intent.setClass(TaskUnhandledActivity.this, TaskHandledActivity.class);
                        intent.putExtra("shippingCode", mShippingCode);
                        startActivity(intent);
                    } else {
                        displayToast("装运编码不能为空！");
                        return;
                    }
                    break;
                case R.id.button_ontime_send:
                    displayOnTimeSendAlertDialog("您确认发送？");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Asks for confirmation; Cancel does nothing further. On confirm, it sends the request and
     * shows a progress dialog, which mHandler hides when the processor reports
     * ON_TIME_SEND_SUCCESS or ON_TIME_SEND_FAILURE.
     */
    private void displayOnTimeSendAlertDialog(String content) {
        View.OnClickListener posListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent only with a shipping code, since the later updates in
                // mHandler are keyed by it.
                if (!TextUtils.isEmpty(mShippingCode)) {
                    mOnTimeSendProcessor.sendRequest(mShippingCode);
                    displayProgressDialog(R.string.show_processoring);
                } else {
                    displayToast("装运编号不能为空！");
                }
            }
        };
        View.OnClickListener negListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // 弹出对话框
        mOnTimeSendButtonAccessor = AlertUtil.registerMutableDialogAccessor(this, posListener,
                negListener, null);
        AlertUtil.displayTitleMessageDialog(this, mOnTimeSendButtonAccessor, "提示", content, "确定",
                "取消");

    }

    /**
     * Created on the main thread with the no-argument constructor, so messages from
     * OnTimeSendProcessor are handled on that thread's looper, where the views can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ON_TIME_SEND_SUCCESS:
                    // Clears bespokeTimeState in post_Info for every row that was in the on-time
                    // list, keyed by postNo, user and mShippingCode.
                    int length = mTaskUnhandledActivityComponent.mOnTimeSendList.size();
                    for (int i = 0; i < length; i++) {
                        ContentValues values = new ContentValues();
                        values.put("bespokeTimeState", false);
                        mDBHelp.doUpdate("post_Info", values, new String[]{
                                "postNo",
                                "userId",
                                "shippingCode"
                        }, new String[]{mTaskUnhandledActivityComponent.mOnTimeSendList.get(i).mPostNo, SuningStorageApplication.getInstance().getGlobleUserId(), mShippingCode});
                    }
                    hideProgressDialog();
                    // Reloading rebuilds mOnTimeSendList from the table. The rows just updated are
                    // no longer appointable, so verifyButtonEable hides the send action unless
                    // another row qualifies.
                    getData();
                    mAdapter.notifyDataSetChanged();
                    verifyButtonEable();
                    // The success dialog text also comes from mErrorMsg.
                    displaySendSuccessDialog(mTaskUnhandledActivityComponent.mErrorMsg);
                    break;
                case ON_TIME_SEND_FAILURE:
                    // On failure nothing is written; the progress dialog closes and the message is
                    // shown.
                    hideProgressDialog();
                    displayAlertMessage(mTaskUnhandledActivityComponent.mErrorMsg);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Receives the handler and the shared component; its results come back as ON_TIME_SEND_SUCCESS
     * or ON_TIME_SEND_FAILURE messages.
     */
    private OnTimeSendProcessor mOnTimeSendProcessor = new OnTimeSendProcessor(mHandler,
            mTaskUnhandledActivityComponent);

    private boolean isSameClient(String sameClientFlagNoA) {
        boolean flag = false;
        if (TextUtils.isEmpty(mFirstSelected) || TextUtils.isEmpty(sameClientFlagNoA)) {
            LogX.e(TAG, "exception happens");
        } else {
            if (mFirstSelected.equals(sameClientFlagNoA))
                flag = true;
        }
        return flag;
    }

    /**
     * Adapter over mUnhandledInfoList that reuses row views through a ViewHolder stored as the
     * view's tag; its constructor also creates the activity's isSelected map.
     */
    private class ListViewAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ViewHolder holder;

        public ListViewAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
            isSelected = new HashMap<Integer, Boolean>();
        }

        private class ViewHolder {
            TextView kehu; // 客户
            TextView specialMark;// 特殊签收(Special)
            TextView cashMark;// ￥
            TextView posMark;// P
            TextView zhuangyun; // 装运
            TextView jiaohuodan; // 交货单
            TextView dizhi; // 地址
            TextView cixu; // 次序
            TextView yuyue; // 预约
            ImageView naozhong; // 闹钟
            ImageView dianhua; // 电话
        }

        /**
         * Resets the selection to one false entry per unhandled row index. It must follow any
         * rebuild of the list, so that every index has an entry.
         */
        public void clearChecked() {
            isSelected.clear();
            for (int i = 0; i < mUnhandledInfoList.size(); i++)
                isSelected.put(i, false);
        }

        @Override
        public int getCount() {
            return mUnhandledInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return mUnhandledInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item id is simply the position.
            return position;
        }


        public String toDBC(String input) {

            char c[] = input.toCharArray();

            for (int i = 0; i < c.length; i++) {

                if (c[i] == '\u3000') {

                    c[i] = ' ';

                } else if (c[i] > '\uFF00' && c[i] < '\uFF5F') {

                    c[i] = (char) (c[i] - 65248);

                }

            }

            String returnString = new String(c);

            return returnString;

        }

        /**
         * Fills one row: the client name with the client level in red through Html.fromHtml, then
         * the T mark, payment mark, shipping code, delivery number, address, order number, time
         * window, alarm icon and dial icon. Listeners are set anew on every bind, so a recycled
         * view acts on its current position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.list_item_unhandled_new, null);
                holder = new ViewHolder();
                holder.kehu = (TextView) convertView.findViewById(R.id.kehu);
                holder.specialMark = (TextView) convertView.findViewById(R.id.T);
                holder.cashMark = (TextView) convertView.findViewById(R.id.￥);
                holder.posMark = (TextView) convertView.findViewById(R.id.P);
                holder.zhuangyun = (TextView) convertView.findViewById(R.id.zhuangyun);
                holder.jiaohuodan = (TextView) convertView.findViewById(R.id.jiaohuodan);
                holder.dizhi = (TextView) convertView.findViewById(R.id.dizhi);
                holder.cixu = (TextView) convertView.findViewById(R.id.cixu);
                holder.yuyue = (TextView) convertView.findViewById(R.id.yuyue);
                holder.naozhong = (ImageView) convertView.findViewById(R.id.naozhong);
                holder.dianhua = (ImageView) convertView.findViewById(R.id.dianhua);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.kehu.setText(Html.fromHtml(mUnhandledInfoList.get(position).mClientName + " " + StringUtils.fontColorRed(StringUtils.removeNullString(mUnhandledInfoList.get(position).clientLevel))));
            if ("T".equals(mUnhandledInfoList.get(position).mEspecialMark)) {
                holder.specialMark.setText("T");
            } else {
                holder.specialMark.setText("");
            }
            // The "03" check runs first, so a value containing both codes, such as "0302", shows
            // only ￥; a value with neither code hides both marks.
            if (StringUtils.removeNullString(mUnhandledInfoList.get(position).mPayMentType).contains("03")) {
                // “￥”为“03”，“P”为“02”
                holder.cashMark.setText("￥");
                holder.cashMark.setVisibility(View.VISIBLE);
                holder.posMark.setText("");
                holder.posMark.setVisibility(View.GONE);
            } else if (StringUtils.removeNullString(mUnhandledInfoList.get(position).mPayMentType).contains("02")) {
                holder.cashMark.setText("");
                holder.cashMark.setVisibility(View.GONE);
                holder.posMark.setText("P");
                holder.posMark.setVisibility(View.VISIBLE);
            } else {
                holder.cashMark.setText("");
                holder.posMark.setText("");
                holder.posMark.setVisibility(View.GONE);
                holder.cashMark.setVisibility(View.GONE);
            }
            holder.zhuangyun.setText(mShippingCode);
            holder.jiaohuodan.setText(mUnhandledInfoList.get(position).mPostNo);
            holder.dizhi.setText(mUnhandledInfoList.get(position).mPostAddress);


            // 显示预约次序
            if ("00:00:00".equals(mUnhandledInfoList.get(position).mBespokeTime))
                holder.cixu.setText("0");
            else
                holder.cixu.setText(mUnhandledInfoList.get(position).mPostSort);

            // Without an appointment the window reads "00:00 - 00:00". Otherwise the seconds are
            // cut off and the hour moves one each way: "14:30:00" becomes "14:30", with hour 14
            // and postfix ":30", giving "13:30 - 15:30". The time needs two colons and a numeric
            // hour, or substring or parseInt throws.
            String timeString;
            if ("00:00:00".equals(mUnhandledInfoList.get(position).mBespokeTime)) {
                timeString = "00:00 - 00:00";
            } else {
                int sourceIndex = mUnhandledInfoList.get(position).mBespokeTime.lastIndexOf(":");
                String sourceString = mUnhandledInfoList.get(position).mBespokeTime.substring(0, sourceIndex);
                int index = sourceString.indexOf(":");
                String postfix = sourceString.substring(index, sourceString.length());
                int value = Integer.parseInt(sourceString.substring(0, index));
                String previous = String.valueOf(value - 1);
                String next = String.valueOf(value + 1);
                timeString = previous + postfix + " - " + next + postfix;
            }
            // 显示预约时间
            holder.yuyue.setText(timeString);
            // The alarm icon is grey and disabled when bespokeTimeState is false. When it is true,
            // the icon opens AppointTimeActivity with request code 1, and a result code of 1 from
            // that screen reloads this list.
            if (!mUnhandledInfoList.get(position).mBespokeTimeState) { // 当标志位为false时，不可预约置灰
                holder.naozhong.setEnabled(false);
                holder.naozhong.setImageResource(R.drawable.time_gray);
            } else { // 为true时，可以预约

                // 添加闹钟点击事件
                holder.naozhong.setEnabled(true);
                holder.naozhong.setImageResource(R.drawable.time);
                holder.naozhong.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转到预约时间界面
                        Intent intent = new Intent(TaskUnhandledActivity.this, AppointTimeActivity.class);
                        intent.putExtra("shippingCode", mShippingCode);
                        intent.putExtra("postNo", mUnhandledInfoList.get(position).mPostNo);
                        intent.putExtra("clientMobiel", mUnhandledInfoList.get(position).mClientMobiel);
                        intent.putExtra("bespokeTime", mUnhandledInfoList.get(position).mBespokeTime);
                        intent.putExtra("SameclientFlagNoA", mUnhandledInfoList.get(position).mSameclientFlagNoA);
                        startActivityForResult(intent, 1);
                    }
                });
            }

            // 拨打电话
            holder.dianhua.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the dialer rather than placing a call. It uses the mobile number,
                    // falls back to mClientTele, and uses an empty tel: number when both are
                    // empty.
                    if (!TextUtils.isEmpty(mUnhandledInfoList.get(position).mClientMobiel)) {
                        Uri uri = Uri.parse("tel:" + mUnhandledInfoList.get(position).mClientMobiel);
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(mUnhandledInfoList.get(position).mClientTele)) {
                            Uri uri = Uri.parse("tel:" + mUnhandledInfoList.get(position).mClientTele);
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        } else {
                            Uri uri = Uri.parse("tel:");
                            Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                            startActivity(intent);
                        }
                    }

                }
            });
            return convertView;
        }
    }

}
