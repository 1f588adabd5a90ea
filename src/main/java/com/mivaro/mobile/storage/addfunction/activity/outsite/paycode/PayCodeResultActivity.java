/*
 * Shows the outcome of a payment passed in by intent extras. A returnCode of "S" selects the
 * success images, and any other code, or no code, selects the error images; returnMsg becomes the
 * text, and nothing is shown unless it is present.
 */
package com.mivaro.mobile.storage.addfunction.activity.outsite.paycode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

public class PayCodeResultActivity extends BaseActivity {

	protected TextView result;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_paycode_result);
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("支付结果");
	}

	@Override
	public void initView() {
		result = (TextView) findViewById(R.id.result);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("returnMsg")) {
			// hasExtra is checked first, so a missing code takes the failure branch instead of
			// calling equals.
			if (intent.hasExtra("returnCode")
					&& intent.getStringExtra("returnCode").equals("S")) {
				setResult(intent.getStringExtra("returnMsg"), true);
			} else {
				setResult(intent.getStringExtra("returnMsg"), false);
			}
		}
	}

	/** 设置结果 */
	private void setResult(CharSequence text, boolean isCorrect) {

		// This overload takes text and a flag, unlike Activity's result-code versions. It places
		// one image above the text and another inline before it.
		Bitmap bitmap;
		Drawable drawable;
		if (isCorrect) {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.correct);
			drawable = getResources().getDrawable(R.drawable.pay_correct);
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.error);
			drawable = getResources().getDrawable(R.drawable.pay_error);
		}
		// 这一步必须要做,否则不会显示.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		result.setCompoundDrawables(null, drawable, null, null);
		ImageSpan imgSpan = new ImageSpan(this, bitmap);
		// The span covers all four characters of the placeholder "icon", so the bitmap shows in
		// its place.
		SpannableString spanString = new SpannableString("icon");
		spanString.setSpan(imgSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		result.setText(spanString);
		// The message is parsed as HTML, with a non-breaking space separating it from the inline
		// icon.
		result.append(Html.fromHtml("&nbsp;" + text));
	}
}
