/*
 * Abstract base holding public error-code and store-id fields for subclasses.
 */
package com.mivaro.mobile.storage.pojo;

/**
 * POJO的准超类，其中放一些公用属性
 * 
 */
public abstract class Bean {
	public String errorCode; // 错误信息的代码
	public String storeId; // 门店编号
}
