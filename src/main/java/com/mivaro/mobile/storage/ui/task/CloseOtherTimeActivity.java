/*
 * Closes one order, or a semicolon-joined batch, as rescheduled to a new agreed date, with a
 * chosen remark, up to three photos and the device location. onCreate reads the shipping code,
 * post number and allowed delivery weekdays from the Intent, then loads the remark choices on the
 * thread pool, and mHandler fills the spinner from the result. The user picks a date, which must
 * be after today and on an allowed weekday, then a time and a remark. OK collects the location on
 * the pool, and closeBillHandler then encodes the photos and sends the close request. On success
 * or partial success it marks the matching post_info rows done and finishes with result 1; both
 * processors read and write one shared CloseOtherTimeComponent.
 */
package com.mivaro.mobile.storage.ui.task;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivaro.mobile.sdk.logger.LogX;
import com.mivaro.mobile.sdk.threadpool.PoolRunnable;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.logical.closebill.CloseBillProcessor;
import com.mivaro.mobile.storage.logical.closeremarklist.CloseRemarkListProcessor;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.utils.FileHelper;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 其他时间订单
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class CloseOtherTimeActivity extends SuningStorageActivity {

    // Taken from the global config in onCreate and used only by closeBillHandler to mark post_info
    // rows as done.
    private SuningStorageDBHelper mDbHelper;
    private Button mCancelButton;
    private Button mOkButton;

    // mHandler acts on SUCCESS, ERROR, CLOSEBILL_GET_REMARKS and OPENIMAGECAPTURE_MESSAGE, while
    // closeBillHandler acts on the three CLOSEBILL_ results and COLLECT_LONGLAT.
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;
    private static final int CLOSEBILL_SUCCESS = 4;// 销单成功
    private static final int CLOSEBILL_ERROR = 5;// 销单失败
    private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;// 部分单据关单成功
    private static final int CLOSEBILL_GET_REMARKS = 7;

    private Spinner m_Spinner;
    private ArrayAdapter<String> adapter;

    // Key of the chosen remark. An empty value means the placeholder is selected, and the OK
    // button refuses to submit while it is empty.
    private String remarkKey = "";

    private String mPostNo;
    private String mShippingCode;
    private String mUserId;

    // Read from the Intent only when the close request is sent. A semicolon in it makes the
    // success branch update each listed post number separately.
    private String mBatchPostNo;// 用于批量销单

    // Spinner entries with the placeholder at index 0, so spinner position p matches mList entry p
    // - 1.
    private List<String> mRemarkList;

    // Holds the chosen date-time, or is empty when no valid date is chosen. The time button and OK
    // both check for empty, and its text is sent as the new date.
    private TextView mShowDate;

    private Button mPickDate;
    private Button mPickTime;
    private Button btn_photo;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;
    // Slot of the photo last deleted in the preview screen; onResume blanks that slot's ImageView
    // while the deletion flag is set.
    private int mIndex;

    // The picked date, seeded with today in initComponent. The month is zero-based as in Calendar,
    // so it is shown and parsed as mMonth + 1.
    private int mYear;
    private int mMonth;
    private int mDay;
    // Comma-separated weekday numbers checked by isDateRight, 1 for Monday through 7 for Sunday.
    // Null or empty allows every day.
    private String mDeliveryDate;



    // The photo button posts this to mHandler, which opens the camera when the message is handled.
    private static final int OPENIMAGECAPTURE_MESSAGE = 8;
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    // Request codes told apart in onActivityResult: camera capture versus the photo preview
    // screen.
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    // File the camera writes into, named after the target slot under the FileHelper base path;
    // getPic reads it back through this URI.
    private Uri mImageUri;
    private File mImageFile;
    private static final int REQUEST_IMAGE_SHOW = 2;
    // Slots 0 to 2 that currently hold a photo, kept in insertion order rather than slot order.
    // The photo button refuses a fourth photo, and sendCloseBillRequest encodes only these slots.
    private ArrayList<Integer> mImageIndexList = new ArrayList<Integer>();
    // Slot that the next captured or returned photo goes into. getPic uses it to choose the
    // ImageView and the mBitmapArray cell.
    private int Current_photo_index = 0;

    private String TAG = "CloseOtherActivity";
    // The same bound applies to the shown thumbnail and to the bitmap kept for upload.
    private static final int MAX_BITMAP_SIZE = 800;// 图片展示压缩，最大边长
    private File mFile;
    // Base64 text of each slot's photo, rebuilt on every send and left null for empty slots.
    private String mImage0, mImage1, mImage2;
    // Upload bitmaps indexed by slot, filled by getPic and read by sendCloseBillRequest.
    private Bitmap[] mBitmapArray = new Bitmap[3];
    private static final int COLLECT_LONGLAT = 8;
    // Written by CollectRunnable on a pool thread and read on the main thread after
    // COLLECT_LONGLAT arrives. Both are empty strings when location collection fails.
    private String mLongitude;
    private String mLatitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_othertime);
        // Only the close handler uses the database, but the helper is fetched once here.
        mDbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        mShippingCode = getIntent().getStringExtra("shippingCode");
        mPostNo = getIntent().getStringExtra("postNo");
        mDeliveryDate = getIntent().getStringExtra("deliveryDate");
        // Views must be bound before the remark task is queued, because the SUCCESS message writes
        // to m_Spinner.
        initComponent();
        // Runs sendRequest off the main thread. The result returns through mHandler, since
        // mCloseRemarkListProcessor was built with it.
        SuningStorageConfig.getConfigInstance().getThreadPool().addTask(runnable);
    }

    // Binds views and listeners and seeds the date fields with today. The OK, cancel, photo and
    // thumbnail views all share mButtonClickListener, which switches on the view id.
    private void initComponent() {

        m_Spinner = (Spinner) findViewById(R.id.othertime_remark);

        mShowDate = (TextView) findViewById(R.id.showDate);
        mPickDate = (Button) findViewById(R.id.pickDate);
        mPickTime = (Button) findViewById(R.id.pickTime);

        mPickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog d = new DatePickerDialog(CloseOtherTimeActivity.this,
                        mDateSetListener, mYear, mMonth, mDay);
                d.show();
            }
        });
        // hourOfDay and minute are captured once here, so the time dialog always opens at the time
        // the screen was created.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        final int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
        final int minute = c.get(Calendar.MINUTE);
        mPickTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A time can only be set after a date. updateDisplay prints mYear/mMonth/mDay, and
                // the date listener clears this text when it rejects a date.
                if (mShowDate.getText().toString().equals("")) {
                    Toast.makeText(CloseOtherTimeActivity.this, "请选择日期", Toast.LENGTH_LONG).show();
                } else {
                    showTimeDialog(hourOfDay, minute);
                }
            }
        });


        mCancelButton = (Button) findViewById(R.id.btn_cancel);
        mOkButton = (Button) findViewById(R.id.btn_ok);
        mOkButton.setOnClickListener(mButtonClickListener);
        mCancelButton.setOnClickListener(mButtonClickListener);

        btn_photo = (Button) findViewById(R.id.btn_photo);
        btn_photo.setOnClickListener(mButtonClickListener);
        img_one = (ImageView) findViewById(R.id.img_one);
        img_two = (ImageView) findViewById(R.id.img_two);
        img_three = (ImageView) findViewById(R.id.img_three);
        img_one.setOnClickListener(mButtonClickListener);
        img_two.setOnClickListener(mButtonClickListener);
        img_three.setOnClickListener(mButtonClickListener);

    }

    /***
     * 选择时间
     *
     * @param hourOfDay
     * @param minute
     */
    private void showTimeDialog(int hourOfDay, int minute) {
        // Opens a 24-hour dialog. The chosen hour and minute are padded to two digits before
        // updateDisplay writes the full date-time.
        TimePickerDialog d = new TimePickerDialog(CloseOtherTimeActivity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // Pads to two digits, e.g. hour 9 and minute 5 become "09" and "05"; hour
                        // 14 stays "14".
                        String hour0 = "0";
                        if (hourOfDay < 10)
                            hour0 = "0" + hourOfDay;
                        else
                            hour0 = hourOfDay + "";
                        String minute0 = "";
                        if (minute < 10)
                            minute0 = "0" + minute;
                        else
                            minute0 = minute + "";
                        updateDisplay(hour0, minute0);
                    }
                }, hourOfDay, minute, true);
        d.show();
    }

    /***
     * 更新显示的时间
     *
     * @param hour
     * @param minite
     */
    private void updateDisplay(String hour, String minite) {
        // Year, month + 1 and day are not padded, while hour and minute arrive padded. For example
        // mMonth 2, mDay 7, "09", "05" gives Y-3-7 09:05.
        mShowDate.setText(new StringBuilder().append(mYear).append("-")
                .append(mMonth + 1).append("-").append(mDay).append(" ")
                .append(hour).append(":").append(minite));
    }

    /***
     * 根据送达时间判断是否是正确的配送时间
     *
     * @return
     */
    private boolean isDateRight() {
        // Converts the picked date to a weekday number and accepts it only if that number appears
        // in mDeliveryDate. An empty list accepts any date.
        LogX.e(this, "mDeliveryDate:" + mDeliveryDate);
        if (!TextUtils.isEmpty(mDeliveryDate)) {
            final Calendar c = Calendar.getInstance();
            // Only the weekday is read afterwards, so the time of day left in c does not matter.
            c.set(mYear, mMonth, mDay);
            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Subtracting 1 and mapping 0 to
            // 7 gives Monday 1 through Sunday 7; a Sunday thus needs "7" in a list such as
            // "1,3,7".
            String day = (c.get(Calendar.DAY_OF_WEEK) - 1) + "";
            if (day.equals("0")) {
                day = "7";
            }
            String[] dates = mDeliveryDate.split(",");
            for (int i = 0; i < dates.length; i++) {
                // Entries are compared as exact strings with no trimming, so " 7" would not match
                // "7".
                if (dates[i].equals(day)) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /***
     * 选择日期
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        // Validates a newly picked date. It must be later than today and on an allowed weekday;
        // otherwise the shown date is cleared and a toast explains why.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // The fields are stored before checking, because isDateRight and updateDisplay read
            // them.
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Date tChooseDate = null;
            // Both the chosen date and now are turned into midnight of their day by formatting and
            // parsing, so the comparison is by calendar day only.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                tChooseDate = format.parse(mYear + "-" + (mMonth + 1) + "-"
                        + mDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date todayDate = new Date();
            String today = format.format(todayDate);
            try {
                todayDate = format.parse(today);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Uses <=, so today is rejected as well as past days; tomorrow is the earliest
            // accepted date.
            if (tChooseDate.getTime() <= todayDate.getTime()) {
                Toast.makeText(CloseOtherTimeActivity.this, "销单另约日期不能小于当前日期，请重新输入另约日期!",
                        Toast.LENGTH_SHORT).show();
                mShowDate.setText("");
            } else {
                if (isDateRight()) {
                    // An accepted date is shown with 00:00 until the user picks a time.
                    updateDisplay("00", "00");
                } else {
                    mShowDate.setText("");
                    Toast.makeText(CloseOtherTimeActivity.this, "所选日期为不可配送日期，请重新选择！", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    };

    // Loads the remark choices on a pool thread. Any exception is printed and dropped.
    PoolRunnable runnable = new PoolRunnable() {
        @Override
        public void run() {

            try {
                sendRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    // Created on the main thread with the activity, so its handleMessage runs there even when
    // messages come from pool threads.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Builds the placeholder plus each remarkContent in order. A null mList leaves
                // only the placeholder.
                case SUCCESS: {// 加载可选项成功
                    int aListSize = 0;
                    if (mCloseOtherTimeComponent.mList != null) {
                        aListSize = mCloseOtherTimeComponent.mList.size();
                    }
                    mRemarkList = new ArrayList<>();
                    mRemarkList.add("请选择");
                    for (int i = 0; i < aListSize; i++) {
                        final String strValue = mCloseOtherTimeComponent.mList.get(i).get("remarkContent").getString();
                        mRemarkList.add(strValue);
                    }
                    adapter = new ArrayAdapter<>(CloseOtherTimeActivity.this, R.layout.spinner_item, mRemarkList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_Spinner.setAdapter(adapter);
                    m_Spinner.setVisibility(View.VISIBLE);
                    // The listener is set after the adapter. The initial selection of position 0
                    // therefore lands on the placeholder and keeps remarkKey empty.
                    m_Spinner.setOnItemSelectedListener(spinnerListener);

                    hideProgressDialog();
                    break;
                }
                case ERROR:
                    hideProgressDialog();
                    // The message text is whatever the processor left in the shared component.
                    displayAlertMessage(mCloseOtherTimeComponent.mErrorMsg);
                    break;
                case CLOSEBILL_GET_REMARKS:
                    // Posted from the pool thread by sendRequest, because the dialog has to be
                    // shown from the main thread.
                    displayProgressDialog("正在加载数据，请稍等...");
                    break;
                case OPENIMAGECAPTURE_MESSAGE:
                    openImageCaptureMenu();
                    break;
                default:
                    break;
            }
        }
    };

    /***
     * 发送请求加载可供选择选项
     */
    private void sendRequest() {

        // Shows the progress dialog before the request starts; SUCCESS or ERROR hides it again.
        mHandler.sendEmptyMessage(CLOSEBILL_GET_REMARKS);

        // Passes the same type code that sendCloseBillRequest sends to closeBill.
        mCloseRemarkListProcessor.getCloseRemarkList("0002");

    }

    // Receives the close results from mCloseBillProcessor and the location-done cue from
    // CollectRunnable.
    private Handler closeBillHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CLOSEBILL_SUCCESS: {// 销单成功
                    // 需要插入关单类型，0001为确认送达，0002为异常关单，0003为部分送货
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                    // Every updated row gets the close time the processor stored in the shared
                    // component.
                    final String closeBillTime = mCloseOtherTimeComponent.mCloseBillTime;
                    ContentValues values = new ContentValues();
                    values.put("doneFlags", true);
                    values.put("doneType", "0002");
                    values.put("doneDatetime", closeBillTime);
                    // For example "A;B" gives two updates, one per post number, with the same user
                    // and shipping code. Without a semicolon the single update uses mPostNo from
                    // the Intent, not mBatchPostNo.
                    if (mBatchPostNo.contains(";")) {
                        // 合并单
                        String[] posNos = mBatchPostNo.split(";");

                        for (String postNo : posNos) {
                            mDbHelper.doUpdate("post_info", values,
                                    new String[]{"userId", "shippingCode",
                                            "postNo"}, new String[]{
                                            mUserId, mShippingCode, postNo});
                        }
                    } else {
                        mDbHelper.doUpdate("post_info", values, new String[]{
                                        "userId", "shippingCode", "postNo"},

                                new String[]{mUserId, mShippingCode,
                                        mPostNo});
                    }

                    hideProgressDialog();
                    // 设置销单结束
                    if (!isFinishing()) {

                        // Skipped when the activity is already finishing. Otherwise the user must
                        // confirm, and the screen then closes with result 1.
                        new AlertDialog.Builder(CloseOtherTimeActivity.this)
                                .setTitle("提示信息")
                                .setMessage("改期成功!")
                                .setCancelable(false)
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                setResult(1);
                                                finish();
                                            }
                                        }).show();
                    }
                    break;
                }
                case CLOSEBILL_ERROR: {
                    hideProgressDialog();
                    // Hides the progress dialog and shows the processor's error text; the screen
                    // stays open for another try.
                    displayAlertMessage(mCloseOtherTimeComponent.mErrorMsg);
                    break;
                }
                case CLOSEBILL_PARTIAL_SUCCESS:// 部分关单成功
                {
                    // Like success, but rows get doneType "0003". The post numbers to update come
                    // from msg.obj rather than the Intent.
                    hideProgressDialog();
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                    final String closeBillTim = mCloseOtherTimeComponent.mCloseBillTime;
                    ContentValues value = new ContentValues();
                    value.put("doneFlags", true);
                    value.put("doneType", "0003");
                    value.put("doneDatetime", closeBillTim);

                    final String closeInfo = String.valueOf(msg.obj);
                    // With no post numbers the case ends here, so no rows change and no dialog is
                    // shown.
                    if (TextUtils.isEmpty(closeInfo)) {
                        break;
                    }

                    try {

                        // Same split as the success case: each semicolon-separated post number is
                        // updated on its own.
                        if (closeInfo.contains(";")) {
                            String[] posNos = closeInfo.split(";");

                            for (String postNo : posNos) {
                                mDbHelper.doUpdate("post_info", value,
                                        new String[]{"userId", "shippingCode",
                                                "postNo"}, new String[]{
                                                mUserId, mShippingCode, postNo});
                            }
                        } else {// 单个异常关单
                            mDbHelper.doUpdate("post_info", value, new String[]{
                                            "userId", "shippingCode", "postNo"},

                                    new String[]{mUserId, mShippingCode,
                                            closeInfo});
                        }

                    } catch (Exception e) {
                        // A failing update shows this message, but the summary dialog below is
                        // still shown.
                        displayAlertMessage("改期失败，请重新执行改期操作！");
                    }
                    // 部分单据关单成功
                    if (!isFinishing()) {

                        // Shows the processor's message in place of a fixed success text, then
                        // finishes with result 1 on confirmation.
                        new AlertDialog.Builder(CloseOtherTimeActivity.this)
                                .setTitle("提示信息")
                                .setCancelable(false)
                                .setMessage(mCloseOtherTimeComponent.mErrorMsg)
                                .setPositiveButton(
                                        "确定",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                setResult(1);
                                                finish();
                                            }
                                        }).show();
                    }
                    break;

                }
                case COLLECT_LONGLAT://搜集经纬度完成
                    // Runs on the main thread after location collection, so the request carries
                    // the coordinates just stored.
                    sendCloseBillRequest();
                    break;
                default:
                    break;
            }

        }
    };

    // Field initializers run in declaration order. The component and both handlers are declared
    // above the processors, so the processors receive non-null objects; moving these lines up
    // would pass null.
    private CloseOtherTimeComponent mCloseOtherTimeComponent = new CloseOtherTimeComponent();

    private CloseRemarkListProcessor mCloseRemarkListProcessor = new CloseRemarkListProcessor(
            mHandler, mCloseOtherTimeComponent);

    private CloseBillProcessor mCloseBillProcessor = new CloseBillProcessor(
            closeBillHandler, mCloseOtherTimeComponent);

    /**
     * 发送确认关单的网络请求
     */
    private void sendCloseBillRequest() {
        // Only the slots listed in mImageIndexList are encoded. Slots that are not listed are
        // cleared, so a deleted photo is not sent again.
        mImage0 = null;
        mImage1 = null;
        mImage2 = null;
        if (mImageIndexList.size() > 0) {
            for (int i : mImageIndexList) {
                mFile = SuningFunctionUtils.bitmapToFile(mBitmapArray[i], i, TAG);
                switch (i) {
                    case 0:
                        mImage0 = SuningFunctionUtils.getBase64Code(mFile);
                        break;
                    case 1:
                        mImage1 = SuningFunctionUtils.getBase64Code(mFile);
                        break;
                    case 2:
                        mImage2 = SuningFunctionUtils.getBase64Code(mFile);
                        break;
                }
            }
        }
        // The batch number is read only here. The success handler's semicolon check depends on
        // this running first.
        mBatchPostNo = getIntent().getStringExtra("batchPostNo");
        // Sends the date text exactly as shown, the remark key, up to three photos and the
        // collected coordinates.
        mCloseBillProcessor.closeBill(mShippingCode, mBatchPostNo, SuningStorageApplication.getInstance()
                        .getGlobleUserId(), "0002", remarkKey,
                String.valueOf(mShowDate.getText()), mImage0, mImage1, mImage2,
                mLongitude, mLatitude);
    }

    /***
     * 下拉框监听事件
     */
    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

        // Position 0 is the placeholder and clears remarkKey. Any other position p reads remarkKey
        // from mList entry p - 1, e.g. position 2 reads mList.get(1).
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                                   long id) {

            String remark = mRemarkList.get(position);
            if ("请选择".equals(remark)) {

                remarkKey = "";


            } else {
                remarkKey = mCloseOtherTimeComponent.mList.get(position - 1)
                        .get("remarkKey").getString();

            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /***
     * 按钮点击事件监听
     */
    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final int id = view.getId();
            switch (id) {
                // Each thumbnail opens the preview screen with its slot number. The file name is
                // passed only when that slot holds a photo, otherwise an empty name; the answer
                // returns as REQUEST_IMAGE_SHOW.
                case R.id.img_one:
                    Intent intent = new Intent(CloseOtherTimeActivity.this, ShowRejectPhotoActivity.class);
                    if (mImageIndexList.contains(0)) {
                        intent.putExtra("name", "upload0.jpg");
                        intent.putExtra("number", 0);
                    } else {
                        intent.putExtra("name", "");
                        intent.putExtra("number", 0);
                    }
                    startActivityForResult(intent, REQUEST_IMAGE_SHOW);
                    break;

                case R.id.img_two:
                    Intent intentSecond = new Intent(CloseOtherTimeActivity.this, ShowRejectPhotoActivity.class);
                    if (mImageIndexList.contains(1)) {
                        intentSecond.putExtra("name", "upload1.jpg");
                        intentSecond.putExtra("number", 1);
                    } else {
                        intentSecond.putExtra("name", "");
                        intentSecond.putExtra("number", 1);
                    }
                    startActivityForResult(intentSecond, REQUEST_IMAGE_SHOW);
                    break;

                case R.id.img_three:
                    Intent intentThird = new Intent(CloseOtherTimeActivity.this, ShowRejectPhotoActivity.class);
                    if (mImageIndexList.contains(2)) {
                        intentThird.putExtra("name", "upload2.jpg");
                        intentThird.putExtra("number", 2);
                    } else {
                        intentThird.putExtra("name", "");
                        intentThird.putExtra("number", 2);
                    }
                    startActivityForResult(intentThird, REQUEST_IMAGE_SHOW);
                    break;
                case R.id.btn_photo:
                    // At most three photos. The user must delete one through a thumbnail before
                    // capturing again.
                    if (mImageIndexList.size() == 3) {
                        displayAlertMessage("照片数量已达到三张，请删除不需要的照片，再使用拍照功能！");
                    } else {
                        // Opens the camera only when external storage is mounted.
                        if (!isSdPresent()) {
                            displayAlertMessage("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
                        } else {
                            mHandler.sendEmptyMessage(OPENIMAGECAPTURE_MESSAGE);
                        }
                    }
                    break;
                case R.id.btn_ok:
                    // 判断是否输入另约日期
                    if (TextUtils.isEmpty(mShowDate.getText().toString())) {
                        displayToast("销单另约日期为空!");
                    } else if (TextUtils.isEmpty(remarkKey)) {
                        displayToast("请选择销单备注");
                    } else {

                        // The close request itself is sent later, when CollectRunnable posts
                        // COLLECT_LONGLAT to closeBillHandler.
                        displayProgressDialog(R.string.close_processss_message);
                        SuningStorageConfig.getConfigInstance().getThreadPool().addTask(CollectRunnable);
                    }
                    break;
                case R.id.btn_cancel:
                    // Closes without setting a result.
                    finish();
                    break;

                default:
                    break;
            }
        }
    };
    //搜集经纬度
    private PoolRunnable CollectRunnable = new PoolRunnable() {

        @Override
        public void run() {
            try {
                // Gives this pool thread a Looper before the location helper is called. An
                // exception anywhere in this block, including one from prepare, leaves empty
                // coordinates.
                Looper.prepare();
                Map<String, String> map = SuningFunctionUtils.cellectData(CloseOtherTimeActivity.this, false);
                mLongitude = map.get("longitude");// 经度
                mLatitude = map.get("latitude");// 纬度
                Log.i("Location", "Success--->" + mLongitude);
            } catch (Exception e) {
                Log.i("Location", "Error--->");
                // Empty coordinates still let the close request go ahead.
                mLongitude = "";
                mLatitude = "";
            }
            // closeBillHandler treats COLLECT_LONGLAT as the cue to send the close request.
            // OPENIMAGECAPTURE_MESSAGE is also 8, but it goes to mHandler, so the two never collide.
            closeBillHandler.sendEmptyMessage(COLLECT_LONGLAT);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // A slot is recorded only for a successful capture and only once, so the list
                // never holds duplicates.
                if (!mImageIndexList.contains(Current_photo_index) && RESULT_OK == resultCode) {
                    mImageIndexList.add(Current_photo_index);
                }
                if (RESULT_OK == resultCode) {
                    // Loads the captured file into slot Current_photo_index and clears the
                    // app-wide deletion flag, so onResume stops blanking slot mIndex.
                    getPic(mImageUri);

                    SuningStorageApplication.getInstance().isDelete = false;
                }
                break;
            case REQUEST_IMAGE_SHOW:
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    boolean resultCancel = bundle.getBoolean("resultCancel");
                    // resultCancel false means the preview deleted the photo. The slot is removed,
                    // the flag makes onResume blank its view, and the next free slot is chosen for
                    // the next capture.
                    if (!resultCancel) {
                        SuningStorageApplication.getInstance().isDelete = true;
                        mIndex = bundle.getInt("index");
                        for (int i = 0; i < mImageIndexList.size(); i++) {
                            if (mImageIndexList.get(i).equals(mIndex)) {
                                mImageIndexList.remove(mImageIndexList.get(i));
                            }
                        }
                        mImageIndexList.remove(String.valueOf(mIndex));
                        Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
                    }

                    // bUploadImage means the preview returned a photo for slot i. The slot is
                    // recorded, its file path is rebuilt from the slot name, and it is reloaded
                    // into that slot.
                    boolean bUploadImage = bundle.getBoolean("bUploadImage");
                    if (bUploadImage) {
                        int i = bundle.getInt("index");
                        if (!mImageIndexList.contains(i)) {
                            mImageIndexList.add(i);
                        }
                        String str_newPhotoName = SuningFunctionUtils.getStringByIndex(i);
                        try {
                            mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        mImageUri = Uri.fromFile(mImageFile);
                        Current_photo_index = i;
                        getPic(mImageUri);
                    }
                }
                break;
        }
    }

    @Override
    protected void onResume() {

        // The flag is cleared only by a successful capture, so until then each resume resets slot
        // mIndex to the default picture.
        if (SuningStorageApplication.getInstance().isDelete) {
            switch (mIndex) {
                case 0:
                    img_one.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reject_default_photo));
                    break;
                case 1:
                    img_two.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reject_default_photo));
                    break;
                case 2:
                    img_three.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reject_default_photo));
                    break;
                default:
                    break;
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onResume();
        // Hides any progress dialog still open, e.g. one left from the remark load.
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // Removes the captured image files through the helper before the activity is torn down.
        SuningFunctionUtils.deleteImaeFile();
        super.onDestroy();
    }

    private static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private void openImageCaptureMenu() {
        try {
            String str_newPhotoName = "";
            // With no photos the capture goes to slot 0 as upload0.jpg. Otherwise the helper picks
            // a slot from the used ones and names the file after it.
            if (mImageIndexList.size() == 0) {

                str_newPhotoName = "upload0.jpg";
                LogX.e("oyj--0 index 0", 0 + "");
            } else {
                Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
                str_newPhotoName = SuningFunctionUtils.getStringByIndex(Current_photo_index);
                LogX.e("oyj--current index", Current_photo_index + "");
            }

            mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
            mImageUri = Uri.fromFile(mImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full image to this file. onActivityResult then reads it back
            // through mImageUri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra("orientation", 180);

            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);

        } catch (Exception e) {
        }
    }

    // Decodes the photo twice at the 800 bound: once for the ImageView, once scaled at factor 1
    // for upload. A slot outside 0 to 2 changes nothing.
    private void getPic(Uri uri) {
        Bitmap bitmap = SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this);
        switch (Current_photo_index) {
            case 0:
                img_one.setImageBitmap(bitmap);
                mBitmapArray[0] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this), 1f);
                break;
            case 1:
                img_two.setImageBitmap(bitmap);
                mBitmapArray[1] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this), 1f);
                break;
            case 2:
                img_three.setImageBitmap(bitmap);
                mBitmapArray[2] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this), 1f);
                break;
        }
    }


    // Holds data shared by both processors and the handlers: the remark rows, read here by
    // remarkContent and remarkKey, the last error text and the close time.
    public class CloseOtherTimeComponent {
        public List<Map<String, DefaultJSONParser.JSONDataHolder>> mList;
        public String mErrorMsg;
        public String mCloseBillTime;
    }
}
