/*
 * Looks up the barcode and shipping code passed as Intent extras and shows the outcome in a
 * dialog. onCreate shows a progress dialog and hands both extras to a BarCodeProcessor built with
 * this activity's Handler, which reacts to three message codes; each hides the progress dialog and
 * shows a result dialog whose OK button finishes the activity.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.logical.barcode.BarCodeProcessor;

public class BarcodeActivity extends SuningStorageActivity{

	private Intent mIntent;
	private BarCodeProcessor mProcessor;
	
	public static final int CHECK_SUCCESS = 1001;
	public static final int CHECK_FAIL = 1002;
	public static final int SERVER_ERROR = 1003;
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case CHECK_SUCCESS:
				hideProgressDialog();
				// For success and failure the text comes from msg.obj, which must be non-null
				// here; a server error shows a fixed text instead.
				showResult(msg.obj.toString());
				break;
				case CHECK_FAIL: 
					hideProgressDialog();
					showResult(msg.obj.toString());
					break;
				case SERVER_ERROR: 
					hideProgressDialog();
					showResult("服务器错误！");
					break;
			}
		};
	};
	
	public void showResult(String msg){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage(msg)
		.setPositiveButton("确定",new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
        })
		.create()
		.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		setContentView(R.layout.activity_barcode);
		mProcessor = new BarCodeProcessor(mHandler);
		displayProgressDialog("正在查找，请稍后...");
		mProcessor.loadContent(mIntent.getStringExtra("barCode"), mIntent.getStringExtra("ShippingCode"));
	}
}
