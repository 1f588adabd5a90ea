/*
 * Turns short Chinese province and city names into full administrative names using three lookup
 * tables filled once in the static block. It also starts a location lookup on a new LocateThread
 * built from this instance. Each instance keeps the Handler given to its constructor and a lookup
 * URL built from lookupHost.
 */
package com.mivaro.statistics.tools;

import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class IpLocator{
	static final HashMap<String,String> provinceSuffixes;

	static final List<String> prefectureRegions;

	static final List<String> leagues;

	static{
		provinceSuffixes = new HashMap<String,String>();
		provinceSuffixes.put("昌吉", "昌吉回族自治州");
		provinceSuffixes.put("博尔塔拉", "博尔塔拉蒙古自治州");
		provinceSuffixes.put("巴音郭楞", "巴音郭楞蒙古自治州");
		provinceSuffixes.put("克孜勒苏", "克孜勒苏柯尔克孜自治州");
		provinceSuffixes.put("伊犁", "伊犁哈萨克自治州");
		provinceSuffixes.put("德宏", "德宏傣族景颇族自治州");
		provinceSuffixes.put("怒江傈", "怒江傈僳族自治州");
		provinceSuffixes.put("迪庆", "迪庆藏族自治州");
		provinceSuffixes.put("大理", "大理白族自治州");
		provinceSuffixes.put("楚雄", "楚雄彝族自治州");
		provinceSuffixes.put("红河", "红河哈尼族彝族自治州");
		provinceSuffixes.put("文山", "文山壮族苗族自治州");
		provinceSuffixes.put("西双版纳", "西双版纳傣族自治州");
		provinceSuffixes.put("延边", "延边朝鲜族自治州");


		prefectureRegions = new ArrayList<String>();
		prefectureRegions.add("那曲");
		prefectureRegions.add("阿里");
		prefectureRegions.add("阿克苏");
		prefectureRegions.add("喀什");
		prefectureRegions.add("和田");

		leagues = new ArrayList<String>();
		leagues.add("兴安");
		leagues.add("锡林郭勒");
		leagues.add("阿拉善");
	}

	/** IP 定位服务的主机（host:port），可在启动时改指 */
	public static String lookupHost = "int.dpool.sina.com.cn";

	/**
	 * Built when the instance is constructed, so lookupHost must be changed before an IpLocator is
	 * created for that instance to use the new host.
	 */
	String ipLookupUrl = "http://" + lookupHost + "/iplookup/iplookup.php?format=json";

	Handler handler;

	// 去掉省份名称末尾的"省"，空值返回空字符串
	static String stripProvinceSuffix(String province){
		if (!TextUtils.isEmpty(province)) {
			if (province.endsWith("省")) {
				province = province.substring(0, province.length() - 1);
			}
		} else {
			province = "";
		}
		return province;
	}

	// 将城市简称补全为盟、地区、自治州或市的完整名称
	static String normalizeCityName(String city){
		// Tests run in order: league names get 盟, prefecture regions get 地区, mapped names become
		// their full form, and anything else gets 市 unless it already ends with it. For example,
		// 锡林郭勒 gives 锡林郭勒盟, 杭州 gives 杭州市, and null or empty gives an empty string.
		return !TextUtils.isEmpty(city)
				? leagues.contains(city) ? city + "盟"
				: prefectureRegions.contains(city) ? city + "地区"
				: provinceSuffixes.keySet().contains(city) ? provinceSuffixes.get(city)
				: !city.endsWith("市") ? city + "市" : city : "";
	}

	public IpLocator(final Handler handler){
		this.handler = handler;
	}

	public final void startLookup(){
		new LocateThread(this).start();
	}
}
