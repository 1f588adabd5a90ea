/*
 * Stand-in for the main server's call-before-delivery and address-collection endpoints. Part of the stand-in back end started by StandInServer.
 */
package standin;

import com.mivaro.mobile.storage.utils.StringTools;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves the contact-task, call-log and address endpoints from contact.json. register seeds
 * CONTACTS per user, with the name, phone and address encrypted and one shared due time, then
 * routes handlers that share CONTACTS, PROCESSED, CALLS and ADDRESSES. appGetAdvContact lists a
 * user's unprocessed contacts that became due after lastTime. appProcAdvContact marks them
 * processed only after every submitted result validates, and a processed task is not listed again.
 * The area endpoints walk the company's city, district and town tree through children and
 * grandChild. An address is kept only with a known town, a userId and coordinates in range that
 * are not both zero.
 */
final class ContactServer {

	/** Address submissions received, in order. */
	static final List<JSONObject> ADDRESSES = new CopyOnWriteArrayList<>();
	/** Contacts to call per user (name, phone and address encrypted), each with the time it became due. */
	static final Map<String, List<JSONObject>> CONTACTS = new ConcurrentHashMap<>();
	/** Processing results by userId/postPkNo; a processed task is not pulled again. */
	static final Map<String, JSONObject> PROCESSED = new ConcurrentHashMap<>();
	/** Call records (opLog) received. */
	static final List<JSONObject> CALLS = new CopyOnWriteArrayList<>();

	private ContactServer() {
	}

	static void register() throws Exception {
		JSONObject data = StandInServer.data("contact.json");
		String due = now();
		JSONObject contacts = data.getJSONObject("contacts");
		for (Iterator<String> it = contacts.keys(); it.hasNext();) {
			String user = it.next();
			List<JSONObject> list = new CopyOnWriteArrayList<>();
			JSONArray seed = contacts.getJSONArray(user);
			for (int i = 0; i < seed.length(); i++) {
				JSONObject c = new JSONObject(seed.getJSONObject(i).toString()).put("userId", user).put("due", due);
				for (String k : new String[] {"clientName", "clientPhone", "clientAddress"}) {
					c.put(k, StringTools.encrypt(c.getString(k)));
				}
				list.add(c);
			}
			CONTACTS.put(user, list);
		}
		// Contacts of the user not yet processed that became due after lastTime (all of them when it is empty).
		StandInServer.route(MainServer.path("appGetAdvContact.do"), (form, ex) -> {
			String user = form.getOrDefault("userId", ""), last = form.getOrDefault("lastTime", ""), now = now();
			JSONArray list = new JSONArray();
			for (JSONObject c : CONTACTS.getOrDefault(user, List.of())) {
				if (!PROCESSED.containsKey(user + "/" + c.getString("postPkNo")) && c.getString("due").compareTo(last) > 0) {
					JSONObject o = new JSONObject(c.toString());
					o.remove("due");
					list.put(o);
				}
			}
			return new JSONObject().put("returnCode", "S").put("currentTime", now).put("advContactList", list)
					.put("returnMsg", list.length() == 0 ? "暂无新的电联任务" : "新增" + list.length() + "条电联任务").toString();
		});
		// M001 (deliver) or 0002 (new date yyyyMMdd, time HHmmss and a remark); all results are checked before any is kept.
		StandInServer.route(MainServer.path("appProcAdvContact.do"), (form, ex) -> {
			String user = form.getOrDefault("userId", "");
			JSONArray results = new JSONArray(form.getOrDefault("advContactResultList", "[]"));
			for (int i = 0; i < results.length(); i++) {
				JSONObject r = results.getJSONObject(i);
				String no = r.optString("postPkNo");
				if (find(user, no) == null || PROCESSED.containsKey(user + "/" + no)) {
					return error("转交单" + no + "不存在或已处理");
				}
				boolean later = "0002".equals(r.optString("procStatus"));
				if (!later && !"M001".equals(r.optString("procStatus"))) {
					return error("处理状态错误");
				}
				if (later && (!r.optString("nextDate").matches("\\d{8}") || !r.optString("nextTime").matches("\\d{6}")
						|| r.optString("procRemark").isEmpty())) {
					return error("改期日期、时间或原因不完整");
				}
			}
			if (results.length() == 0) {
				return error("没有提交的交货单");
			}
			for (int i = 0; i < results.length(); i++) {
				PROCESSED.put(user + "/" + results.getJSONObject(i).getString("postPkNo"), results.getJSONObject(i).put("procTime", now()));
			}
			return new JSONObject().put("returnCode", "S").put("returnMsg", "提交成功").toString();
		});
		StandInServer.route(MainServer.path("appLogAdvContact.do"), (form, ex) -> {
			JSONObject log = new JSONObject(form.getOrDefault("opLog", "{}"));
			if (find(log.optString("userId"), log.optString("postPkNo")) == null) {
				return error("转交单不存在");
			}
			CALLS.add(log.put("callTime", now()));
			return new JSONObject().put("returnCode", "S").put("returnMsg", "记录成功").toString();
		});
		// collectionType 1: cities of the company; 2: districts of city areaCode; 3: towns of district areaCode.
		StandInServer.route(MainServer.path("snAndroidStorageAppCollectionCityList.do"), (form, ex) -> {
			JSONArray level = data.getJSONObject("areas").optJSONArray(form.getOrDefault("companyCode", ""));
			String type = form.get("collectionType");
			if (level != null && "2".equals(type)) {
				level = children(level, form.get("areaCode"));
			} else if (level != null && "3".equals(type)) {
				level = grandChild(level, form.get("areaCode"));
			}
			if (level == null) {
				return new JSONObject().put("errorCode", "E").toString();
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < level.length(); i++) {
				JSONObject o = level.getJSONObject(i);
				list.put(new JSONObject().put("remarkKey", o.getString("remarkKey")).put("remarkContent", o.getString("remarkContent")));
			}
			return new JSONObject().put("errorCode", "S").put("remarkList", list).toString();
		});
		// Kept when the town lies in the district of the city of the company and a position was collected.
		StandInServer.route(MainServer.path("snAndroidStorageAppGetAddressLatLong.do"), (form, ex) -> {
			JSONArray cities = data.getJSONObject("areas").optJSONArray(form.getOrDefault("companyCode", ""));
			JSONArray districts = cities == null ? null : children(cities, form.get("attributeCity"));
			JSONArray towns = districts == null ? null : children(districts, form.get("attributeArea"));
			boolean ok = towns != null && children(towns, form.get("attributeTown")) != null
					&& !form.getOrDefault("userId", "").isEmpty() && located(form.get("collectionLatitude"), form.get("collectionLongitude"));
			if (ok) {
				ADDRESSES.add(new JSONObject(form));
			}
			return new JSONObject().put("errorCode", ok ? "S" : "E").toString();
		});
	}

	private static boolean located(String lat, String lon) {
		try {
			double la = Double.parseDouble(lat), lo = Double.parseDouble(lon);
			return Math.abs(la) <= 90 && Math.abs(lo) <= 180 && (la != 0 || lo != 0);
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}

	private static String error(String msg) throws Exception {
		return new JSONObject().put("returnCode", "E").put("returnMsg", msg).toString();
	}

	private static JSONObject find(String user, String postPkNo) throws Exception {
		for (JSONObject c : CONTACTS.getOrDefault(user, List.of())) {
			if (c.getString("postPkNo").equals(postPkNo)) {
				return c;
			}
		}
		return null;
	}

	private static JSONArray children(JSONArray level, String key) throws Exception {
		for (int i = 0; i < level.length(); i++) {
			if (level.getJSONObject(i).getString("remarkKey").equals(key)) {
				JSONArray list = level.getJSONObject(i).optJSONArray("list");
				return list == null ? new JSONArray() : list;
			}
		}
		return null;
	}

	private static JSONArray grandChild(JSONArray cities, String key) throws Exception {
		for (int i = 0; i < cities.length(); i++) {
			JSONArray found = children(cities.getJSONObject(i).getJSONArray("list"), key);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
