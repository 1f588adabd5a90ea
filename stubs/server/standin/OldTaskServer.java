/*
 * Stand-in for the main server's endpoints of the older task screens: goods-out of a shipment, the box barcode check
 * against the shipment's boxes, appointment times per task (on-time send) and the pick-up SMS resend. Works on the
 * shipments and tasks DeliveryServer holds. Part of the stand-in back end started by StandInServer.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class OldTaskServer {

	/** Goods-out time per "user/shippingCode". */
	public static final Map<String, String> SENT = new ConcurrentHashMap<>();
	/** {bespokeTime, bespokeNo} per "user/shippingCode/postPkNo" as the last on-time send gave it. */
	public static final Map<String, JSONObject> TIMES = new ConcurrentHashMap<>();
	/** Pick-up SMS sent per "user/shippingCode/postPkNo". */
	public static final Map<String, Integer> SMS = new ConcurrentHashMap<>();

	private OldTaskServer() {
	}

	static void register() {
		StandInServer.route(MainServer.path("snAndroidOutDoor.do"), (f, ex) -> {
			String key = f.get("userId") + "/" + f.get("shippingCode");
			if (DeliveryServer.tasks(f.get("userId"), f.get("shippingCode")) == null) {
				return reply("E", "装运单不存在");
			}
			if (SENT.putIfAbsent(key, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) != null) {
				return reply("E", "该装运单已出库，请勿重复发送");
			}
			return reply("S", "出库成功");
		});
		// The box code must be one of the boxes of the shipment's tasks.
		StandInServer.route(MainServer.path("scanBarCode.htm"), (f, ex) -> {
			List<JSONObject> tasks = DeliveryServer.tasks(f.get("userId"), f.get("shippingCode"));
			String box = f.getOrDefault("boxNum", "");
			for (int i = 0; tasks != null && i < tasks.size(); i++) {
				JSONArray boxes = tasks.get(i).optJSONArray("boxes");
				for (int k = 0; boxes != null && k < boxes.length(); k++) {
					if (boxes.getString(k).equals(box)) {
						return check("s", "箱码" + box + "属于交货单" + tasks.get(i).getString("postPkNo"));
					}
				}
			}
			return check("e", tasks == null ? "装运单不存在" : "箱码" + box + "不属于装运单" + f.get("shippingCode"));
		});
		// Each entry must be an open task of the shipment; entries without a time (no new appointment) change nothing.
		StandInServer.route(MainServer.path("snAndroidStorageAppUpdatePrecontractTime.do"), (f, ex) -> {
			String user = f.get("userId"), code = f.get("shippingCode");
			List<JSONObject> tasks = DeliveryServer.tasks(user, code);
			JSONArray list;
			try {
				list = new JSONObject(f.getOrDefault("precontractTaskList", "")).getJSONArray("precontractTaskList");
			} catch (org.json.JSONException e) {
				return reply("E", "预约数据格式错误");
			}
			Set<String> open = new HashSet<>();
			for (int i = 0; tasks != null && i < tasks.size(); i++) {
				if (tasks.get(i).isNull("close")) {
					open.add(tasks.get(i).getString("postPkNo"));
				}
			}
			for (int i = 0; i < list.length(); i++) {
				if (!open.contains(list.getJSONObject(i).optString("postPkNo"))) {
					return reply("E", "交货单" + list.getJSONObject(i).optString("postPkNo") + "不存在或已销单");
				}
			}
			int n = 0;
			for (int i = 0; i < list.length(); i++) {
				JSONObject t = list.getJSONObject(i);
				if (!t.optString("bespokeTime").isEmpty()) {
					TIMES.put(user + "/" + code + "/" + t.getString("postPkNo"), new JSONObject().put("bespokeTime", t.getString("bespokeTime")).put("bespokeNo", t.optString("bespokeNo")));
					n++;
				}
			}
			return n == 0 ? reply("E", "没有需要发送的预约时间") : reply("S", "准时化发送成功，共" + n + "单");
		});
		StandInServer.route(MainServer.path("snAndroidStorageAppShortMsgUpload.do"), (f, ex) -> {
			String user = f.get("userId"), code = f.get("shippingCode"), no = f.getOrDefault("postPKNo", "");
			List<JSONObject> tasks = DeliveryServer.tasks(user, code);
			for (int i = 0; tasks != null && i < tasks.size(); i++) {
				JSONObject t = tasks.get(i);
				if (t.getString("postPkNo").equals(no)) {
					if (!t.isNull("close")) {
						return reply("E", "交货单" + no + "已销单");
					}
					SMS.merge(user + "/" + code + "/" + no, 1, Integer::sum);
					String phone = t.optString("clientPhone");
					return reply("S", "提货码短信已发送至" + (phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone));
				}
			}
			return reply("E", "交货单" + no + "不存在");
		});
	}

	private static String reply(String code, String msg) throws Exception {
		return new JSONObject().put("errorCode", code).put("errorMsg", msg).toString();
	}

	private static String check(String code, String msg) throws Exception {
		return new JSONObject().put("returnCode", code).put("returnMessage", msg).toString();
	}
}
