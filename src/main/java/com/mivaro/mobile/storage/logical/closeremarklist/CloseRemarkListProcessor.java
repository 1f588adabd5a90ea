/*
 * Fetches the list of remark options for one close-order screen and hands it to that screen's
 * component. Each constructor stores one component and sets mCloseType to a number from 0 to 4,
 * and the switches in the callbacks use that number to choose which component's mList or mErrorMsg
 * field to write. After the field is filled, the Handler receives SUCCESS (1) or ERROR (2), and
 * the UI reads the field from its component.
 */
package com.mivaro.mobile.storage.logical.closeremarklist;

import android.os.Handler;

import com.mivaro.mobile.sdk.threadpool.TunneledThread;
import com.mivaro.mobile.storage.net.bridge.DefaultJSONListener;
import com.mivaro.mobile.storage.net.bridge.HttpListenerAdapter;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.net.parser.json.IJSONParseOverListener;
import com.mivaro.mobile.storage.net.request.json.closeremarklist.CloseRemarkListRequest;
import com.mivaro.mobile.storage.ui.task.CloseCompleteActivity;
import com.mivaro.mobile.storage.ui.task.CloseNextDayActivity;
import com.mivaro.mobile.storage.ui.task.CloseOtherActivity;
import com.mivaro.mobile.storage.ui.task.CloseOtherTimeActivity;
import com.mivaro.mobile.storage.ui.task.CloseRejectActivity;

import java.util.Map;

/**
 * 关闭订单(备注信息）
 *
 */
public class CloseRemarkListProcessor implements TunneledThread.TunneledThreadObserver,
		IJSONParseOverListener {

	// “已完成”关闭订单(备注信息）的Component
	private CloseCompleteActivity.CloseCompleteComponent mCloseCompleteComponent;
	// “承诺改约”关闭订单(备注信息）的Component
	private CloseNextDayActivity.CloseNextDayComponent mCloseNextDayComponent;
	// “客户延迟”关闭订单(备注信息）的Component
	private CloseOtherTimeActivity.CloseOtherTimeComponent mCloseOtherTimeComponent;
	// “客户拒收”关闭订单(备注信息）的Component
	private CloseRejectActivity.CloseRejectComponent mCloseRejectComponent;
	// “其他”关闭订单(备注信息）的Component
	private CloseOtherActivity.CloseOtherComponent mCloseOtherComponent;

	/**
	 * sdk网络通讯模块，用于获取网络连接
	 */
	private HttpListenerAdapter mListener;
	
	/**
	 * logical 和 UI通讯的handler
	 */
	private Handler mHandler;

	/**
	 * 接口返回值：获取关闭订单的备注信息成功
	 */
	private static final int SUCCESS = 1;
	/**
	 * 接口返回值：获取关闭订单的备注信息失败
	 */
	private static final int ERROR = 2;
	/**
	 * 关闭订单的类型
	 * 0：已完成
	 * 1：承诺改约
	 * 2：客户延迟
	 * 3：客户拒收
	 * 4：其他
	 */
	private int mCloseType;

	/**
	 * 构造函数1（参数handler与CloseCompleteComponent）
	 * @param handler
	 */
	public CloseRemarkListProcessor(Handler handler, CloseCompleteActivity.CloseCompleteComponent closeCompleteComponent) {
		// Type 0 pairs with case 0 of every switch below. The same number-to-component mapping
		// must hold across the constructors and the switches.
		this.mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
		this.mCloseCompleteComponent = closeCompleteComponent;
        mCloseType = 0;
	}

	/**
	 * 构造函数2（参数handler与CloseNextDayComponent）
	 * @param handler
	 */
	public CloseRemarkListProcessor(Handler handler, CloseNextDayActivity.CloseNextDayComponent closeNextDayComponent) {
		this.mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
		this.mCloseNextDayComponent = closeNextDayComponent;
        // Type 1 is the next-day (rescheduled) screen. Here it is a number, whereas the close
        // request processor marks that screen with the string "000X".
        mCloseType = 1;
	}

	/**
	 * 构造函数3（参数handler与CloseOtherTimeComponent）
	 * @param handler
	 */
	public CloseRemarkListProcessor(Handler handler, CloseOtherTimeActivity.CloseOtherTimeComponent closeOtherTimeComponent) {
		this.mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
		this.mCloseOtherTimeComponent = closeOtherTimeComponent;
        mCloseType = 2;
	}

	/**
	 * 构造函数4（参数handler与closeRejectComponent）
	 * @param handler
	 */
	public CloseRemarkListProcessor(Handler handler, CloseRejectActivity.CloseRejectComponent closeRejectComponent) {
		this.mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
		this.mCloseRejectComponent = closeRejectComponent;
        mCloseType = 3;
	}

	/**
	 * 构造函数5（参数handler与closeOtherComponent）
	 * @param handler
	 */
	public CloseRemarkListProcessor(Handler handler, CloseOtherActivity.CloseOtherComponent closeOtherComponent) {
		this.mListener = new DefaultJSONListener(this);
		this.mHandler = handler;
		this.mCloseOtherComponent = closeOtherComponent;
        mCloseType = 4;
	}

	/**
	 * 获取关闭订单的备注信息网络请求
	 * @param closeType 关闭订单类型
	 */
	public void getCloseRemarkList(String closeType){
		// The closeType argument only picks which remarks the server returns. mCloseType, set by
		// the constructor, decides where those remarks are stored.
		CloseRemarkListRequest request = new CloseRemarkListRequest(mListener);
		request.setParams(closeType);
		request.httpPost();
	}

	@Override
	public void onParseOver(Map<String, DefaultJSONParser.JSONDataHolder> jsonParcel) {

		// The reply's "errorCode" entry decides which branch runs below.
		String errorCode = jsonParcel.get("errorCode")
				.getString();

		// The comparison here is case-sensitive, so only "S" counts as success and only "E" counts
		// as an error. For example, "s" matches neither branch.
		if ("S".equals(errorCode)) {

			// The remark list is stored on the bound component before SUCCESS is sent, so the UI
			// finds it filled when it handles the message.
			switch (mCloseType) {
				case 0:
					mCloseCompleteComponent.mList = jsonParcel
							.get("remarkList").getList();
					break;
				case 1:
					mCloseNextDayComponent.mList = jsonParcel
							.get("remarkList").getList();
					break;
				case 2:
					mCloseOtherTimeComponent.mList = jsonParcel
							.get("remarkList").getList();
					break;
				case 3:
					mCloseRejectComponent.mList = jsonParcel
							.get("remarkList").getList();
					break;
				case 4:
					mCloseOtherComponent.mList = jsonParcel
							.get("remarkList").getList();
					break;
			}

			mHandler.sendEmptyMessage(SUCCESS);

		} else if ("E".equals(errorCode)) {

			// The server's error text is copied to the bound component before ERROR is sent.
			switch (mCloseType) {
				case 0:
					mCloseCompleteComponent.mErrorMsg = jsonParcel.get(
							"errorMsg").getString();
					break;
				case 1:
					mCloseNextDayComponent.mErrorMsg = jsonParcel.get(
							"errorMsg").getString();
					break;
				case 2:
					mCloseOtherTimeComponent.mErrorMsg = jsonParcel.get(
							"errorMsg").getString();
					break;
				case 3:
					mCloseRejectComponent.mErrorMsg = jsonParcel.get(
							"errorMsg").getString();
					break;
				case 4:
					mCloseOtherComponent.mErrorMsg = jsonParcel.get(
							"errorMsg").getString();
					break;
			}

			mHandler.sendEmptyMessage(ERROR);

		}

	}

	@Override
	public void parserJSONError(int parserId, String why) {

		// The parser's reason becomes the error text of whichever component mCloseType selects.
		switch (mCloseType) {
			case 0:
				mCloseCompleteComponent.mErrorMsg = why;
				break;
			case 1:
				mCloseNextDayComponent.mErrorMsg = why;
				break;
			case 2:
				mCloseOtherTimeComponent.mErrorMsg = why;
				break;
			case 3:
				mCloseRejectComponent.mErrorMsg = why;
				break;
			case 4:
				mCloseOtherComponent.mErrorMsg = why;
				break;
		}

		mHandler.sendEmptyMessage(ERROR);

	}

	/**
	 * Nothing needs to be done when the worker thread ends. Results reach the UI through the two
	 * parse callbacks above.
	 */
	@Override
	public void onThreadDead(long tID) {
	}

}
