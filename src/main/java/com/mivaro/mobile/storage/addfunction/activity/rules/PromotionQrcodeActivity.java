/*
 * Shows the promotion QR-code screen, inflating activity_promotion_qrcode in
 * setContentView(Bundle) and showing the back button with the same fixed title as
 * PromotionActivity in initHead. initView looks up the Android and iOS images by the same ids
 * PromotionActivity uses in its own layout.
 */
package com.mivaro.mobile.storage.addfunction.activity.rules;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

/**
 * 营销推广二维码
 *
 */
public class PromotionQrcodeActivity extends BaseActivity {
    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_promotion_qrcode);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        // A fixed title keeps the header filled, since PromotionActivity opens this screen with no
        // extras.
        title.setText("营销推广");
    }

    @Override
    public void initView() {
        ImageView iv_android = (ImageView) findViewById(R.id.iv_android);
        iv_android.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView iv_ios = (ImageView) findViewById(R.id.iv_ios);
        iv_ios.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

}
