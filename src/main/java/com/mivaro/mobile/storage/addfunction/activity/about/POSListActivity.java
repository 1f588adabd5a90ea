/*
 * POS menu screen with two rows: one opens the manual payment screen, the other opens the POS menu
 * screen. BaseActivity's hooks set the layout, header and views.
 */
package com.mivaro.mobile.storage.addfunction.activity.about;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivaro.mobile.storage.R;
import com.mivaro.mobile.storage.addfunction.activity.BaseActivity;

public class POSListActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_pos_pay;//支付
	private TextView tv_pos_menu;//查看菜单
	
	@Override
	public void setContentView(Bundle savedInstanceState) {
		super.setContentView(savedInstanceState);
		setContentView(R.layout.activity_pos_list);
	}
	
	@Override
	public void initUtils() {
		// Adds nothing beyond the base setup.
		super.initUtils();
	}

	@Override
	public void initHead() {
		super.initHead();
		top_left.setVisibility(View.VISIBLE);
		title.setText("POS");
	}
	
	@Override
	public void initView() {
		tv_pos_pay = (TextView) findViewById(R.id.tv_pos_pay);
		tv_pos_menu = (TextView) findViewById(R.id.tv_pos_menu);
		
		tv_pos_pay.setOnClickListener(this);
		tv_pos_menu.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Each row opens its screen through showActivity with no extras; taps on other views are
		// ignored.
		switch (v.getId()) {
		case R.id.tv_pos_menu:
			showActivity(POSListActivity.this, POSMenuActivity.class, null);
			break;
		case R.id.tv_pos_pay:
			showActivity(POSListActivity.this, POSManualPayActivity.class, null);
			break;
		}
	}
}
