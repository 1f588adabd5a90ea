/*
 * Shows a custom-layout alert with a title, a message and OK and cancel buttons. The constructors
 * and setters only store text, listeners and the outside-touch flag. onCreate inflates the layout
 * and copies the stored values into its views, so values set before the dialog is first shown take
 * effect then. OK runs the caller's listener and then dismisses; cancel dismisses and then runs
 * its listener. Both null listeners are allowed.
 */
package com.mivaro.mobile.storage.addfunction.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

public class DialogCommon extends AlertDialog {

    /**
     * Defaults to true. onCreate uses it for both outside-touch cancel and back-key cancel.
     */
    private boolean canceledOnTouchOutside = true;

    private TextView title, message, ok, cancle;

    private CharSequence title_text, message_text;

    private CharSequence ok_btn, cancle_btn;

    private View.OnClickListener okClickListener;

    private View.OnClickListener negativeClickListener;

    /**
     * Calls the caller's listener first, then dismisses, so the listener still runs while the
     * dialog is showing.
     */
    private View.OnClickListener sureListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (okClickListener != null) {
                okClickListener.onClick(v);
            }
            dismiss();
        }
    };

    /**
     * Dismisses first, then calls the caller's listener.
     */
    private View.OnClickListener cancleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            dismiss();
            if (negativeClickListener != null) {
                negativeClickListener.onClick(v);
            }
        }
    };

    /**
     * Has no cancel listener, so the cancel button only dismisses; button labels stay as the
     * layout sets them.
     */
    public DialogCommon(Context context, CharSequence title_text, CharSequence content_text,
            View.OnClickListener listener) {
        super(context);
        setTitle(title_text);
        setMessage(content_text);
        this.okClickListener = listener;
    }

    public DialogCommon(Context context, CharSequence title_text, CharSequence message_text,
            View.OnClickListener listener, boolean canceledOnTouchOutside) {
        super(context);
        setTitle(title_text);
        setMessage(message_text);
        setOnTouchOutsideCanceled(canceledOnTouchOutside);
        this.okClickListener = listener;
    }

    /**
     * ok and cancle are button labels; they replace the layout text only if they are non-empty.
     */
    public DialogCommon(Context context, CharSequence ok, CharSequence cancle, CharSequence title_text,
            CharSequence message_text, boolean canceledOnTouchOutside, View.OnClickListener okClickListener,
            View.OnClickListener negativeClickListener) {
        super(context);
        setTitle(title_text);
        setMessage(message_text);
        setOnTouchOutsideCanceled(canceledOnTouchOutside);
        this.ok_btn = ok;
        this.cancle_btn = cancle;
        this.okClickListener = okClickListener;
        this.negativeClickListener = negativeClickListener;
    }

    public DialogCommon(Context context, CharSequence title_text, CharSequence message_text,
            boolean canceledOnTouchOutside, View.OnClickListener okClickListener,
            View.OnClickListener negativeClickListener) {
        super(context);
        setTitle(title_text);
        setMessage(message_text);
        setOnTouchOutsideCanceled(canceledOnTouchOutside);
        this.okClickListener = okClickListener;
        this.negativeClickListener = negativeClickListener;
    }

    /**
     * 设置标题
     */
    @Override
    public void setTitle(CharSequence title) {
        this.title_text = title;
    }

    /**
     * 设置内容
     */
    public void setMessage(CharSequence message) {
        this.message_text = message;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        title = (TextView) findViewById(R.id.title);
        message = (TextView) findViewById(R.id.message);
        ok = (TextView) findViewById(R.id.ok);
        // A null or empty label leaves the layout's default button text.
        if (!TextUtils.isEmpty(ok_btn)) {
            ok.setText(ok_btn);
        }
        cancle = (TextView) findViewById(R.id.cancle);
        if (!TextUtils.isEmpty(cancle_btn)) {
            cancle.setText(cancle_btn);
        }
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The same flag controls back-key cancel as well as outside-touch cancel.
        setCancelable(canceledOnTouchOutside);
        title.setText(title_text);
        message.setText(message_text);
        ok.setOnClickListener(sureListener);
        cancle.setOnClickListener(cancleListener);

    }

    /**
     * 
     * @param title_text 标题
     * @param message_text 内容
     */
    public void setContent(CharSequence title_text, CharSequence message_text) {
        // Needs onCreate to have run, because the title and message views are only looked up
        // there.
        title.setText(title_text);
        message.setText(message_text);
    }

    /**
     * 
     * @param title_text 标题
     * @param message_text 内容
     * @param okClickListener 点击确定事件
     */
    public void setContent(CharSequence title_text, CharSequence message_text, View.OnClickListener okClickListener) {
        title.setText(title_text);
        message.setText(message_text);
        // sureListener reads this field on each click, so the new listener is used from the next
        // OK click.
        this.okClickListener = okClickListener;
    }

    /**
     * Only stores the flag; it takes effect in onCreate, so a call after the dialog is created has
     * no effect.
     */
    public void setOnTouchOutsideCanceled(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

}
