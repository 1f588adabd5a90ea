/*
 * Runs a rejection close-out screen for one or more post records under a shipping code. At start a
 * pool task asks the remark-list processor for remarks of type "0003", and the SUCCESS message
 * fills the spinner from the shared CloseRejectComponent. The user picks a remark and may take up
 * to three camera photos, kept by slot in mBitmapArray and mImageIndexList. After confirmation a
 * pool task collects location and posts COLLECT_LONGLAT, and on the main thread each photo is
 * Base64-encoded and closeBill is called. Result messages mark post_info rows done and finish with
 * result code 1.
 */
package com.mivaro.mobile.storage.ui.task;

import android.annotation.SuppressLint;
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
 * 拒收销单界面
 */
@SuppressLint("HandlerLeak")
public class CloseRejectActivity extends SuningStorageActivity {

	/**
	 * Request codes that let onActivityResult tell a camera return apart from a photo-viewer
	 * return.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 1;
	private static final int REQUEST_IMAGE_SHOW = 2;
	/**
	 * The file the camera is told to write into; it must survive the camera round-trip because
	 * onActivityResult decodes from it through getPic.
	 */
	private Uri mImageUri;
	private File mImageFile;
	private String TAG = "CloseRejectActivity";
	private Button btn_photo;// 上传图片按钮
	private ImageView img_one, img_two, img_three;// 上传图片
	/**
	 * Slot (0 to 2) that the next captured or uploaded photo goes into; getPic and the capture
	 * result both read it.
	 */
	private int Current_photo_index = 0;// 当前的位置
	/**
	 * An empty value means no remark is chosen, and the OK button refuses to go on; otherwise it
	 * is sent to closeBill as the remark key.
	 */
	private String remarkKey = "";
	private List<String> mRemarkList;
	private ArrayAdapter<String> adapter;
	private Spinner m_Spinner;
	private String mPostNo;
	/**
	 * Passed to both processors in initComponent; the handler reads mList, mErrorMsg and
	 * mCloseBillTime from it when their messages arrive.
	 */
	private CloseRejectComponent mCloseRejectComponent = new CloseRejectComponent();
	private CloseRemarkListProcessor mCloseRemarkListProcessor;
	private CloseBillProcessor mCloseBillProcessor;
	private String mShippingCode;
	private String mBatchPostNo;
	private String mLongitude;
	private String mLatitude;
	private String mUserId;
	private Button mOkButton;
	private Button mCancelButton;
	private String mImage0;
	private String mImage1;
	private String mImage2;
	private File mFile;
	/**
	 * Bitmaps indexed by slot; only slots listed in mImageIndexList are encoded and sent. For
	 * example, photos in slots 0 and 2 give the list [0, 2], and mImage1 stays null.
	 */
	private Bitmap[] mBitmapArray = new Bitmap[3];
	/**
	 * Slot the photo viewer last reported as deleted; onResume resets that slot's view to the
	 * default picture.
	 */
	private int mIndex;
	private ArrayList<Integer> mImageIndexList = new ArrayList<Integer>();
	private SuningStorageDBHelper mDbHelper;

	/**
	 * Created on the main thread with the activity, so every branch here runs UI and database work
	 * there, even when a pool thread or processor posts the message.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CLOSEBILL_SUCCESS:// 销单成功
				mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
				String closeBillTime = mCloseRejectComponent.mCloseBillTime;
				ContentValues values = new ContentValues();
				// Marks a row done with type "0003", the same type code used for the remark list
				// and the closeBill request.
				values.put("doneFlags", true);
				values.put("doneType", "0003");
				values.put("doneDatetime" ,closeBillTime);
				// The batch value can hold several post numbers joined by ';'. For example, "A;B"
				// updates two rows keyed by user id, shipping code and each number; without ';',
				// the single postNo extra from the intent is used.
				if (mBatchPostNo.contains(";")) {
					String[] posNos = mBatchPostNo.split(";");
					for (String postNo : posNos) {
						mDbHelper.doUpdate("post_info",values, new String[]{
							"userId", "shippingCode", "postNo"
						}, new String[]{mUserId,mShippingCode,postNo});
					}
				}else{
					mDbHelper.doUpdate("post_info",values, new String[]{
						"userId", "shippingCode", "postNo"
					}, new String[]{mUserId,mShippingCode,mPostNo});
				}
				hideProgressDialog();
				// The dialog is shown only while the activity is not finishing; dismissing it sets
				// result code 1 and closes the screen.
				if (!isFinishing()) {
					new AlertDialog.Builder(CloseRejectActivity.this).setTitle("提示信息")
					.setMessage("销单成功!").setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							setResult(1);
							finish();
						}
					}).show();
				}
				break;
			case ERROR:
				hideProgressDialog();
				displayAlertMessage(mCloseRejectComponent.mErrorMsg);
				break;
			case CLOSEBILL_ERROR:// 销单失败
				hideProgressDialog();
				displayAlertMessage(mCloseRejectComponent.mErrorMsg);
				break;
			case SUCCESS:
				// Position 0 of the spinner is a placeholder, so spinner position p maps to mList
				// index p-1. For example, two remarks give three entries.
				int aListSize = 0;

				if (mCloseRejectComponent.mList != null) {
					aListSize = mCloseRejectComponent.mList.size();
				}
				mRemarkList = new ArrayList<String>();
				mRemarkList.add("请选择");
				for (int i = 0; i < aListSize; i++) {
					String strValue = mCloseRejectComponent.mList.get(i).get("remarkContent").getString();
					mRemarkList.add(strValue);
				}
				adapter = new ArrayAdapter<String>(CloseRejectActivity.this,
						R.layout.spinner_item, mRemarkList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				m_Spinner.setAdapter(adapter);
				m_Spinner.setVisibility(View.VISIBLE);
				m_Spinner.setOnItemSelectedListener(spinnerListener);
				hideProgressDialog();
				break;
			// msg.obj carries the post numbers to mark done, in the same ';'-joined form; an empty
			// value breaks out before any database update or dialog.
			case CLOSEBILL_PARTIAL_SUCCESS:// 销单成功部分图片上传失败
				hideProgressDialog();
				mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
				String closeBillTim = mCloseRejectComponent.mCloseBillTime;
				ContentValues value = new ContentValues();
				value.put("doneFlags", true);
				value.put("doneType", "0003");
				value.put("doneDatetime" ,closeBillTim);
				String closeInfo = String.valueOf(msg.obj);
				if (TextUtils.isEmpty(closeInfo)) {
					break;
				}
				try {
					if (closeInfo.contains(";")) {
						String[] posNos = closeInfo.split(";");
						for (String postNo : posNos) {
							mDbHelper.doUpdate("post_info",value, new String[]{
									"userId", "shippingCode", "postNo"
								}, new String[]{mUserId,mShippingCode,postNo});
						}
					}else{
						mDbHelper.doUpdate("post_info",value, new String[]{
							"userId", "shippingCode", "postNo"
						}, new String[]{mUserId,mShippingCode,closeInfo});
					}
				} catch (Exception e) {
					// A thrown update is reported in an alert, and control then continues to the
					// result dialog, which shows mErrorMsg.
					displayAlertMessage("销单失败，请重新执行销单操作！");
				}
				if (!isFinishing()) {
					new AlertDialog.Builder(CloseRejectActivity.this)
					.setTitle("提示信息")
					.setCancelable(false)
					.setMessage(mCloseRejectComponent.mErrorMsg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									setResult(1);
									finish();
								}
							}).show();
				}
				break;
			// Routed through the handler so the camera intent is started from the main thread.
			case OPENIMAGECAPTURE_MESSAGE:
				openImageCaptureMenu();// 打开拍照的菜单
				break;
			case CLOSEBILL_GET_REMARKS:// 弹出提示框，加载拒收列表
				displayProgressDialog("正在加载数据，请稍等...");
				break;
			// Posted by executeRejectClose from a pool thread, so the photo encoding and close
			// request start here on the main thread.
			case COLLECT_LONGLAT:// 采集地理位置完成，请求销单
				sendCloseBillRequest();
				break;
			}

		}
	};

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			String remark = mRemarkList.get(position);
			if ("请选择".equals(remark)) {
				remarkKey = "";
			}else{
				// The placeholder offset is removed here. For example, position 1 reads remarkKey
				// from mList.get(0).
				remarkKey = mCloseRejectComponent.mList.get(position-1).get("remarkKey").getString();
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	};
	/**
	 * msg.what values handled by mHandler; both processors are given this handler.
	 */
	private static final int SUCCESS = 1;
	private static final int ERROR = 2;
	private static final int CLOSEBILL_SUCCESS = 4;
	private static final int CLOSEBILL_ERROR = 5;
	private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;
	private static final int OPENIMAGECAPTURE_MESSAGE = 7;
	private static final int CLOSEBILL_GET_REMARKS = 8;
	private static final int COLLECT_LONGLAT = 9;
	public static final int DEFAULT_COMPRESS_QUALITY = 90;
	/**
	 * Longest side passed when building the preview thumbnail in getPic.
	 */
	private static final int MAX_BITMAP_SIZE = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_reject);
		mDbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
		mShippingCode = getIntent().getStringExtra("shippingCode");
		mPostNo  = getIntent().getStringExtra("postNo");
		// Must come before the task is queued, because runnable_two calls sendRequest, which uses
		// the processor created here.
		initComponent();

		// 在线程池里执行线程请求
		SuningStorageConfig.getConfigInstance().getThreadPool().addTask(runnable_two);
	}

	/**
	 * 请求拒收销单备注列表
	 */
	private void sendRequest() {
		// The progress message is posted first so the dialog is shown by the main thread while
		// this pool thread makes the request.
		mHandler.sendEmptyMessage(CLOSEBILL_GET_REMARKS);
		mCloseRemarkListProcessor.getCloseRemarkList("0003");
	}
	/**
	 * 判断是否安装了SD卡
	 * @return
	 */
	public static boolean isSdPresent() {
		// The photo button opens the camera only when this returns true.
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * 发送拒收销单请求
	 */
	private void sendCloseBillRequest() {
		// 将bitmap转成file
		mImage0 = null;
		// All three encodings are cleared first so a slot removed since an earlier attempt is sent
		// as null.
		mImage1 = null;
		mImage2 = null;
		if (mImageIndexList.size() > 0) {
			for (int i : mImageIndexList) {
				// Each listed slot's bitmap is written to a file and that file is Base64-encoded
				// into the matching mImage field; mFile is overwritten on every pass.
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
		// Read here rather than in onCreate; the CLOSEBILL_SUCCESS branch later splits this same
		// value by ';'.
		mBatchPostNo = getIntent().getStringExtra("batchPostNo");
		// Longitude and latitude come from executeRejectClose and are empty strings when location
		// collection threw.
		mCloseBillProcessor.closeBill(mShippingCode, mBatchPostNo,
				SuningStorageApplication.getInstance().getGlobleUserId(),
				"0003", remarkKey, null, mImage0, mImage1, mImage2,
				mLongitude, mLatitude);
	}

	@Override
	protected void onResume() {
		// isDelete lives on the application object; it is set when the viewer reports a deletion
		// and cleared after a new capture, so the view is reset only in between.
		if (SuningStorageApplication.getInstance().isDelete) {
			switch (mIndex) {
			case 0:
				img_one.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.reject_default_photo));
				break;
			case 1:
				img_two.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.reject_default_photo));
				break;
			case 2:
				img_three.setImageBitmap(BitmapFactory.decodeResource(
						getResources(), R.drawable.reject_default_photo));
				break;
			default:
				break;
			}
		}
		// The window leaves fullscreen mode on every resume, and the progress dialog is hidden
		// after super.onResume.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onResume();
		hideProgressDialog();
	}

	private void initComponent() {
		// Both processors get the same handler and component, so their results arrive as messages
		// to mHandler.
		mCloseRemarkListProcessor = new CloseRemarkListProcessor(mHandler,
				mCloseRejectComponent);
		mCloseBillProcessor = new CloseBillProcessor(mHandler,
				mCloseRejectComponent);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mOkButton.setOnClickListener(mButtonClickListener);
		mCancelButton.setOnClickListener(mButtonClickListener);
		m_Spinner = (Spinner) findViewById(R.id.reject_remark);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(mButtonClickListener);
		img_one = (ImageView) findViewById(R.id.img_one);
		img_two = (ImageView) findViewById(R.id.img_two);
		img_three = (ImageView) findViewById(R.id.img_three);
		img_one.setOnClickListener(mButtonClickListener);
		img_two.setOnClickListener(mButtonClickListener);
		img_three.setOnClickListener(mButtonClickListener);
	}

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_ok:
				// A remark must be chosen before the confirm dialog appears.
				if (TextUtils.isEmpty(remarkKey)) {
					displayToast("请选择销单备注");
					break;
				}
				new AlertDialog.Builder(CloseRejectActivity.this).setTitle("提示信息")
				.setMessage("你确定要执行销单操作吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						displayProgressDialog(R.string.close_processss_message);
						// Closing runs on the pool only after the user confirms, with the progress
						// dialog already up.
						SuningStorageConfig
						.getConfigInstance().getThreadPool().addTask(runnable);
					}
				}).setNegativeButton("取消", null).show();
				break;
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.img_one:
				Intent intent = new Intent(CloseRejectActivity.this,
						ShowRejectPhotoActivity.class);
				// The viewer gets the slot number; the file name upload0.jpg, the one
				// openImageCaptureMenu uses for an empty list, is passed only when slot 0 holds a
				// photo, and otherwise it gets an empty name.
				if (mImageIndexList.contains(0)) {
					intent.putExtra("name", "upload0.jpg");
					intent.putExtra("number", 0);
				}else{
					intent.putExtra("name", "");
					intent.putExtra("number", 0);
				}
				
				startActivityForResult(intent,REQUEST_IMAGE_SHOW);
				break;
			case R.id.img_two:
				Intent intentSecond = new Intent(CloseRejectActivity.this,
						ShowRejectPhotoActivity.class);
				if (mImageIndexList.contains(1)) {
					intentSecond.putExtra("name", "upload1.jpg");
					intentSecond.putExtra("number", 1);
				}else{
					intentSecond.putExtra("name", "");
					intentSecond.putExtra("number", 1);
				}
				startActivityForResult(intentSecond,REQUEST_IMAGE_SHOW);
				break;
			case R.id.img_three:
				Intent intentThird = new Intent(CloseRejectActivity.this,
						ShowRejectPhotoActivity.class);
				
				if (mImageIndexList.contains(2)) {
					intentThird.putExtra("name", "upload2.jpg");
					intentThird.putExtra("number", 2);
				}else{
					intentThird.putExtra("name", "");
					intentThird.putExtra("number", 2);
				}
			
				startActivityForResult(intentThird,REQUEST_IMAGE_SHOW);
				break;
			case R.id.btn_photo:// 拍照
				// Three photos fill every slot, so capture is refused until one is deleted.
				if (mImageIndexList.size() == 3) {
					displayAlertMessage("照片数量已达到三张，请删除不需要的照片，再使用拍照功能！");
					break;
				}
				if (isSdPresent()) {
					mHandler.sendEmptyMessage(OPENIMAGECAPTURE_MESSAGE);
				} else {
					displayAlertMessage("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 打开相机拍照
	 */
	protected void openImageCaptureMenu() {

		try {
			String str_newPhotoName = null;
			// With no photos, the file is upload0.jpg and Current_photo_index keeps its value;
			// otherwise getSaveImageIndex picks the slot from the list and getStringByIndex names
			// its file.
			if (mImageIndexList.size() == 0) {
				str_newPhotoName = "upload0.jpg";
				LogX.e("dev--0 index 0", String.valueOf(0));
			} else {
				Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
				str_newPhotoName = SuningFunctionUtils.getStringByIndex(Current_photo_index);
				LogX.e("dev--current index", String.valueOf(Current_photo_index));
			}
			mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
			mImageUri = Uri.fromFile(mImageFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// With EXTRA_OUTPUT the camera writes the image to mImageFile, so the result is read
			// from mImageUri and not from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			intent.putExtra("orientation", 180);

			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		} catch (Exception e) {

		}

	}

	/**
	 * 压缩图片
	 * 
	 * @param uri
	 */
	private void getPic(Uri uri) {
		// 压缩图片
		Bitmap showBitmap = SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, CloseRejectActivity.this);
		// The preview uses MAX_BITMAP_SIZE, while the stored bitmap is a separate 800 thumbnail at
		// zoom 1.0; a slot outside 0 to 2 changes nothing.
		switch (Current_photo_index) {
		case 0:
			img_one.setImageBitmap(showBitmap);
			mBitmapArray[0] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, 800,
					CloseRejectActivity.this), 1.0f);
			break;
		case 1:
			img_two.setImageBitmap(showBitmap);
			mBitmapArray[1] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, 800,
					CloseRejectActivity.this), 1.0f);
			break;
		case 2:
			img_three.setImageBitmap(showBitmap);
			mBitmapArray[2] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, 800,
					CloseRejectActivity.this), 1.0f);
			break;
		default:
			break;
		}
	}

	/*
	 * 拍照或查看照片完毕返回方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:
			// A slot is recorded only on RESULT_OK and only once, so a cancelled capture leaves
			// the list and the bitmaps unchanged.
			if (!mImageIndexList.contains(Current_photo_index)) {
				if (RESULT_OK == resultCode) {
					mImageIndexList.add(Current_photo_index);
				}
			}
			if (RESULT_OK == resultCode) {
				getPic(mImageUri);
				SuningStorageApplication.getInstance().isDelete = false;
			}
			break;
		case REQUEST_IMAGE_SHOW:
			// A false resultCancel in the bundle means the viewer deleted the photo at "index"; a
			// true bUploadImage means it supplied a photo for "index", which is then loaded from
			// its slot file.
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				boolean isNull = bundle.getBoolean("resultCancel");
				if (!isNull) {
					SuningStorageApplication.getInstance().isDelete = true;
					mIndex = bundle.getInt("index");
					for (int i = 0; i < mImageIndexList.size(); i++) {
						if (mImageIndexList.get(i).equals(mIndex)) {
							// get(i) returns an Integer, so this removes by value and not by
							// position.
							mImageIndexList.remove(mImageIndexList.get(i));
						}
					}
					mImageIndexList.remove(String.valueOf(mIndex));
					// The next capture slot is recomputed from the remaining slots.
					Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
				}
				boolean isUpload = bundle.getBoolean("bUploadImage");
				if (isUpload) {
					int indexBundle = bundle.getInt("index");
					if (!mImageIndexList.contains(indexBundle)) {
						mImageIndexList.add(indexBundle);
					}
					String str_newPhotoName = SuningFunctionUtils.getStringByIndex(indexBundle);
					try {
						mImageFile = new File(FileHelper.getBasePath(),
								str_newPhotoName);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mImageUri = Uri.fromFile(mImageFile);
					Current_photo_index = indexBundle;
					getPic(mImageUri);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Requests the remark list at startup; an exception is only printed, so no ERROR message
	 * follows.
	 */
	PoolRunnable runnable_two = new PoolRunnable() {

		@Override
		public void run() {
			try {
				sendRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * A thrown exception posts CLOSEBILL_ERROR, which shows the component's mErrorMsg and hides
	 * the progress dialog.
	 */
	PoolRunnable runnable = new PoolRunnable() {

		@Override
		public void run() {
			try {
				executeRejectClose();
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(CLOSEBILL_ERROR);
			}
		}
	};
	@Override
	protected void onDestroy() {
		// Deletes the photo files when the screen is destroyed.
		SuningFunctionUtils.deleteImaeFile();
		super.onDestroy();
	}

	/**
	 * 执行拒收销单操作，首先采集地理位置，然后发送销单请求
	 */
	private void executeRejectClose() {
		try {
			// Looper.prepare throws if this pool thread already has a Looper; any exception in
			// this block leads to empty coordinates.
			Looper.prepare();
			Map<String, String> map = SuningFunctionUtils.cellectData(CloseRejectActivity.this,false);
			mLongitude = map.get("longitude");
			mLatitude = map.get("latitude");
		} catch (Exception e) {
			mLongitude = "";
			mLatitude = "";
		}
		// Always posted, so the close request goes out even when location could not be collected.
		mHandler.sendEmptyMessage(COLLECT_LONGLAT);// 发送销单请求
	}
	/**
	 * Inner holder filled through the processors; each mList row is read by the keys remarkContent
	 * and remarkKey.
	 */
	public class CloseRejectComponent {

		public List<Map<String, DefaultJSONParser.JSONDataHolder>> mList;

		public String mErrorMsg;

		public String mCloseBillTime;
	}
}
