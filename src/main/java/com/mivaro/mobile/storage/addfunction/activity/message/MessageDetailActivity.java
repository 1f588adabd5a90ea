/*
 * Shows one message from the extras that MessageActivity puts in its Intent, marks it read in the
 * message_info table as soon as it opens, and offers deletion behind a confirmation dialog. The
 * title bar action and btn_delete both lead to dialogDelete, while btn_back just closes the page.
 * The message id and user id read in init are the keys for both the read update and the delete.
 */
package com.mivaro.mobile.storage.addfunction.activity.message;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageActivity;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.utils.ContextViewUtils;
import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.config.SuningStorageDBHelper;
import com.mivaro.mobile.storage.manager.message.MessageManager;

/**
 *
 * 类名称：MessageDetailActivity
 */
public class MessageDetailActivity extends SuningStorageActivity {
    private ContextViewUtils contextViewUtils;
    private Button btn_back;
    private Button btn_delete;
    private TextView mDate;
    private TextView mTime;
    private TextView mContent;
    private String mMessageID;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_details);
        setSubPageTitleNew("消息详情", "删除", true, true, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialogDelete();

            }
        });
        contextViewUtils = new ContextViewUtils(this);
        init();
    }

    /**
     * 删除对话框
     */

    void dialogDelete() {
        contextViewUtils.dialogCommon("提示",
                "确认删除该消息?", new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Deletion and finish happen only when the global user id is non-empty;
                        // otherwise confirming leaves the page open.
                        if (!TextUtils.isEmpty(SuningStorageApplication.getInstance().getGlobleUserId())) {
                            MessageManager mMessageManager = new MessageManager(MessageDetailActivity.this);
                            mMessageManager.delete(mMessageID,SuningStorageApplication.getInstance().getGlobleUserId());
                            finish();
                        }

                    }

                });
    };

    /**
     * Shared by the back and delete buttons and dispatched on the view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_delete:// 删除按钮
                    // 删除事件
                    dialogDelete();
                    break;

                case R.id.btn_back:// 返回按钮
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    private void init() {
        mDate = (TextView) findViewById(R.id.messagedate);
        mTime = (TextView) findViewById(R.id.messagetime);
        mContent = (TextView) findViewById(R.id.messageContent);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_delete = (Button) findViewById(R.id.btn_delete);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The date and time arrive already formatted by the list as yy-MM-dd and HH:mm.
        mDate.setText(bundle.getString("date"));
        mTime.setText(bundle.getString("time"));
        mContent.setText(bundle.getString("content"));
        // getInt yields 0 when messageID is absent; the id becomes a String because the delete and
        // update calls take strings.
        mMessageID = String.valueOf(bundle.getInt("messageID"));
        mUserId = SuningStorageApplication.getInstance().getGlobleUserId();
        btn_back.setOnClickListener(mOnClickListener);
        btn_delete.setOnClickListener(mOnClickListener);
        // 标记为已读
        SuningStorageDBHelper dbHelper = SuningStorageConfig.getConfigInstance().getDBHelper();
        ContentValues values = new ContentValues();
        values.put("readFlag", true);
        // Sets readFlag on the row that matches both the current user id and this message id; the
        // key names and their values are given in matching order.
        dbHelper.doUpdate("message_info", values, new String[]{"userId", "messageID"}, new String[]{mUserId, mMessageID});

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the inherited progress dialog each time the page resumes.
        hideProgressDialog();
    }

}
