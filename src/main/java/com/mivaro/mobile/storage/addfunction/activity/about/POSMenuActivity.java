/*
 * Shows a grid of five transaction names. Tapping one builds the payment-service intent with
 * payIntent, adds apptype and launches it through startPay. The static helpers payIntent, startPay
 * and describe are package-visible, so POSManualPayActivity uses the same launch and result
 * formatting. Results come back in onActivityResult, and describe turns the result code and extras
 * into the text that is shown.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.landicorp.android.eptapi.DeviceService;
import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.SuningStorageApplication;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

import java.text.DecimalFormat;

/**
 * POS菜单：调起支付服务的各项功能，显示其返回结果
 */
public class POSMenuActivity extends BaseActivity {

	/**
	 * The grid position indexes this array, and the chosen entry is sent as transName. Reordering
	 * it changes which transaction each cell starts.
	 */
	private static final String[] TRANS_NAMES = {"签到", "消费", "撤销", "查询", "补登"};
	private static final int REQUEST_POS = 2001;
	private TextView tv_result;

	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_pos);
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("POS菜单");
	}

	@Override
	public void initView() {
		tv_result = (TextView) findViewById(R.id.tv_result);
		GridView grid = (GridView) findViewById(R.id.menuView);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.grid_item_pos, R.id.tv_title, TRANS_NAMES));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 补登与 PayBillActivity 一样走 "wl"，其余银行卡交易走 "yl"
				Intent intent = payIntent(TRANS_NAMES[position]);
				// Only the "补登" entry is sent with "wl". The other four are sent with "yl".
				intent.putExtra("apptype", "补登".equals(TRANS_NAMES[position]) ? "wl" : "yl");
				startPay(POSMenuActivity.this, intent, REQUEST_POS);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_POS) {
			tv_result.setText(describe(resultCode, data));
		}
	}

	/**
	 * 支付服务的调用方式同 PayBillActivity
	 */
	static Intent payIntent(String transName) {
		Intent intent = new Intent();
		// Explicit component: if that package is not installed, the launch throws
		// ActivityNotFoundException, which startPay catches.
		intent.setComponent(new ComponentName("com.landicorp.android.payservice", "com.landicorp.android.payservice.MainActivity"));
		intent.putExtra("transName", transName);
		// The operator id is the logged-in user's id, taken from the application at the moment the
		// intent is built.
		intent.putExtra("operid", SuningStorageApplication.getInstance().getGlobleUserId());
		return intent;
	}

	static void startPay(Activity activity, Intent intent, int requestCode) {
		// Runs before every launch attempt, so it also runs when the service turns out to be
		// missing.
		DeviceService.logout();
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// A missing payment service shows a toast instead of crashing the screen.
			Toast.makeText(activity, "未安装POS支付服务", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 结果：-1 成功（金额为以分计的12位数字），0 失败（reason 为原因）
	 */
	static String describe(int resultCode, Intent data) {
		// Any result other than RESULT_OK (-1), including RESULT_CANCELED (0), is reported as a
		// failure. The reason is appended only when it is non-empty.
		if (resultCode != RESULT_OK) {
			String reason = data == null ? null : data.getStringExtra("reason");
			return TextUtils.isEmpty(reason) ? "交易失败" : "交易失败：" + reason;
		}
		StringBuilder sb = new StringBuilder("交易成功");
		if (data == null) return sb.toString();
		String amount = data.getStringExtra("amount");
		// Example: "000000001230" is parsed as 1230, and 1230 / 100.0 is formatted as "12.30元".
		// The amount line is skipped when the value is empty or not all digits.
		if (!TextUtils.isEmpty(amount) && TextUtils.isDigitsOnly(amount)) {
			sb.append("\n金额：").append(new DecimalFormat("0.00").format(Long.parseLong(amount) / 100.0)).append("元");
		}
		// Fields are appended in this fixed order, each only when its extra is present and
		// non-empty.
		String[][] fields = {{"cardNo", "卡号"}, {"traceNo", "流水号"}, {"referenceNo", "参考号"}, {"date", "日期"}, {"time", "时间"}};
		for (String[] f : fields) {
			String v = data.getStringExtra(f[0]);
			if (!TextUtils.isEmpty(v)) sb.append("\n").append(f[1]).append("：").append(v);
		}
		return sb.toString();
	}
}
