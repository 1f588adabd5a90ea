package com.mivaro.mobile.storage.addfunction.activity;

import android.os.Bundle;

/**
 * 页面规范
 */
public interface InterfaceActivity {

	/**获取Intent*/
	void initgetIntent();
	
	/**视图加载前*/
	void setContentViewBefore();
	
	/**视图加载*/
	void setContentView(Bundle savedInstanceState);
	
	/**初始化对象*/
	void initUtils();
	
	/**加载头部*/
	void initHead();
	
	/**初始化视图*/
	void initView();
}
