/*
 * Opens a date picker prefilled from a text field.
 */
package com.mivaro.mobile.storage.addfunction.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框
 */
public class DateTimePickerUtils {

    /**
     * 以文本框中的日期（yyyy-MM-dd）为初值弹出日期选择框，文本不是日期时以今天为初值；选中后回调 listener。
     */
    public static void showDate(Context context, TextView textView, DatePickerDialog.OnDateSetListener listener) {
        Calendar c = Calendar.getInstance();
        try {
            // Parsing is lenient and stops after the date, so trailing text is ignored; any
            // failure leaves c at the current time.
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(textView.getText().toString()));
        } catch (Exception e) {
            // 非日期文本：用今天
        }
        // Calendar months are zero-based, as DatePickerDialog expects, so the listener also
        // receives a zero-based month.
        new DatePickerDialog(context, listener, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)).show();
    }
}
