/*
 * Requests city-level address data for a company and area. setParams stores three codes, and
 * getPostParams sends each one trimmed under its own key to
 * snAndroidStorageAppCollectionCityList.do. The prefix is taken from the storage config's static
 * field.
 */
package com.mivaro.mobile.storage.net.request.json.collection;

import com.mivaro.mobile.storage.config.SuningStorageConfig;
import com.mivaro.mobile.storage.net.bridge.IHttpListener;
import com.mivaro.mobile.storage.net.request.json.IStrutsAction;
import com.mivaro.mobile.storage.net.request.json.JSONRequest;
import com.mivaro.mobile.storage.utils.SuningNameValuePair;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 
 * 获取快速能指配的地址信息;
 */
public class CollectionAddressInfoRequest extends JSONRequest implements IStrutsAction {

	private String mCompanyCode;
	/**
	 * 省编码;
	 */
	private String mAreaCode;

	private String mCollectionType;

	public CollectionAddressInfoRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	@Override
	public String getPrefix() {
		SuningStorageConfig.getConfigInstance();
		return SuningStorageConfig.http_prefix;
	}

	/**
	 * Must be called before getPostParams, with all three values non-null.
	 */
	public void setParams(String companyCode, String areaCode, String collectionType) {
		mCompanyCode = companyCode;
		mCollectionType = collectionType;
		mAreaCode = areaCode;
	}

	@Override
	public String getAction() {
		return "snAndroidStorageAppCollectionCityList.do";
	}

	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// trim() is called on each field directly, so a null code throws NullPointerException
		// here; the three pairs are always added in this order.
		nvps.add(new SuningNameValuePair("companyCode", mCompanyCode.trim()));
		nvps.add(new SuningNameValuePair("areaCode", mAreaCode.trim()));
		nvps.add(new SuningNameValuePair("collectionType", mCollectionType.trim()));
		return nvps;
	}

}
