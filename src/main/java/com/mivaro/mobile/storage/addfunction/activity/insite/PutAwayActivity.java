/*
 * Runs a two-stage shelving scan: the first scan sets a bin code, and later scans are parcel
 * numbers shelved into that bin. storeCode holds the state that decides how each scan is read. Bin
 * codes are checked locally and then by checkStore. Parcel numbers go to upShelf with the user
 * code, site id and bin. Each HTTP callback clears the request flag and posts a result code to
 * handler, which updates the fields and shows a toast.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpRequest;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.barcode.DefaultCaptureActivity;

@SuppressLint("DefaultLocale")
public class PutAwayActivity extends BaseActivity{
	private EditText baoguo_etx,cangwei_etx;
	private CommonHttpRequest request;
	
	/**
	 * Null or empty means no bin is chosen yet. It is set only after the format check passes, and
	 * cleared when the server rejects the bin or the operator confirms a bin switch.
	 */
	private String storeCode;
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_putaway);
		setFinish(true);
		setNEED_SCAN_CODE(true);
	}
	@Override
	public void initUtils() {
		super.initUtils();
		request = CommonHttpRequest.getInstance();
	}
	
	@Override
	protected void initScanCode() {
		super.initScanCode();
		scan_code.setHint("仓位号/包裹号");
		// Both capture screens use request code 1, the only code onActivityResult acts on.
		scan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//无仓位号时扫描仓位号
				if (TextUtils.isEmpty(storeCode)) {
					Intent openCameraIntent = new Intent(PutAwayActivity.this,DefaultCaptureActivity.class);
					startActivityForResult(openCameraIntent, 1);
				}else {
					//有仓位号用于扫描包裹，设置自定义参数
					Intent openCameraIntent = new Intent(PutAwayActivity.this,ScanActivity.class);
					// In parcel mode, ScanActivity receives this class's simple name and the
					// current bin code as extras.
					openCameraIntent.putExtra("FLAG", PutAwayActivity.class.getSimpleName());
					openCameraIntent.putExtra("STORE_CODE", storeCode);
					startActivityForResult(openCameraIntent, 1);
				}				
			}
		});
	}
	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		// The launching intent must carry extras, since getExtras() is dereferenced here without a
		// check.
		title.setText(getIntent().getExtras().getString("title"));
		//切换仓位
		top_right.setVisibility(View.VISIBLE);
		top_right.setText("切换仓位");
		top_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				contextViewUtils.dialogCommon("提示", "确认切换仓位?",new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clearing storeCode makes the next scan count as a bin again.
						storeCode="";
						scan_code.setText("");
						baoguo_etx.setText("");
						cangwei_etx.setText("");
					}
				});				
			}
		});
	}
	@Override
	public void scanSuccess(String raw_code) {
		// Drops scans while a request is running. The flag is set before each call and cleared in
		// both callbacks.
		if (isRequest()) {
			return;
		}
		if (raw_code == null||TextUtils.isEmpty(raw_code.trim())) {
			contextViewUtils.showToastShort("扫描内容为空");
			return;
		}
		
		//未设置仓位号时扫描内容作为仓位号，否则作为包裹号
		if (TextUtils.isEmpty(storeCode)) {
			// Spaces are removed and letters upper-cased before validation. For example, " a1 02"
			// becomes "A102".
			storeCode = raw_code.replace(" ", "").toUpperCase();
			if (!StringUtils.validCangwei(storeCode)) {
				contextViewUtils.showToastShort("仓位号格式不正确");
				// The bin is reset on a bad format, so the next scan is still read as a bin.
				storeCode = "";
				return;
			}
			// The busy flag is set only after validation passes, so a rejected format never blocks
			// later scans.
			setRequest(true);
			progressDialog=contextViewUtils.showProgressDialog("正在校验仓位号...");			
			cangwei_etx.setText(storeCode);
			//校验仓位号
			request.checkStore(storeCode,SuningStorageApplication.getInstance().getSiteId(),new InterfaceHttpListener() {
				
				@Override
				public void onHttpSuccess(Object data, Object... bindObj) {
					setRequest(false);
					// Results go through handler rather than touching views here. The codes are
					// 100 for a good bin, 200 for a failed bin, 101 for a good shelve and 201 for
					// a failed shelve.
					sendHandlerMsg(handler, data, 100);					
				}
				
				@Override
				public void onHttpFailure(int whichTask, String resp, Object... bindObj) {
					setRequest(false);
					sendHandlerMsg(handler, resp, 200);
				}
			});
		} else {
			progressDialog=contextViewUtils.showProgressDialog("正在校验包裹号...");
			//包裹号前补零
			final String parcelNum = StringUtils.boxNumberAddZero(raw_code);
			setRequest(true);
			baoguo_etx.setText(parcelNum);
			//上架
			request.upShelf(SuningStorageApplication.getInstance().getGlobleUserCode(),
					SuningStorageApplication.getInstance().getSiteId(),
					storeCode, 
					parcelNum, new InterfaceHttpListener() {
						
						@Override
						public void onHttpSuccess(Object data, Object... bindObj) {
							setRequest(false);
							sendHandlerMsg(handler, data, 101);
						}
						
						@Override
						public void onHttpFailure(int whichTask, String resp, Object... bindObj) {
							setRequest(false);
							sendHandlerMsg(handler, resp, 201);
						}
					});
		}
		
		
	}
	
	@Override
	public void initView() {
		baoguo_etx = (EditText) findViewById(R.id.baoguo_etx);
		cangwei_etx = (EditText) findViewById(R.id.cangwei_etx);
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, including 500, which does not come from a request.
			contextViewUtils.dismissProgressDialog(progressDialog);
			switch (msg.what) {
			//仓位
			case 100:
				// The bin stays set, so the next scans are taken as parcels.
				baoguo_etx.setText("");
				scan_code.setText("");
				//成功				
				if (msg.obj!=null) {
					contextViewUtils.showToastShort(msg.obj.toString());
				}else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			//上架
			case 101:
				//成功				
				if (msg.obj!=null) {
					contextViewUtils.showToastShort(msg.obj.toString());
				}else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			//扫描仓位时出错，显示cause重新扫描
			case 200:
				baoguo_etx.setText("");
				cangwei_etx.setText("");
				// The bin is cleared so the operator must scan a bin again.
				storeCode = "";
				if (msg.obj!=null) {
					contextViewUtils.showToastShort(msg.obj.toString());
				}else {
					contextViewUtils.showToastShort("未知错误");
				}
				break;
			//扫描包裹时出错
			case 201:
				 // Only the parcel field is cleared, and the bin is kept, so the parcel can be
				 // rescanned.
				 baoguo_etx.setText("");
				 if (msg.obj!=null) {
						contextViewUtils.showToastShort(msg.obj.toString());
					}else {
						contextViewUtils.showToastShort("未知错误");
					}
			break;
			case 500:
				//将返回的包裹号填入baoguo_etx
				if (msg.obj!=null) {
					// Fills the parcel field with the value that onActivityResult posts under code
					// 500.
					baoguo_etx.setText(msg.obj.toString());
				}else{
					baoguo_etx.setText("");
				}				
				break;
			default:
				break;
			}
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);
		// The extra "STORE_PKG" may be absent, and then case 500 empties the parcel field.
		if (requestCode==1&&resultCode==StringConstants.SET_RESULT&&data!=null) {
			sendHandlerMsg(handler, data.getStringExtra("STORE_PKG"), 500);
		}
	}
	
}
