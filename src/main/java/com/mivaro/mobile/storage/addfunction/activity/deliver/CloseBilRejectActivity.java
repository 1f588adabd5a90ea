/*
 * Runs the reject step for closing a delivery bill: the user picks a remark loaded from the
 * server, may attach up to three photos, and submits one or more close-bill requests. The intent
 * supplies the shipping code and the post numbers, and initView starts the remark download and a
 * background location lookup. On OK, calculateCloseBill sends one request, or splits more than ten
 * semicolon-separated post numbers into queued batches of ten. Each batch success sends the next
 * batch. Results reach the handler, which shows a toast and, on success, sets the result and
 * finishes the screen.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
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
 * 销单拒收
 */
public class CloseBilRejectActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Target file and its URI for the camera capture, set in takePhoto and read back in
     * onActivityResult.
     */
    private File mImageFile;
    private Uri mImageUri;
    /**
     * Request codes that tell onActivityResult whether a camera result or an album result came
     * back.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_IMAGE_ALBUM = 12;
    /**
     * Built on first use in dialogChoosePicture and reused afterwards.
     */
    private ActionSheetDialog actionSheetDialog;
    private ImageView img_one, img_two, img_three;
    private ImageView img_delete_one, img_delete_two, img_delete_three;
    /**
     * Base64 JPEG text for each of the three photo slots, sent with the close request; null or
     * empty when a slot has no photo.
     */
    private String image1, image2, image3;
    /**
     * remarkKey starts empty, so OK shows the "choose a remark" toast until a real spinner entry
     * is selected.
     */
    private String shippingCode, batchPostNo,remarkKey = "";
    /**
     * Server remark list; entry i matches spinner position i + 1, because data holds a placeholder
     * at index 0.
     */
    private List<CloseBillRemarkBean> remarkBeans;
    private Spinner spinner;
    private ArrayAdapter<String> adapter;
    private List<String> data;
    /**
     * Written from the worker thread in getLatitudeAndLongitude; until that thread finishes, both
     * fields stay null and are sent as null.
     */
    private String latitude;
    private String longitude;
    private Button btn_ok;
    //点击确定按钮优化所用
    private final static long MIN_CLICK_DELAY_TIME = 1000; // 两次点击间隔不能少于1000ms
    /**
     * Static, so every instance of this screen shares one click clock.
     */
    private static long lastClickTime;

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_close_bill_reject);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("销单拒收");
    }

    @Override
    public void initUtils() {
        super.initUtils();
    }

    /**
     * A missing extra leaves its field null.
     */
    @Override
    public void initgetIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("shippingCode")) {
                shippingCode = intent.getStringExtra("shippingCode");
            }
            if (intent.hasExtra("batchPostNo")) {
                batchPostNo = intent.getStringExtra("batchPostNo");
            }
        }

    }

    @Override
    public void initView() {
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
        // Remark loading and the location lookup both run asynchronously, so the screen appears
        // before either finishes.
        initRemark();
        getLatitudeAndLongitude();

    }
    /**
     * Collects coordinates off the main thread so the collection call cannot block the UI. Its
     * result lands only in the two fields.
     */
    private void getLatitudeAndLongitude() {

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // Attaches a Looper to this worker thread, as Android requires before any
                    // Handler is created on it.
                    Looper.prepare();
                    Map<String, String> map = SuningFunctionUtils.cellectData(CloseBilRejectActivity.this, false);
                    longitude = map.get("longitude");
                    latitude = map.get("latitude");
                } catch (Exception e) {
                    latitude = "";
                    longitude = "";
                }

            }
        }).start();
    }
    /**
     * Wires the remark spinner to data, then fills data from the server response: the placeholder
     * first, then each remark's content in server order.
     */
    void initRemark() {
        spinner = (Spinner) findViewById(R.id.sp_remark);
        data = new ArrayList<>();
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner can report a selection before the remarks arrive, so nothing is
                // mapped while either list is empty.
                if (data != null && data.size() != 0 &&
                        remarkBeans != null && remarkBeans.size() != 0) {
                    String remarkContent = data.get(position);
                    if ("请选择".equals(remarkContent)) {
                        remarkKey = "";
                        btn_ok.setEnabled(false);
                    } else {
                        // Offset by one for the placeholder. For example, position 2 selects
                        // remarkBeans.get(1).
                        remarkKey = remarkBeans.get(position - 1).getRemarkKey();
                        btn_ok.setEnabled(true);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Uses the same "0003" code that closeBill later sets as the close type.
        CommonHttpOriginal.getInstance().closeBillRemark("0003", new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(final Object result, Object... bindObj) {
                // The adapter and its list are changed only on the UI thread, and
                // notifyDataSetChanged redraws the spinner afterwards.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remarkBeans == null) {
                            remarkBeans = new ArrayList<>();
                        }
                        remarkBeans.addAll((List<CloseBillRemarkBean>) result);
                        // The placeholder goes in before the remark texts, which keeps the
                        // position - 1 mapping correct.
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
                        contextViewUtils.showToastShort(why);
                    }
                });

            }
        });
    }

    /**
     * Chooses between one request and batched requests. With no ";" or at most ten entries,
     * closeBill() sends the whole string. Otherwise the entries are split into pages of ten and
     * only the head page is sent; later pages are chained from each success in closeBill(String).
     */
    private void calculateCloseBill(String batchPostNo) {
        if (batchPostNo.contains(";")) {
            String[] postNoArray = batchPostNo.split(";");
            int total = postNoArray.length;
            // Ten entries such as "a;b;...;j" still go out as one request.
            if (total <= 10) {
                closeBill();
            } else {
                // The queue is rebuilt only when it is empty. After a failed batch it still holds
                // that batch, so the next OK resends it and does not start over.
                if (queue == null || queue.size() <= 0) {
                    currentPage = 1;
                    pageCount = 1;
                    // Rounds up. With 23 entries, 23 % 10 = 3, so pageCount = 23 / 10 + 1 = 3.
                    if (total % 10 == 0) {
                        pageCount = total / 10;
                    } else {
                        pageCount = total / 10 + 1;
                    }
                    if (queue == null) {
                        queue = new LinkedBlockingQueue<>();
                    }
                    queue.clear();
                    List<String> postNoList = Arrays.asList(postNoArray);
                    for (int i = 0; i < pageCount; i++) {
                        // Clamps the end index to total. For 23 entries the pages are [0,10),
                        // [10,20) and [20,23), because 30 > 23 gives 23.
                        int i1 = ((i + 1) * 10 > total) ? total : ((i + 1) * 10);
                        queue.offer(postNoList.subList(i * 10, i1));
                    }
                }
                if (queue != null && queue.size() > 0) {
                    contextViewUtils.showProgressDialog("开始分批销单,请稍后...", false);
                    // peek leaves the batch at the head; it is removed only when its request
                    // succeeds.
                    List<String> list = queue.peek();
                    String postNos = listToString(list, ";");
                    closeBill(postNos);
                }
            }
        }else{
            closeBill();
        }

    }

    /**
     * Joins the elements with separator and puts no separator after the last one. ["A","B","C"]
     * with ";" gives "A;B;C", and an empty list gives "".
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
     * Sends one batch with the same fields as closeBill(), except that the post number string is
     * this batch only. Unlike closeBill(), it does not check or set isRequest.
     */
    private void closeBill(String batchPostNo) {
        CloseBillBean closeBillBean = new CloseBillBean();
        closeBillBean.setCloseType("0003");
        closeBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());
        closeBillBean.setShippingCode(shippingCode);
        closeBillBean.setPostPkNo(batchPostNo);
        closeBillBean.setRemark(remarkKey);
        closeBillBean.setCloseLatitude(latitude);
        closeBillBean.setCloseLongitude(longitude);
        closeBillBean.setCloseRejectImage1(image1);
        closeBillBean.setCloseRejectImage2(image2);
        closeBillBean.setCloseRejectImage3(image3);

        CommonHttpOriginal.getInstance().closeBill(closeBillBean, new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(Object result, Object... bindObj) {
                // Removes the batch that has just succeeded, so the head is now the next batch to
                // send.
                if (queue != null) {
                    queue.poll();
                }
                if (queue != null && queue.size() > 0) {
                    // Updates the dialog and starts the next request on the UI thread. currentPage
                    // is shown before it is incremented: after the first of three batches the
                    // message reads batch 1 of 3.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (contextViewUtils.getProgressDialog() != null) {
                                contextViewUtils.getProgressDialog().setMsg("第 " + currentPage + " 批次拒收完成(共 " + pageCount + " 批次),请稍后...");
                            }
                            currentPage++;
                            List<String> list = queue.peek();
                            String postNos = listToString(list, ";");
                            closeBill(postNos);
                        }
                    });

                } else if (queue != null && queue.size() == 0) {
                    sendHandlerMsg(handler, result, 101);
                } else {
                    sendHandlerMsg(handler, result, 101);
                }

            }

            @Override
            public void onHttpFailure(int errorCode, String why, Object... bindObj) {
                // The failed batch stays at the queue head and no later batch is sent.
                sendHandlerMsg(handler, why, 200);
            }
        });

    }

    /**
     * Pending batches of at most ten post numbers each; the head is the batch in flight.
     */
    private Queue<List<String>> queue;
    private int currentPage = 1;// 当前分批销单页数从1开始
    private int pageCount = 1;// 共计分批销单页数

    /**
     * Sends the whole batchPostNo in a single request. isRequest blocks a second send until a
     * callback clears it, and both callbacks clear it after posting the result.
     */
    private void closeBill() {
        if (!isRequest) {
            setRequest(true);
            contextViewUtils.showProgressDialog("正在销单,请稍后...", false);
            CloseBillBean closeBillBean = new CloseBillBean();
            closeBillBean.setCloseType("0003");
            closeBillBean.setUserId(SuningStorageApplication.getInstance().getGlobleUserId());
            closeBillBean.setShippingCode(shippingCode);
            closeBillBean.setPostPkNo(batchPostNo);
            closeBillBean.setRemark(remarkKey);
            closeBillBean.setCloseLatitude(latitude);
            closeBillBean.setCloseLongitude(longitude);
            closeBillBean.setCloseRejectImage1(image1);
            closeBillBean.setCloseRejectImage2(image2);
            closeBillBean.setCloseRejectImage3(image3);
            CommonHttpOriginal.getInstance().closeBill(closeBillBean, new InterfaceHttpListener() {
                @Override
                public void onHttpSuccess(Object result, Object... bindObj) {
                    sendHandlerMsg(handler, result, 101);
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

    /**
     * Created while the activity is constructed, so it runs messages on the main thread. The HTTP
     * callbacks post here by way of sendHandlerMsg.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the progress dialog for both outcomes, including the batch dialog opened in
            // calculateCloseBill.
            contextViewUtils.dismissProgressDialog();
            switch (msg.what) {

                case 101:
                    // Code 101 carries the success result, and the cast expects it to be a String.
                    contextViewUtils.showToastShort((String) msg.obj);
                    // Returns TaskDetailActivity.SET_RESULT_CODE to the screen that started this
                    // one before closing.
                    setResult(TaskDetailActivity.SET_RESULT_CODE);
                    finish();
                    break;
                case 200:
                    contextViewUtils.showToastShort((String) msg.obj);
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * Photo picking is allowed only while external storage reports MEDIA_MOUNTED.
     */
    private boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Slot (0 to 2) that the next camera or album result fills. It is set when an empty slot is
     * tapped and read later in getPhotoBitmap.
     */
    private int current_photo_index = 0;

    /**
     * Opens ShowPhotoActivity with the URI string that getPhotoBitmap stored as the view's tag.
     */
    private void showPhoto(View view) {
        if (view instanceof ImageView) {
            Bundle bundle = new Bundle();
            bundle.putString("uri", view.getTag().toString());
            showActivity(this, ShowPhotoActivity.class, bundle);
        }
    }

    /**
     * Counts a click as a double click when it comes less than 1000 ms after the last accepted
     * click. Rejected clicks do not move lastClickTime: after clicks at 5000, 5600 and 6100 ms,
     * 5600 is rejected and 6100 is accepted, since 6100 - 5000 = 1100. A gap of 0 also counts as
     * accepted.
     */
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < MIN_CLICK_DELAY_TIME) {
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
                    // The remark check runs only after the double-click filter has accepted the
                    // click.
                    if (TextUtils.isEmpty(remarkKey)) {
                        contextViewUtils.showToastShort("请选择销单备注");
                        return;
                    }
                    calculateCloseBill(batchPostNo);
                }
                break;
            case R.id.img_one:
                // A filled slot opens its preview; an empty slot records its index and offers the
                // album or the camera.
                if (!TextUtils.isEmpty(image1)) {
                    showPhoto(v);
                    return;
                }
                current_photo_index = 0;
                dialogChoosePicture();
                break;
            case R.id.img_delete_one:
                // Clearing the Base64 string is what empties the slot. The old tag stays, but a
                // later tap sees image1 is empty and opens the chooser.
                img_delete_one.setVisibility(View.GONE);
                img_one.setImageResource(R.drawable.bg_images_photo);
                image1 = "";
                break;
            case R.id.img_two:
                if (!TextUtils.isEmpty(image2)) {
                    showPhoto(v);
                    return;
                }
                current_photo_index = 1;
                dialogChoosePicture();
                break;
            case R.id.img_delete_two:

                img_delete_two.setVisibility(View.GONE);
                img_two.setImageResource(R.drawable.bg_images_photo);
                image2 = "";
                break;
            case R.id.img_three:
                if (!TextUtils.isEmpty(image3)) {
                    showPhoto(v);
                    return;
                }
                current_photo_index = 2;
                dialogChoosePicture();
                break;
            case R.id.img_delete_three:

                img_delete_three.setVisibility(View.GONE);
                img_three.setImageResource(R.drawable.bg_images_photo);
                image3 = "";
                break;
            default:
                break;
        }
    }

    /**
     * Both branches end in getPhotoBitmap, which fills the slot chosen by current_photo_index.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_IMAGE_CAPTURE:
                if (Activity.RESULT_OK == resultCode) {
                    // The camera wrote its image to mImageUri, so the photo is read from there.
                    getPhotoBitmap(mImageUri);
                }
                break;
            case REQUEST_IMAGE_ALBUM:
                if (Activity.RESULT_OK == resultCode) {
                    // On SDK levels above 21, AlbumUtil.isContent resolves a file path, and the
                    // URI's own path is used when it returns empty. On lower levels the path comes
                    // from the MediaStore DATA column.
                    if (Build.VERSION.SDK_INT > 21) {
                        Uri originalUri = data.getData();
                        String photoContentPath = AlbumUtil.isContent(this, originalUri);
                        if (!TextUtils.isEmpty(photoContentPath)) {
                            Uri uri = Uri.fromFile(new File(photoContentPath));
                            getPhotoBitmap(uri);
                        } else {
                            String photoPath = originalUri.getPath();
                            Uri uri = Uri.fromFile(new File(photoPath));
                            getPhotoBitmap(uri);
                        }
                    } else {
                        Uri originalUri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(originalUri, filePathColumn, null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            String photoPath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                            if (!TextUtils.isEmpty(photoPath)) {
                                Uri uri = Uri.fromFile(new File(photoPath));
                                getPhotoBitmap(uri);
                            }
                            cursor.close();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * Needs external storage; without it the user gets a toast and no dialog opens.
     */
    private void dialogChoosePicture() {
        if (isSdPresent()) {

            if (actionSheetDialog == null) {
                actionSheetDialog = new ActionSheetDialog(this).builder()
                        .setCancelable(false).setCanceledOnTouchOutside(true)
                        .addSheetItem("本地相册", ActionSheetDialog.SheetItemColor.Blue,
                                new ActionSheetDialog.OnSheetItemClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        openPhotoAlbum();
                                    }
                                })
                        .addSheetItem("拍照",
                                ActionSheetDialog.SheetItemColor.Blue,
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
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_IMAGE_ALBUM);
    }

    /**
     * Names the capture file by slot through getStringByIndex, under FileHelper.getBasePath(). Any
     * exception is printed, and the camera is not started.
     */
    private void takePhoto() {
        try {
            String photoName = SuningFunctionUtils.getStringByIndex(current_photo_index);
            mImageFile = new File(FileHelper.getBasePath(), photoName);
            mImageUri = Uri.fromFile(mImageFile);
            android.content.Intent intent = new android.content.Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera saves the full image to this URI, which is why
            // onActivityResult reads mImageUri rather than the returned intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
            intent.putExtra("orientation", 180);
            startActivityForResult(intent, REQUEST_IMAGE_CAPTURE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes a thumbnail from the URI with size argument 720. If that returns null, the slot stays
     * unchanged.
     */
    private void getPhotoBitmap(Uri uri) {
        Bitmap bitmap = SuningFunctionUtils.createThumbnailBitmap(uri, 720, this);
        if (null != bitmap) {
            switch (current_photo_index) {
                case 0:
                    img_delete_one.setVisibility(View.VISIBLE);
                    img_one.setImageBitmap(bitmap);
                    // The tag stores the source URI for showPhoto, while the imageN field stores
                    // the encoded data for upload.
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
                default:
                    break;
            }
        }
    }

    /**
     * Compresses to JPEG at quality 100 and Base64-encodes the bytes. A null bitmap, or an
     * IOException, returns null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes after close.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output.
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

    /**
     * Calls deleteImaeFile before the base class teardown runs.
     */
    @Override
    protected void onDestroy() {
        SuningFunctionUtils.deleteImaeFile();
        super.onDestroy();
    }
}
