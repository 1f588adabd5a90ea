/*
 * Displays a single image whose URI arrives as the "uri" string extra. The image is decoded
 * through createThumbnailBitmap with a size of 720. The bitmap is released when the activity is
 * destroyed.
 */
package com.mivaro.mobile.storage.addfunction.activity.deliver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;
import com.mivaro.mobile.storage.utils.SuningFunctionUtils;

/**
 * 图片查看
 *
 */
public class ShowPhotoActivity extends BaseActivity{

    /**
     * Kept in a field so that onDestroy can free it.
     */
    private Bitmap bmp;//photo
    private ImageView imageView;
    @Override
    public void setContentView(Bundle savedInstanceState) {
        super.setContentView(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
    }

    @Override
    public void initHead() {
        super.initHead();
        top_left.setVisibility(View.VISIBLE);
        title.setText("图片");
    }

    @Override
    public void initView() {
        imageView = (ImageView) findViewById(R.id.iv_img);
        getData();
    }

    private void getData(){
        Intent intent = getIntent();
        // If the extra is missing or decoding returns null, the image view stays empty.
        if(intent!= null && intent.hasExtra("uri")){
            String uri = intent.getStringExtra("uri");
            bmp = SuningFunctionUtils.createThumbnailBitmap(Uri.parse(uri), 720, this);
            if(bmp != null){
                imageView.setImageBitmap(bmp);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles only a bitmap that has not been recycled yet, then clears the field so nothing
        // refers to freed pixels.
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
            bmp = null;
        }
    }
}
