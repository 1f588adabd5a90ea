/*
 * Scanner screen that returns the first decoded code to whoever started it. handleDecode records
 * the result, beeps and vibrates, replaces the viewfinder with the result view showing the barcode
 * image, or the app icon when none is given, then sets RESULT_OK with the decoded text and
 * finishes.
 */
package com.mivaro.mobile.storage.addfunction.utils.barcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.Result;
import com.mivaro.mobile.storage.R;

public class DefaultCaptureActivity extends CaptureActivity {

	ImageView barcodeImageView;

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		barcodeImageView = (ImageView) findViewById(R.id.barcode_image_view);
	}

	public void handleDecode(Result rawResult, Bitmap barcode, int rotated) {
		lastResult = rawResult;
		beepManager.playBeepSoundAndVibrate();
		viewfinderView.setVisibility(View.GONE);
		resultView.setVisibility(View.VISIBLE);

		if (barcode == null) {
			barcodeImageView.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.icon));
		} else {
			barcodeImageView.setImageBitmap(barcode);
		}

		Intent intent = new Intent();
		// The caller reads the decoded text under this extra key.
		intent.putExtra("scanResult", rawResult.getText());
		setResult(RESULT_OK, intent);
		finish();
	}
}
