/*
 * Collects one point-of-interest record. The user picks a city, then a district, then a town from
 * server lists shown in a drop-down popup, types road, lane, number and community fields, captures
 * latitude and longitude on a pool thread, and sends everything in one request. The levels must be
 * picked in order, because each level's lookup carries the area code chosen one level up, and a
 * level is refused while the label above it is blank. Both request processors and the coordinate
 * worker report through mHandler, whose cases hide the progress dialog, show the popup or an
 * alert, and fill or clear the form. The send button is enabled only after verifyContentNull(true)
 * passes.
 */
package com.mivaro.mobile.storage.addfunction.activity.report;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivaro.mobile.sdk.threadpool.PoolRunnable;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.tab.SuningTabActivity;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.logical.collection.CollectionAddressInfoProcessor;
import com.mivaro.mobile.storage.logical.senddata.SendAddressInfoProcessor;
import com.mivaro.mobile.storage.net.parser.json.DefaultJSONParser;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 兴趣点收集
 */
@SuppressLint("HandlerLeak")
public class CollectDetailAddressActivity extends SuningStorageActivity {

    /**
     * Holds the three lookup lists, one per address level, and is handed to
     * CollectionAddressInfoProcessor when it is built. Each entry maps keys to parsed JSON values:
     * the popup shows "remarkContent" as the name and stores "remarkKey" as the area code.
     */
    public static class CollectDetailAddressComponent {

        /**
         * City entries, read when mSelectId is 1.
         */
        public List<Map<String, DefaultJSONParser.JSONDataHolder>> mCityList;

        /**
         * District entries, read when mSelectId is 2.
         */
        public List<Map<String, DefaultJSONParser.JSONDataHolder>> mDistrictList;

        /**
         * Town entries, read when mSelectId is 3.
         */
        public List<Map<String, DefaultJSONParser.JSONDataHolder>> mTownList;

        /**
         * onCreate calls this, so the lists start empty rather than null before any lookup reply
         * is read.
         */
        public void initCell() {
            mCityList = new ArrayList<Map<String, DefaultJSONParser.JSONDataHolder>>();
            mDistrictList = new ArrayList<Map<String, DefaultJSONParser.JSONDataHolder>>();
            mTownList = new ArrayList<Map<String, DefaultJSONParser.JSONDataHolder>>();
        }

    }

    /**
     * 布局
     */
    private RelativeLayout mTopTitle;
    /**
     * The label that opened the current lookup. handleMessage switches on its id to pick which
     * list to check, and the popup drops down below it.
     */
    private View mView;
    /**
     * Rebuilt by initPopMenu on every display; onDestroy dismisses it if it is still showing.
     */
    private PopupWindow mPopupWindow;

    private ListView mListView;
    /**
     * Built over whichever list matches mSelectId at the moment the popup is created.
     */
    private AddressListAdapter mAdapter;

    /**
     * Sits inside the title layout; it opens the tab activity and closes this screen.
     */
    private Button mTopRightButton;

    /**
     * 市/区、县/街道办
     */
    public TextView mAddressCity;
    /**
     * An empty district label blocks both town lookups and validation.
     */
    public TextView mAddressDistrict;
    /**
     * An empty town label fails validation.
     */
    public TextView mAddressStreet;

    /**
     * 采集、发送
     */
    private Button mCollectionButton;
    private Button mSendButton;

    /**
     * 经、纬度
     */
    public TextView mLongitude;
    /**
     * Label text begins with a prefix from the latitude string resource. onResume drops the first
     * three characters to see whether a value follows it.
     */
    public TextView mLatitude;

    /**
     * 路/道/街、巷、号、小区(可编辑)
     */
    private EditText mCityEditText;
    /**
     * Lane field, sent as attributeLaneway.
     */
    private EditText mDistrictEditText;
    /**
     * House number field; when it is filled, validation requires an integer from 1 to 9999.
     */
    private EditText mStreetEditText;
    /**
     * Community field, sent as villageName; together with the road field, at least one of the two
     * must be filled.
     */
    private EditText mDetailEditText;
    /**
     * 当前选择的地址级别
     */
    private int mSelectId = 0;
    /**
     * 市、区/县、街/路、号、村、经、纬度
     */
    private String mAreaCodeCity;
    /**
     * remarkKey of the chosen district, sent as areaCode when towns are requested.
     */
    private String mAreaCodeDistrict;
    /**
     * remarkKey of the chosen town; it is copied into mAttributeTownCode.
     */
    private String mAreaCodeStreet;
    /**
     * The attribute codes mirror the chosen area codes and are what the send request carries.
     */
    private String mAttributeCityCode;
    private String mAttributeAreaCode;
    private String mAttributeTownCode;
    /**
     * Road, lane, number and community values are read from the edit texts only when send is
     * clicked.
     */
    private String mAttributeRoad;
    private String mAttributeLaneway;
    private String mDoorplateNumber;
    private String mVillageName;
    /**
     * Written by collectLatLong on the worker thread, shown by the COLLECT_SUCCESS case and sent
     * as collectionLongitude. It is empty after a failed collection.
     */
    private String mCollectionLongitude;
    private String mCollectionLatitude;
    /**
     * 公司代码
     */
    private String mCompanyCode;
    /**
     * 收集地址标记值
     */
    private String mCollectionType;

    /**
     * 经纬度是否为空
     */
    private boolean isCollectionNull = true;

    /**
     * 是否选中
     */
    private boolean isSelected = false;

    /**
     * Message codes for mHandler: 50–52 are lookup results, 60–61 are send results, and 62–64
     * track coordinate collection.
     */
    private static final int COLLECTION_SUCCESS = 50;
    private static final int COLLECTION_FAILURE = 51;
    private static final int COLLECTION_CONNENT_NET_FAILURE = 52;
    private static final int SEND_SUCCESS = 60;
    private static final int SEND_FAILURE = 61;
    private static final int SEND_CLICK = 62;
    private static final int COLLECT_ERROR = 63;
    private static final int COLLECT_SUCCESS = 64;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_detail_address);
        setSubPageTitle("兴趣点收集",true,false);

        // Must run before any view is touched, since every view field is assigned here.
        initComponent();

        // Gives the processor empty lists before any lookup is sent.
        mCollectDetailAddressComponent.initCell();

        // Send stays disabled until a validation that requires coordinates passes, in onResume or
        // in COLLECT_SUCCESS.
        mSendButton.setEnabled(false);
    }

    @Override
    protected void onResume() {
        // If both coordinate labels hold nothing past their three-character prefix, both get the
        // zero placeholder. Otherwise the form is revalidated with coordinates required, and the
        // send button follows the result.
        if (TextUtils.isEmpty(mLatitude.getText().subSequence(3,mLatitude.getText().length())) && TextUtils.isEmpty(mLongitude.getText().subSequence(3,mLongitude.getText().length()))) {
            // verifyContentNull treats this zero placeholder as meaning no coordinates are held.
            mLatitude.setText(getResources().getString(R.string.latitude) + "0.00000000");
            mLongitude.setText(getResources().getString(R.string.longitude) + "0.00000000");
        } else {
            if (verifyContentNull(true)) {
                mSendButton.setEnabled(true);
            } else {
                mSendButton.setEnabled(false);
            }
        }
        // Hides any progress dialog that was still showing when the screen was left.
        hideProgressDialog();
        super.onResume();
    }

    /**
     * 初始化view
     */
    private void initComponent() {
        mTopTitle = (RelativeLayout) findViewById(R.id.collect_detail_address_id);
        mTopRightButton = (Button) mTopTitle.findViewById(R.id.top_right);
        mTopRightButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick (View v) {
                // Uses an action string plus an explicit target class. finish() closes this screen
                // so that back does not return to it.
                Intent moreIntent = new Intent(
                        "com.mivaro.mobile.storage.more");
                moreIntent
                        .setClass(CollectDetailAddressActivity.this, SuningTabActivity.class);
                startActivity(moreIntent);
                finish();
            }
        });

        // 市／区
        mAddressCity      = (TextView) findViewById(R.id.address_city_id);
        mAddressDistrict  = (TextView) findViewById(R.id.address_district_id);
        mAddressStreet    = (TextView) findViewById(R.id.address_street_id);
        // 采集、发送
        mCollectionButton = (Button) findViewById(R.id.btn_collection);
        mSendButton       = (Button) findViewById(R.id.btn_send);
        // 经、纬度
        mLongitude        = (TextView) findViewById(R.id.textview_longitude);
        mLatitude         = (TextView) findViewById(R.id.textview_latitude);
        // 路/道/街、巷、号、小区
        mCityEditText     = (EditText) findViewById(R.id.address_city_detail_id);
        mDistrictEditText = (EditText) findViewById(R.id.address_district_detail_id);
        mStreetEditText   = (EditText) findViewById(R.id.address_street_detail_id);
        mDetailEditText   = (EditText) findViewById(R.id.address_detail_id);
        mAddressCity.setOnClickListener(mClickListener);
        mAddressDistrict.setOnClickListener(mClickListener);
        mAddressStreet.setOnClickListener(mClickListener);
        mCollectionButton.setOnClickListener(mOnButtonListener);
        mSendButton.setOnClickListener(mOnButtonListener);
        // 公司代码
        mCompanyCode = SuningStorageApplication.getInstance().getGlobleCompanyCode();
    }

    /**
     * 下划线
     */
    private void setPaint (TextView view) {
        ((TextView)view).getPaint().setFlags(8);
        ((TextView)view).getPaint().setAntiAlias(true);
    }
    /**
     * 点击事件
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick (View v) {
            // Filled and sent only when the clicked level is accepted.
            Intent requestIntent = new Intent();
            switch (v.getId()) {
                // City needs no prior choice; its lookup uses collection type "1" and an empty
                // area code.
                case R.id.address_city_id:
                    mView            = v;
                    mSelectId        = 1;
                    mCollectionType  = "1";
                    isSelected       = true;
                    break;
                case R.id.address_district_id:
                    // The district level needs a city label with text. Otherwise isSelected is
                    // reset so that no request goes out from an earlier accepted click.
                    if (!"".equals(mAddressCity.getText().toString())) {
                        mView           = v;
                        mSelectId       = 2;
                        mCollectionType = "2";
                        isSelected      = true;
                    } else {
                        isSelected = false;
                        displayToast("请选择市！");
                    }
                    break;
                case R.id.address_street_id:
                    if (!"".equals(mAddressDistrict.getText().toString())) {
                        mView           = v;
                        mSelectId       = 3;
                        mCollectionType = "3";
                        isSelected      = true;
                    } else {
                        isSelected = false;
                        displayToast("请选择区/县！");
                    }
                    break;
            }
            // Example: after choosing a city whose remarkKey is K, tapping the district label
            // sends companyCode, areaCode K and cellectionType "2".
            if (isSelected) {
                if (!TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleCompanyCode())) {
                    requestIntent.putExtra("companyCode", SuningStorageApplication.getInstance().getGlobleCompanyCode());
                    String tempAreaCode = "";
                    switch (mSelectId) {
                        case 1:// 请求市
                            tempAreaCode = "";
                            break;
                        case 2:// 请求区县
                            tempAreaCode = mAreaCodeCity;
                            break;
                        case 3:
                            tempAreaCode = mAreaCodeDistrict;
                            break;
                    }
                    requestIntent.putExtra("areaCode", tempAreaCode);
                    requestIntent.putExtra("cellectionType", mCollectionType);
                    mCollectionAddressInfoProcessor.sendRequest(requestIntent);
                    // The dialog stays up until a COLLECTION_* case hides it.
                    displayProgressDialog(R.string.show_processoring);
                } else {
                    // With no company code no request is sent; only this alert shows.
                    displayAlertMessage("公司代码不能为空！");
                }
                // 发送按钮不可点
                if (!isEnable()) {
                    // isEnable is true while no coordinates are held, so send is disabled then.
                    // Once coordinates exist, picking a level leaves the button's state as it was.
                    mSendButton.setEnabled(false);
                }
            }
        }

    };

    /**
     * 判断按钮是否可点
     */
    private boolean isEnable () {
        // Reads a flag that collectLatLong writes on the pool thread.
        return isCollectionNull;
    }

    /**
     * 按键监听类
     */
    private View.OnClickListener mOnButtonListener = new View.OnClickListener() {
        public void onClick (View v) {
            switch (v.getId()) {
                // Collection first validates the address without requiring coordinates (flag
                // false), then queues the worker on the shared thread pool.
                case R.id.btn_collection: // 采集经纬度
                    if (verifyContentNull(false)) {
                        SuningStorageConfig.getConfigInstance().getThreadPool().addTask(runnable);
                    }
                    break;
                case R.id.btn_send:
                    // The edit texts are read at send time, while the three area codes come from
                    // the last popup picks.
                    mAttributeRoad    = mCityEditText.getText().toString();
                    mAttributeLaneway = mDistrictEditText.getText().toString();
                    mDoorplateNumber  = mStreetEditText.getText().toString();
                    mVillageName      = mDetailEditText.getText().toString();

                    Intent sendIntent = new Intent();
                    // The user id comes from the application at send time, while the company code
                    // was cached in initComponent.
                    sendIntent.putExtra("userId", SuningStorageApplication.getInstance().getGlobleUserId());
                    sendIntent.putExtra("companyCode",mCompanyCode);
                    sendIntent.putExtra("attributeCity",mAttributeCityCode);
                    sendIntent.putExtra("attributeArea",mAttributeAreaCode);
                    sendIntent.putExtra("attributeTown",mAttributeTownCode);
                    sendIntent.putExtra("attributeRoad",mAttributeRoad);
                    sendIntent.putExtra("attributeLaneway",mAttributeLaneway);
                    sendIntent.putExtra("doorplateNumber",mDoorplateNumber);
                    sendIntent.putExtra("villageName",mVillageName);
                    sendIntent.putExtra("collectionLongitude",mCollectionLongitude);
                    sendIntent.putExtra("collectionLatitude",mCollectionLatitude);
                    // 请求接口处理
                    mSendAddressInfoProcessor.sendRequest(sendIntent);
                    // The dialog stays up until a SEND_* case hides it.
                    displayProgressDialog(R.string.show_processoring);
                    break;
            }
        }
    };

    /**
     * 采集经纬度工作线程
     */
    PoolRunnable runnable = new PoolRunnable() {

        @Override
        public void run () {
            try {
                // This worker thread gets its own Looper before collecting, and collectLatLong
                // runs before loop() starts. The looper is quit after collection, so Looper.loop()
                // returns and the pool thread is freed.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // collectLatLong posts SEND_CLICK first and then reports its outcome only through
                // mHandler messages.
                collectLatLong();
                Looper.myLooper().quit();
                Looper.loop();
            } catch (Exception e) {
                // Exceptions here are only logged; no message is posted from this catch.
                e.printStackTrace();
            }
        }
    };

    /**
     * 处理接口请求结果/采集经纬度handler
     */
    private Handler mHandler = new Handler() {
        // The Handler is created while the activity's fields are initialized, so it runs on that
        // thread. Replies from the worker thread and from the processors therefore arrive where
        // the views can be updated.
        public void handleMessage (Message msg) {
            switch (msg.what) {
                case COLLECTION_SUCCESS:
                    // 隐藏菊花
                    hideProgressDialog();
                    // mView's id chooses which list must be non-empty before the popup opens; an
                    // empty list only shows a toast.
                    switch (mView.getId()) {
                        case R.id.address_city_id:
                            if (mCollectDetailAddressComponent.mCityList != null && mCollectDetailAddressComponent.mCityList.size() != 0) {
                                displayPopWindow(mView);
                            } else {
                                displayToast("无市列表！");
                            }
                            break;
                        case R.id.address_district_id:
                            if (mCollectDetailAddressComponent.mDistrictList != null && mCollectDetailAddressComponent.mDistrictList.size() != 0) {
                                displayPopWindow(mView);
                            } else {
                                displayToast("无区县列表！");
                            }
                            break;
                        case R.id.address_street_id:
                            if (mCollectDetailAddressComponent.mTownList != null && mCollectDetailAddressComponent.mTownList.size() != 0) {
                                displayPopWindow(mView);
                            } else {
                                displayToast("无镇/街道办列表！");
                            }
                            break;
                    }
                    break;
                case COLLECTION_FAILURE:
                    // 隐藏菊花
                    hideProgressDialog();
                    displayAlertMessage("提示", "获取地址信息失败");
                    break;
                // 当联网失败的时候，使用
                case COLLECTION_CONNENT_NET_FAILURE:
                    // Network failure on a lookup gets its own alert, separate from a parsed
                    // failure.
                    hideProgressDialog();
                    displayAlertMessage("提示", "联网失败，请重试！");
                    break;
                case SEND_SUCCESS:
                    // After a successful send, clearData empties the form and disables send, so
                    // the next record starts from blank labels.
                    hideProgressDialog();
                    clearData();
                    displayAlertMessage("提示","发送经纬度成功");
                    break;
                case SEND_FAILURE:
                    hideProgressDialog();
                    displayAlertMessage("提示", "发送经纬度失败");
                    break;
                // collectLatLong posts this at its start; the case only shows the collecting
                // dialog.
                case SEND_CLICK:
                    displayProgressDialog("正在采集，请稍候...");
                    break;
                case COLLECT_ERROR:
                    hideProgressDialog();
                    displayAlertMessage("提示","采集经纬度失败，请重试!");
                    break;
                // Writes the labels with fixed Chinese prefixes, then revalidates with coordinates
                // required to decide whether send is enabled.
                case COLLECT_SUCCESS:
                    hideProgressDialog();

                    mLatitude.setText("纬度：" + mCollectionLatitude);
                    mLongitude.setText("经度：" + mCollectionLongitude);

                    displayAlertMessage("提示","采集经纬度成功!");

                    if (verifyContentNull(true)) {
                        mSendButton.setEnabled(true);
                    } else {
                        mSendButton.setEnabled(false);
                    }
                    break;
            }
        }

    };

    /**
     * 接口逻辑类
     */
    private CollectDetailAddressComponent mCollectDetailAddressComponent = new CollectDetailAddressComponent();
    /**
     * Field initializers run in textual order, so mHandler and mCollectDetailAddressComponent,
     * declared above, are already built when these processors receive them.
     */
    private CollectionAddressInfoProcessor mCollectionAddressInfoProcessor = new CollectionAddressInfoProcessor(mHandler, mCollectDetailAddressComponent);
    private SendAddressInfoProcessor mSendAddressInfoProcessor = new SendAddressInfoProcessor(mHandler);

    /**
     * 弹出窗口的提示
     */
    private void displayPopWindow (View view) {
        // initPopMenu builds a new popup each time, so on this path isShowing is false and the
        // list drops down under the tapped label.
        initPopMenu();
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        } else {
            mPopupWindow.showAsDropDown(view);
        }
    }

    /**
     * popuwindow中包含的listview
     */
    private void initPopMenu () {
        // Stays null if mSelectId is 0, which no lookup click leaves it as.
        List<Map<String, DefaultJSONParser.JSONDataHolder>>  tempData = null;
        switch (mSelectId) {
            case 1:
                tempData = mCollectDetailAddressComponent.mCityList;
                break;
            case 2:
                tempData = mCollectDetailAddressComponent.mDistrictList;
                break;
            case 3:
                tempData = mCollectDetailAddressComponent.mTownList;
                break;
        }
        mAdapter       = new AddressListAdapter(this, tempData);
        LinearLayout popupLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.popwindow_view, null);
        // -2 is WRAP_CONTENT for both sides. Setting a background drawable along with
        // outside-touchable lets a touch outside the popup dismiss it.
        mPopupWindow   = new PopupWindow(popupLayout, -2, -2);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mListView      = (ListView) popupLayout.findViewById(R.id.address_detail_list);
        mListView.setAdapter(mAdapter);
        mPopupWindow.setFocusable(true);
        mListView.setOnItemClickListener(null);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the picked name from remarkContent and the code from remarkKey. Picking a
                // city clears the district and town labels, and picking a district clears the town
                // label, so lower levels must be chosen again.
                switch (mSelectId) {
                    case 1:
                        mAddressCity.setText(mCollectDetailAddressComponent.mCityList.get(position).get("remarkContent").getString());
                        mAreaCodeCity      = mCollectDetailAddressComponent.mCityList.get(position).get("remarkKey").getString();
                        mAttributeCityCode = mAreaCodeCity;
                        mAddressStreet.setText("");
                        mAddressDistrict.setText("");

                        break;
                    case 2:
                        mAddressDistrict.setText(mCollectDetailAddressComponent.mDistrictList.get(position).get("remarkContent").getString());
                        mAreaCodeDistrict      = mCollectDetailAddressComponent.mDistrictList.get(position).get("remarkKey").getString();
                        mAttributeAreaCode     = mAreaCodeDistrict;

                        mAddressStreet.setText("");

                        break;
                    case 3:
                        mAddressStreet.setText(mCollectDetailAddressComponent.mTownList.get(position).get("remarkContent").getString());
                        mAreaCodeStreet      = mCollectDetailAddressComponent.mTownList.get(position).get("remarkKey").getString();
                        mAttributeTownCode   = mAreaCodeStreet;
                        break;
                }
                // Reset after any pick; the next label click sets it again.
                mSelectId = 0;
                if (mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }

        });
    }

    /**
     * 验证数据是否合法
     */
    private boolean verifyContentNull (boolean flag) {
        // Checks run in a fixed order, and only the first failure shows a toast. It returns true
        // only when every check passes, and with flag true the coordinate labels must also differ
        // from the placeholder.
        boolean result = false;
        String underLine = "";

        // An empty city label fails first, before any text field is checked.
        if (underLine.equals(mAddressCity.getText())) {
            displayToast("请选择市！");
        } else if (underLine.equals(mAddressDistrict.getText())) {
            displayToast("请选择区/县！");
        } else if (underLine.equals(mAddressStreet.getText())) {
            displayToast("请选择镇/街道办！");
        } else if (TextUtils.isEmpty(mCityEditText.getText()) && TextUtils.isEmpty(mDetailEditText.getText())) {
            displayToast("请填写路/道/街！");
        } else if (TextUtils.isEmpty(mStreetEditText.getText())) {
            // With no house number, the community field must be filled.
            if (TextUtils.isEmpty(mDetailEditText.getText())) {
                displayToast("请填写号！");
            } else {
                if (TextUtils.isEmpty(mDetailEditText.getText()) && TextUtils.isEmpty(mCityEditText.getText()) && TextUtils.isEmpty(mStreetEditText.getText())) {
                    displayToast("请填写小区/大厦/单位/村！");
                } else {
                    // flag true, used before sending, adds the coordinate check; flag false, used
                    // before collecting, skips it.
                    if (flag) {
                        String tempLondLat = getResources().getString(R.string.latitude) + "0.00000000";
                        if (tempLondLat.equals(mLongitude.getText())) {
                            displayToast("经纬度不能为空！");
                        } else if (tempLondLat.equals(mLatitude.getText())) {
                            displayToast("经纬度不能为空！");
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            }
        } else {
            // A street number that is not a plain integer shows the range toast. Only values 1 to
            // 9999 inclusive pass; for example, "0" and "10000" show the range toast.
            if (1 <= parseStreetNumber(mStreetEditText.getText().toString()) && parseStreetNumber(mStreetEditText.getText().toString()) <= 9999) {
                // Reached only when the number is in range; the coordinate rule below matches the
                // no-number branch.
                if (TextUtils.isEmpty(mDetailEditText.getText()) && TextUtils.isEmpty(mCityEditText.getText()) && TextUtils.isEmpty(mStreetEditText.getText())) {
                    displayToast("请填写小区/大厦/单位/村！");
                } else {
                    if (flag) {
                        String tempLondLat = getResources().getString(R.string.latitude) + "0.00000000";
                        if (tempLondLat.equals(mLongitude.getText())) {
                            displayToast("经纬度不能为空！");
                        } else if (tempLondLat.equals(mLatitude.getText())) {
                            displayToast("经纬度不能为空！");
                        } else {
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                }
            } else {
                // Also shown for text that is not an integer, since parseStreetNumber returns 0
                // for it.
                displayToast("号只能在1-9999范围内！");
            }
        }
        return result;
    }

    /**
     * Example: "12a" gives 0 and "-3" gives -3, so both fail the 1..9999 range check, while "+5"
     * parses to 5 and passes.
     */
    private int parseStreetNumber (String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    protected void onDestroy () {
        // Dismissing a popup that is still showing keeps its window from outliving the destroyed
        // activity.
        if ((mPopupWindow != null) && (mPopupWindow.isShowing())) {
            mPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 采集经纬度方法
     */
    private void collectLatLong () {
        // Runs on the pool thread; results reach the UI only through mHandler and the shared
        // coordinate fields.
        Map<String, String> getLatLon = null;// 经纬度对象
        mHandler.sendEmptyMessage(SEND_CLICK);
        try {
            String lat = "";
            String lon = "";

            // A null result posts COLLECT_ERROR and leaves lat and lon empty.
            getLatLon = SuningFunctionUtils.cellectData(this, true);

            if(null != getLatLon) {
                lat = getLatLon.get("latitude");     //纬度
                lon = getLatLon.get("longitude");    //经度
            } else {
                //隐藏进度条
                mHandler.sendEmptyMessage(COLLECT_ERROR);
            }

            // Both values must be non-empty to count. Otherwise the stored coordinates are
            // cleared, and isCollectionNull is set so that isEnable disables send on the next
            // level click.
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                isCollectionNull     = false;
                mCollectionLongitude = lon;
                mCollectionLatitude  = lat;
            } else {
                isCollectionNull     = true;
                mCollectionLongitude = "";
                mCollectionLatitude  = "";
                //隐藏进度条
                mHandler.sendEmptyMessage(COLLECT_ERROR);
            }

            // Success is posted only when both coordinates were stored from a non-null result.
            if (!isCollectionNull && getLatLon != null) {
                mHandler.sendEmptyMessage(COLLECT_SUCCESS);
            }
        } catch(Exception e) {
            e.printStackTrace();
            //隐藏进度条
            mHandler.sendEmptyMessage(COLLECT_ERROR);
        }
    }

    /**
     * 每次保存成功后清空之前的数据
     */
    private void clearData () {
        // Resetting the labels to the zero placeholder makes verifyContentNull(true) fail until
        // coordinates are collected again.
        mSendButton.setEnabled(false);
        mAddressCity.setText("");
        mAddressStreet.setText("");
        mAddressDistrict.setText("");

        mCityEditText.setText("");
        mDistrictEditText.setText("");
        mStreetEditText.setText("");
        mDetailEditText.setText("");

        mLatitude.setText(getResources().getString(R.string.latitude) + "0.00000000");
        mLongitude.setText(getResources().getString(R.string.longitude) + "0.00000000");
    }
}
