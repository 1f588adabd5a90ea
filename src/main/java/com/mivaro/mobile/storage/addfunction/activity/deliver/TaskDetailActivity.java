/*
 * Shows one delivery task's details from the local database and offers dial, appointment,
 * close-bill and payment actions for it. onResume calls getData, which reads the task on a worker
 * thread and posts it through mHandler, so setData fills the views on the main thread. For an
 * unpaid QR-code task, getData also asks the server for the payment status, then updates the
 * database and the label. Close-bill opens an action sheet directly, or first opens a paged
 * checklist dialog of sibling tasks; that dialog, its scroll listener and ListViewAdapter share
 * closeBillData, isSelected, currentPage and is_divPage. Child screens are started for a result,
 * and onActivityResult either shows a new appointment time or closes this screen.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.PayBillActivity;
import com.mivaro.mobile.storage.addfunction.activity.outsite.paycode.PayCodeListActivity;
import com.mivaro.mobile.storage.addfunction.db.CommonDBManager;
import com.mivaro.mobile.storage.addfunction.db.DeliverDBManager;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.device.DeviceManager;
import com.mivaro.mobile.storage.addfunction.views.ActionSheetDialog;
import com.mivaro.mobile.storage.addfunction.views.ActionSheetDialog.OnSheetItemClickListener;
import com.mivaro.mobile.storage.addfunction.views.ActionSheetDialog.SheetItemColor;
import com.mivaro.mobile.storage.pojo.PostInfo;
import com.mivaro.mobile.storage.ui.task.AppointTimeActivity;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDetailActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Message code that the worker thread in getData uses to hand a loaded task to mHandler.
	 */
	private static final int SET_DATA = 200;
	private TextView tv_post_no;
	private TextView tv_done_type;
	private LinearLayout ll_done_type;
	private TextView tv_name;
	private TextView tv_customer_level;
	private TextView tv_date;
	private TextView tv_time;
	private TextView tv_mobilephone;
	private TextView tv_address;
	private TextView tv_goodsname;
	private TextView tv_encode;
	private TextView tv_num;
	private TextView tv_oms;
	private TextView tv_merge_number;
	private TextView tv_box;
	private TextView tv_workType;
	private TextView tv_store_area;
	private TextView tv_btc;
	private TextView tv_oweMoney;
	private TextView tv_wayOfPay;
	private TextView tv_remark;
	private TextView tv_openbox;
	private TextView tv_transportation_expenses;
	private TextView tv_attachment;
	private TextView tv_delivery_date;
	private TextView tv_quit_code;
	private TextView tv_bespokeTime;
	private LinearLayout ll_call_phone,ll_pay;
	private LinearLayout ll_appoint;
	private LinearLayout ll_close_bill;
	private DeliverDBManager dbManager;
	private String shippingCode;
	private String postNo;
	private PostInfo postInfo;
	private LinearLayout ll_bottom;
	private Button btn_call_photo;
	/**
	 * Read from the "status" extra and 0 when it is absent. A value of 1 shows the done-type row,
	 * hides the bottom action bar and shows the call button instead.
	 */
	private int status;
	/**
	 * A child screen that returns this result code makes onActivityResult finish this screen too.
	 */
	public static final int SET_RESULT_CODE = 2;
	private TextView tv_appoint;
	/**
	 * A Handler built without a looper binds to the creating thread's looper. Activities are
	 * created on the main thread, so setData runs where views may be touched.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SET_DATA:
				if(msg.obj!=null){
				setData((PostInfo) msg.obj);
				}
				break;	
			}
		};
	};

	/**
	 * Every sibling task listed in the checklist dialog. Its indexes are the keys of isSelected
	 * and the adapter positions.
	 */
	private List<PostInfo> closeBillData = new ArrayList<PostInfo>();
	@SuppressLint("UseSparseArrays")
	private Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	/**
	 * Next page to load, 1-based. After the dialog's first load it is 2.
	 */
	private int currentPage = 1; // 当前页
	private int pageSize = 20; // 每页加载20行数据
	private boolean is_divPage;// 是否已滑动到列表底部，到底部时加载下一页

	
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
	}
	
	@Override
	public void initgetIntent() {
		Intent intent = getIntent();
		
		// postNo is only read when shippingCode is present, so without that extra both keys stay
		// null for the database query.
		if(intent!=null&&intent.hasExtra("shippingCode")){
			shippingCode = intent.getStringExtra("shippingCode");
			postNo = intent.getStringExtra("postNo");
		}
		if(intent!=null&&intent.hasExtra("status")){
			status = intent.getIntExtra("status", 0);
		}
	}
	  
	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("任务详情");
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("回首页");
		top_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToHome();
			}
		});
	}
	
	@Override
	public void initUtils() {
		super.initUtils();
		dbManager = new DeliverDBManager();
	}
	
	@Override
	public void initView() {
		ll_done_type = (LinearLayout) findViewById(R.id.ll_done_type);
		ll_done_type.setVisibility(View.GONE);
		tv_done_type = (TextView) findViewById(R.id.tv_done_type);
		tv_post_no = (TextView) findViewById(R.id.tv_post_no);
		tv_bespokeTime = (TextView) findViewById(R.id.tv_bespokeTime);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_customer_level = (TextView) findViewById(R.id.tv_customer_level);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_mobilephone = (TextView) findViewById(R.id.tv_mobilephone);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_goodsname = (TextView) findViewById(R.id.tv_goodsname);
		tv_encode = (TextView) findViewById(R.id.tv_encode);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_oms = (TextView) findViewById(R.id.tv_oms);
		tv_merge_number = (TextView) findViewById(R.id.tv_merge_number);
		tv_box = (TextView) findViewById(R.id.tv_box);
		tv_workType = (TextView) findViewById(R.id.tv_workType);
		tv_store_area = (TextView) findViewById(R.id.tv_store_area);
		tv_btc = (TextView) findViewById(R.id.tv_btc);
		tv_oweMoney = (TextView) findViewById(R.id.tv_oweMoney);
		tv_wayOfPay = (TextView) findViewById(R.id.tv_wayOfPay);
		tv_remark = (TextView) findViewById(R.id.tv_remark);
		tv_openbox = (TextView) findViewById(R.id.tv_openbox);
		tv_transportation_expenses = (TextView) findViewById(R.id.tv_transportation_expenses);
		tv_attachment = (TextView) findViewById(R.id.tv_attachment);
		tv_quit_code = (TextView) findViewById(R.id.tv_quit_code);
		tv_delivery_date = (TextView) findViewById(R.id.tv_delivery_date);
		tv_appoint = (TextView) findViewById(R.id.tv_appoint);
		
		ll_close_bill = (LinearLayout) findViewById(R.id.ll_close_bill);
		ll_close_bill.setOnClickListener(this);
		ll_call_phone = (LinearLayout) findViewById(R.id.ll_call_phone);
		ll_call_phone.setOnClickListener(this);
		ll_appoint = (LinearLayout) findViewById(R.id.ll_appoint);
		ll_appoint.setOnClickListener(this);
		ll_pay = (LinearLayout) findViewById(R.id.ll_pay);
		ll_pay.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		btn_call_photo = (Button) findViewById(R.id.btn_call_photo);
		btn_call_photo.setOnClickListener(this);
		// Relies on status already being read from the intent. If it is still 0, the bottom bar
		// stays and the call button keeps its layout visibility.
		if(status==1){
			ll_bottom.setVisibility(View.GONE);
			btn_call_photo.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so data changed while a child screen was on top (close bill,
		// payment, appointment) shows on return.
		getData();
	}
	
	public void getData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Assigned on the worker thread. onClick returns early while this is null, so taps
				// before the load finishes do nothing.
				postInfo = dbManager.getOneTaskDetail(SuningStorageApplication.getInstance().getGlobleUserId(), postNo, shippingCode);
				if(postInfo!=null){
					Message msg = mHandler.obtainMessage();
					msg.obj = postInfo;
					msg.what = SET_DATA;
					mHandler.sendMessage(msg);
					// 查询服务器订单支付状态
					getPayCodeStatus(postInfo);

				}
			}
		}).start();
		
	}
	
	
	/*
	 * 扫码支付方式且未支付时，向服务器查询扫码支付状态，已支付则更新DB与界面
	 */
	private void getPayCodeStatus(PostInfo postInfo) {
		// Queries only when the payment type contains PAY_QRCODE and the task is not yet paid.
		// removeNullString lets a null type take the no-query path.
		if(StringUtils.removeNullString(postInfo.mPayMentType).contains(StringConstants.PAY_QRCODE)&&!postInfo.hasPosPayed){
			// The id sent to the server is looked up by shipping code and mobile. If it is empty,
			// no request is made.
			String db_b2c = CommonDBManager.getInstance().getCustomerB2C(postInfo.mShippingCode, postInfo.mClientMobiel);
			if(!TextUtils.isEmpty(db_b2c)){
				// The callback's thread is not known here, so the label change goes through
				// runOnUiThread while the database work stays outside it.
				CommonHttpRequest.getInstance().appGetPaymentStatus(SuningStorageApplication.getInstance().getGlobleUserId(), db_b2c, new InterfaceHttpListener() {
					
					@Override
					public void onHttpSuccess(final Object result, Object... bindObj) {
						if(result!=null){
							// The local records of the paid ids are updated first. The in-memory flag
							// and the label change only when this task's own row is now paid, so the
							// screen never shows paid while the database does not.
							boolean success = CommonDBManager.getInstance().updatePayCodeStatus(SuningStorageApplication.getInstance().getGlobleUserId(), postInfo.mShippingCode, postInfo.mClientMobiel, (String) result);
							// Re-reads the row with the same keys getData used, so the paid flag
							// comes from the database after the update.
							if(success && dbManager.getOneTaskDetail(SuningStorageApplication.getInstance().getGlobleUserId(), postNo, shippingCode).hasPosPayed){
								// Sets the flag on the activity's current task object, so the pay
								// action then reports the order as already paid.
								TaskDetailActivity.this.postInfo.hasPosPayed = true;
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType
												+ "<font color='#3F7F5F'>(已扫码支付)</font>"));
									}
								});
							}
						
						}
					
					}
					
					@Override
					public void onHttpFailure(int errorCode, String why, Object... bindObj) {
						
					}
				});
			}
		}
	}
	
	/**
	 * Called only from mHandler on the main thread. It copies each field of the loaded task into
	 * its view.
	 */
	void setData(PostInfo postInfo){
		tv_post_no.setText(postInfo.mPostNo);
		
		if(status ==1){
			ll_done_type.setVisibility(View.VISIBLE);
			// Done-type codes 0001, 0002 and 0003 become complete, reschedule and reject labels.
			// Any other code leaves the label as it was.
			if("0001".equals(postInfo.mDoneType.trim())){
				tv_done_type.setText("销单完成");
			}else if("0002".equals(postInfo.mDoneType.trim())){
				tv_done_type.setText("销单改期");
			}else if("0003".equals(postInfo.mDoneType.trim())){
				tv_done_type.setText("销单拒收");
			}
		}
		// Greys out and disables the appointment action. Nothing here enables it again, so it
		// stays disabled until the activity is recreated.
		if(!postInfo.mBespokeTimeState){
			ll_appoint.setEnabled(false);
			tv_appoint.setTextColor(Color.GRAY);
			Drawable drawable = getResources().getDrawable(R.drawable.ic_reserve_gary);
			// setCompoundDrawables uses the drawable's own bounds, so the bounds must be set first
			// or the icon has zero size and does not show.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight()); 
			tv_appoint.setCompoundDrawables(null, drawable, null, null);
		}
		tv_name.setText(postInfo.mClientName);
		tv_bespokeTime.setText(postInfo.mBespokeTime);
		tv_mobilephone.setText(StringUtils.filterPhone(postInfo.mClientMobiel));
		tv_customer_level.setText(postInfo.clientLevel);
		tv_date.setText(postInfo.mConsignmentDate);
		tv_time.setText(postInfo.mConsignmentTime);
		tv_address.setText(postInfo.mPostAddress);
		tv_goodsname.setText(postInfo.mMerchandiseName);
		tv_encode.setText(postInfo.mMerchandiseCode);
		// Converting to a String avoids the setText(int) overload, which would treat a number as a
		// string resource id.
		tv_num.setText(postInfo.mGoodsNumber+"");
		tv_oms.setText(postInfo.mOmsNum);
		tv_merge_number.setText(postInfo.mMergeBillNum);
		// Shows the POS bill number when there is one. Otherwise it falls back to the code stored
		// for this user, shipping code and post number.
		if(TextUtils.isEmpty(postInfo.mPOSBillNum)){
			tv_box.setText(CommonDBManager.getInstance().getGCode(SuningStorageApplication.getInstance().getGlobleUserId(), postInfo.mShippingCode, postInfo.mPostNo));
		}else{
			tv_box.setText(postInfo.mPOSBillNum);
		}
		
		tv_workType.setText(postInfo.mWorkType);
		tv_store_area.setText(postInfo.mStorePlace+postInfo.mStorageArea);
		tv_btc.setText(postInfo.mBtcRemark);
		tv_oweMoney.setText(postInfo.mArrears);
		updateUIPayStatus(postInfo);
		tv_remark.setText(postInfo.mRemark);
		tv_openbox.setText(postInfo.mOpenBox);
		tv_transportation_expenses.setText(postInfo.mTransportCharge);
		tv_attachment.setText(postInfo.mAttachment);
		tv_delivery_date.setText(SuningFunctionUtils.changeDateToChinese(postInfo.mDeliveryDate));
		tv_quit_code.setText(postInfo.mQuitCode);
	}

	/**
	 * Adds a green paid suffix only when the task is paid. POS is tested first, so a type
	 * containing both codes is labelled as POS; unpaid tasks show the bare type.
	 */
	void updateUIPayStatus(PostInfo postInfo){
		if(postInfo.hasPosPayed&&postInfo.mPayMentType.contains(StringConstants.PAY_POS)){
			tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType
					+ "<font color='#3F7F5F'>(已POS支付)</font>"));
		}else if(postInfo.hasPosPayed&&postInfo.mPayMentType.contains(StringConstants.PAY_QRCODE)){
			tv_wayOfPay.setText(Html.fromHtml(postInfo.mPayMentType
					+ "<font color='#3F7F5F'>(已扫码支付)</font>"));
		}else{
			tv_wayOfPay.setText(postInfo.mPayMentType);
		}
	}
	@Override
	public void onClick(View v) {
		if (postInfo == null) {
			return;
		}
		switch (v.getId()) {
		// Both the call button and the call row dial. They try the mobile, then the landline, and
		// otherwise open an empty dialer. ACTION_DIAL only opens the dialer and never places the
		// call.
		case R.id.btn_call_photo:
		case R.id.ll_call_phone:
			if(postInfo.mClientMobiel!=null&&!"".equals(postInfo.mClientMobiel)){
				Uri uri = Uri.parse("tel:" + postInfo.mClientMobiel);  
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(intent);
			}else if(postInfo.mClientTele!=null&&!"".equals(postInfo.mClientTele)){
				Uri uri = Uri.parse("tel:" + postInfo.mClientTele);  
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(intent);
			}else{
				Uri uri = Uri.parse("tel:");  
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);  
				startActivity(intent);
			}
			
			
			
			break;
		// Uses request code 1, but onActivityResult switches only on the result code, so this
		// screen must return 1 with a "time" extra.
		case R.id.ll_appoint:
			Intent intent = new Intent(this,AppointTimeActivity.class);
			intent.putExtra("shippingCode", postInfo.mShippingCode);
			intent.putExtra("postNo", postInfo.mPostNo);
			intent.putExtra("bespokeTime", postInfo.mBespokeTime);
			intent.putExtra("clientMobiel", postInfo.mClientMobiel);
			intent.putExtra("SameclientFlagNoA", postInfo.mSameclientFlagNoA);
			startActivityForResult(intent, 1);
			
			break;
		case R.id.ll_close_bill:
			// With a mobile number, the task goes through the sibling checklist. Without one, only
			// this task is closed and batchPostNo is its own post number.
			if (postInfo != null && !TextUtils.isEmpty(postInfo.mClientMobiel)) {
				dialogCloseBillData();
			} else {
				Intent intent1 = new Intent();
				intent1.putExtra("shippingCode", postInfo.mShippingCode);
				intent1.putExtra("postNo", postInfo.mPostNo);
				intent1.putExtra("deliveryDate",postInfo.mDeliveryDate);
				intent1.putExtra("batchPostNo", postInfo.mPostNo);
				intent1.putExtra("checkCode", postInfo.mCheckCode);
				intent1.putExtra("goodsnum", postInfo.mGoodsNumber);
				intent1.putExtra("especialMark", postInfo.mEspecialMark);
				intent1.putExtra("fixMark", postInfo.fixMark);
				
				// An order attribute of "50" gets the sheet without the reschedule item. Any other
				// value, including null, gets all three items.
				if("50".equals(postInfo.getOrderSpecAttribu())){
					dialogNoDate(intent1);
				}else{
					dialogCloseBill(intent1);
				}
			}
			
			break;
		case R.id.ll_pay:
				// When unpaid, a type containing "02" goes to POS only on a device where isP990 is
				// true. Otherwise it shows the hint. A QR-code type opens the pay-code list. Since
				// "02" is tested first, a type with both codes takes the POS path.
				if (postInfo.hasPosPayed) {
					contextViewUtils.showToastShort("本单已支付");
				} else {
					
					String mPayMentType = StringUtils.removeNullString(postInfo.mPayMentType);
					Spanned spanned = Html.fromHtml("非扫码支付或" + StringUtils.fontColorRed("巴枪") +  "POS支付");
					if (mPayMentType.contains("02")) {// POS
						if(DeviceManager.getInstance().isP990()){
							payPOS();
						}else{
							contextViewUtils.showToastShort(spanned);
						}
					} else if (mPayMentType.contains(StringConstants.PAY_QRCODE)) {
						payCode();
					}else{
						contextViewUtils.showToastShort(spanned);
					}
				}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Started with request code 0. Only the returned result code matters: 2 closes this screen,
	 * and the onResume reload then picks up any payment change.
	 */
	void payCode(){
		Intent intent2 = new Intent(this, PayCodeListActivity.class);
		intent2.putExtra("clientName", postInfo.mClientName);
		intent2.putExtra("clientPhone",StringUtils.removeNullString(postInfo.mClientMobiel));
		intent2.putExtra("shippingCode", postInfo.mShippingCode);
		TaskDetailActivity.this.startActivityForResult(intent2, 0);
	}
	
	/**
	 * Checks run in order and stop at the first failure. For example, arrears "0" or "-5" give the
	 * not-in-debt toast, "12.5" passes, and an empty value skips the check. A value that is not a
	 * number makes parseFloat throw NumberFormatException.
	 */
	void payPOS(){
		if (!StringUtils.removeNullString(postInfo.mPayMentType).contains("02")) {
			contextViewUtils.showToastShort("非POS支付方式");
		} else if (postInfo.hasPosPayed) {
			contextViewUtils.showToastShort("该交货单已POS支付");
		} else if (!TextUtils.isEmpty(postInfo.mArrears)&& Float.parseFloat(postInfo.mArrears) <= 0) {
			contextViewUtils.showToastShort("该用户未欠款");
		} else if (TextUtils.isEmpty(postInfo.mOmsNum)) {
			contextViewUtils.showToastShort("OMS单号为空");
		} else {
			Intent intentZhiFu = new Intent(this, PayBillActivity.class);
			intentZhiFu.putExtra("shippingCode", postInfo.mShippingCode);
			intentZhiFu.putExtra("postNo", postInfo.mPostNo);
			intentZhiFu.putExtra("clientMobiel",StringUtils.removeNullString(postInfo.mClientMobiel));
			intentZhiFu.putExtra("clientName", postInfo.mClientName);
			// Started without a result. Any payment change shows up through the getData call in
			// onResume.
			startActivity(intentZhiFu);
		}
	}
	@Override    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// This branches on resultCode and ignores requestCode. Result 1 carries a new appointment
    	// time, and SET_RESULT_CODE closes this screen as well. The time extra is read
    	// from data without a null check.
    	switch (resultCode) {
		case 1:
			String time = data.getStringExtra("time");
			tv_bespokeTime.setText(time);
			break;
		case SET_RESULT_CODE:
			finish();
			break;
		default:
			break;
		}
    }
	/*
	 * 销单完成/改期/拒收（非无日期单）
	 */
	 private void dialogCloseBill(final Intent intent) {
			// Each item sets the target class on the one intent prepared by the caller, so the
			// same extras go to whichever close screen is picked. All use request code 0.
			new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
					.addSheetItem("完成", SheetItemColor.Blue, new OnSheetItemClickListener() {

						@Override
						public void onClick(int which) {
							intent.setClass(TaskDetailActivity.this,
									CloseBillCompleteActivity.class);
							startActivityForResult(intent, 0);
						}
					}).addSheetItem("改期", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							intent.setClass(TaskDetailActivity.this,
									CloseBilOtherTimeActivity.class);
							startActivityForResult(intent, 0);
						}
					}).addSheetItem("拒收", SheetItemColor.Blue, new OnSheetItemClickListener() {
						@Override
						public void onClick(int which) {
							intent.setClass(TaskDetailActivity.this, CloseBilRejectActivity.class);
							startActivityForResult(intent, 0);
						}
					}).show();
		}
	
	
	
	/*
	 * 无日期单
	 */
	private void dialogNoDate(final Intent intent) {
		// Same as dialogCloseBill but without the reschedule item, for tasks with order attribute
		// "50".
		new ActionSheetDialog(this).builder().setCancelable(false).setCanceledOnTouchOutside(true)
				.addSheetItem("完成", SheetItemColor.Blue, new OnSheetItemClickListener() {

					@Override
					public void onClick(int which) {
						intent.setClass(TaskDetailActivity.this,
								CloseBillCompleteActivity.class);
						startActivityForResult(intent, 0);
					}
				}).addSheetItem("拒收", SheetItemColor.Blue, new OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						intent.setClass(TaskDetailActivity.this, CloseBilRejectActivity.class);
						startActivityForResult(intent, 0);
					}
				}).show();
	}
	 
	 
	 /**
	  * Returns one page of list. With pageSize 20 and 45 items: page 1 gives 0-20, page 2 gives
	  * 20-40, page 3 gives 40-45, and page 4 has start 60 > 45 and returns null. When start equals
	  * the size (40 items, page 3), it returns an empty list, not null.
	  */
	 private List<PostInfo> getPageData(List<PostInfo> list) {

			int start = ((currentPage - 1) * pageSize);// 列表起点

			int end;
			if (currentPage * pageSize > list.size())
				end = list.size();// 列表终点
			else
				end = currentPage * pageSize;// 列表终点

			if (start > list.size())
				return null;// 如果起点大于对象列表，返回空
			else
				return list.subList(start, end);// 有则，取范围内数据

		}
	
	/*
	 * 一个销单单号所在的多个单号选择
	 */
	private void dialogCloseBillData() {
		// Sibling tasks sharing this task's shipping code and mobile.
		List<PostInfo> needChecklist = CommonDBManager.getInstance().getColseBillList(postInfo.mShippingCode,postInfo.mClientMobiel);

		// 单个尾牌号，无需勾选，直接销单该单号
		if (needChecklist.size() == 1) {
			Intent intent1 = new Intent();
			intent1.putExtra("shippingCode", postInfo.mShippingCode);
			intent1.putExtra("postNo", postInfo.mPostNo);
			intent1.putExtra("deliveryDate",postInfo.mDeliveryDate);
			intent1.putExtra("batchPostNo", postInfo.mPostNo);
			intent1.putExtra("checkCode", postInfo.mCheckCode);
			intent1.putExtra("goodsnum", postInfo.mGoodsNumber);
			intent1.putExtra("especialMark", postInfo.mEspecialMark);
			intent1.putExtra("fixMark", postInfo.fixMark);
			if ("50".equals(needChecklist.get(0).getOrderSpecAttribu().trim())) {
				dialogNoDate(intent1);
			} else {
				dialogCloseBill(intent1);
			}

		} else {

			// Paging restarts every time the dialog opens.
			currentPage = 1;

			final AlertDialog dialog = new AlertDialog.Builder(TaskDetailActivity.this)
					.create();
			dialog.show();
			// The layout is set after show(), so it replaces the content the dialog installs when
			// it is first shown.
			dialog.getWindow().setContentView(R.layout.dialog_close_bill_list);
			final ListView listView = (ListView) dialog.getWindow().findViewById(R.id.listview);
			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Finds the row's checkbox by the "check"+position tag set in getView. Rows
					// are appended page by page in order, so the position is also the index into
					// closeBillData and isSelected.
					CheckBox checkBox = (CheckBox) view.findViewWithTag("check" + position);
					checkBox.setChecked(!checkBox.isChecked());
					isSelected.put(position, checkBox.isChecked());
				}
			});
			// A new adapter is made for each dialog and replaces the field, which the scroll
			// listener and the initial load both use.
			adapter = new ListViewAdapter(TaskDetailActivity.this);

			listView.setOnScrollListener(new OnScrollListener() {

				// 滚动停止且位于底部时加载下一页
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					// State 0 is SCROLL_STATE_IDLE. With 45 items: the dialog opens with 20 and
					// currentPage 2; stopping at the bottom adds 20-40 (page 3), then 40-45 (page
					// 4); after that getPageData returns null and nothing changes.
					if (is_divPage && scrollState == 0) {
						if (getPageData(closeBillData) != null) {
							adapter.addAll(getPageData(closeBillData));
							TaskDetailActivity.this.currentPage++;// 增加当前存在页
						}
					} else {
						if (!is_divPage) {
						}
					}
				}

				// firstVisibleItem:当前第一个可见项的索引，
				// visibleItemCount:当前一页可见项的数量
				// totalItemCount:整个列表的项数
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {

					// True when the last visible row is the last loaded row. This also holds when
					// the loaded rows fit on screen without scrolling.
					is_divPage = firstVisibleItem + visibleItemCount == totalItemCount;
				}
			});
			// Every sibling starts checked, including rows on pages not yet loaded. The ok handler
			// counts those as selected too.
			closeBillData.clear();
			isSelected.clear();
			for (int i = 0; i < needChecklist.size(); i++) {
				isSelected.put(i, true);
				closeBillData.add(needChecklist.get(i));
			}
			listView.setAdapter(adapter);
			// Loads the first page and advances currentPage to 2.
			adapter.addAll(getPageData(closeBillData));
			currentPage++;

			TextView customer_name = (TextView) dialog.getWindow().findViewById(R.id.customer_name);
			TextView customer_phone = (TextView) dialog.getWindow().findViewById(R.id.customer_phone);
			customer_name.setText(StringUtils.removeNullString(postInfo.mClientName));
			customer_phone.setText(StringUtils.filterPhone(postInfo.mClientMobiel));
			TextView ok = (TextView) dialog.getWindow().findViewById(R.id.ok);
			ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Builds two parallel ";"-joined strings of the checked indexes and post
					// numbers in list order. For example, checking 0 and 2 gives index "0;2" and
					// postNos "A;C".
					StringBuffer postNos = new StringBuffer();
					StringBuffer index = new StringBuffer();
					for (int i = 0; i < isSelected.size(); i++) {
						if (isSelected.get(i)) {
							if (postNos.length() == 0) {
								index.append(i);
								postNos.append(closeBillData.get(i).getmPostNo());
							} else {
								index.append(";").append(i);
								postNos.append(";").append(closeBillData.get(i).getmPostNo());
							}
						}
					}
					if (postNos.length() != 0) {// 有勾选
						Intent intent1 = new Intent();
						// With several rows checked, this task's fields are sent with the joined
						// batchPostNo. With one row checked, that row's own fields and post number
						// are used.
						if (postNos.toString().contains(";")|| index.toString().contains(";")) {
							// 销单号不是唯一销单号，是购买多个商品情形
							intent1.putExtra("shippingCode", postInfo.mShippingCode);
							intent1.putExtra("postNo", postInfo.mPostNo);
							intent1.putExtra("deliveryDate",postInfo.mDeliveryDate);
							intent1.putExtra("batchPostNo", postNos.toString());
							intent1.putExtra("checkCode", postInfo.mCheckCode);
							intent1.putExtra("goodsnum", postInfo.mGoodsNumber);
							intent1.putExtra("especialMark", postInfo.mEspecialMark);
							intent1.putExtra("fixMark", postInfo.fixMark);
						} else {
							// 只勾选了一个交货单，使用该交货单的数据
							int i = Integer.parseInt(index.toString());
							intent1.putExtra("shippingCode", postInfo.mShippingCode);
							intent1.putExtra("postNo", postNos.toString());
							intent1.putExtra("deliveryDate",closeBillData.get(i).mDeliveryDate);
							intent1.putExtra("batchPostNo",postNos.toString());
							intent1.putExtra("checkCode",closeBillData.get(i).mCheckCode);
							intent1.putExtra("goodsnum", closeBillData.get(i).mGoodsNumber);
							intent1.putExtra("especialMark",closeBillData.get(i).mEspecialMark);
							intent1.putExtra("fixMark",closeBillData.get(i).fixMark);
						}
						// 勾选后若存在存在无日期单
						boolean NoOrderSpecAttribu = false;
						String[] selectIndex = index.toString().split(";");
						for (int i = 0; i < selectIndex.length; i++) {
							if ("50".equals(closeBillData.get(Integer.parseInt(selectIndex[i])).getOrderSpecAttribu())){
								NoOrderSpecAttribu = true;
							}
						}
						if (NoOrderSpecAttribu) {
							dialogNoDate(intent1);
						} else {
						dialogCloseBill(intent1);
						}
						dialog.dismiss();

					} else {
						contextViewUtils.showToastShort("请勾选所要销单交货单");
					}

				}

			});
			TextView cancle = (TextView) dialog.getWindow().findViewById(R.id.cancel);
			cancle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

				}

			});
		}

	}
	
	
	

	

	
	private ListViewAdapter adapter;
	/**
	 * Keeps its own list of the rows loaded so far, separate from the outer closeBillData of the
	 * same name. Pages are appended in order, so positions match.
	 */
	private class ListViewAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<PostInfo> closeBillData;

		public ListViewAdapter(Context context) {// 继承 BaseAdapter 自己写个Adapter
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			closeBillData = new ArrayList<PostInfo>();
		}

		private void addAll(List<PostInfo> list) {

			// addAll copies the elements, so the page's subList view is not kept after this call.
			this.closeBillData.addAll(list);
			ListViewAdapter.this.notifyDataSetChanged();// 通知数据集已经变化刷新视图
		}

		@Override
		public int getCount() {

			return closeBillData.size();
		}

		@Override
		public Object getItem(int position) {

			return closeBillData.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * Only holds whichever row was bound last. Each row's own holder lives in that row's view
		 * tag.
		 */
		private ViewHolder holder;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_closebill, null);
				holder = new ViewHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.post_number = (TextView) convertView.findViewById(R.id.post_number);
				holder.address = (TextView) convertView.findViewById(R.id.address);
				holder.description = (TextView) convertView.findViewById(R.id.description);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the tag is reset on every bind. onItemClick then finds the
			// checkbox for the row's current position.
			holder.checkBox.setTag("check" + position);// 此步骤逻辑非常重要，可以在convertView里面找到唯一holder.checkBox
			holder.post_number.setText(closeBillData.get(position).getmPostNo());
			holder.address.setText(closeBillData.get(position).getmPostAddress());
			holder.description.setText(closeBillData.get(position).getmMerchandiseName());
			// Unboxes the stored state. Every position has an entry from the dialog setup, so a
			// row's check survives recycling.
			holder.checkBox.setChecked(isSelected.get(position));

			return convertView;
		}
		
		private class ViewHolder {
			public CheckBox checkBox;
			public TextView post_number;
			public TextView address;
			public TextView description;
		}
	}


}
