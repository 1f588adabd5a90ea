/*
 * Collects what a close-bill request of type "0002" needs and sends it: a remark key from a list
 * the server returns, a new date checked against allowed weekdays, up to three photos encoded as
 * Base64 JPEG, and coordinates read on a background thread. The OK button runs calculateCloseBill.
 * It either sends one request, or splits a semicolon-separated list of post numbers into batches
 * of ten and sends each batch only after the previous one succeeds. Every request result is posted
 * to the handler. The handler hides the progress dialog and then either finishes with a result
 * code (what 101) or shows the error and stays (what 200).
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillBean;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillRemarkBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpOriginal;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.AlbumUtil;
import com.mivaro.mobile.storage.addfunction.utils.TimeUtil;
import com.mivaro.mobile.storage.addfunction.views.ActionSheetDialog;
import com.mivaro.mobile.storage.utils.FileHelper;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class CloseBilOtherTimeActivity extends BaseActivity implements View.OnClickListener {
    private ArrayAdapter<String> adapter;
    private String shippingCode;
    private String batchPostNo;
    private Spinner spinner;
    /**
     * Spinner labels; index 0 is the placeholder, so label i belongs to remarkBeans.get(i - 1).
     */
    private List<String> data;
    private List<CloseBillRemarkBean> remarkBeans;
    /**
     * Stays empty until a real remark is picked; onClick refuses to submit while it is empty.
     */
    private String remarkKey = "";

    /**
     * Written by the worker thread in getLatitudeAndLongitude and read when a request is built, so
     * they are null until that thread finishes and empty strings if collection threw.
     */
    private String latitude;
    private String longitude;
    private TextView tv_time;
    private Button btn_ok;

    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_IMAGE_ALBUM = 12;
    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;

    private ImageView img_delete_one;
    private ImageView img_delete_two;
    private ImageView img_delete_three;
    /**
     * Base64 JPEG for photo slots 0 to 2. A null or empty value means the slot is free, and a tap
     * on it opens the picture chooser instead of the viewer.
     */
    private String image1;
    private String image2;
    private String image3;
    /**
     * Slot (0, 1 or 2) that the next camera or album result fills; it is set before the chooser
     * opens because onActivityResult only arrives later.
     */
    private int current_photo_index = 0;
    /**
     * Output location given to the camera intent; kept as a field because the capture result
     * carries no URI and onActivityResult reads it from here.
     */
    private Uri mImageUri;

    private File mImageFile;

    private String deliveryDate;
    /**
     * Date shown in the picker and checked by isDateRight; mMonth is zero-based, as Calendar and
     * DatePicker use it.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    private ActionSheetDialog actionSheetDialog;

    /**
     * Batches of at most ten post numbers still to send; the head stays queued until its request
     * succeeds, so a failed batch is resent first on the next press.
     */
    private Queue<List<String>> queue;
    /**
     * Progress counters for the batch message: currentPage is the batch being sent, pageCount the
     * total number of batches.
     */
    private int currentPage = 1;
    private int pageCount = 1;

    @Override
    public void setContentView(Bundle saveInstanceState) {
        super.setContentView(saveInstanceState);
        setContentView(R.layout.activity_close_bill_other_time);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("销单改期");
    }

    @Override
    public void initUtils() {
        super.initUtils();
        // Starts the picker on tomorrow; Calendar.add rolls over month and year ends, so the last
        // day of a month gives day 1 of the next.
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(new Date());
        calendar.add(Calendar.DATE, 1);
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    public void initgetIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("shippingCode")) {
                shippingCode = intent.getStringExtra("shippingCode");
            }
            if (intent.hasExtra("batchPostNo")) {
                batchPostNo = intent.getStringExtra("batchPostNo");
            }
            if (intent.hasExtra("deliveryDate")) {
                deliveryDate = intent.getStringExtra("deliveryDate");
            }
        }
    }

    @Override
    public void initView() {
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_time.setOnClickListener(this);
        // isDateRight reads mYear, mMonth and mDay, so this relies on initUtils having already set
        // them to tomorrow; if tomorrow is not an allowed weekday the field starts blank.
        tv_time.setText(isDateRight() ? TimeUtil.getTomorrow() : "");
        btn_ok = (Button) findViewById(R.id.btn_ok);

        img_one = (ImageView) findViewById(R.id.img_one);
        img_two = (ImageView) findViewById(R.id.img_two);
        img_three = (ImageView) findViewById(R.id.img_three);

        img_delete_one = (ImageView) findViewById(R.id.img_delete_one);
        img_delete_two = (ImageView) findViewById(R.id.img_delete_two);
        img_delete_three = (ImageView) findViewById(R.id.img_delete_three);

        img_one.setOnClickListener(this);
        img_two.setOnClickListener(this);
        img_three.setOnClickListener(this);

        img_delete_one.setOnClickListener(this);
        img_delete_two.setOnClickListener(this);
        img_delete_three.setOnClickListener(this);

        btn_ok.setOnClickListener(this);

        initRemark();
        getLatitudeAndLongitude();
    }

    /**
     * Runs the coordinate collector off the UI thread. Nothing waits for it, so a request sent
     * very early can carry null coordinates.
     */
    private void getLatitudeAndLongitude() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Prepares a Looper on this worker thread before the collector is called; the
                    // loop itself is never started.
                    Looper.prepare();
                    Map<String, String> map = SuningFunctionUtils.cellectData(CloseBilOtherTimeActivity.this, false);
                    longitude = map.get("longitude");
                    latitude = map.get("latitude");
                } catch (Exception e) {
                    latitude = "";
                    longitude = "";
                }
            }
        }).start();
    }

    void initRemark() {
        spinner = (Spinner) findViewById(R.id.sp_remark);
        data = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Until the remark list has loaded there is nothing to map a position to, so
                // selections are ignored.
                if (data == null || data.size() == 0 || remarkBeans == null || remarkBeans.size() == 0) {
                    return;
                }
                String remarkContent = data.get(position);
                if ("请选择".equals(remarkContent)) {
                    remarkKey = "";
                    // The OK button is only enabled while a real remark is selected.
                    btn_ok.setEnabled(false);
                } else {
                    // the first entry is the placeholder, so beans are shifted by one
                    remarkKey = remarkBeans.get(position - 1).getRemarkKey();
                    btn_ok.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Fetches the remark list with code "0002". The callback may run off the UI thread, so
        // both branches switch to the UI thread before touching the adapter or showing a toast.
        CommonHttpOriginal.getInstance().closeBillRemark("0002", new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(final Object result, Object... bindObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remarkBeans == null) {
                            remarkBeans = new ArrayList<>();
                        }
                        // The result is cast unchecked to a list of remark beans; the placeholder
                        // is added before their contents so that data stays one longer than
                        // remarkBeans.
                        remarkBeans.addAll((List<CloseBillRemarkBean>) result);
                        data.add("请选择");
                        for (CloseBillRemarkBean bean : remarkBeans) {
                            data.add(bean.getRemarkContent());
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public void onHttpFailure(int errorCode, final String why, Object... bindObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contextViewUtils.showToastShort(why);
                    }
                });
            }
        });
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {
                case 101:
                    contextViewUtils.showToastShort((String) msg.obj);
                    setResult(TaskDetailActivity.SET_RESULT_CODE);
                    finish();
                    break;
                case 200:
                    contextViewUtils.showToastShort((String) msg.obj);
                    break;
            }
        }
    };

    // More than 10 post numbers are sent in batches of 10, one after another
    private void calculateCloseBill(String batchPostNo) {
        // Without a semicolon the value is treated as one post number and sent in one request.
        if (batchPostNo.contains(";")) {
            String[] postNoArray = batchPostNo.split(";");
            int total = postNoArray.length;
            if (total <= 10) {
                closeBill();
            } else {
                // The queue is rebuilt only when it is empty; a queue left over from a failed run
                // resumes from its head batch without being rebuilt.
                if (queue == null || queue.size() <= 0) {
                    currentPage = 1;
                    pageCount = 1;
                    // Rounds the page count up. For 23 numbers: 23 % 10 = 3, so pageCount = 2 + 1
                    // = 3, and the sublists cover indices 0–10, 10–20 and 20–23.
                    if (total % 10 == 0) {
                        pageCount = total / 10;
                    } else {
                        pageCount = total / 10 + 1;
                    }
                    if (queue == null) {
                        queue = new LinkedBlockingQueue<>();
                    }
                    queue.clear();
                    List<String> postNoList = Arrays.asList(postNoArray);
                    for (int i = 0; i < pageCount; i++) {
                        // Clamps the last batch to the real length, so subList never runs past
                        // total.
                        int end = (i + 1) * 10 > total ? total : (i + 1) * 10;
                        queue.offer(postNoList.subList(i * 10, end));
                    }
                }
                if (queue != null && queue.size() > 0) {
                    contextViewUtils.showProgressDialog("开始分批销单,请稍后...", false);
                    // peek, not poll: the batch stays queued until closeBill(String) sees it
                    // succeed.
                    List<String> list = queue.peek();
                    String postNos = listToString(list, ";");
                    closeBill(postNos);
                }
            }
        } else {
            closeBill();
        }
    }

    /**
     * Joins the items with the separator between them and none at the end, so ["A", "B"] gives
     * "A;B" and an empty list gives "".
     */
    public String listToString(List list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * Sends one batch and, on success, removes it and sends the next. This makes the batches run
     * strictly one after another, and it does not use the isRequest guard that closeBill() uses.
     */
    private void closeBill(String batchPostNo) {
        CloseBillBean closeBillBean = new CloseBillBean();
        closeBillBean.setCloseType("0002");
        closeBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());
        closeBillBean.setShippingCode(shippingCode);
        closeBillBean.setPostPkNo(batchPostNo);
        closeBillBean.setRemark(remarkKey);
        closeBillBean.setCloseLatitude(latitude);
        closeBillBean.setCloseLongitude(longitude);
        closeBillBean.setCloseRejectImage1(image1);
        closeBillBean.setCloseRejectImage2(image2);
        closeBillBean.setCloseRejectImage3(image3);
        closeBillBean.setCloseNextTimeTime(tv_time.getText().toString());
        CommonHttpOriginal.getInstance().closeBill(closeBillBean, new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(Object result, Object... bindObj) {
                if (queue != null) {
                    // Drops the batch that just succeeded, so the head is the next one to send.
                    queue.poll();
                }
                if (queue != null && queue.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The counter shows the batch just finished before it is increased.
                            // With 3 batches, the first success shows batch 1 of 3 and currentPage
                            // becomes 2.
                            if (contextViewUtils.getProgressDialog() != null) {
                                contextViewUtils.getProgressDialog().setMsg("第 " + currentPage + " 批次改期完成(共 " + pageCount + " 批次),请稍后...");
                            }
                            currentPage++;
                            List<String> list = queue.peek();
                            String postNos = listToString(list, ";");
                            closeBill(postNos);
                        }
                    });
                } else if (queue != null && queue.size() == 0) {
                    // All batches are done; only the last batch's result reaches the handler as
                    // the success message.
                    sendHandlerMsg(handler, result, 101);
                } else {
                    sendHandlerMsg(handler, result, 101);
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                // The failed batch stays at the head of the queue, and the handler only shows the
                // reason.
                sendHandlerMsg(handler, why, 200);
            }
        });
    }





    /**
     * Sends the whole batchPostNo field in one request. The isRequest flag blocks a second request
     * until the callback clears it. The flag is cleared on both success and failure, even when no
     * message is posted.
     */
    private void closeBill() {
        if (!isRequest) {
            setRequest(true);
            contextViewUtils.showProgressDialog("正在销单,请稍后...", false);
            CloseBillBean closeBillBean = new CloseBillBean();
            closeBillBean.setCloseType("0002");
            closeBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());
            closeBillBean.setShippingCode(shippingCode);
            closeBillBean.setPostPkNo(batchPostNo);
            closeBillBean.setRemark(remarkKey);
            closeBillBean.setCloseLatitude(latitude);
            closeBillBean.setCloseLongitude(longitude);
            closeBillBean.setCloseRejectImage1(image1);
            closeBillBean.setCloseRejectImage2(image2);
            closeBillBean.setCloseRejectImage3(image3);
            closeBillBean.setCloseNextTimeTime(tv_time.getText().toString());
            CommonHttpOriginal.getInstance().closeBill(closeBillBean, new InterfaceHttpListener() {
                @Override
                public void onHttpSuccess(Object result, Object... bindObj) {
                    // A null result posts no message, so the progress dialog shown above is only
                    // hidden when a message arrives.
                    if (result != null) {
                        sendHandlerMsg(handler, result, 101);
                    }
                    setRequest(false);
                }

                @Override
                public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                    if (!TextUtils.isEmpty(why)) {
                        sendHandlerMsg(handler, why, 200);
                    }
                    setRequest(false);
                }
            });
        }
    }

    /**
     * Saves the picked date into mYear, mMonth and mDay even when the date is rejected, so the
     * next picker opens on that date. A date is accepted only if it is after today and falls on an
     * allowed weekday.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            Date tChooseDate = null;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // DatePicker months are zero-based, so one is added before parsing; the pattern
                // also accepts single-digit months and days.
                tChooseDate = format.parse(mYear + "-" + (mMonth + 1) + "-" + mDay);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date todayDate = new Date();
            // Formatting and re-parsing today drops the time of day, so the comparison is made at
            // midnight and choosing today itself is rejected.
            String today = format.format(todayDate);
            try {
                todayDate = format.parse(today);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if(tChooseDate.getTime() <= todayDate.getTime()){
                contextViewUtils.showToastShort("销单另约日期不能小于当前日期，请重新输入另约日期!");
                tv_time.setText("");
            }else if (isDateRight()) {
                updateDisplay("00", "00");
            } else {
                tv_time.setText("");
                contextViewUtils.showToastShort("所选日期为不可配送日期，请重新选择！");
            }

        }
    };

    // Checks the chosen weekday (1 = Monday ... 7 = Sunday) against the allowed delivery days
    private boolean isDateRight() {
        // An empty or null deliveryDate allows every day. Otherwise it is a comma-separated list
        // compared by exact string, so an entry with a space around it never matches.
        if (!TextUtils.isEmpty(deliveryDate)) {
            Calendar c = Calendar.getInstance();
            c.set(mYear, mMonth, mDay);
            // Calendar counts Sunday as 1 and Saturday as 7. Subtracting one gives 0 to 6, and 0
            // is then turned into 7: Sunday gives "7", Wednesday (4) gives "3".
            String day = String.valueOf(c.get(Calendar.DAY_OF_WEEK) - 1);
            if (day.equals("0")) {
                day = "7";
            }
            String[] dates = deliveryDate.split(",");
            for (int i = 0; i < dates.length; i++) {
                if (dates[i].equals(day)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    private boolean isSdPresent() {
        return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Writes the date as year-MM-dd with zero padding, plus a trailing space that is sent as the
     * new date. A zero-based month 8 becomes "09", and day 5 becomes "05".
     */
    private void updateDisplay(String hour, String minite) {
        String month = String.valueOf(mMonth + 1);
        if (mMonth + 1 < 10) {
            month = "0" + month;
        }
        String day = String.valueOf(mDay);
        if (mDay < 10) {
            day = "0" + day;
        }

        tv_time.setText(new StringBuilder().append(mYear).append("-").append(month).append("-").append(day).append(" "));
    }

    private void showPhoto(View view) {
        if (view instanceof ImageView) {
            Bundle bundle = new Bundle();
            // The tag holds the URI string that getPhotoBitmap stored when the slot was filled.
            bundle.putString("uri", view.getTag().toString());
            showActivity(this, ShowPhotoActivity.class, bundle);
        }
    }

    /**
     * Static, so the one-second window is shared by every instance of this screen.
     */
    private static long lastClickTime;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // A click less than 1000 ms after the last accepted click is ignored, and it does not move
        // lastClickTime. Clicks at 0, 400 and 1100 ms: the one at 400 is ignored, and the one at
        // 1100 passes because 1100 − 0 ≥ 1000.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (!isFastDoubleClick()) {
                    if (TextUtils.isEmpty(remarkKey)) {
                        contextViewUtils.showToastShort("请选择销单备注");
                        return;
                    }
                    calculateCloseBill(batchPostNo);
                }
                break;
            case R.id.tv_time:
                DatePickerDialog d = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                d.show();
                break;
            case R.id.img_one:
                // A filled slot opens the viewer; an empty one records its index and then opens
                // the chooser.
                if (!TextUtils.isEmpty(image1)) {
                    showPhoto(v);
                } else {
                    current_photo_index = 0;
                    dialogChoosePicture();
                }
                break;
            // Clearing the slot's string is what frees it; the old tag stays on the view but is
            // never read while the string is empty.
            case R.id.img_delete_one:
                img_delete_one.setVisibility(View.GONE);
                img_one.setImageResource(R.drawable.bg_images_photo);
                image1 = "";
                break;
            case R.id.img_two:
                if (!TextUtils.isEmpty(image2)) {
                    showPhoto(v);
                } else {
                    current_photo_index = 1;
                    dialogChoosePicture();
                }
                break;
            case R.id.img_delete_two:
                img_delete_two.setVisibility(View.GONE);
                img_two.setImageResource(R.drawable.bg_images_photo);
                image2 = "";
                break;
            case R.id.img_three:
                if (!TextUtils.isEmpty(image3)) {
                    showPhoto(v);
                } else {
                    current_photo_index = 2;
                    dialogChoosePicture();
                }
                break;
            case R.id.img_delete_three:
                img_delete_three.setVisibility(View.GONE);
                img_three.setImageResource(R.drawable.bg_images_photo);
                image3 = "";
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (Activity.RESULT_OK == resultCode) {
                    // The camera writes to the file given as EXTRA_OUTPUT and returns no URI, so
                    // the one kept from takePhoto is used.
                    getPhotoBitmap(mImageUri);
                }
                break;
            case REQUEST_IMAGE_ALBUM:
                if (Activity.RESULT_OK == resultCode) {
                    Uri originalUri = data.getData();
                    // On API levels above 21, the path is resolved through the album helper,
                    // falling back to the URI's own path. Older levels read the file path from the
                    // MediaStore DATA column.
                    if (Build.VERSION.SDK_INT > 21) {
                        String photoContentPath = AlbumUtil.isContent(this, originalUri);
                        if (!TextUtils.isEmpty(photoContentPath)) {
                            Uri uri = Uri.fromFile(new File(photoContentPath));
                            getPhotoBitmap(uri);
                        } else {
                            String photoPath = originalUri.getPath();
                            Uri uri = Uri.fromFile(new File(photoPath));
                            getPhotoBitmap(uri);
                        }
                    } else {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(originalUri, filePathColumn, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String photoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            if (!TextUtils.isEmpty(photoPath)) {
                                Uri uri = Uri.fromFile(new File(photoPath));
                                getPhotoBitmap(uri);
                            }
                            cursor.close();
                        }
                    }
                }
                break;
        }
    }

    private void dialogChoosePicture() {
        // Both choices need mounted external storage; otherwise only a toast is shown.
        if (isSdPresent()) {
            // The chooser is built on first use and then reused; both items act on whatever
            // current_photo_index is set to at that moment.
            if (actionSheetDialog == null) {
                actionSheetDialog = new ActionSheetDialog(this).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(true).addSheetItem("本地相册", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                openPhotoAlbum();
                            }
                        }).addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                takePhoto();
                            }
                        });
            }
            actionSheetDialog.show();
        } else {
            contextViewUtils.showToastShort("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
        }
    }

    protected void openPhotoAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_ALBUM);
    }

    private void takePhoto() {
        try {
            // The file name comes from the slot index, so each slot writes to its own file and a
            // retake replaces that slot's earlier file.
            String photoName = SuningFunctionUtils.getStringByIndex(current_photo_index);
            mImageFile = new File(FileHelper.getBasePath(), photoName);
            mImageUri = Uri.fromFile(mImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra("orientation", 180);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getPhotoBitmap(Uri uri) {
        // Passes 720 to the thumbnail helper. If it returns null, the slot, its tag and its Base64
        // string are all left unchanged.
        Bitmap bitmap = SuningFunctionUtils.createThumbnailBitmap(uri, 720, this);
        if (bitmap != null) {
            switch (current_photo_index) {
                case 0:
                    img_delete_one.setVisibility(View.VISIBLE);
                    img_one.setImageBitmap(bitmap);
                    img_one.setTag(uri.toString());
                    image1 = bitmapToBase64(bitmap);
                    break;
                case 1:
                    img_delete_two.setVisibility(View.VISIBLE);
                    img_two.setImageBitmap(bitmap);
                    img_two.setTag(uri.toString());
                    image2 = bitmapToBase64(bitmap);
                    break;
                case 2:
                    img_delete_three.setVisibility(View.VISIBLE);
                    img_three.setImageBitmap(bitmap);
                    img_three.setTag(uri.toString());
                    image3 = bitmapToBase64(bitmap);
                    break;
            }
        }
    }

    /**
     * Compresses to JPEG at quality 80 and encodes with Base64.DEFAULT, which adds line breaks to
     * the output; a null bitmap gives null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        if (bitmap != null) {
            try {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                baos.flush();
                baos.close();
                result = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (baos != null) {
                        baos.flush();
                        baos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // Removes the photo files through the utility before the base class finishes its own
        // teardown.
        SuningFunctionUtils.deleteImaeFile();
        super.onDestroy();
    }
}
