/*
 * Closes a delivery bill with close type "0003": it loads close remarks into a spinner, lets the
 * user attach up to three camera photos in slots 0 to 2, then collects location and sends the
 * close request. Two handlers join the worker threads to the UI: mHandler takes the remark-list
 * results and opens the camera, and closeBillHandler takes the location-done signal and the close
 * results. mCloseNextDayComponent is one result holder shared by both processors and read by both
 * handlers. On full or partial success the matching post_info rows are marked done, result code 1
 * is set and the activity finishes.
 */
package com.mivaro.mobile.storage.ui.task;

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
import android.view.View.OnClickListener;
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
 * Both handlers are built with the no-argument Handler constructor during field initialization, so
 * they bind to the thread that creates the activity and run their cases there.
 */
public class CloseNextDayActivity extends SuningStorageActivity {
	// 调用相机拍摄的的requestcode
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	// 显示照片的requestcode
	private static final int REQUEST_IMAGE_SHOW = 2;
	//定位消息
    private static final int COLLECT_LONGLAT = 8;
	// 成功
	private static final int SUCCESS = 1;
	// 错误
	private static final int ERROR = 2;
	// 销单成功
	private static final int CLOSEBILL_SUCCESS = 4;
	// 销单失败
	private static final int CLOSEBILL_ERROR = 5;
	// 销单部分成功
	private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;
	//获取销单说明
	private static final int CLOSEBILL_GET_REMARKS = 7;
	//打开相机
	private static final int OPENIMAGECAPTURE_MESSAGE = 8;
	//位图最大尺寸
	private static final int MAX_BITMAP_SIZE=800;
	// 下拉选择内容
	private Spinner m_Spinner;
	// 下拉的adapter
	private ArrayAdapter<String> adapter;
	private Button mCancelButton = null;
	private Button mOkButton = null;
	private Button btn_photo;
	private ImageView img_one, img_two, img_three;
	private String TAG = "CloseNextDayActivity";
	/**
	 * Slot, 0 to 2, that the next capture or viewer upload fills; getPic reads it to choose which
	 * ImageView and mBitmapArray entry to set.
	 */
	private int Current_photo_index = 0;
	/**
	 * Slot last deleted in the photo viewer; onResume resets that slot's thumbnail to the default
	 * picture.
	 */
	private int mIndex;
	/**
	 * Occupied photo slots in insertion order; the contains checks keep each slot at most once,
	 * and the btn_photo check stops a fourth capture.
	 */
	private ArrayList<Integer> mImageIndexList = new ArrayList<Integer>();

	/**
	 * 销单编码
	 */
	private String mShippingCode;
	/**
	 * 用户id
	 */
	private String mUserId;
	/**
	 * 存放三张小图
	 */
	private Bitmap[] mBitmapArray = new Bitmap[3];
	/**
	 * Database helper used by closeBillHandler to mark post_info rows done.
	 */
	private SuningStorageDBHelper mDbHelper;
	/**
	 * 存放上传图片
	 */
	private Uri mImageUri;
	/**
	 * Target file of the current capture or viewer upload; mImageUri is built from it.
	 */
	private File mImageFile;
	/**
	 * 用来保存大图的本地文件
	 */
	private File mFile;
	/**
	 * 纬度
	 */
	private String mLatitude;
	/**
	 * 经度
	 */
	private String mLongitude;
	/**
	 * 批量销单请求订单号
	 */
	private String mBatchPostNo;
	/**
	 * Single post number from the launching intent, used for the database update when batchPostNo
	 * holds no ";".
	 */
	private String mPostNo;
	/**
	 * 销单备注
	 */
	private String mRemark;
	/**
	 * 存放销单说明的list集合
	 */
	private List<String> mRemarkList;
	/**
	 * Base64 text of the photo in slot 0, sent with the close request; stays null when the slot is
	 * empty.
	 */
	private String mImage0;
    private String mImage1;
    private String mImage2;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:// 获取销单说明成功
				System.out.println("get remarks success!");
				hideProgressDialog();
				// Position 0 of the spinner list is the "请选择" placeholder, so spinner position p
				// maps to mList entry p-1; with remarks A and B the list is ["请选择", A, B] and
				// position 2 yields B.
				int aListSize = mCloseNextDayComponent.mList.size();
				mRemarkList = new ArrayList<String>();
				mRemarkList.add("请选择");
				for(int i=0;i<aListSize;i++){
					String strValue = mCloseNextDayComponent.mList.get(
							i).get("remarkContent").getString();
					mRemarkList.add(strValue);
				}
				adapter = new ArrayAdapter<String>(
						CloseNextDayActivity.this,
						android.R.layout.simple_spinner_item, mRemarkList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// The listener is attached only after the adapter is set, so until the list loads
				// mRemark keeps its initial null.
				m_Spinner.setAdapter(adapter);
				m_Spinner.setVisibility(View.VISIBLE);
				// 添加事件Spinner事件监听
				m_Spinner
						.setOnItemSelectedListener(spinnerListener);
				break;
			case CLOSEBILL_GET_REMARKS:
				displayProgressDialog("正在加载数据，请稍等...");
				break;
			case OPENIMAGECAPTURE_MESSAGE:
				openImageCaptureMenu();
				break;
			case ERROR:// 获取销单说明失败
				hideProgressDialog();
				displayAlertMessage(mCloseNextDayComponent.mErrorMsg);
				break;
			default:
				break;
			}
		}
	};
	private Handler closeBillHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CLOSEBILL_SUCCESS:// 销单成功
				// Rows are matched on user id, shipping code and post number, and get doneFlags
				// true, doneType "0003" and the server close time as doneDatetime.
				mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
				String closeBillTime = mCloseNextDayComponent.mCloseBillTime;
				String doneType = "0003";
				boolean doneFlag = true;
				ContentValues values = new ContentValues();
				values.put("doneFlags", doneFlag);
				values.put("doneType", doneType);
				values.put("doneDatetime", closeBillTime);
				// A batch value "A;B" updates the rows for A and B; a value with no ";" updates
				// only the row for mPostNo taken from the intent, not the batch value itself.
				if(mBatchPostNo.contains(";")){
					String[] postNoArr = mBatchPostNo.split(";");
					for(String aPostNo : postNoArr){
						mDbHelper.doUpdate("post_info", values, new String[]{
								"userId", "shippingCode", "postNo"}, new String[]{
								mUserId, mShippingCode, aPostNo});
					}
				}else{
					// 更新销单
					mDbHelper.doUpdate("post_info", values, new String[]{
							"userId", "shippingCode", "postNo"}, new String[]{
							mUserId, mShippingCode, mPostNo});
				}
				hideProgressDialog();
                new AlertDialog.Builder(CloseNextDayActivity.this)
                        .setTitle("提示信息").setMessage("销单成功!").setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Result code 1 tells the calling screen the bill was
                                        // closed before this activity finishes.
                                        setResult(1);
                                        finish();
                                    }
                                }).show();
				break;
            case CLOSEBILL_ERROR:// 销单失败
			    hideProgressDialog();
                displayAlertMessage(mCloseNextDayComponent.mErrorMsg);
				break;
			case CLOSEBILL_PARTIAL_SUCCESS:// 批量销单部分成功
				hideProgressDialog();
				mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
				String closeBillTim = mCloseNextDayComponent.mCloseBillTime;
				String doneTyp = "0003";
				boolean doneFla = true;
				ContentValues value = new ContentValues();
				value.put("doneFlags", doneFla);
				value.put("doneType", doneTyp);
				value.put("doneDatetime", closeBillTim);
				// msg.obj holds the ";"-separated post numbers that did close; for "A;C" only rows
				// A and C are marked done, and an empty value skips both the update and the
				// dialog.
				String closeInfo = String.valueOf(msg.obj);
                if(!TextUtils.isEmpty(closeInfo)){
                	try{
                        String[] posNos = closeInfo.split(";");
                        for (String postNo : posNos) {
                            // 更新销单
                            mDbHelper.doUpdate("post_info", value, new String[]{
                                    "userId", "shippingCode", "postNo"}, new String[]{
                                    mUserId, mShippingCode, postNo});
                        }					
                	}catch(Exception e){
                		// After this alert the result dialog below is still shown, so both can
                		// appear together.
                		displayAlertMessage("销单失败，请重新执行销单操作！");
                	}
                    // The dialog shows mErrorMsg from the shared component, and confirming still
                    // returns result code 1 because some orders did close.
                    new AlertDialog.Builder(CloseNextDayActivity.this)
                            .setTitle("提示信息")
                            .setMessage(mCloseNextDayComponent.mErrorMsg)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            setResult(1);
                                            finish();
                                        }
                                    }).show();
                }
				break;
			case COLLECT_LONGLAT:
                // Location collection has finished (or failed with empty coordinates), so the
                // close request is now built and sent from this handler's thread.
                sendCloseBillRequest();
                break;
			default:
				break;
			}

		};
	};


	private android.widget.AdapterView.OnItemSelectedListener spinnerListener = new android.widget.AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Choosing the placeholder clears the remark to "", so the request carries an empty
			// remark rather than the prompt text.
			mRemark = mRemarkList.get(position);
			if("请选择".equals(mRemark)){
				mRemark = "";
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_nextday);
		// Shipping code and post number come from the launching intent; batchPostNo is read later,
		// at send time.
		mDbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
		mShippingCode = getIntent().getStringExtra("shippingCode");
		mPostNo = getIntent().getStringExtra("postNo");
		// 注意：如果在界面上添加了新的内容，请把ID等设置在下面的语句中
		initComponent();
		// Starts loading the remark list on a pool thread; results come back through mHandler.
		SuningStorageConfig.getConfigInstance().getThreadPool().addTask(runnable);
	}

	private void initComponent() {
		m_Spinner = (Spinner) findViewById(R.id.nextday_remark);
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
	 * Runs the remark-list request off the main thread; any exception is only printed.
	 */
	PoolRunnable runnable = new PoolRunnable() {
		@Override
		public void run() {
			try {
				// 获取销单说明请求
				sendRequest();
			} catch (Exception e) {
                e.printStackTrace();
			}
		}
	};

	private OnClickListener mButtonClickListener = new OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			// Pressing OK shows the progress dialog, gathers location on a pool thread, and only
			// after COLLECT_LONGLAT arrives builds and sends the close request.
			case R.id.btn_ok:
				// 销单请求

				displayProgressDialog(R.string.close_processss_message);
				SuningStorageConfig.getConfigInstance().getThreadPool()
                        .addTask(CollectRunnable);// 开启定位线程。

				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.img_one:
			    // The viewer gets the slot file name when the slot holds a photo and "" when it is
			    // empty, plus the slot number it must report back.
			    Intent intent = new Intent(
                        CloseNextDayActivity.this, ShowRejectPhotoActivity.class);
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
			    Intent intent_second = new Intent(
                        CloseNextDayActivity.this, ShowRejectPhotoActivity.class);
                if (mImageIndexList.contains(1)) {
                    intent_second.putExtra("name", "upload1.jpg");
                    intent_second.putExtra("number", 1);
                } else {
                    intent_second.putExtra("name", "");
                    intent_second.putExtra("number", 1);
                }
                startActivityForResult(intent_second, REQUEST_IMAGE_SHOW);
				break;
            case R.id.img_three:
                Intent intent_third = new Intent(
                        CloseNextDayActivity.this, ShowRejectPhotoActivity.class);
                if (mImageIndexList.contains(2)) {
                    intent_third.putExtra("name", "upload2.jpg");
                    intent_third.putExtra("number", 2);
                } else {
                    intent_third.putExtra("name", "");
                    intent_third.putExtra("number", 2);
                }
                startActivityForResult(intent_third, REQUEST_IMAGE_SHOW);
                break;
			case R.id.btn_photo:
				// Three occupied slots are the limit, matching the three ImageViews and
				// mBitmapArray entries.
				if(mImageIndexList.size() == 3){
					displayAlertMessage("照片数量已达到三张，请删除不需要的照片，再使用拍照功能！");
				}else{
					// photo
					if (isSdPresent()) {
						// Camera opening is posted to mHandler, so it runs on a later pass of the
						// main message loop.
						mHandler.sendEmptyMessage(OPENIMAGECAPTURE_MESSAGE);
					} else {
						displayAlertMessage("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * 定位线程
	 */
	private PoolRunnable CollectRunnable = new PoolRunnable() {
		@Override
		public void run() {
			try {
                // Gives the pool thread a message queue; Looper.prepare throws if the thread
                // already has one, and that case lands in the catch and sends empty coordinates.
                Looper.prepare();
                Map<String, String> map = SuningFunctionUtils.cellectData(CloseNextDayActivity.this, false);
                mLongitude = map.get("longitude");
                mLatitude = map.get("latitude");
			} catch (Exception e){
                mLongitude ="";
                mLatitude ="";
            }
			// Sent in both outcomes, so the close request always follows, with coordinates from
			// cellectData or "".
			closeBillHandler.sendEmptyMessage(COLLECT_LONGLAT);
		}
	};
	// 请求结果内容
	private CloseNextDayComponent mCloseNextDayComponent = new CloseNextDayComponent();
	// 请求具体处理类
	private CloseRemarkListProcessor mCloseRemarkListProcessor = new CloseRemarkListProcessor(
            this.mHandler, this.mCloseNextDayComponent);
	/**
	 * Declared after both handlers and mCloseNextDayComponent because field initializers run in
	 * text order; placed earlier, the processors would receive null references.
	 */
	private CloseBillProcessor mCloseBillProcessor = new CloseBillProcessor(
			this.closeBillHandler, this.mCloseNextDayComponent);

	/**
	 * 发送请求
	 * 
	 */
	private void sendRequest() {
		// The progress dialog is requested first, through mHandler, so it is shown on the main
		// thread before the processor reports SUCCESS or ERROR.
		mHandler.sendEmptyMessage(CLOSEBILL_GET_REMARKS);
		// Asks for remarks of the same close type "0003" that closeBill is later sent with.
		this.mCloseRemarkListProcessor.getCloseRemarkList("0003");
	}

	/**
     * 发送销单请求
     */
	private void sendCloseBillRequest() {
		// Only occupied slots are encoded. The mImage fields are cleared first, so a slot without a
		// photo carries no image, even after a failed close. For example, slots {0,2} fill mImage0
		// and mImage2 only.
		mImage0 = null;
		mImage1 = null;
		mImage2 = null;
		if (mImageIndexList.size() > 0) {
            for (int i : mImageIndexList) {
                // Each occupied slot's bitmap is written to a file named from its index and then
                // read back as Base64; mFile ends up holding the last slot processed.
                mFile = SuningFunctionUtils.bitmapToFile(
                        mBitmapArray[i], i, TAG);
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
		LogX.e(TAG, "tester111111111111111111");
         mBatchPostNo = getIntent().getStringExtra("batchPostNo");//批量销单号
		 LogX.e(TAG, "batchPostNo:" + mBatchPostNo);
		// Sends the batch post number, not mPostNo, with close type "0003", the chosen remark,
		// null as the sixth argument, the three slot images and the collected coordinates.
		this.mCloseBillProcessor.closeBill(mShippingCode, mBatchPostNo,
				SuningStorageApplication.getInstance().getGlobleUserId(),
				"0003", mRemark, null, mImage0, mImage1, mImage2,
				mLongitude, mLatitude);
	}

	/**
	 * Result holder shared by both processors: mList keeps remark rows keyed "remarkContent",
	 * mErrorMsg the message shown on failure or partial success, and mCloseBillTime the time
	 * written as doneDatetime.
	 */
	public class CloseNextDayComponent {
		public List<Map<String, DefaultJSONParser.JSONDataHolder>> mList;
		public String mErrorMsg;
		public String mCloseBillTime;
	}
	 /**
     * 处理拍照及查看照片的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        switch (requestCode) {
        case REQUEST_IMAGE_CAPTURE:
            // Create thumbnail
            if (!mImageIndexList.contains(Current_photo_index) && -1 == resultCode) {
                mImageIndexList.add(Current_photo_index);
            }
            
            if (-1 == resultCode) {
                getPic(mImageUri); 
                // Clearing the flag keeps onResume from blanking a slot right after a successful
                // capture.
                SuningStorageApplication.getInstance().isDelete = false;
            }
            break;
        
        case REQUEST_IMAGE_SHOW:
            
            // The viewer returns resultCancel, index and bUploadImage in its extras.
            Bundle bundle = data.getExtras();     
            if (bundle != null) {
                boolean isNull = bundle.getBoolean("resultCancel");//true无图片
                if (!isNull) {
                    // Setting the flag makes onResume, which runs after this callback, reset the
                    // deleted slot's thumbnail; for index 1 img_two shows the default picture.
                    SuningStorageApplication.getInstance().isDelete = true;                    
                    mIndex = bundle.getInt("index");
                    for (int i = 0; i < mImageIndexList.size(); i++) {
                        if (mImageIndexList.get(i).equals(mIndex)) {
                            System.out.println("3");
                            mImageIndexList.remove(mImageIndexList.get(i));
                        }
                    }
                    mImageIndexList.remove(String.valueOf(mIndex));
                    // After a deletion the next capture goes to the free slot that
                    // getSaveImageIndex picks from the remaining list.
                    Current_photo_index = SuningFunctionUtils.getSaveImageIndex(
                            mImageIndexList);
                }
                // The viewer supplied a photo for slot i, so the slot is marked occupied and its
                // thumbnail and upload bitmap are reloaded from the slot's file.
                if (bundle.getBoolean("bUploadImage")) {
                    int i = bundle.getInt("index");
                    if (!mImageIndexList.contains(i)) {
                        mImageIndexList.add(i);
                    }
                    String str_newPhotoName = SuningFunctionUtils.getStringByIndex(i);
                    try {
                        mImageFile = new File(FileHelper.getBasePath(),
                                str_newPhotoName);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    mImageUri = Uri.fromFile(mImageFile);
                    Current_photo_index = i;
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
        // The flag lives on the application object and is not cleared here; it stays set until a
        // successful capture clears it, so each resume until then repeats the reset.
        if (SuningStorageApplication.getInstance().isDelete) {
            switch (mIndex) {
            case 0:
                img_one
                        .setImageBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.reject_default_photo));
                break;
            case 1:
                img_two
                        .setImageBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.reject_default_photo));
                break;
            case 2:
                img_three.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(),
                                R.drawable.reject_default_photo));
                break;
            default:
                break;
            }            
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onResume();
        // Dismisses any progress dialog still open when the screen comes back, for example after
        // returning from the camera or the viewer.
        this.hideProgressDialog();
    }
    /**
     * 删除拍照生成的图片文件
     */
    @Override
    protected void onDestroy() {
        // Removes the photo files created for capture before the activity is torn down.
        SuningFunctionUtils.deleteImaeFile();
        super.onDestroy();
    }
    
    // 检测SD是否存在
    private static boolean isSdPresent() {
        // Only the MEDIA_MOUNTED state counts; a card mounted read-only reports a different state
        // and gives false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    
    /**
     * 调用相机
     * 
     */
    private void openImageCaptureMenu() {
        
        try {
            String str_newPhotoName;
            // With no photos the file is upload0.jpg and Current_photo_index keeps its current
            // value; otherwise getSaveImageIndex picks a free slot and getStringByIndex names its
            // file.
            if (mImageIndexList.size() == 0) {
                str_newPhotoName = "upload0.jpg";
                LogX.e("dev--0 index 0", String.valueOf(0));
            } else {
                Current_photo_index = 
                        SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
                str_newPhotoName = SuningFunctionUtils.
                        getStringByIndex(Current_photo_index);
                LogX.e("dev--current index",
                        String.valueOf(Current_photo_index));
            }
            mImageFile = new File(FileHelper.getBasePath(),
                    str_newPhotoName);
            mImageUri = Uri.fromFile(mImageFile);
            Intent captureIntent = new Intent(
                       MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera write the full image to this file, which is why
            // onActivityResult loads the picture from mImageUri rather than from the returned
            // intent.
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            mImageUri);
            captureIntent.putExtra("orientation", 180);        
            // Any exception while preparing the file or intent is swallowed, so the button then
            // does nothing.
            startActivityForResult(captureIntent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
        }
    }

    /**
     * @desc--将拍照的图片放入imageView
     */
    private void getPic(Uri uri) {
        
        // The URI is decoded twice, bounded by MAX_BITMAP_SIZE: once for the visible thumbnail and
        // once, passed through zoomBitmap at scale 1.0, as the bitmap later encoded for upload.
        Bitmap bitmap =SuningFunctionUtils.createThumbnailBitmap(uri, 
                MAX_BITMAP_SIZE, CloseNextDayActivity.this);
        // A slot index outside 0 to 2 shows nothing and stores no bitmap.
        switch (Current_photo_index) {
        case 0:
            img_one.setImageBitmap(bitmap);
            mBitmapArray[0] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, 
                    MAX_BITMAP_SIZE, CloseNextDayActivity.this), 1.0F);
            break;
        case 1:
            img_two.setImageBitmap(bitmap);
            mBitmapArray[1] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, 
                    MAX_BITMAP_SIZE, CloseNextDayActivity.this), 1.0F);
            break;
        case 2:
            img_three.setImageBitmap(bitmap);
            mBitmapArray[2] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, 
                    MAX_BITMAP_SIZE, CloseNextDayActivity.this), 1.0F);
            break;
        default:
            break;
        }        
    }
}
