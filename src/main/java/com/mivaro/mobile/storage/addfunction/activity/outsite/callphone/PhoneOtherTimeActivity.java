/*
 * Collects a new date for a phone-confirmed order. A date picker is required, a time picker is
 * optional, and a reason is chosen from a spinner whose options come from the server. The activity
 * returns these to its caller in a result intent. The spinner text list and the bean list are kept
 * in parallel, offset by one placeholder entry, and the selection listener maps a position back to
 * the bean's key.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.callphone;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.addfunction.bean.CloseBillRemarkBean;
import com.mivaro.mobile.storage.addfunction.http.CommonHttpOriginal;
import com.mivaro.mobile.storage.addfunction.http.InterfaceHttpListener;
import com.mivaro.mobile.storage.addfunction.utils.StringConstants;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 电联改期：选日期、可选时间和改期备注，返回给 ConfirmPhoneActivity
 */
public class PhoneOtherTimeActivity extends BaseActivity implements View.OnClickListener {

    private TextView showDate;
    private TextView showTime;
    private ArrayAdapter<String> adapter;
    /**
     * data is the spinner's text and has one more entry than remarkBeans: data[i + 1] shows
     * remarkBeans[i].
     */
    private final List<String> data = new ArrayList<String>();
    private final List<CloseBillRemarkBean> remarkBeans = new ArrayList<CloseBillRemarkBean>();
    /**
     * An empty key means no reason is selected, and the OK button then refuses to return.
     */
    private String remarkKey = "";

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_call_phone_othertime);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("改期");
    }

    @Override
    public void initView() {
        showDate = (TextView) findViewById(R.id.showDate);
        showTime = (TextView) findViewById(R.id.showTime);
        showDate.setOnClickListener(this);
        showTime.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        Spinner spinner = (Spinner) findViewById(R.id.sp_remark);
        adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, data);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Position 0 is the placeholder and clears the key. Position 3, for example, takes the
            // key of remarkBeans[2].
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 第一项是 "请选择"
                remarkKey = position > 0 ? remarkBeans.get(position - 1).getRemarkKey() : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                remarkKey = "";
            }
        });
        // The option lists start empty and are filled only when this request succeeds. Until then
        // no reason can be chosen.
        CommonHttpOriginal.getInstance().closeBillRemark("0002", new InterfaceHttpListener() {
            @Override
            public void onHttpSuccess(final Object result, Object... bindObj) {
                // The lists and adapter are changed inside runOnUiThread, so the spinner is only
                // updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        remarkBeans.clear();
                        remarkBeans.addAll((List<CloseBillRemarkBean>) result);
                        data.clear();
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

    @Override
    public void onClick(View v) {
        // The current time is used both for the pickers' initial values and as the earliest date
        // allowed.
        Calendar c = Calendar.getInstance();
        switch (v.getId()) {
            case R.id.showDate:
                DatePickerDialog dateDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // DatePicker months start at 0, hence the +1: month 0, day 5 gives
                        // "-01-05". Locale.US keeps the digits ASCII whatever the device locale
                        // is.
                        showDate.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
                    }
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                // The minimum is set just before now, so earlier days are disabled and today stays
                // selectable.
                dateDialog.getDatePicker().setMinDate(c.getTimeInMillis() - 1000);
                dateDialog.show();
                break;
            case R.id.showTime:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        // The dialog uses 24-hour mode, so hour 9, minute 5 gives "09:05".
                        showTime.setText(String.format(Locale.US, "%02d:%02d", hour, minute));
                    }
                }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
                break;
            case R.id.btn_ok:
                String date = showDate.getText().toString();
                String time = showTime.getText().toString();
                // A date is checked first, then a reason; the time may be left empty.
                if (TextUtils.isEmpty(date)) {
                    contextViewUtils.showToastShort("请选择改期日期");
                } else if (TextUtils.isEmpty(remarkKey)) {
                    contextViewUtils.showToastShort("请选择改期备注");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("date", date);
                    // The time extra is added only when set, so the caller must allow for its
                    // absence.
                    if (!TextUtils.isEmpty(time)) {
                        intent.putExtra("time", time);
                    }
                    intent.putExtra("remarkKey", remarkKey);
                    // The result carries the date, the optional time and the reason key.
                    setResult(StringConstants.RESULT_CODE, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
