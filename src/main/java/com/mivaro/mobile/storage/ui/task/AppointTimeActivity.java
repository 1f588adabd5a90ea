/*
 * Lets the user pick an appointment time for one delivery record and saves it. init reads the
 * current "HH:mm:ss" value from the launching extras and presets a 24-hour TimePicker. On OK the
 * time must lie between 08:00 and 22:00, and PostManager must report fewer than 7 posts in that
 * hour. The code then returns "HH:mm" with result code 1, writes the time to the undone post_info
 * rows and finishes. Cancel finishes without setting a result, so the caller gets the default
 * RESULT_CANCELED.
 */
package com.mivaro.mobile.storage.ui.task;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.manager.survey.PostManager;
import com.mivaro.mobile.storage.pojo.PostInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppointTimeActivity extends SuningStorageActivity {

    private TimePicker mTimePicker;
    private Button mCancelButton;
    private Button mOkButton;
    private PostManager mPostManager;
    /**
     * Launching extras; init and the OK handler read bespokeTime, shippingCode, postNo and
     * clientMobiel from it without a null check on the bundle.
     */
    private Bundle mBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointtime);
        init();
    }

    private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View view) {
            int id = view.getId();
            switch (id) {
            case R.id.btn_ok:
                // 清除焦点后再读取24小时制的时间
                mTimePicker.clearFocus();
                int hour = mTimePicker.getCurrentHour();
                int min = mTimePicker.getCurrentMinute();
                // Allowed window examples: 22:00 passes, 22:01 and 07:59 are refused by a toast
                // with nothing saved.
                if (hour >= 8 && hour <= 22) {
                    if (hour == 22 && min > 0) {
                        Toast.makeText(AppointTimeActivity.this, "预约时间范围为08:00-22:00", 3000).show();
                        break;
                    }
                    // hourText and nextHourText bound the hour slot being checked, for example 09 and 10 for
                    // 09:xx, both zero-padded to two digits.
                    String nextHourText = hour + 1 < 10 ? "0" + (hour + 1) : "" + (hour + 1);
                    String hourText = hour < 10 ? "0" + hour : "" + hour;
                    String userId = SuningStorageApplication.getInstance().getGlobleUserId();
                    String shippingCode = mBundle.getString("shippingCode");
                    String postNo = mBundle.getString("postNo");
                    String clientMobiel = mBundle.getString("clientMobiel");
                    final SuningStorageDBHelper db = SuningStorageConfig.getConfigInstance().getDBHelper();
                    // For hour 9 the slot is "09" to "10". A count of 7 or more shows the dialog
                    // and leaves both the result and the database unchanged.
                    if (mPostManager.checkSameTimePosts(userId, shippingCode, hourText, nextHourText, db) >= 7) {
                        new AlertDialog.Builder(AppointTimeActivity.this)
                                .setTitle("设置预约时间提示")
                                .setMessage("同一小时内不允许超过7个相同预约时间的客户,请重新输入预约时间!")
                                .setNegativeButton("确定", null).show();
                        break;
                    }
                    // Zero-padded minutes give, for example, 9:05 as "09:05".
                    String minuteText;
                    if (min < 10) {
                        minuteText = "0" + min;
                    } else {
                        minuteText = "" + min;
                    }
                    String time = hourText + ":" + minuteText;
                    Intent intent = new Intent();
                    intent.putExtra("time", time);
                    // The result is set before the database write and finish, so the caller always
                    // receives the "time" extra once validation passes.
                    AppointTimeActivity.this.setResult(1, intent);

                    ContentValues values = new ContentValues();
                    // Seconds are appended so the stored value has the "HH:mm:ss" form that init
                    // parses, for example "09:05:00".
                    values.put("bespokeTime", time + ":" + "00");
                    values.put("superadd", "");
                    // With no mobile number the row is chosen by postNo; otherwise it is chosen by
                    // clientMobiel, so every undone (doneFlags "0") post of that customer under
                    // this shipping code gets the time.
                    if (TextUtils.isEmpty(clientMobiel)) {
                        db.doUpdate("post_info", values,
                                new String[] { "userId", "shippingCode", "postNo", "doneFlags" },
                                new String[] { userId, shippingCode, postNo, "0" });
                    } else {
                        db.doUpdate("post_info", values,
                                new String[] { "userId", "shippingCode", "clientMobiel", "doneFlags" },
                                new String[] { userId, shippingCode, clientMobiel, "0" });
                    }
                    AppointTimeActivity.this.finish();
                } else {
                    Toast.makeText(AppointTimeActivity.this, "预约时间范围为08:00-22:00", 3000).show();
                }

                break;
            case R.id.btn_cancel:
                AppointTimeActivity.this.finish();
                break;
            }
        }
    };

    /**
     * Walks the posts from findAllOrderbyTime in list order and numbers only those whose
     * mClientMobiel equals phoneNumber as 1, 2, 3 and so on. Each number is written to that post's
     * bespokeNo.
     */
    private void orderByTime(SuningStorageDBHelper db, String userId, String phoneNumber, String shippingCode) {
        int bespokeNo = 0;
        List<PostInfo> list = mPostManager.findAllOrderbyTime(userId, shippingCode);
        int length = list.size();
        for (int i = 0; i < length; i++) {
            ContentValues values = new ContentValues();
            if (list.get(i).mClientMobiel.equals(phoneNumber)) {
                bespokeNo += 1;
                values.put("bespokeNo", String.valueOf(bespokeNo));
            }
            // Other customers' posts leave values empty, so no update is issued for them.
            if (values.size() > 0) {
                db.doUpdate("post_Info", values, new String[] { "postNo", "userId", "shippingCode" },
                        new String[] { list.get(i).mPostNo, userId, shippingCode });
            }
        }
    }

    private void init() {
        mBundle = this.getIntent().getExtras();
        // A missing bespokeTime makes split throw NullPointerException.
        String bespokeTime = mBundle.getString("bespokeTime");
        // 19:30:00->[19,30,00]
        String[] timesplit = bespokeTime.split(":");
        // "19:30:00" yields hour 19 from the parsed Date and minute 30 from the split. On
        // ParseException both stay 0 and the picker shows 00:00.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        int hour = 0;
        int min = 0;
        try {
            Date date = sdf.parse(bespokeTime);
            hour = date.getHours();
            if (timesplit.length > 1) {
                min = Integer.parseInt(timesplit[1]);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTimePicker = (TimePicker)findViewById(R.id.timepicker);
        // The 24-hour view makes getCurrentHour return 0–23, the range the OK check is written
        // against.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(min);

        mCancelButton = (Button)findViewById(R.id.btn_cancel);
        mOkButton = (Button)findViewById(R.id.btn_ok);
        mOkButton.setOnClickListener(mButtonClickListener);
        mCancelButton.setOnClickListener(mButtonClickListener);

        mPostManager = new PostManager(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideProgressDialog();
    }
}
