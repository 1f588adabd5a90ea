/*
 * Runs the delivery-completion screen that closes one or more shipment numbers on the server with
 * a chosen remark, optional proxy signer, optional partial quantity, a packaging-recycle flag,
 * location and up to three photos. Intent extras are read first and decide whether partial signing
 * is offered; initView then wires the inputs, loads the remark list over HTTP and starts a
 * background location lookup. Tapping OK validates the form into the regard and recycle fields,
 * then calculateCloseBill either sends one request or splits more than ten semicolon-separated
 * numbers into a queue of ten-number batches sent one after another. Every outcome reaches the
 * Handler, which closes the progress dialog and either finishes with a result code or shows the
 * error. Photos come from the album or camera through onActivityResult and are kept as Base64 JPEG
 * strings in image1 to image3.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillBean;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillRemarkBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpOriginal;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.AlbumUtil;
import com.mivaro.mobile.storage.addfunction.views.ActionSheetDialog;
import com.mivaro.mobile.storage.utils.FileHelper;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 销单完成
 *
 */
public class CloseBillCompleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent and copied unchanged into every close request.
     */
    private String shippingCode;
    /**
     * Whether this contains a semicolon decides both whether partial signing can be offered and
     * whether the close is split into batches.
     */
    private String batchPostNo;//选择的po单号，格式为:0192005300000;0192005300001;0192005300002
    private RadioGroup rg_sign_person, rg_sign_num;
    private RadioButton rb_other_sign;
    private RadioButton rb_sign_num_part;
    private Button btn_ok;
    public static final int CLOSE_BILL_PAGE_SIZE = 10;// 一次销单的批次数
    /**
     * Stays 0 when the extra is absent; it is the exclusive upper bound for a partial quantity, so
     * with 5 only 1 to 4 are accepted.
     */
    private int goodsnum; //po单的原有数量
    private String especialMark;// 特殊po单 T
    /**
     * An empty string means not applicable; onClick rewrites these three values from the form
     * before each submit.
     */
    private String regardNum = "";//实际签收数量
    private String regardSign = "";//代签人
    private String recycleMark = "";//是否回收包装物
    /**
     * Written by the location thread started in initView; each close request sends whatever value
     * these hold when it is built.
     */
    private String latitude;
    private String longitude;
    private ImageView img_one, img_two, img_three;
    private ImageView img_delete_one, img_delete_two, img_delete_three;
    private File mImageFile;
    /**
     * Null before a photo is chosen, an empty string after its delete button is tapped, otherwise
     * a Base64 JPEG that is sent with the request.
     */
    private String image1, image2, image3;
    private CheckBox ck_recycle_pkg;

    /**
     * Set by takePhoto as the camera's output target and read back when the capture result
     * arrives.
     */
    private Uri mImageUri;

    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_IMAGE_ALBUM = 12;

    /**
     * Passed as the size limit when a thumbnail is made from a chosen or captured photo.
     */
    public static final int MAX_BITMAP_SIZE = 720;

    private EditText et_sign_person;//代签人姓名
    private EditText et_sign_num;//签收数量

    /**
     * Set once in initgetIntent and used only to hide the partial-sign radio button.
     */
    private boolean isPartSign = false;//是否是部分签收

    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    /**
     * Once remarks load, index 0 holds the placeholder prompt and index k holds remarkBeans item
     * k-1.
     */
    private List<String> data;

    private List<CloseBillRemarkBean> remarkBeans;//所有备注

    private LinearLayout ll_sign_num;
    private LinearLayout ll_sign_person;

    private String remarkKey = "";//选中的备注信息

    private ActionSheetDialog actionSheetDialog;
    /**
     * Photo slot (0, 1 or 2) that the next album or camera result is written into; it is set
     * before the chooser opens.
     */
    private int current_photo_index = 0;

    /**
     * Holds the batches still to be sent; the batch being sent stays at the head until its request
     * succeeds.
     */
    private Queue<List<String>> queue;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_close_bill_complete);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("销单完成");
    }

    @Override
	public void initUtils() {
		super.initUtils();
    }

	@Override
	public void initgetIntent() {
		// A missing extra leaves its field unchanged, so goodsnum stays 0 and the strings stay
		// null.
		Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("shippingCode")) {
                shippingCode = intent.getStringExtra("shippingCode");
            }
            if (intent.hasExtra("batchPostNo")) {
                batchPostNo = intent.getStringExtra("batchPostNo");
            }
            if (intent.hasExtra("goodsnum")) {
                goodsnum = intent.getIntExtra("goodsnum", 0);
            }
            if (intent.hasExtra("especialMark")) {
                especialMark = intent.getStringExtra("especialMark");
            }
        }
        //如果po单的数量原有数量大于1、不是特殊po单且只有一个单号，则显示部分签收
        if (goodsnum > 1 && !"T".equals(especialMark) && !batchPostNo.contains(";")) {
            isPartSign = true;
        } else {
            isPartSign = false;
        }
    }

    @Override
    public void initView() {
        ll_sign_person = (LinearLayout) findViewById(R.id.ll_sign_person);
        ll_sign_person.setVisibility(View.GONE);

        ll_sign_num = (LinearLayout) findViewById(R.id.ll_sign_num);
        ll_sign_num.setVisibility(View.GONE);

        rg_sign_person = (RadioGroup) findViewById(R.id.rg_sign_person);
        rg_sign_num = (RadioGroup) findViewById(R.id.rg_sign_num);
        // Choosing "all" clears any typed quantity and hides the input; any other choice shows it.
        rg_sign_num.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_sign_num_all) {//是否是全部签收
                    regardNum = "";
                    ll_sign_num.setVisibility(View.GONE);
                } else {
                    ll_sign_num.setVisibility(View.VISIBLE);
                }
            }
        });
        // Choosing self-sign clears the proxy name and hides its input; any other choice shows it.
        rg_sign_person.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_self_sign) {//是否是代签
                    regardSign = "";
                    ll_sign_person.setVisibility(View.GONE);
                } else {
                    ll_sign_person.setVisibility(View.VISIBLE);
                }
            }
        });

        rb_other_sign = (RadioButton) findViewById(R.id.rb_other_sign);
        rb_sign_num_part = (RadioButton) findViewById(R.id.rb_sign_num_part);

        //是否显示部分签收
        if (!isPartSign) {
            // Without partial signing only the all-signed option remains, so onClick never reads a
            // quantity.
            rb_sign_num_part.setVisibility(View.GONE);
        }

        et_sign_person = (EditText) findViewById(R.id.et_sign_person);
        et_sign_person.addTextChangedListener(new TextWatcher() {
            String tmp = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text from before the edit so afterTextChanged can tell a real change
                // from the listener's own rewrite.
                tmp = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!str.equals(tmp)) {
                    // Removes every character that is not a Latin letter, digit, CJK ideograph or
                    // parenthesis (parentheses are literal inside the class), so "Li Lei!" becomes
                    // "LiLei".
                    tmp = str.replaceAll("[^(a-zA-Z0-9\\u4e00-\\u9fa5)]", "");
                    // setText fires this watcher again; the re-entry stops once the before and
                    // after texts match, because filtering already-filtered text changes nothing.
                    et_sign_person.setText(tmp);
                    et_sign_person.setSelection(tmp.length());
                }
            }
        });

        et_sign_num = (EditText) findViewById(R.id.et_sign_num);//签收数量
        et_sign_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                //开头不能为0
                if (str.startsWith("0")) {
                    // Clearing the field on a leading zero rules out values such as "0" or "07";
                    // onClick still rejects zero separately.
                    et_sign_num.setText("");
                } else {
                    et_sign_num.setSelection(str.length());
                }
            }
        });

        ck_recycle_pkg = (CheckBox) findViewById(R.id.ck_recycle_pkg);
        btn_ok = (Button) findViewById(R.id.btn_ok);

        img_one = (ImageView) findViewById(R.id.img_one);
        img_two = (ImageView) findViewById(R.id.img_two);
        img_three = (ImageView) findViewById(R.id.img_three);
        img_delete_one = (ImageView) findViewById(R.id.img_delete_one);
        img_delete_two = (ImageView) findViewById(R.id.img_delete_two);
        img_delete_three = (ImageView) findViewById(R.id.img_delete_three);

        img_one.setOnClickListener(this);
        img_two.setOnClickListener(this);
        img_three.setOnClickListener(this);
        img_delete_one.setOnClickListener(this);
        img_delete_two.setOnClickListener(this);
        img_delete_three.setOnClickListener(this);
        btn_ok.setOnClickListener(this);

        // Remarks are fetched and location lookup starts as soon as the views exist, before the
        // user can submit.
        initRemark();
        getLatitudeAndLongitude();
    }

    /**
     * 初始化备注
     */
    void initRemark() {
        spinner = (Spinner) findViewById(R.id.sp_remark);
        data = new ArrayList<String>();
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder fires a selection as well, so both lists must be filled before
                // position can be mapped.
                if (data == null || data.size() == 0) {
                    return;
                }
                if (remarkBeans == null || remarkBeans.size() == 0) {
                    return;
                }
                String remarkContent = data.get(position);
                if ("请选择".equals(remarkContent)) {
                    remarkKey = "";
                    btn_ok.setEnabled(false);
                } else {
                    // Position 0 is the placeholder, so position 3 maps to remarkBeans item 2; the
                    // OK button is enabled only while a real remark is selected.
                    remarkKey = remarkBeans.get(position - 1).getRemarkKey();
                    btn_ok.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Uses the same close-type code that closeBill sends.
        CommonHttpOriginal.getInstance().closeBillRemark("0001", new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(final Object result, Object... bindObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remarkBeans == null) {
                            remarkBeans = new ArrayList<CloseBillRemarkBean>();
                        }
                        // The success result is cast to a list of remark beans; the list views are
                        // updated on the UI thread because the adapter is bound to the spinner.
                        remarkBeans.addAll((List<CloseBillRemarkBean>) result);
                        data.add("请选择");
                        for (CloseBillRemarkBean bean : remarkBeans) {
                            data.add(bean.getRemarkContent());
                        }

                        adapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onHttpFailure(int errorCode, final String why, Object... bindObj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the spinner stays empty and remarkKey stays empty, so OK
                        // reports that no remark was chosen.
                        contextViewUtils.showToastShort(why);
                    }
                });

            }
        });
    }

    /**
     * 获取经纬度
     */
    private void getLatitudeAndLongitude() {
        // The lookup runs off the UI thread; its results reach the fields only when it ends and
        // nothing waits for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Gives this worker thread a message queue for code that needs one; loop is
                    // never started, so the thread ends when run returns.
                    Looper.prepare();
                    Map<String, String> map = SuningFunctionUtils.cellectData(CloseBillCompleteActivity.this, false);
                    longitude = map.get("longitude");
                    latitude = map.get("latitude");
                } catch (Exception e) {
                    // Any failure leaves both coordinates as empty strings rather than null.
                    latitude = "";
                    longitude = "";
                }

            }
        }).start();

    }

    /**
     * One-based number of the batch being sent and the total batch count, used only in the
     * progress message.
     */
    private int currentPage = 1;
    private int pageCount = 1;

    /**
     * With no semicolon, or with up to ten numbers, one request goes through closeBill(); only
     * longer lists are batched.
     */
    private void calculateCloseBill(String batchPostNo) {
        if (batchPostNo.contains(";")) {
            String[] postNoArray = batchPostNo.split(";");
            int total = postNoArray.length;
            if (total <= 10) {
                closeBill();
            } else {

                // The queue is rebuilt only when it is empty, so a retry after a failed batch
                // resumes from the batch that failed instead of starting over.
                if (queue == null || queue.size() <= 0) {
                    currentPage = 1;

                    pageCount = 1;//总批次
                    // Ceiling division: 23 numbers give 23 % 10 = 3, so pageCount = 23 / 10 + 1 =
                    // 3; 20 numbers give exactly 2.
                    if (total % 10 == 0) {
                        pageCount = total / 10;
                    } else {
                        pageCount = total / 10 + 1;
                    }
                    if (queue == null) {
                        queue = new LinkedBlockingQueue<List<String>>();
                    }
                    queue.clear();

                    // 每10个单号为一批
                    List<String> postNoList = Arrays.asList(postNoArray);
                    for (int i = 0; i < pageCount; i++) {

                        // Clamps the last slice to the array end: with 23 numbers the slices are
                        // [0,10), [10,20) and [20,23).
                        int end = (i + 1) * 10 > total ? total : (i + 1) * 10;
                        queue.offer(postNoList.subList(i * 10, end));
                    }
                }


                if (queue == null || queue.size() <= 0) {
                } else {
                    contextViewUtils.showProgressDialog("开始分批销单,请稍后...", false);
                    // peek rather than poll keeps the batch at the head until its request
                    // succeeds.
                    List<String> list = queue.peek();
                    String postNos = listToString(list, ";");
                    closeBill(postNos);
                }
            }
        } else {
            closeBill();
        }

    }

    /**
     * Joins the elements with the separator between them only, so ["a","b","c"] becomes "a;b;c"
     * and an empty list becomes "".
     */
    public String listToString(List list, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            sb.append(list.get(i));
            if (i < list.size() - 1) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /**
     * 销单
     */
    private void closeBill(String batchPostNo) {
        // Builds the same request as closeBill() but does not touch the isRequest flag, since
        // batches are chained from the success callback.
        CloseBillBean closeBillBean = new CloseBillBean();
        closeBillBean.setCloseType("0001");//销单类型
        closeBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());// 用户编号
        closeBillBean.setShippingCode(shippingCode);// 快递公司编码
        // The parameter hides the field, so only the current batch's numbers are sent.
        closeBillBean.setPostPkNo(batchPostNo);// 运单号
        closeBillBean.setRemark(remarkKey);// 销单备注
        closeBillBean.setRegardNum(regardNum);// 实际签收数量
        closeBillBean.setRegardSign(regardSign);//代签人员
        closeBillBean.setRecycleMark(recycleMark);//是否回收所有包装物
        closeBillBean.setCloseLatitude(latitude);// 纬度
        closeBillBean.setCloseLongitude(longitude);// 经度
        closeBillBean.setCloseRejectImage1(image1);// 图片1
        closeBillBean.setCloseRejectImage2(image2);// 图片2
        closeBillBean.setCloseRejectImage3(image3);// 图片3
        CommonHttpOriginal.getInstance().closeBill(closeBillBean, new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(final Object result, Object... bindObj) {
                // Removes the batch that just succeeded, so the head is now the next one to send.
                if (queue != null) {
                    queue.poll();
                }
                if (queue != null && queue.size() > 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (contextViewUtils.getProgressDialog() != null) {
                                // currentPage is shown before it is incremented, so after the
                                // first of three batches the text says batch 1 of 3.
                                contextViewUtils.getProgressDialog().setMsg("第 " + currentPage + " 批次销单完成(共 " + pageCount + " 批次),请稍后...");
                            }
                            currentPage++;

                            List<String> list = queue.peek();
                            String postNos = listToString(list, ";");
                            // Sends the next batch from the UI thread; success callbacks keep
                            // doing this until the queue is empty.
                            closeBill(postNos);
                        }
                    });

                } else if (queue != null && queue.size() == 0) {
                    // Only the last batch's server message is shown and the screen finishes.
                    sendHandlerMsg(handler, result, 101);
                } else {
                    sendHandlerMsg(handler, result, 101);
                }
            }

            @Override
            public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                // A failed batch is left at the head of the queue and the chain stops; the next OK
                // tap resends it.
                sendHandlerMsg(handler, why, 200);
            }
        });

    }

    /**
     * 销单
     */
    private void closeBill() {
        // Drops a second tap while a single request is still in flight.
        if (!isRequest) {
            setRequest(true);
            contextViewUtils.showProgressDialog("正在销单,请稍后...", false);
            CloseBillBean closeBillBean = new CloseBillBean();
            closeBillBean.setCloseType("0001");//销单类型
            closeBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());// 用户编号
            closeBillBean.setShippingCode(shippingCode);// 快递公司编码
            // Sends the whole semicolon-separated field, which holds at most ten numbers on this
            // path.
            closeBillBean.setPostPkNo(batchPostNo);// 运单号
            closeBillBean.setRemark(remarkKey);// 销单备注
            closeBillBean.setRegardNum(regardNum);// 实际签收数量
            closeBillBean.setRegardSign(regardSign);//代签人员
            closeBillBean.setRecycleMark(recycleMark);//是否回收所有包装物
            closeBillBean.setCloseLatitude(latitude);// 纬度
            closeBillBean.setCloseLongitude(longitude);// 经度
            closeBillBean.setCloseRejectImage1(image1);// 图片1
            closeBillBean.setCloseRejectImage2(image2);// 图片2
            closeBillBean.setCloseRejectImage3(image3);// 图片3
            CommonHttpOriginal.getInstance().closeBill(closeBillBean, new InterfaceHttpListener() {
                @Override
                public void onHttpSuccess(final Object result, Object... bindObj) {

                    sendHandlerMsg(handler, result, 101);
                    // The flag is cleared after the message is queued, so even a failed request
                    // lets the user submit again.
                    setRequest(false);

                }

                @Override
                public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                    sendHandlerMsg(handler, why, 200);
                    setRequest(false);


                }
            });
        }

    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is closed for both outcomes before the message is shown.
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {
                case 101:
                    contextViewUtils.showToastShort((String) msg.obj);
                    // Success gives the calling screen TaskDetailActivity's result code and closes
                    // this one.
                    setResult(TaskDetailActivity.SET_RESULT_CODE);
                    finish();
                    break;
                case 200:
                    contextViewUtils.showToastShort((String) msg.obj);
                    break;
            }
        }
    };

    /**
     * 判断SD卡是否安装
     * @return true:SD卡已安装
     */
    private boolean isSdPresent() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 加载大图
     * @param view
     */
    private void showPhoto(View view) {
        if (view instanceof ImageView) {
            Bundle bundle = new Bundle();
            // The tag holds the photo's URI string, set in getPhotoBitmap; image views that were
            // never given a photo are not routed here.
            bundle.putString("uri", view.getTag().toString());
            showActivity(this, ShowPhotoActivity.class, bundle);
        }
    }

    private static long lastClickTime;

    /**
     * Static state, so the one-second window is shared by every instance of this screen.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Taps 0 to 999 ms after the last accepted tap are ignored and do not restart the window;
        // a clock going backwards (negative difference) counts as a new tap.
        if (0 < timeD && timeD < 1000) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                if (!isFastDoubleClick()) {
                    // This check is needed because the OK button's enabled state depends on the
                    // spinner, which may never have been filled.
                    if (TextUtils.isEmpty(remarkKey)) {
                        contextViewUtils.showToastShort("请选择销单备注");
                        return;
                    }
                    if (rb_other_sign.isChecked()) {//是否他人代签
                        // Every space is removed, not only those at the ends, so a name of spaces
                        // alone counts as empty.
                        regardSign = et_sign_person.getText().toString().replace(" ", "");
                        if (TextUtils.isEmpty(regardSign)) {
                            contextViewUtils.showToastShort("请输入代签人姓名");
                            return;
                        }
                    } else {
                        regardSign = "";
                    }
                    if (rb_sign_num_part.isChecked()) {//是否是部分签收
                        // The quantity must be 1 to goodsnum - 1: with goodsnum 5, 5 and 0 are
                        // rejected and 4 is sent as "4".
                        regardNum = et_sign_num.getText().toString().trim();
                        if (regardNum == null || "".equals(regardNum)) {
                            contextViewUtils.showToastShort("请输入实际交货数量");
                            return;
                        } else {
                            //输入的实际交货数量必须小于po单中的总数量
                            if (Integer.parseInt(regardNum) >= goodsnum) {
                                contextViewUtils.showToastShort("实际交货数量不正确，请重新输入");
                                return;
                            } else if (Integer.parseInt(regardNum) == 0) {
                                contextViewUtils.showToastShort("实际交货数量不正确，请重新输入");
                                return;
                            }
                        }
                    } else {
                        regardNum = "";
                    }

                    // "X" marks that packaging is being returned; unchecked sends an empty string.
                    recycleMark = ck_recycle_pkg.isChecked() ? "X" : "";

                    calculateCloseBill(batchPostNo);
                }
                break;
            case R.id.img_one:
                // A filled slot opens the full-size viewer; an empty one records the slot index
                // and opens the album/camera chooser.
                if (!TextUtils.isEmpty(image1)) {
                    showPhoto(v);
                } else {
                    current_photo_index = 0;
                    dialogChoosePicture();
                }
                break;
            case R.id.img_delete_one:
                // Resets the slot to its placeholder image and empties its data so it is no longer
                // sent and a tap offers the chooser again.
                img_delete_one.setVisibility(View.GONE);
                img_one.setImageResource(R.drawable.bg_images_photo);
                image1 = "";
                break;
            case R.id.img_two:
                if (!TextUtils.isEmpty(image2)) {
                    showPhoto(v);
                } else {
                    current_photo_index = 1;
                    dialogChoosePicture();
                }
                break;
            case R.id.img_delete_two:
                img_delete_two.setVisibility(View.GONE);
                img_two.setImageResource(R.drawable.bg_images_photo);
                image2 = "";
                break;
            case R.id.img_three:
                if (!TextUtils.isEmpty(image3)) {
                    showPhoto(v);
                } else {
                    current_photo_index = 2;
                    dialogChoosePicture();
                }
                break;
            case R.id.img_delete_three:
                img_delete_three.setVisibility(View.GONE);
                img_three.setImageResource(R.drawable.bg_images_photo);
                image3 = "";
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:

                // The camera writes to mImageUri, so the returned intent is not read here.
                if (RESULT_OK == resultCode) {
                    getPhotoBitmap(mImageUri);
                }
                break;
            case REQUEST_IMAGE_ALBUM:
                if (RESULT_OK == resultCode){

                    //获取选中照片的路径
                    Cursor cursor;
                    // The picker returns a content URI, which is turned into a file URI below
                    // before the thumbnail is made.
                    Uri originalUri = data.getData();

                    // On API levels above 21 the path is resolved through the album helper; if
                    // that gives nothing, the URI's own path is used as a file path.
                    if (Build.VERSION.SDK_INT > 21) {
                        String photoContentPath = AlbumUtil.isContent(this, originalUri);
                        if (!TextUtils.isEmpty(photoContentPath)) {
                            originalUri = Uri.fromFile(new File(photoContentPath));
                            getPhotoBitmap(originalUri);
                        } else {
                            String photoPath = originalUri.getPath();
                            originalUri = Uri.fromFile(new File(photoPath));
                            getPhotoBitmap(originalUri);
                        }
                    } else {
                        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};
                        // On older levels the file path is read from the media store's DATA
                        // column; an empty path leaves the slot unchanged.
                        cursor = getContentResolver().query(originalUri, filePathColumn, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String picturePath = cursor.getString(columnIndex);  //获取照片路径
                            if (!TextUtils.isEmpty(picturePath)) {

                                originalUri = Uri.fromFile(new File(picturePath));
                                getPhotoBitmap(originalUri);
                            }
                            cursor.close();
                        }
                    }
                }
                break;
        }
    }

    private void dialogChoosePicture() {
        // The chooser opens only while external storage is mounted, since the camera output file
        // is placed on it.
        if (isSdPresent()) {
            // The dialog is built once and reused; its callbacks read current_photo_index only
            // when a result arrives.
            if (actionSheetDialog == null) {
                actionSheetDialog = new ActionSheetDialog(this).builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(true)
                        .addSheetItem("本地相册", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        openPhotoAlbum();
                                    }
                                })
                        .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        takePhoto();
                                    }
                                });
            }
            actionSheetDialog.show();
        } else {
            contextViewUtils.showToastShort("您的手机没有安装SD扩展卡，请先插入SD卡才能使用此功能！");
        }
    }

    protected void openPhotoAlbum() {
        // ACTION_PICK with an image type lets any gallery app return one picture.
        Intent intent_album = new Intent(Intent.ACTION_PICK);
        intent_album.setType("image/*");
        startActivityForResult(intent_album, REQUEST_IMAGE_ALBUM);
    }

    private void takePhoto() {
        try {
            // The file name is derived from the slot index, so each slot has its own camera output
            // file.
            String photoName = SuningFunctionUtils.getStringByIndex(current_photo_index);
            mImageFile = new File(FileHelper.getBasePath(), photoName);
            mImageUri = Uri.fromFile(mImageFile);
            Intent intent_camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent_camera.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent_camera.putExtra("orientation", 180);
            startActivityForResult(intent_camera, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取指定大小的图片
     *
     * @param uri
     */
    private void getPhotoBitmap(Uri uri) {
        // A null thumbnail leaves the slot unchanged; otherwise the chosen slot gets the preview,
        // its delete button, the URI tag and the Base64 data.
        Bitmap bitmap = SuningFunctionUtils.createThumbnailBitmap(uri, CloseBillCompleteActivity.MAX_BITMAP_SIZE, this);
        if (bitmap != null) {
            switch (current_photo_index) {
                case 0:
                    img_delete_one.setVisibility(View.VISIBLE);
                    img_one.setImageBitmap(bitmap);
                    img_one.setTag(uri.toString());
                    image1 = bitmapToBase64(bitmap);
                    break;
                case 1:
                    img_delete_two.setVisibility(View.VISIBLE);
                    img_two.setImageBitmap(bitmap);
                    img_two.setTag(uri.toString());
                    image2 = bitmapToBase64(bitmap);
                    break;
                case 2:
                    img_delete_three.setVisibility(View.VISIBLE);
                    img_three.setImageBitmap(bitmap);
                    img_three.setTag(uri.toString());
                    image3 = bitmapToBase64(bitmap);
                    break;
            }
        }
    }

    /**
     * 将Bitmap转成Base64
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        // Returns null for a null bitmap or a failed write, and the JPEG Base64 text otherwise.
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Quality 100 keeps full JPEG quality, so the size of the data is set mainly by
                // the thumbnail's size.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                // every byte written.
                byte[] bitmapBytes = baos.toByteArray();
                // DEFAULT inserts line breaks into the output, and they are sent as part of the
                // image string.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        // The shared utility's image-file cleanup runs before the base class is destroyed.
        SuningFunctionUtils.deleteImaeFile();
        super.onDestroy();
    }
}
