/*
 * Posts a courier company code, a structured address, a user id and the position where the address
 * was collected to the address lat/long action under http_prefix. setParams must run first,
 * because the fields have no defaults and getPostParams trims every address field.
 */
package com.mivaro.mobile.storage.net.request.json.senddata;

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
 * 地址信息
 * 
 */
public class SendAddressInfoRequest extends JSONRequest implements IStrutsAction {

	public SendAddressInfoRequest(IHttpListener httpListener) {
		super(httpListener);
	}

	@Override
	public String getPrefix() {
		return SuningStorageConfig.getConfigInstance().http_prefix;
	}

	/**
	 * pUserId comes before the two coordinates in the arguments but after them in the posted form.
	 * None of the values may be null by the time getPostParams runs, since all but the user id are
	 * trimmed there.
	 */
	public void setParams(String companyCode, String attributeCity,
			String attributeArea, String attributeTown, String attributeRoad,
			String attributeLaneway, String doorplateNumber,
			String villageName, String pUserId, String collectionLongitude,String collectionLatitude) {
		mCompanyCode = companyCode;
		mAttributeCity = attributeCity;
		mAttributeArea = attributeArea;
		mAttributeTown = attributeTown;
		mAttributeRoad = attributeRoad;
		mAttributeLaneway = attributeLaneway;
		mDoorplateNumber = doorplateNumber;
		mVillageName = villageName;
		mCollectionLongitude = collectionLongitude;
		mCollectionLatitude = collectionLatitude;
		mUserId = pUserId;
	}

	/**
	 * 快递公司
	 */
	private String mCompanyCode;
	/**
	 * 城市名称
	 */
	private String mAttributeCity;
	/**
	 * 区县
	 */
	private String mAttributeArea;
	/**
	 * 城镇
	 */
	private String mAttributeTown;

	/**
	 * 街道名称
	 */
	private String mAttributeRoad;
	/**
	 * 弄巷
	 */
	private String mAttributeLaneway;
	/**
	 * 门牌号
	 */
	private String mDoorplateNumber;
	/**
	 * 村名称
	 */
	private String mVillageName;
	/**
	 * 其他:采集位置的经度
	 */
	private String mCollectionLongitude;
	/**
	 * 其他:采集位置的纬度
	 */
	private String mCollectionLatitude;
	/**
	 * 用户id
	 */
	private String mUserId;
	
	@Override
	public String getAction() {
		return "snAndroidStorageAppGetAddressLatLong.do";
	}
	
	/**
	 * Eleven pairs are sent, and each address field has its surrounding whitespace removed; for
	 * example " 12 " is posted as "12".
	 */
	@Override
	public List<NameValuePair> getPostParams() {
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		nvps.add(new SuningNameValuePair("companyCode", mCompanyCode.trim()));
		nvps.add(new SuningNameValuePair("attributeCity", mAttributeCity.trim()));
		nvps.add(new SuningNameValuePair("attributeArea", mAttributeArea.trim()));
		nvps.add(new SuningNameValuePair("attributeTown", mAttributeTown.trim()));
		nvps.add(new SuningNameValuePair("attributeRoad", mAttributeRoad.trim()));
		nvps.add(new SuningNameValuePair("attributeLaneway", mAttributeLaneway.trim()));
		nvps.add(new SuningNameValuePair("doorplateNumber", mDoorplateNumber.trim()));
		nvps.add(new SuningNameValuePair("villageName", mVillageName.trim()));
		// An empty coordinate is replaced with "0.00" so the server always gets a number. For
		// example, longitude "" is sent as "0.00" and " 118.78 " as "118.78". A whitespace-only
		// value is not equal to "", so it trims to an empty string instead of becoming "0.00".
		nvps.add(new SuningNameValuePair("collectionLongitude", !"".equals(mCollectionLongitude)?mCollectionLongitude.trim():"0.00"));
		nvps.add(new SuningNameValuePair("collectionLatitude", !"".equals(mCollectionLatitude)?mCollectionLatitude.trim():"0.00"));
		// Only the user id is posted without trimming.
		nvps.add(new SuningNameValuePair("userId", mUserId));
		return nvps;
	}
}
