/*
 * Lets a user close a delivery bill with close type "0004", a remark picked from a server-supplied
 * list and up to three camera photos. On start, a pool thread asks CloseRemarkListProcessor for
 * the remark list, and mHandler fills the spinner from the shared CloseOtherComponent when SUCCESS
 * arrives. Pressing OK runs CollectRunnable on the pool to gather longitude and latitude.
 * closeBillHandler then calls sendCloseBillRequest on the main thread, which Base64-encodes the
 * kept photos and calls CloseBillProcessor. A success reply, or a partial-success reply that lists
 * post numbers, marks the matching post_info rows as done and finishes with result 1 once the user
 * confirms. Photo slots are tracked by mImageIndexList, mBitmapArray and Current_photo_index,
 * which camera and ShowRejectPhotoActivity results update.
 */
package com.mivaro.mobile.storage.ui.task;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both handlers are created while the activity object is built on the main thread. Their code that
 * touches views and the database therefore runs there, while remark loading and location
 * collection run on pool threads.
 */
public class CloseOtherActivity extends SuningStorageActivity {
    /**
     * Message codes for mHandler. This class never sends SUCCESS or ERROR itself, so they arrive
     * from the remark-list processor built with mHandler.
     */
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;


    /**
     * Codes handled by closeBillHandler; the close results come from CloseBillProcessor, which is
     * built with that handler.
     */
    private static final int CLOSEBILL_SUCCESS = 4;
    private static final int CLOSEBILL_ERROR = 5;
    private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;
    private static final int CLOSEBILL_GET_REMARKS = 7;
    /**
     * OPENIMAGECAPTURE_MESSAGE and COLLECT_LONGLAT share the value 8. This works only because the
     * first is sent to mHandler and the second to closeBillHandler; posting either to the other
     * handler would run the wrong branch.
     */
    private static final int OPENIMAGECAPTURE_MESSAGE = 8;
    private static final int COLLECT_LONGLAT = 8;
    private Button mCancelButton;
    private Button mOkButton;
    /**
     * Set visible and given its adapter only when the remark list arrives.
     */
    private Spinner m_Spinner;
    /**
     * Index 0 is the placeholder and the rest follow mList order, so spinner position p maps to
     * mList entry p-1.
     */
    private List<String> mRemarkList;
    private ArrayAdapter<String> adapter;
    /**
     * Remark sent with the close request. It stays null until the spinner reports a selection, and
     * the placeholder becomes an empty string.
     */
    private String mRemark;
    /**
     * Read from the launching intent in onCreate and used, with the user id, as the key columns
     * when marking post_info rows done.
     */
    private String mShippingCode;
    private String mPostNo;
    /**
     * Refreshed from the application's global user id before each database update.
     */
    private String mUserId;
    private SuningStorageDBHelper mDbHelper;
    /**
     * Read from the intent only in sendCloseBillRequest. A value containing ';' means several post
     * numbers closed together: "A1;A2" updates two rows. Otherwise the single mPostNo row is
     * updated.
     */
    private String mBatchPostNo;


    /**
     * 照片只能分别标号0,1,2.
     */
    private ArrayList<Integer> mImageIndexList = new ArrayList<Integer>();
    /**
     * 当前操作照片的索引
     */
    private int Current_photo_index = 0;
    /**
     * 标签
     */
    private String TAG = "CloseOtherActivity";
    /**
     * 每次拍照后生成的文件
     */
    private File mImageFile, mFile;
    /**
     * Camera output Uri, set before the camera opens or before a retake is drawn. onActivityResult
     * reads it back for REQUEST_IMAGE_CAPTURE, so it must keep pointing at the file the camera was
     * given.
     */
    private Uri mImageUri;
    /*
     * create mBitmapArray mBitmapArray[0] Bitmap stored at index 0
	 * mBitmapArray[1] Bitmap stored at index 1 ... mBitmapArray[2] Bitmap
	 * stored at index 2
	 */
    private Bitmap mBitmapArray[] = new Bitmap[3];
    /**
     * 返回得到的图片的索引
     */
    private int mIndex;
    /**
     * 返回的照片64编码
     */
    private String mImage0, mImage1, mImage2;
    /**
     * Written by CollectRunnable on a pool thread and read by sendCloseBillRequest after
     * COLLECT_LONGLAT reaches the main thread.
     */
    private String mLongitude;
    private String mLatitude;

    /**
     * Handles the remark-list stage and photo-menu requests on the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.what;
            switch (code) {
                case SUCCESS:
                    // Rebuilds the spinner from the shared component's remark rows, each of which
                    // must carry a "remarkContent" entry. With two rows the spinner shows three
                    // items, placeholder first.
                    int aListSize = mCloseOtherComponent.mList.size();
                    mRemarkList = new ArrayList<String>();
                    // This text must match the string checked in spinnerListener, which turns it
                    // into an empty remark.
                    mRemarkList.add("请选择");
                    for (int i = 0; i < aListSize; i++) {
                        String strValue = mCloseOtherComponent.mList.get(i).get("remarkContent").getString();
                        mRemarkList.add(strValue);
                    }
                    adapter = new ArrayAdapter<String>(CloseOtherActivity.this, android.R.layout.simple_spinner_item,
                            mRemarkList);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    m_Spinner.setAdapter(adapter);
                    m_Spinner.setVisibility(View.VISIBLE);
                    m_Spinner.setOnItemSelectedListener(spinnerListener);
                    hideProgressDialog();
                    break;

                // The progress dialog is hidden here, and onResume also hides it.
                case ERROR:
                    hideProgressDialog();
                    displayAlertMessage(mCloseOtherComponent.mErrorMsg);
                    break;
                // Posted from the pool thread in sendRequest so the progress dialog is shown from
                // the main thread.
                case CLOSEBILL_GET_REMARKS:
                    CloseOtherActivity.this.displayProgressDialog("正在加载数据，请稍等...");
                    break;
                // Posted from the photo button so the camera launch runs from this handler on the
                // main thread.
                case OPENIMAGECAPTURE_MESSAGE:
                    openImageCaptureMenu();
                    break;

            }
        }
    };

    /**
     * Handles close-bill results and the end of location collection.
     */
    private Handler closeBillHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            ContentValues value = null;
            switch (msg.what) {
                case CLOSEBILL_SUCCESS:
                    // The user id is reread here rather than taken from onCreate. The close time
                    // comes from the reply stored in the shared component.
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                    String closeBillTime = mCloseOtherComponent.mCloseBillTime;
                    value = new ContentValues();

                    value.put("doneFlags", true);
                    // "0004" matches the close type passed to closeBill in sendCloseBillRequest.
                    value.put("doneType", "0004");
                    value.put("doneDatetime", closeBillTime);

                    // A batch close splits on ';' and updates one row per post number, all under
                    // the same user and shipping code. Otherwise only the row for mPostNo from the
                    // intent is updated.
                    if (mBatchPostNo.contains(";")) {
                        String posNos[] = mBatchPostNo.split(";");
                        for (String postNo : posNos) {
                            mDbHelper.doUpdate("post_info", value, new String[]{"userId", "shippingCode", "postNo",},
                                    new String[]{mUserId, mShippingCode, postNo});
                        }
                    } else {
                        mDbHelper.doUpdate("post_info", value, new String[]{"userId", "shippingCode", "postNo",},
                                new String[]{mUserId, mShippingCode, mPostNo});
                    }

                    hideProgressDialog();
                    new AlertDialog.Builder(CloseOtherActivity.this).setTitle("提示信息").setMessage("销单成功!")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Result code 1 is set only when the user confirms the dialog,
                                    // just before the activity finishes.
                                    CloseOtherActivity.this.setResult(1);
                                    CloseOtherActivity.this.finish();
                                }
                            }).show();

                    break;
                case CLOSEBILL_ERROR:
                    hideProgressDialog();
                    displayAlertMessage(mCloseOtherComponent.mErrorMsg);
                    break;
                // Partial success marks the listed post numbers with doneType "0003" instead of
                // "0004". msg.obj holds those numbers joined by ';', e.g. "A1;A3" updates two
                // rows.
                case CLOSEBILL_PARTIAL_SUCCESS:
                    hideProgressDialog();
                    mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
                    String closeBillTim = mCloseOtherComponent.mCloseBillTime;
                    ContentValues value1 = new ContentValues();
                    value1.put("doneFlags", true);
                    value1.put("doneType", "0003");
                    value1.put("doneDatetime", closeBillTim);
                    String closeInfo = String.valueOf(msg.obj);
                    // When the list is empty, no row is updated and no dialog appears, so the
                    // activity stays open with the progress dialog hidden.
                    if (!TextUtils.isEmpty(closeInfo)) {
                        try {
                            String posNos[] = closeInfo.split(";");
                            for (String postNo : posNos) {
                                mDbHelper.doUpdate("post_info", value1, new String[]{"userId", "shippingCode", "postNo",},
                                        new String[]{mUserId, mShippingCode, postNo});
                            }
                        } catch (Exception e) {
                            // A failed update shows this alert, but the result dialog below still
                            // opens, and confirming it still sets result 1.
                            displayAlertMessage("销单失败，请重新执行销单操作！");
                        }
                        new AlertDialog.Builder(CloseOtherActivity.this).setTitle("提示信息")
                                .setMessage(mCloseOtherComponent.mErrorMsg)
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        CloseOtherActivity.this.setResult(1);
                                        CloseOtherActivity.this.finish();
                                    }
                                }).show();
                    }
                    break;
                // Reached after CollectRunnable finishes, whether or not coordinates were
                // collected.
                case COLLECT_LONGLAT:
                    sendCloseBillRequest();
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
            // The position indexes mRemarkList directly, so the list must be the one given to the
            // adapter.
            mRemark = mRemarkList.get(position);
            if ("请选择".equals(mRemark)) {
                mRemark = "";
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Started from onCreate. Exceptions from sendRequest are only printed, and no error message
     * reaches the user from here.
     */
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

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_ok:
                    // Location collection runs first on the pool. The progress dialog stays up
                    // until a close result or onResume hides it.
                    displayProgressDialog(R.string.close_processss_message);
                    SuningStorageConfig.getConfigInstance().getThreadPool().addTask(CollectRunnable);
                    break;

                case R.id.btn_cancel:
                    CloseOtherActivity.this.finish();
                    break;
                case R.id.img_one:
                    // Each thumbnail opens the viewer for its fixed slot number. The slot's
                    // uploadN.jpg name is passed only when that slot holds a photo; otherwise an
                    // empty name is passed.
                    Intent intent = new Intent(CloseOtherActivity.this, ShowRejectPhotoActivity.class);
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
                    Intent intent1 = new Intent(CloseOtherActivity.this, ShowRejectPhotoActivity.class);
                    if (mImageIndexList.contains(1)) {
                        intent1.putExtra("name", "upload1.jpg");
                        intent1.putExtra("number", 1);
                    } else {
                        intent1.putExtra("name", "");
                        intent1.putExtra("number", 1);
                    }
                    startActivityForResult(intent1, REQUEST_IMAGE_SHOW);
                    break;
                case R.id.img_three:
                    Intent intent2 = new Intent(CloseOtherActivity.this, ShowRejectPhotoActivity.class);
                    if (mImageIndexList.contains(2)) {
                        intent2.putExtra("name", "upload2.jpg");
                        intent2.putExtra("number", 2);
                    } else {
                        intent2.putExtra("name", "");
                        intent2.putExtra("number", 2);
                    }
                    startActivityForResult(intent2, REQUEST_IMAGE_SHOW);
                    break;
                case R.id.btn_photo:
                    // 如果图片数量已达三张 则提示
                    if (mImageIndexList.size() == 3) {
                        CloseOtherActivity.this.displayAlertMessage("照片数量已达到三张，请删除不需要的照片，再使用拍照功能！");
                        return;
                        // 不足三张 则拍照
                    }
                    // 有SD卡才可以上传照片
                    if (isSdPresent()) {
                        mHandler.sendEmptyMessage(OPENIMAGECAPTURE_MESSAGE);
                    } else {
                        displayAlertMessage("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
                    }
                    break;
            }
        }
    };
    /**
     * Runs on a pool thread. The map from cellectData is read by the "longitude" and "latitude"
     * keys, and a missing key gives a null coordinate rather than an empty one.
     */
    private PoolRunnable CollectRunnable = new PoolRunnable() {
        @Override
        public void run() {
            try {
                // A reused pool thread may already have a looper, so one is prepared only when
                // missing. If collection fails, the catch clears the coordinates, so the bill is
                // closed with empty longitude and latitude.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                Map<String, String> map = SuningFunctionUtils.cellectData(CloseOtherActivity.this,false);
                mLongitude = map.get("longitude");
                mLatitude = map.get("latitude");
            } catch (Exception e) {
                mLongitude = "";
                mLatitude = "";
            }
            // The close request is always triggered from here, so a bill is sent even when
            // location collection failed.
            closeBillHandler.sendEmptyMessage(COLLECT_LONGLAT);
        }
    };

    /**
     * Shared result holder. The handlers read remark rows, error text and close time from it after
     * each processor message.
     */
    private CloseOtherComponent mCloseOtherComponent = new CloseOtherComponent();
    /**
     * Declared after both handlers because field initializers run in textual order; placed
     * earlier, the processors would receive null handlers.
     */
    private CloseRemarkListProcessor mCloseRemarkListProcessor = new CloseRemarkListProcessor(mHandler,
            mCloseOtherComponent);
    private CloseBillProcessor mCloseBillProcessor = new CloseBillProcessor(closeBillHandler, mCloseOtherComponent);

    private ImageView img_one;
    private ImageView img_two;
    private ImageView img_three;
    private Button btn_photo;
    /**
     * Default quality to compress bitmap files.
     */
    public static final int DEFAULT_COMPRESS_QUALITY = 90;
    /**
     * Image Capture Request Code
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    /**
     * The max size of bitmap thumbnails.
     */
    private static final int MAX_BITMAP_SIZE = 800; // 800 X 800.
    /**
     * Image Show Request Code
     */
    private static final int REQUEST_IMAGE_SHOW = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_close_other);

        // The shipping code and post number come from the launching intent and may be null if the
        // caller omits them.
        mDbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        Intent intent = getIntent();
        mShippingCode = intent.getStringExtra("shippingCode");
        mPostNo = intent.getStringExtra("postNo");

        initComponent();

        // The remark list starts loading on a pool thread as soon as the views are wired.
        SuningStorageConfig.getConfigInstance().getThreadPool().addTask(runnable);
    }

    /**
     * Initialize the Component
     */
    private void initComponent() {
        m_Spinner = (Spinner) findViewById(R.id.other_remark);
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

    /**
     * Runs on a pool thread, so the progress dialog is requested through mHandler instead of being
     * shown directly. The remark list is then fetched for close type "0004".
     */
    private void sendRequest() {


        // 显示进度框
        mHandler.sendEmptyMessage(CLOSEBILL_GET_REMARKS);


        mCloseRemarkListProcessor.getCloseRemarkList("0004");
    }

    /**
     * description:销单
     */
    private void sendCloseBillRequest() {

        // 照片的64位编码
        mImage0 = null;
        // All three encodings are cleared first, so a slot deleted since a previous attempt is
        // sent as null.
        mImage1 = null;
        mImage2 = null;
        // Each kept slot i writes mBitmapArray[i] to a file and stores its Base64 text in that
        // slot's field. For example, the list [0,2] fills mImage0 and mImage2 and leaves mImage1
        // null.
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
                    default:
                        break;
                }

            }
        }
        // mBatchPostNo is set only here, so closeBillHandler depends on this method having run
        // before any close result arrives.
        Intent intent = getIntent();
        mBatchPostNo = intent.getStringExtra("batchPostNo");
        // The sixth argument is always null. The remark is null if the spinner never reported a
        // selection, and the coordinates are whatever CollectRunnable left.
        mCloseBillProcessor.closeBill(mShippingCode, mBatchPostNo, SuningStorageApplication.getInstance()
                .getGlobleUserId(), "0004", mRemark, null, mImage0, mImage1, mImage2, mLongitude, mLatitude);
    }



    /**
     * Camera and viewer results arrive here before onResume runs, and onResume then redraws a slot
     * marked as deleted.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bundle bundle;
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                // A slot index is recorded only on RESULT_OK and only if absent, so the list never
                // holds the same slot twice from this path.
                if (!mImageIndexList.contains(Current_photo_index)) {
                    if (Activity.RESULT_OK == resultCode) {
                        mImageIndexList.add(Current_photo_index);
                    }
                }

                // isDelete is cleared so the next onResume does not reset a thumbnail after a
                // capture.
                if (Activity.RESULT_OK == resultCode) {
                    getPic(mImageUri);
                    SuningStorageApplication.getInstance().isDelete = false;

                }
                break;

            case REQUEST_IMAGE_SHOW:
                // 获取返回的是否是删除
                bundle = data.getExtras();
                if (bundle != null) {
                    // 如果是删除本张图片
                    if (!bundle.getBoolean("resultCancel")) {
                        SuningStorageApplication.getInstance().isDelete = true;
                        // 获取返回的index
                        mIndex = bundle.getInt("index");
                        // The list holds Integer values, so the match compares the returned index
                        // by value.
                        for (int i = 0; i < mImageIndexList.size(); i++) {
                            if (mImageIndexList.get(i).equals(mIndex)) {
                                System.out.println("3");
                                mImageIndexList.remove(mImageIndexList.get(i));
                            }
                        }
                        mImageIndexList.remove(String.valueOf(mIndex));
                        // The slot for the next capture is recomputed from the remaining indices.
                        Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
                    }
                    // 如果是重拍已拍照片
                    if (bundle.getBoolean("bUploadImage")) {
                        System.out.println("3");
                        // A retake reuses the slot's file name, so the Uri is rebuilt from that
                        // name. Current_photo_index is set before getPic, which reads it to choose
                        // the target view and array entry.
                        int i = bundle.getInt("index");
                        if (!mImageIndexList.contains(i)) {
                            mImageIndexList.add(i);
                        }
                        // 获取写入sd卡的图片名
                        String str_newPhotoName = SuningFunctionUtils.getStringByIndex(i);
                        // 获取获取file
                        try {
                            mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // 获取uri
                        mImageUri = Uri.fromFile(mImageFile);
                        // 获取当前使用的照片的index
                        Current_photo_index = i;
                        // 根据uri在image 显示出照片
                        getPic(mImageUri);
                    }
                }



                break;

            default:
                break;
        }
    }


    @Override
    protected void onResume() {
        // While isDelete is set, the slot in mIndex is reset to the default picture. The flag is
        // not cleared here, so the reset repeats on later resumes until a camera capture clears
        // it.
        if (SuningStorageApplication.getInstance().isDelete) {
            // 根据返回的index 判断哪一张照片被删除
            switch (mIndex) {
                case 0:
                    img_one.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reject_default_photo));
                    break;
                case 1:
                    img_two.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.reject_default_photo));
                    break;
                case 2:
                    img_three.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.reject_default_photo));
                    break;
                default:
                    break;
            }
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onResume();
        hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        // The photo files are deleted through SuningFunctionUtils before the base class handles
        // destruction.
        SuningFunctionUtils.deleteImaeFile();
        super.onDestroy();
    }

    /**
     * 判断sd卡是否存在
     */
    private static boolean isSdPresent() {
        // Only the exact MEDIA_MOUNTED state counts, so a read-only mount is treated as no card.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 打开系统照相机
     */
    private void openImageCaptureMenu() {
        // With no photos, the file is upload0.jpg and Current_photo_index is left unchanged.
        // Otherwise the slot comes from getSaveImageIndex and the name from getStringByIndex. Any
        // exception is swallowed, so no camera opens and no message is shown.
        try {
            String str_newPhotoName;
            if (0 == mImageIndexList.size()) {
                str_newPhotoName = "upload0.jpg";
                LogX.e("xyz--0 index 0", String.valueOf(0));
            } else {
                Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
                str_newPhotoName = SuningFunctionUtils.getStringByIndex(Current_photo_index);
                LogX.e("xyz--current index", String.valueOf(Current_photo_index));
            }
            mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
            mImageUri = Uri.fromFile(mImageFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to mImageUri, which
            // onActivityResult later passes to getPic.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra("orientation", 180);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);// 照相完毕回调函数往下执行
        } catch (Exception e) {
        }
    }

    /**
     * create a thumbnail Bitmap, show it and keep a copy for upload.
     *
     * @param uri uri
     */
    private void getPic(Uri uri) {
        // The displayed bitmap and the stored one are decoded separately from the same Uri. The
        // stored copy goes through zoomBitmap at scale 1.0 and is what sendCloseBillRequest writes
        // out. Current_photo_index must already name the slot; a value outside 0 to 2 changes
        // nothing.
        Bitmap bitmap = SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this);
        switch (Current_photo_index) {
            case 0:
                img_one.setImageBitmap(bitmap);
                mBitmapArray[0] = SuningFunctionUtils.zoomBitmap(
                        SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, CloseOtherActivity.this), 1.0f);
                break;
            case 1:
                img_two.setImageBitmap(bitmap);
                mBitmapArray[1] = SuningFunctionUtils.zoomBitmap(
                        SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, CloseOtherActivity.this), 1.0f);
                break;
            case 2:
                img_three.setImageBitmap(bitmap);
                mBitmapArray[2] = SuningFunctionUtils.zoomBitmap(
                        SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, CloseOtherActivity.this), 1.0f);
                break;
            default:
                break;
        }
    }



    /**
     * Holder shared by both processors and both handlers. mList holds remark rows keyed by
     * "remarkContent", mErrorMsg feeds the error and partial-success dialogs, and mCloseBillTime
     * becomes doneDatetime.
     */
    public class CloseOtherComponent {
        public List<Map<String, DefaultJSONParser.JSONDataHolder>> mList;
        public String mErrorMsg;
        public String mCloseBillTime;

    }
}
