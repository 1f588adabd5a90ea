/*
 * Reads an amount in yuan, converts it to whole fen, and starts the payment service's "消费"
 * transaction with POSMenuActivity's shared helpers. The service's reply comes back in
 * onActivityResult, and POSMenuActivity.describe turns it into text.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * POS手工支付：输入金额后调起支付服务消费
 */
public class POSManualPayActivity extends BaseActivity {

	/**
	 * Same value as POSMenuActivity's code. Results return only to the activity that started the
	 * request, so the two do not mix.
	 */
	private static final int REQUEST_PAY = 2001;
	private EditText menoy;
	private TextView tv_result;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_pos_input);
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("手工支付");
	}

	@Override
	public void initView() {
		menoy = (EditText) findViewById(R.id.menoy);
		tv_result = (TextView) findViewById(R.id.tv_result);
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pay();
			}
		});
	}

	private void pay() {
		long fen;
		try {
			// Example: "12.3" becomes 1230. "12.345" moves to 1234.5, so longValueExact throws.
			// Empty or non-numeric text throws too. Every throw leaves fen at 0 and shows the
			// toast.
			fen = new BigDecimal(menoy.getText().toString().trim()).movePointRight(2).longValueExact();
		} catch (Exception e) {
			fen = 0;
		}
		// Zero and negative amounts are rejected together with input that cannot be parsed.
		if (fen <= 0) {
			contextViewUtils.showToastShort("请输入正确的金额");
			return;
		}
		Intent intent = POSMenuActivity.payIntent("消费");
		intent.putExtra("apptype", "yl");
		intent.putExtra("paytype", "1");// 交易方式，必须传1
		// 金额同支付服务的格式：以分计，12位补零
		intent.putExtra("amount", String.format(Locale.US, "%012d", fen));
		// Clears the previous transaction's text before the new launch.
		tv_result.setText("");
		POSMenuActivity.startPay(this, intent, REQUEST_PAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PAY) {
			tv_result.setText(POSMenuActivity.describe(resultCode, data));
		}
	}
}
