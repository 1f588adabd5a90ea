/*
 * Screen where a courier closes out a delivery task. At start it loads the close-remark options on
 * a pool thread. The user then fills in sign-off details: full or partial quantity, self or other
 * signer, recycled packaging, up to three photos and an optional new appointment date. Pressing OK
 * runs checkInput2, queues CollectRunnable for location, then COLLECT_LONGLAT triggers
 * sendCloseBillRequest on the main thread. Both processors are given closeBillHandler and
 * mCloseCompleteComponent; the handler reads mErrorMsg, mCloseBillTime and mList from that shared
 * holder and, on success, marks the local post records closed. Photo state is split between
 * mImageIndexList (occupied slots 0–2) and mBitmapArray (bitmaps per slot).
 */
package com.mivaro.mobile.storage.ui.task;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivaro.mobile.sdk.threadpool.PoolRunnable;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.logical.closebill.CloseBillProcessor;
import com.mivaro.mobile.storage.logical.closeremarklist.CloseRemarkListProcessor;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.pojo.PostInfo;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能描述：配送任务单销单界面
 */
@SuppressLint("HandlerLeak")
public class CloseCompleteActivity extends SuningStorageActivity {

	/**
	 * Loaded in initComponent by shipping code and post number; checkInput2 reads its goods count
	 * and checkCodeInput its same-client flag.
	 */
	private PostInfo mPostInfo = null;
	private EditText mCheck_et, mSignNum_et, mSignPerson_et;
	private Button mCancelButton, mOkButton;
	private RadioGroup mSignPersionRadioGroup;
	private RadioGroup mSignNumRadioGroup;
	private PostManager mPostManager;
	private CheckBox mRecyclePackagingCheckBox;
	private String mShippingCode;
	private String mPostNo;
	private String mBatchPostNo;
	/**
	 * Falls back to 1 when the "goodsnum" extra is absent, which disables partial signing.
	 */
	private int mGoodsNum;
	private CloseBillProcessor mCloseBillProcessor;
	private String mUserId;
	private String mEspecialMark;
	// 调用拍照的Intent的请求代码
	private static final int REQUEST_IMAGE_CAPTURE = 11;
	/**
	 * Request code for the photo viewer, whose result can delete a slot or re-load an image into
	 * one.
	 */
	private static final int REQUEST_IMAGE_SHOW = 12;
	private File mImageFile;
	private Uri mImageUri;
	private Button btn_photo;
	private ImageView img_one, img_two, img_three;
	/**
	 * Slots 0 to 2 that currently hold a photo, in the order added; btn_photo refuses a fourth,
	 * and only slots listed here are encoded and sent.
	 */
	private ArrayList<Integer> mImageIndexList = new ArrayList<Integer>();
	/**
	 * Slot the next captured or uploaded image goes into; getPic reads it to choose both the
	 * ImageView and the mBitmapArray entry.
	 */
	private int Current_photo_index = 0;
	private String TAG = "CloseCompleteActivity";
	/**
	 * Indexed by slot; entries are not cleared on delete, so mImageIndexList alone decides which
	 * bitmaps are sent.
	 */
	private Bitmap[] mBitmapArray = new Bitmap[3];
	private LinearLayout mCheckCodeView, mSignNumView, mSignPersonView;
	private RadioButton mSignNumPartRadioButton;
	/**
	 * Slot last removed in the photo viewer; onResume resets that slot's thumbnail when the
	 * application's isDelete flag is set.
	 */
	private int mIndex;
	/**
	 * Kept as a field so checkInput2 can close the cursor opened by checkCodeInput.
	 */
	private Cursor cursor;
	private Spinner mCloseBillSpinner;
	private List<String> mRemarkList;
	private ArrayAdapter<String> adapter;
	/**
	 * Stays empty until a real remark is chosen in the spinner, and an empty value blocks
	 * submission.
	 */
	private String remarkKey = "";
	/**
	 * Empty means the full quantity was delivered; only partial signing fills it.
	 */
	private String mRegardNum = "";
	/**
	 * Empty when the recipient signed in person; otherwise the typed signer name.
	 */
	private String mRegardSign = "";
	private boolean isSignSelf = true;
	/**
	 * "X" when the recycled-packaging box is ticked at submit time, else empty.
	 */
	private String mRecycleMark = "";
	private File mFile;
	private String mImage0, mImage1, mImage2;

	/**
	 * Coordinates are written by CollectRunnable on a pool thread and read after COLLECT_LONGLAT;
	 * they become empty strings if collection throws. fixMark "X" enables the install/reschedule
	 * section.
	 */
	private String mLongitude, mLatitude,fixMark;
	private boolean isPartSign = false,isShowSign = false,isShowCheckCode = false;
	public static final int DEFAULT_COMPRESS_QUALITY = 90;
	/**
	 * Size bound handed to the thumbnail decoder in getPic.
	 */
	private static final int MAX_BITMAP_SIZE = 800;

	/**
	 * closeBillHandler message codes. SUCCESS rebuilds the remark spinner and COLLECT_LONGLAT
	 * starts submission. OPENIMAGECAPTURE_MESSAGE opens the camera, and the CLOSEBILL_* codes
	 * report close results.
	 */
	private static final int ERROR = 2;
	private static final int SUCCESS = 1;
	private static final int CLOSEBILL_SUCCESS = 4;
	private static final int CLOSEBILL_ERROR = 5;
	private static final int CLOSEBILL_PARTIAL_SUCCESS = 6;
	private static final int OPENIMAGECAPTURE_MESSAGE = 9;
	private static final int COLLECT_LONGLAT = 8;
	private static final int CLOSEBILL_GET_REMARKS = 10;
	
	/**
	 * Empty when install success is checked, otherwise the chosen date text; it is sent with the
	 * close request.
	 */
	private String appoint_again_time_string;
	private LinearLayout install_linearlayout,install_linearlayout_all;
	private RadioButton install_success;
	private TextView appoint_again_time;
	private RadioGroup install;
	/**
	 * Captured once in onCreate and used as the date picker's starting day when no date has been
	 * chosen yet.
	 */
	private Calendar calendar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the task identifiers from the intent before initComponent, which needs mGoodsNum,
		// mEspecialMark, mBatchPostNo and fixMark. It then queues the remark download and posts
		// SUCCESS so the spinner appears at once with only its placeholder, because mList is still
		// null.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_close_complete);
		calendar=Calendar.getInstance();
		mShippingCode = getIntent().getStringExtra("shippingCode");
		mPostNo = getIntent().getStringExtra("postNo");
		mBatchPostNo = getIntent().getStringExtra("batchPostNo");
		mGoodsNum = getIntent().getIntExtra("goodsnum", 1);
		mEspecialMark = getIntent().getStringExtra("especialMark");
		fixMark = getIntent().getStringExtra("fixMark");
		initComponent();
		SuningStorageConfig.getConfigInstance().getThreadPool().addTask(runnable_two);
		closeBillHandler.sendEmptyMessage(SUCCESS);
	}

	@SuppressLint("SimpleDateFormat")
	private void initComponent() {
		mCloseBillSpinner = (Spinner) findViewById(R.id.closebill_remark);
		mCheck_et = (EditText) findViewById(R.id.check_et);
		mSignNum_et = (EditText) findViewById(R.id.sign_num);
		mSignPerson_et = (EditText) findViewById(R.id.sign_person);
		mCancelButton = (Button) findViewById(R.id.btn_cancel);
		mOkButton = (Button) findViewById(R.id.btn_ok);
		mOkButton.setOnClickListener(mButtonClickListener);
		mCancelButton.setOnClickListener(mButtonClickListener);
		mSignPersionRadioGroup = (RadioGroup) findViewById(R.id.rg_sign_person);
		mSignNumRadioGroup = (RadioGroup) findViewById(R.id.rg_sign_num);
		mSignNumPartRadioButton = (RadioButton) findViewById(R.id.rb_sign_num_part);
		mRecyclePackagingCheckBox = (CheckBox) findViewById(R.id.cb_recycle_packaging);
		mSignNumView = (LinearLayout) findViewById(R.id.signnum_view);

		// 订单拆分的多单不允许签收一票多件
		if (mGoodsNum > 1 && !"T".equals(mEspecialMark) && !mBatchPostNo.contains(";")) {
			// Partial signing needs more than one item, an especial mark other than "T", and a
			// batch number with no ";". For example, goodsnum 3 with batch "A" allows it, while
			// batch "A;B" hides the partial option. mBatchPostNo must be non-null here.
			isPartSign = true;
		} else {
			isPartSign = false;
		}
		if (isPartSign) {
			mSignNumRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.rb_sign_num_all) {
						// Switching back to "all" also clears mRegardNum, so a count typed earlier
						// is not sent.
						isShowSign = false;
						mRegardNum = "";
						mSignNumView.setVisibility(View.GONE);
					} else {
						isShowSign = true;
						mSignNumView.setVisibility(View.VISIBLE);
					}
				}
			});
		} else {
			isShowSign = false;
			mSignNumPartRadioButton.setVisibility(View.GONE);
			mSignNumView.setVisibility(View.GONE);
		}

		mSignPersionRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_self) {
					isSignSelf = true;
					mSignPersonView.setVisibility(View.GONE);
				} else {
					isSignSelf = false;
					mSignPersonView.setVisibility(View.VISIBLE);
				}
			}
		});

		//补信息
		install_linearlayout_all=(LinearLayout) findViewById(R.id.install_linearlayout_all);
		install = (RadioGroup) findViewById(R.id.install_radiogroup);
        install_success = (RadioButton) findViewById(R.id.install_success);
        // The reschedule listeners are attached only when fixMark is "X"; otherwise the section is
        // hidden.
        if (!TextUtils.isEmpty(fixMark) && fixMark.equals("X")) {
			install_linearlayout = (LinearLayout) findViewById(R.id.install_linearlayout);
			install.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.install_success) {
						install_linearlayout.setVisibility(View.GONE);
					} else {
						install_linearlayout.setVisibility(View.VISIBLE);
					}
				}
			});

			appoint_again_time = (TextView) findViewById(R.id.appoint_again_time);
			appoint_again_time.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// When the view already holds a "y-m-d" date, the picker opens on it,
					// subtracting 1 from the month because DatePicker months are 0-based.
					// Otherwise it opens on the day captured in calendar.
					if(appoint_again_time.getText().toString().contains("-")){
						new DatePickerDialog(CloseCompleteActivity.this, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
								Date tChooseDate=null;
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
								try {
									// month + 1 turns the picker's 0-based month into a calendar
									// month, so picking January 5 gives "2024-1-5"-style text that
									// the "yyyy-MM-dd" format still parses.
									tChooseDate=format.parse(year+"-"+(month+1)+"-"+dayOfMonth);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								Date todayDate=new Date();
								// Formatting and re-parsing today drops the time of day, so the
								// comparison below is by date only. Picking today gives equal
								// times and is rejected; only later dates are accepted.
								String today=format.format(todayDate);
								try {
									todayDate=format.parse(today);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if(tChooseDate.getTime()<=todayDate.getTime()){
									Toast.makeText(CloseCompleteActivity.this, "另约日期不能小于当前日期，请重新选择另约日期!", Toast.LENGTH_SHORT).show();
									appoint_again_time.setText("");
								}else {
									appoint_again_time.setText(year+"-"+(month+1)+"-"+dayOfMonth);
								}
							}
						}, Integer.parseInt(appoint_again_time.getText().toString().split("-")[0]), Integer.parseInt(appoint_again_time.getText().toString().split("-")[1])-1, Integer.parseInt(appoint_again_time.getText().toString().split("-")[2])).show();
					}else {
						new DatePickerDialog(CloseCompleteActivity.this, new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
								Date tChooseDate=null;
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
								try {
									tChooseDate=format.parse(year+"-"+(month+1)+"-"+dayOfMonth);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								Date todayDate=new Date();
								String today=format.format(todayDate);
								try {
									todayDate=format.parse(today);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								if(tChooseDate.getTime()<=todayDate.getTime()){
									Toast.makeText(CloseCompleteActivity.this, "另约日期不能小于当前日期，请重新选择另约日期!", Toast.LENGTH_SHORT).show();
									appoint_again_time.setText("");
								}else {
									appoint_again_time.setText(year+"-"+(month+1)+"-"+dayOfMonth);
								}
							}
						}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
					}
				}
			});
		} else {
			install_linearlayout_all.setVisibility(View.GONE);
		}

        // Runs after either branch, so the install section ends up hidden whatever fixMark is.
        install_linearlayout_all.setVisibility(View.GONE);
		btn_photo = (Button) findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(mButtonClickListener);
		img_one = (ImageView) findViewById(R.id.img_one);
		img_two = (ImageView) findViewById(R.id.img_two);
		img_three = (ImageView) findViewById(R.id.img_three);
		mCheckCodeView = (LinearLayout) findViewById(R.id.checknum_view);
		mSignNumView = (LinearLayout) findViewById(R.id.signnum_view);
		mSignPersonView = (LinearLayout) findViewById(R.id.signperson_view);
		img_one.setOnClickListener(mButtonClickListener);
		img_two.setOnClickListener(mButtonClickListener);
		img_three.setOnClickListener(mButtonClickListener);
		mPostManager = new PostManager(this);
		// The processor reports back through closeBillHandler and writes its results into
		// mCloseCompleteComponent.
		mCloseBillProcessor = new CloseBillProcessor(closeBillHandler, mCloseCompleteComponent);

		mPostInfo = mPostManager.findPostModel(mShippingCode, mPostNo, mPostManager.getDBHelper().getWritableDatabase());
		// With isShowCheckCode false, checkInput2 goes straight to sendRequestTask without
		// checkCodeInput.
		isShowCheckCode = false;
		mCheckCodeView.setVisibility(View.GONE);
		mSignNum_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Any text starting with 0 is wiped, so a count like "05" becomes empty. Otherwise
				// the cursor is moved to the end.
				if (str.startsWith("0")) {
					mSignNum_et.setText("");
				} else {
					mSignNum_et.setSelection(str.length());
				}
			}
		});
		mSignPerson_et.addTextChangedListener(new TextWatcher() {
			// Holds the text from before each edit. Because setText re-enters this watcher,
			// comparing against tmp ends the re-entry once cleaning no longer changes the text.
			String tmp = "";

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				tmp = s.toString();
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				if (!str.equals(tmp)) {
					StringBuffer sb = new StringBuffer();
					// Removes the listed ASCII and full-width punctuation from the signer name;
					// for example "Li,Wei." becomes "LiWei".
					String regEx = "[!@#$%^&*()_+=,./;:'~，。、？]";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(str);
					str = m.replaceAll("");
					sb.append(str);
					tmp = sb.toString();
					mSignPerson_et.setText(tmp);
					mSignPerson_et.setSelection(tmp.length());
				}
			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so every case here runs on the UI
	 * thread even when posted from pool threads.
	 */
	private Handler closeBillHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				hideProgressDialog();
				displayAlertMessage(mCloseCompleteComponent.mErrorMsg);
				break;
			case CLOSEBILL_SUCCESS:
				mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
				String closeBillTime = mCloseCompleteComponent.mCloseBillTime;
        		SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        		SQLiteDatabase db = dbHelper.getWritableDatabase();
        		// A batch number such as "P1;P2" updates each post separately; otherwise only
        		// mPostNo is updated. All updates use the server's close time.
        		if(mBatchPostNo.contains(";")){
	        		String[] posNos = mBatchPostNo.split(";");
	        		for(String postNo : posNos){
	        			mPostManager.updatePost(mUserId, mShippingCode, postNo, true, "0001", closeBillTime,db);
	        		}
        		}else{
        			mPostManager.updatePost(mUserId, mShippingCode, mPostNo, true, "0001", closeBillTime,db);
        		}
				hideProgressDialog();
				// Skips the dialog when the activity is already finishing; pressing OK returns
				// result 1 to the caller and closes the screen.
				if (!isFinishing()) {
					new AlertDialog.Builder(CloseCompleteActivity.this).setTitle("提示信息").setMessage("销单成功!").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CloseCompleteActivity.this.setResult(1);
									CloseCompleteActivity.this.finish();
								}
							}).show();
				}
				break;
			case COLLECT_LONGLAT:
				// Location collection has finished, successfully or not, so the close request is
				// built here on the main thread.
				sendCloseBillRequest();
				break;
			case CLOSEBILL_ERROR:
				hideProgressDialog();
				displayAlertMessage(mCloseCompleteComponent.mErrorMsg);
				break;
			case OPENIMAGECAPTURE_MESSAGE:
				openImageCaptureMenu();
				break;
			case CLOSEBILL_GET_REMARKS:
				displayProgressDialog("正在加载数据，请稍等...");
				break;
			case SUCCESS:
				hideProgressDialog();
				int aListSize = 0;
				if (mCloseCompleteComponent.mList != null) {
					aListSize = mCloseCompleteComponent.mList.size();
				}
				// The placeholder goes in at index 0, so spinner position p maps to mList index p
				// − 1. With a null mList the spinner holds only the placeholder.
				mRemarkList = new ArrayList<String>();
				mRemarkList.add("请选择");
				for (int i = 0; i < aListSize; i++) {
					String strValue = mCloseCompleteComponent.mList.get(i).get("remarkContent").getString();
					mRemarkList.add(strValue);
				}
				adapter = new ArrayAdapter<String>(CloseCompleteActivity.this, R.layout.spinner_item, mRemarkList);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				mCloseBillSpinner.setAdapter(adapter);
				mCloseBillSpinner.setVisibility(View.VISIBLE);
				mCloseBillSpinner.setOnItemSelectedListener(spinnerListener);
				break;
			case CLOSEBILL_PARTIAL_SUCCESS:
				hideProgressDialog();
				mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
				String closeBillTim = mCloseCompleteComponent.mCloseBillTime;
        		SuningStorageDBHelper dbHelp = SuningStorageConfig.getConfigInstance().getDBHelper();
        		SQLiteDatabase database = dbHelp.getWritableDatabase();
        		// msg.obj carries the post numbers to update, ";"-separated for several. The
        		// server message in mErrorMsg is shown and the screen closes with result 1, but
        		// only when this text is non-empty.
        		String closeInfo = String.valueOf(msg.obj);
        		if (!TextUtils.isEmpty(closeInfo)) {
					try {
						if(closeInfo.contains(";")){
	        	    		String[] posNos = closeInfo.split(";");
	        	    		for(String postNo : posNos){
	        	    			mPostManager.updatePost(mUserId, mShippingCode, postNo, true, "0001", closeBillTim,database);
	        	    		}
	        	    	}else{
	        	    		mPostManager.updatePost(mUserId, mShippingCode, closeInfo, true, "0001", closeBillTim,database);
	        	    	}
					} catch (Exception e) {
						displayAlertMessage("销单失败，请重新执行销单操作！");
					}

        			if (!isFinishing()) {
        				new AlertDialog.Builder(CloseCompleteActivity.this).setTitle("提示信息").setCancelable(false).setMessage(mCloseCompleteComponent.mErrorMsg).setPositiveButton("确定", new DialogInterface.OnClickListener(){
        					public void onClick(DialogInterface dialog, int which) {
        						CloseCompleteActivity.this.setResult(1);
        						CloseCompleteActivity.this.finish();
        					}
        				}).show();
        			}
				}
				break;
			}
		}
	};

	private AdapterView.OnItemSelectedListener spinnerListener = new AdapterView.OnItemSelectedListener() {

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String remark = mRemarkList.get(position);
			// The placeholder resets remarkKey to empty; position 2, for example, takes the key
			// from mList index 1.
			if ("请选择".equals(remark)) {
				remarkKey = "";
			} else {
				remarkKey = mCloseCompleteComponent.mList.get(position - 1).get("remarkKey").getString();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
			case R.id.btn_cancel:
				CloseCompleteActivity.this.finish();
				break;
			case R.id.btn_ok:
				checkInput2();
				break;
			case R.id.img_one:
				Intent intent_one = new Intent(CloseCompleteActivity.this, ShowRejectPhotoActivity.class);
				// The viewer receives the slot number and, when the slot is occupied, its fixed
				// file name; an empty name means no photo is there.
				if (mImageIndexList.contains(0)) {
					intent_one.putExtra("name", "upload0.jpg");
					intent_one.putExtra("number", 0);
				} else {
					intent_one.putExtra("name", "");
					intent_one.putExtra("number", 0);
				}
				startActivityForResult(intent_one, REQUEST_IMAGE_SHOW);
				break;
			case R.id.img_two:
				Intent intent_Second = new Intent(CloseCompleteActivity.this, ShowRejectPhotoActivity.class);
				if (mImageIndexList.contains(1)) {
					intent_Second.putExtra("name", "upload1.jpg");
					intent_Second.putExtra("number", 1);
				} else {
					intent_Second.putExtra("name", "");
					intent_Second.putExtra("number", 1);
				}
				startActivityForResult(intent_Second, REQUEST_IMAGE_SHOW);
				break;
			case R.id.img_three:
				Intent intent_Third = new Intent(CloseCompleteActivity.this, ShowRejectPhotoActivity.class);
				if (mImageIndexList.contains(2)) {
					intent_Third.putExtra("name", "upload2.jpg");
					intent_Third.putExtra("number", 2);
				} else {
					intent_Third.putExtra("name", "");
					intent_Third.putExtra("number", 2);
				}
				startActivityForResult(intent_Third, REQUEST_IMAGE_SHOW);

				break;
			case R.id.btn_photo:
				// At three occupied slots, capture is refused. Otherwise the camera is opened
				// through the handler, and only when external storage is mounted.
				if (mImageIndexList.size() == 3) {
					displayAlertMessage("照片数量已达到三张，请删除不需要的照片，再使用拍照功能！");
				} else {
					if (isSdPresent()) {
						closeBillHandler.sendEmptyMessage(OPENIMAGECAPTURE_MESSAGE);
					} else {
						displayAlertMessage("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
					}
				}
				break;
			}
		}
	};

	/**
	 * Validates in order: signer, partial count, remark, reschedule date, then the optional check
	 * code. Each failure shows a toast and stops.
	 */
	private void checkInput2() {
		mRecycleMark = mRecyclePackagingCheckBox.isChecked() ? "X" : "";
		if (isSignSelf) {
			mRegardSign = "";
		} else {
			mRegardSign = mSignPerson_et.getText().toString().trim();
		}
		if (isShowSign) {
			mRegardNum = mSignNum_et.getText().toString().trim();
			
			if (mRegardNum == null|| "".equals(mRegardNum)) {
				displayToast("请输入实际交货数量");
				return;
			}
			
			// The partial count must be between 1 and goodsNumber − 1. With 3 goods, "2" passes
			// while "3" or "0" is rejected, since "3" is not a partial delivery.
			if (Integer.parseInt(mRegardNum) >= mPostInfo.getmGoodsNumber()) {
				displayToast("实际交货数量不正确，请重新输入");
				return;
			}
			if (Integer.parseInt(mRegardNum) == 0) {
				displayToast("实际交货数量不正确，请重新输入");
				return;
			}
		} 
		if (TextUtils.isEmpty(remarkKey)) {
			displayToast("请选择销单备注");
		}else{
			// A successful install needs no new date; any other choice requires one to be picked.
			if (install_success.isChecked()) {
				appoint_again_time_string="";
			}else {
				appoint_again_time_string=appoint_again_time.getText().toString().trim();
				if (TextUtils.isEmpty(appoint_again_time_string)) {
					displayToast("请选择另约时间");
					return;
				}
			}
			
			if (isShowCheckCode) {
				if (checkCodeInput()) {
					sendRequestTask();
				}
				if(cursor != null){
					cursor.close();
				}
			} else {
				sendRequestTask();
			}
		}
	}

	/**
	 * Returns true only when a non-empty code other than "0000" matches a post row with the same
	 * same-client flag. The cursor is left open in the field for checkInput2 to close.
	 */
	private boolean checkCodeInput() {
		boolean bReturn = false;
		if (TextUtils.isEmpty(mCheck_et.getText())) {
			displayAlertMessage("校验码不能为空,请输入正确的销单校验码!");
		} else {
			String checkCode = mCheck_et.getText().toString().trim();
			//	校验码如果为全0，不允许销单
			if(checkCode.equals("0000")){
				displayAlertMessage("校验码输入错误,请重新输入销单校验码!");
			} else{
				String sameclientFlagNoA = mPostInfo.getmSameclientFlagNoA();
				cursor = SuningStorageConfig.getConfigInstance().getDBHelper().doQuery(
						"select * from post_Info where SameclientFlagNoA = ? and checkCode= ?",
						new String[] { sameclientFlagNoA, checkCode });
				if (cursor != null && cursor.getCount() > 0) {
					bReturn = true;
				} else {
					displayAlertMessage("校验码输入错误,请重新输入销单校验码!");
				}
			}
		}
		return bReturn;
	}

	private void sendRequestTask() {
		// Location is collected on a pool thread before the close request, so the progress dialog
		// covers both steps.
		displayProgressDialog(R.string.close_processss_message);
		SuningStorageConfig.getConfigInstance().getThreadPool().addTask(CollectRunnable);
	}

	/**
	 * Rebuilds the image fields from scratch on every submit, so a deleted slot sends null. It
	 * passes mBatchPostNo rather than mPostNo, along with the location gathered just before.
	 */
	private void sendCloseBillRequest() {
		mImage0 = null;
		mImage1 = null;
		mImage2 = null;
		if (mImageIndexList.size() > 0) {

			// Each taken photo slot (0 to 2) is written to a file and Base64-encoded into the
			// matching mImage field. Slots with no photo stay cleared.
			for (Integer integer : mImageIndexList) {
				integer = integer.intValue();
				mFile = SuningFunctionUtils.bitmapToFile(mBitmapArray[integer], integer, TAG);
				switch (integer) {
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
		mCloseBillProcessor.closeBill(mShippingCode, mBatchPostNo, SuningStorageApplication.getInstance().getGlobleUserId(), "0001", remarkKey, mRegardNum, mRegardSign,
				mRecycleMark, appoint_again_time_string, "", "", null, mImage0, mImage1, mImage2, mLongitude, mLatitude, "");
	}

	private CloseCompleteComponent mCloseCompleteComponent = new CloseCompleteComponent();
	/**
	 * Field initialisers run in source order, so this line must stay below closeBillHandler and
	 * mCloseCompleteComponent or the processor would receive null for them.
	 */
	private CloseRemarkListProcessor mCloseRemarkListProcessor = new CloseRemarkListProcessor(closeBillHandler, mCloseCompleteComponent);

	PoolRunnable runnable_two = new PoolRunnable(){
    	// Runs the remark download off the main thread; any exception is only printed.
    	public void run(){
    		try {
	    		sendRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    };

	
	private PoolRunnable CollectRunnable = new PoolRunnable() {
		// Always posts COLLECT_LONGLAT, so the bill is submitted even when location fails and both
		// coordinates are empty.
		public void run() {
			try {
				Looper.prepare();
				Map<String, String> map = SuningFunctionUtils.cellectData(CloseCompleteActivity.this,false);
				mLongitude = map.get("longitude");
				mLatitude = map.get("latitude");
			} catch (Exception e) {
				mLongitude = "";
				mLatitude = "";
			}
			closeBillHandler.sendEmptyMessage(COLLECT_LONGLAT);
		}
	};

    

	private void sendRequest() {
		// Posts the progress message to the main thread first, then blocks this pool thread on the
		// remark request.
		closeBillHandler.sendEmptyMessage(CLOSEBILL_GET_REMARKS);
		mCloseRemarkListProcessor.getCloseRemarkList("0001");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_IMAGE_CAPTURE:

			// The slot is added only on RESULT_OK and only once, so re-shooting an occupied slot
			// keeps the list free of duplicates.
			if (!mImageIndexList.contains(Current_photo_index) && Activity.RESULT_OK == resultCode) {
				mImageIndexList.add(Current_photo_index);
			}
			if (Activity.RESULT_OK == resultCode) {

				getPic(mImageUri);

				// Clears the deletion flag so onResume does not blank the thumbnail just taken.
				SuningStorageApplication.getInstance().isDelete = false;
			}

			break;

		case REQUEST_IMAGE_SHOW:
			Bundle bundle = data.getExtras();


			if (bundle != null  ) {
				// A false "resultCancel" means the viewer deleted the photo at "index"; that slot
				// leaves the list and the next free one becomes current.
				boolean isNull= bundle.getBoolean("resultCancel");
				if(!isNull){
				SuningStorageApplication.getInstance().isDelete = true;
				   mIndex = bundle.getInt("index");
				   
				   for(int i =0;i<mImageIndexList.size();i++){
					   if(mImageIndexList.get(i).equals(mIndex)){
						   System.out.println("3");
						   mImageIndexList.remove(mImageIndexList.get(i));
						}
				   }
				   mImageIndexList.remove(String.valueOf(mIndex));
				   Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
				   
				}

				// Re-adds the slot and points mImageUri at the file named for that index, so
				// getPic fills the matching view and bitmap.
				if (bundle.getBoolean("bUploadImage")) {
					// 上传图片
					int i = bundle.getInt("index");
					if (!mImageIndexList.contains(i)) {
						mImageIndexList.add(i);
					}
					String str_newPhotoName = SuningFunctionUtils.getStringByIndex(i);
					try {
						mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
					} catch (IOException e) {
						e.printStackTrace();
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
		// Resets only the thumbnail for mIndex, the slot most recently deleted in the viewer.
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
			}
		}
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onResume();
		hideProgressDialog();
	}

	@Override
	protected void onDestroy() {
		// 删除图片
		SuningFunctionUtils.deleteImaeFile();
		super.onDestroy();
	}

	private static boolean isSdPresent() {
		// The camera writes into FileHelper's base path, so capture is offered only while external
		// storage is mounted.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private void openImageCaptureMenu() {
		try {
			String str_newPhotoName = "upload0.jpg";
			// 第一张图片
			if (mImageIndexList.size() == 0) {
				str_newPhotoName = "upload0.jpg";
			} else {
				Current_photo_index = SuningFunctionUtils.getSaveImageIndex(mImageIndexList);
				str_newPhotoName = SuningFunctionUtils.getStringByIndex(Current_photo_index);

			}
			mImageFile = new File(FileHelper.getBasePath(), str_newPhotoName);
			mImageUri = Uri.fromFile(mImageFile);
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
			intent.putExtra("orientation", 180);
			startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
		} catch (Exception e) {
		}
	}

	/**
	 * 根据图片Uri读取图片到内存，然后显示到页面中
	 * 
	 * @param uri
	 */
	private void getPic(final Uri uri) {
		// Decodes a bounded thumbnail for the view, then decodes again and passes it through
		// zoomBitmap for the upload copy in mBitmapArray. A null decode leaves both the view and
		// the array unchanged.
		final Bitmap mBitmap = SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this);
		if (mBitmap != null) {
			switch (Current_photo_index) {

			case 0:
				img_one.setImageBitmap(mBitmap);
				mBitmapArray[0] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this), 1);
				break;
			case 1:
				img_two.setImageBitmap(mBitmap);
				mBitmapArray[1] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this), 1);
				break;
			case 2:
				img_three.setImageBitmap(mBitmap);
				mBitmapArray[2] = SuningFunctionUtils.zoomBitmap(SuningFunctionUtils.createThumbnailBitmap(uri, MAX_BITMAP_SIZE, this), 1);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Result holder shared by both processors and closeBillHandler. Each mList entry is read here
	 * by its "remarkContent" and "remarkKey" fields.
	 */
	public static class CloseCompleteComponent {
		public String mErrorMsg;
		public String mCloseBillTime;
		public List<Map<String, DefaultJSONParser.JSONDataHolder>> mList;
	}
}
