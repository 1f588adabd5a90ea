/*
 * Camera scanning screen built on CaptureActivity that checks each decoded box code itself and
 * keeps scanning instead of returning after one code. FLAG, set by the launching activity, picks
 * the call: pkgReceive for TMSPkgReceiveActivity, or loadTrunkScanPkg with shpmntno for
 * TMSLoadTruckDetailActivity. Callbacks post to myHandler, which adds results to data, shows a
 * toast and schedules handlerRefresh 2.5 seconds later to restart the preview. Pressing back and
 * confirming returns data to the caller under "data" with SET_RESULT.
 */
package com.mivaro.mobile.storage.addfunction.activity.insite;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.bean.TMSLoadTruckBean;
import com.mivaro.mobile.storage.addfunction.bean.TMSPkgReceiveBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpTMS;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;
import com.mivaro.mobile.storage.addfunction.utils.StringUtils;
import com.mivaro.mobile.storage.addfunction.utils.TextToSpeechUtil;
import com.mivaro.mobile.storage.addfunction.utils.barcode.CaptureActivity;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线收货-箱码明细 扫描
 *
 */
public class TMSScanActivity extends CaptureActivity {
	/**
	 * Request code that callers pass to startActivityForResult and check again in
	 * onActivityResult.
	 */
	public static int REQUEST_CODE_SCAN = 77;

	/**
	 * Results collected newest first. The elements are TMSPkgReceiveBean or TMSLoadTruckBean
	 * depending on FLAG, so the list is typed as Object.
	 */
	private List<Object> data = new LinkedList<Object>();

	private ImageView barcodeImageView;

	/**
	 * FLAG is the caller's simple class name. shpmntno is only sent by the load-truck call.
	 */
	private String FLAG, shpmntno;

	/**
	 * Blocks a new check while one is pending. It is set in getAction and cleared in the callbacks
	 * and again in myHandler.
	 */
	private boolean isRequest = false;

	// 网络请求
	private CommonHttpTMS httpTMS;

	// 上下文工具
	private ContextViewUtils contextViewUtils;

	// timer
	private Timer timer;
	// TTS语音提示
	private TextToSpeechUtil textToSpeechUtil;

	public boolean isRequest() {
		return isRequest;
	}

	public void setRequest(boolean isRequest) {
		this.isRequest = isRequest;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
		// 获取intent
		initIntent();

		// timer
		timer = new Timer();

		// 上下文工具
		contextViewUtils = new ContextViewUtils(this);

		// TMS接口
		httpTMS = new CommonHttpTMS();

		// 语音提示
		textToSpeechUtil = new TextToSpeechUtil(this);
	}

	/**
	 * 获取intent
	 */
	void initIntent() {
		// Extras that are absent leave FLAG and shpmntno null. With no FLAG, getAction sends
		// nothing.
		Intent intent = getIntent();
		if (intent.hasExtra("FLAG")) {
			FLAG = intent.getStringExtra("FLAG");
		}
		if (intent.hasExtra("shpmntno")) {
			shpmntno = intent.getStringExtra("shpmntno");
		}
		
	}

	@Override
	public void handleDecode(Result rawResult, Bitmap barcode, int rotated) {
		// The decoder has stopped at this point. The preview stays on the result view until
		// handlerRefresh restarts it.
		inactivityTimer.onActivity();
		lastResult = rawResult;
		// 扫描成功提示音
		beepManager.playBeepSoundAndVibrate();
		viewfinderView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);
		// With no captured bitmap, the app icon is shown in its place.
		if (barcode == null) {
			// 无条码图片时显示默认图标
			barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
		} else {
			// 显示二维码
			barcodeImageView.setImageBitmap(barcode);
		}
		// 扫描成功
		getAction(rawResult.getText());
	}

	/**
	 * 请求网络
	 * 
	 * @param code
	 */
	void getAction(String code) {
		if (!isRequest()) {
			if (code == null || TextUtils.isEmpty(code.trim())) {
				contextViewUtils.showToastShort("扫描内容为空");
			} else {
				// 判断一下扫描
				if (!TextUtils.isEmpty(FLAG)) {
					setRequest(true);
					// The same normalisation as in TMSPkgReceiveActivity, so a box has one id on
					// both paths.
					final String s = StringUtils.boxNumberAddZero(code);
					if (FLAG.equals(TMSPkgReceiveActivity.class.getSimpleName())) { // 收货-箱码明细
						contextViewUtils.showProgressDialog("正在校验箱码...");
						// 收货-箱码明细
						httpTMS.pkgReceive(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(), s, new InterfaceHttpListener() {
							@Override
							public void onHttpSuccess(Object result, Object... bindObj) {
								setRequest(false);
								// 发送消息
								sendHandlerMsg(myHandler, result, 100);
							}

							@Override
							public void onHttpFailure(int errorCode, String why, Object... bindObj) {
								setRequest(false);
								if (bindObj != null && bindObj[0] != null) {
									// TTS语音提示
									textToSpeechUtil.speakXunFei((String) bindObj[0]);
								} else {
									// TTS语音提示
									textToSpeechUtil.speakXunFei("错误");
								}
								// 发送消息
								sendHandlerMsg(myHandler, why, 200);
							}
						});
					} else if (FLAG.equals(TMSLoadTruckDetailActivity.class.getSimpleName())) { // 装车-箱码明细
						contextViewUtils.showProgressDialog("正在校验箱码...");
						// 装车-箱码明细
						httpTMS.loadTrunkScanPkg(SuningStorageApplication.getInstance().getGlobleUserCode(), SuningStorageApplication.getInstance().getGlobleCompanyCode(), shpmntno, s, "01", new InterfaceHttpListener() {
							@Override
							public void onHttpSuccess(Object result, Object... bindObj) {
								setRequest(false);
								// The success path also speaks the prompt from bindObj[0] when
								// present, then posts the result list as what 101.
								if (bindObj != null && bindObj[0] != null) {
									// TTS语音提示
									textToSpeechUtil.speakXunFei((String) bindObj[0]);
								} else {
									// TTS语音提示
									textToSpeechUtil.speakXunFei("错误");
								}
								// 发送消息
								sendHandlerMsg(myHandler, result, 101);
							}

							@Override
							public void onHttpFailure(int errorCode, String why, Object... bindObj) {
								if (bindObj != null && bindObj[0] != null) {
									// TTS语音提示
									textToSpeechUtil.speakXunFei((String) bindObj[0]);
								} else {
									// TTS语音提示
									textToSpeechUtil.speakXunFei("错误");
								}
								setRequest(false);
								// 发送消息
								sendHandlerMsg(myHandler, why, 200);
							}
						});
					}
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Every message clears the pending flag and closes the dialog, whatever its code.
			setRequest(false);
			contextViewUtils.dismissProgressDialog();
			switch (msg.what) {
			// 此处的what是在其他线程（包括主线程）中发送的标识码
			case 100: // 收货-箱码明细
				if (msg.obj != null) {
					TMSPkgReceiveBean bean = (TMSPkgReceiveBean) msg.obj;
					// 提示
					contextViewUtils.showToastShort(bean.getAlertMsg());
					// TTS语音提示
					textToSpeechUtil.speakXunFei(bean.getAlertMusic());
					if (data == null) {
						data = new LinkedList<Object>();
					}
					// Prepending keeps data newest first, which is the order TMSPkgReceiveActivity
					// expects when it inserts the returned list at its front.
					data.add(0, bean);
				} else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			case 101: // 装车-箱码明细
				// 更新列表
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<TMSLoadTruckBean> list = (List<TMSLoadTruckBean>) msg.obj;
					if (data == null) {
						data = new LinkedList<Object>();
					}
					// The batch goes ahead of earlier entries and keeps its internal order.
					data.addAll(0, list);
				} else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			case 200:
				if (msg.obj != null) {
					contextViewUtils.showToastShort(msg.obj.toString());
				} else {
					contextViewUtils.showToastShort("扫描异常");
				}
				break;
			default:
				break;
			}
			// 延时后重新开始预览
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handlerRefresh.sendEmptyMessage(500);
				}
			}, 2500);
		};
	};

	@SuppressLint("HandlerLeak")
	private Handler handlerRefresh = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 500:
				resetStatusView();
				// After the status view is reset, the inherited decode handler, when present, is
				// told to restart the preview.
				if (handler != null) {
					handler.sendEmptyMessage(R.id.restart_preview);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送handler消息
	 * 
	 * @param handler
	 * @param obj
	 * @param what
	 */
	public void sendHandlerMsg(Handler handler, Object obj, int what) {
		// The message is obtained from the target handler, so what and obj reach that handler's
		// handleMessage.
		Message msg = handler.obtainMessage();
		msg.obj = obj;
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * 返回键处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and opens a confirm dialog. Only the confirm button returns
		// data and finishes. Other keys go to the superclass.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			contextViewUtils.dialogCommon("提示", "确定退出扫码?", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// LinkedList is Serializable, so the whole list can be put in the bundle.
					bundle.putSerializable("data", (Serializable) data);
					intent.putExtras(bundle);
					TMSScanActivity.this.setResult(StringConstants.SET_RESULT, intent);
					finish();
				}
			});
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the collected results and releases the speech engine.
		if (data != null) {
			data.clear();
			data = null;
		}
		if (textToSpeechUtil != null) {
			textToSpeechUtil.onDestroy();
		}
	}
}
