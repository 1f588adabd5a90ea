/*
 * A ProgressDialog whose content is a custom layout with one message view. The message text is
 * kept in a field, so setMsg works before and after the dialog is created: onCreate applies the
 * stored text, and later calls update the view directly.
 */
package com.mivaro.mobile.storage.addfunction.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;

public class MyProgressDialog extends ProgressDialog {

    private TextView message;

    private Context context;

    private CharSequence msg;

    /**
     * Before onCreate the view is still null, so the text is only stored and shown when the layout
     * is inflated.
     */
    public void setMsg(CharSequence msg) {
        this.msg = msg;

        if (message != null)
            message.setText(msg);
    }

    /**
     * Leaves the message null, so the view shows no text until setMsg is called.
     */
    public MyProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    public MyProgressDialog(Context context, CharSequence msg) {
        super(context);
        this.context = context;
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.progress_dialog_custom);
        message = (TextView) findViewById(R.id.message);
        message.setVisibility(View.VISIBLE);
        message.setText(msg);
    }

}
