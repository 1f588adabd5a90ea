/*
 * Shows the marketing-promotion screen with Android and iOS images; tapping either opens
 * PromotionQrcodeActivity with no extras, so both lead to the same screen. It fills BaseActivity's
 * hooks: setContentView(Bundle) inflates activity_promotion, initHead shows the back button and a
 * fixed title, initView wires the two taps.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

/**
 * 营销推广
 *
 */
public class PromotionActivity extends BaseActivity {

    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_promotion);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        // The title is a fixed string rather than an intent extra, since PersonalActivity starts
        // this screen with no extras.
        title.setText("营销推广");
    }

    @Override
    public void initView() {
        ImageView iv_android = (ImageView) findViewById(R.id.iv_android);
        iv_android.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(PromotionActivity.this, PromotionQrcodeActivity.class, null);
            }
        });
        ImageView iv_ios = (ImageView) findViewById(R.id.iv_ios);
        iv_ios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(PromotionActivity.this, PromotionQrcodeActivity.class, null);
            }
        });
    }

}
