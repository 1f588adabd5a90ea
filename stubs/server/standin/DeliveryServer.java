/*
 * Stand-in for the main server's delivery endpoints (notifications, task download and receipt, undone list, close remarks,
 * bill closing) and the site server's pick-up points and lockers. Part of the stand-in back end started by StandInServer.
 * Per user shipments and tasks (seeded from delivery.json, changed by dispatch/remove); every change carries a time stamp,
 * so a download after lastTime answers only what changed (A added, U updated, D deleted).
 */
package standin;

import com.mivaro.mobile.storage.utils.StringTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DeliveryServer {

	/** A shipment or a task of one user; close is set once the task is closed. */
	private static final class Rec {
		final String user;
		JSONObject data, close;
		long created, stamp;
		boolean deleted;

		Rec(String user, JSONObject data, long now) {
			this.user = user;
			this.data = data;
			created = stamp = now;
		}
	}

	private static final String[] SECRET = {"clientName", "clientPhone", "clientTele", "clientAddress", "checkCode", "backCode"};
	private static final String SPECS = "L大M中S小";
	private static final Map<String, Rec> SHIPMENTS = new LinkedHashMap<>(), TASKS = new LinkedHashMap<>();
	/** endTime of each user's latest download, until its receipt arrives. */
	private static final Map<String, String> ISSUED = new HashMap<>();
	/** Pick-up points and lockers by code; a locker's compartments are {code, spec, lockId}. */
	private static final Map<String, JSONObject> SITES = new LinkedHashMap<>();
	private static JSONObject data;
	private static long clock, started;

	private DeliveryServer() {
	}

	static void register() throws Exception {
		data = StandInServer.data("delivery.json");
		started = tick();
		JSONObject seed = data.getJSONObject("shipments");
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String user = it.next();
			for (int i = 0; i < seed.getJSONArray(user).length(); i++) {
				dispatch(user, seed.getJSONArray(user).getJSONObject(i));
			}
		}
		JSONArray sites = data.getJSONArray("pickupPoints");
		for (int i = 0; i < sites.length(); i++) {
			JSONObject s = sites.getJSONObject(i), boxes = s.optJSONObject("boxes");
			JSONArray list = new JSONArray();
			for (int n = 0; boxes != null && n < SPECS.length(); n += 2) {
				for (int k = 1; k <= boxes.optInt(SPECS.substring(n, n + 1)); k++) {
					list.put(new JSONObject().put("code", SPECS.charAt(n) + "0" + k).put("spec", SPECS.substring(n, n + 1)).put("lockId", ""));
				}
			}
			SITES.put(s.getString("lockerCode"), s.put("boxes", list));
		}

		// Messages after lastTime: 1 when tasks changed, 2 when the undone list changed, 3 per notice of the company.
		route(MainServer.path("snAndroidStorageAppGetMessageList.do"), f -> {
			String user = f.getOrDefault("userId", ""), last = f.getOrDefault("lastTime", "");
			if (!MainServer.USERS.containsKey(user)) {
				return new JSONObject().put("errorCode", "E").put("errorMsg", "用户不存在").put("endTime", last);
			}
			long tasks = 0, closed = 0;
			for (Rec r : recs(user)) {
				tasks = r.close == null && mark(r, last) != null ? Math.max(tasks, r.stamp) : tasks;
				closed = r.close != null && after(r.close.getLong("at"), last) ? Math.max(closed, r.close.getLong("at")) : closed;
			}
			JSONArray list = new JSONArray();
			if (tasks > 0) {
				list.put(message(tasks, "1", "您有新的任务数据，请及时下载"));
			}
			if (tasks > 0 || closed > 0) {
				list.put(message(Math.max(tasks, closed), "2", "未销单数据有变化"));
			}
			JSONArray notices = data.getJSONArray("notices");
			for (int i = 0; i < notices.length(); i++) {
				if (notices.getJSONObject(i).getString("companyCode").equals(f.get("companyCode")) && after(started, last)) {
					list.put(message(started, "3", notices.getJSONObject(i).getString("msg")));
				}
			}
			return new JSONObject().put("errorCode", "S").put("endTime", stamp(tick())).put("messageList", list);
		});
		route(MainServer.path("appGetTaskAction.do"), f -> {
			String user = f.getOrDefault("userId", ""), last = f.getOrDefault("lastTime", ""), end = stamp(tick());
			if (!MainServer.USERS.containsKey(user)) {
				return new JSONObject().put("returnCode", "E").put("returnMsg", "用户不存在").put("endTime", last);
			}
			JSONArray ships = new JSONArray(), tasks = new JSONArray(), boxes = new JSONArray();
			Set<String> changed = new LinkedHashSet<>();
			for (Rec t : recs(user)) {
				String mark = mark(t, last);
				if (!isTask(t) || t.close != null || mark == null) {
					continue;
				}
				JSONObject o = wire(t, data.getJSONObject("taskDefaults")).put("transmissionMark", mark);
				o.put("recMark", o.has("bespokeTime") ? "" : "Y").put("consignmentDate", o.optString("consignmentDate", date(t.created).substring(0, 10)));
				for (String k : SECRET) {
					if (o.has(k)) {
						o.put(k, StringTools.encrypt(o.getString(k)));
					}
				}
				JSONArray g = (JSONArray) o.remove("boxes");
				for (int i = 0; g != null && !"D".equals(mark) && i < g.length(); i++) {
					boxes.put(new JSONObject().put("createDate", date(t.created)).put("shippingCode", o.get("shippingCode")).put("postPkNo", o.get("postPkNo")).put("GCode", g.get(i)));
				}
				tasks.put(o);
				changed.add(o.getString("shippingCode"));
			}
			for (Rec s : recs(user)) {
				String code = s.data.getString("shippingCode"), mark = mark(s, last);
				if (!isTask(s) && (changed.contains(code) || !last.isEmpty() && mark != null)) {
					ships.put(shipment(s, mark == null ? "U" : mark));
				}
			}
			ISSUED.put(user, end);
			return new JSONObject().put("returnCode", "S").put("returnMsg", "获取任务成功").put("endTime", end).put("taskData", new JSONObject()
					.put("taskSimpleDescraptionList", ships).put("taskDetailList", tasks).put("taskRelationList", boxes));
		});
		// The receipt must confirm the user's latest download; a failure report is recorded and answered E.
		route(MainServer.path("snAndroidStorageAppReturnReceipt.do"), f -> {
			String user = f.getOrDefault("userId", ""), end = ISSUED.get(user);
			if (!"S".equals(f.get("errorCode"))) {
				ISSUED.remove(user);
				return new JSONObject().put("errorCode", "E").put("errorMsg", "已记录下载失败：" + f.getOrDefault("errorMsg", ""));
			}
			if (end == null || !end.equals(f.get("endTime"))) {
				return new JSONObject().put("errorCode", "E").put("errorMsg", "回执无效，请重新下载");
			}
			ISSUED.remove(user);
			return new JSONObject().put("errorCode", "S").put("errorMsg", "");
		});
		// All open tasks of the user (type 1 未销单).
		route(MainServer.path("snAndroidStorageAppGetUnDoneOrUnPostedList.do"), f -> {
			String user = f.getOrDefault("userId", "");
			if (!MainServer.USERS.containsKey(user)) {
				return new JSONObject().put("errorCode", "E").put("errorMsg", "用户不存在");
			}
			JSONArray list = new JSONArray();
			String min = "", max = "";
			for (Rec t : recs(user)) {
				if (isTask(t) && !t.deleted && t.close == null) {
					String day = t.data.optString("consignmentDate", date(t.created).substring(0, 10));
					min = min.isEmpty() || day.compareTo(min) < 0 ? day : min;
					max = day.compareTo(max) > 0 ? day : max;
					JSONObject u = MainServer.USERS.get(user).getJSONObject("userData");
					list.put(new JSONObject().put("clientAddress", t.data.getString("clientAddress")).put("company", u.optString("siteDesc", u.optString("companyCode")))
							.put("merchandiseDesc", t.data.getString("merchandiseName") + "×" + t.data.optString("merchandiseCount", "1"))
							.put("postBillNo", t.data.getString("postPkNo")).put("postDate", day)
							.put("shippingCode", t.data.getString("shippingCode")).put("type", "1").put("sort", String.valueOf(list.length() + 1)));
				}
			}
			return new JSONObject().put("errorCode", "S").put("unDoneList", list).put("lfdatmin", min).put("lfdatmax", max);
		});
		route(MainServer.path("snAndroidStorageAppCloseRemarkList.do"), f -> {
			JSONArray list = data.getJSONObject("remarks").optJSONArray(f.getOrDefault("closeType", ""));
			return list == null ? new JSONObject().put("errorCode", "E").put("errorMsg", "销单类型错误").put("remarkList", new JSONArray())
					: new JSONObject().put("errorCode", "S").put("errorMsg", "").put("remarkList", list);
		});
		route(MainServer.path("snAndroidStorageAppCloseBill.do"), DeliveryServer::closeBill);

		route(eds("lwmsZtdOrZtg/p/querybyarea.action"), f -> {
			String region = f.getOrDefault("regionId", "");
			JSONArray list = new JSONArray();
			for (JSONObject s : SITES.values()) {
				if (s.getString("regionId").equals(region)) {
					list.put(new JSONObject().put("lockerCode", s.get("lockerCode")).put("lockerType", s.get("lockerType"))
							.put("lockerName", s.get("lockerName")).put("lockerLocation", s.get("lockerLocation")));
				}
			}
			return region.isEmpty() ? eds("1", "区域编码为空").put("ztdList", list) : eds("0", "").put("ztdList", list);
		});
		// Per size of the locker: specUse 0 while one of its compartments is free.
		route(eds("eds-tps/p-queryavailablespce/queryAvailableSpec.action"), f -> {
			JSONArray boxes = lockerBoxes(f.get("lockerCode")), list = new JSONArray();
			for (int n = 0; boxes != null && n < SPECS.length(); n += 2) {
				String spec = SPECS.substring(n, n + 1);
				if (free(boxes, spec, null) != null) {
					list.put(new JSONObject().put("specName", SPECS.substring(n + 1, n + 2)).put("specCode", spec).put("specUse", free(boxes, spec, "") != null ? 0 : 1));
				}
			}
			return boxes == null ? eds("1", "自提柜不存在").put("specList", list) : eds("0", "").put("specList", list);
		});
		// Takes a free compartment of the size for lockId (the B2C order); the same order keeps the one it holds.
		route(eds("eds-tps/p-lockztgres/lockZtgResourceBySpec.action"), f -> {
			JSONArray boxes = lockerBoxes(f.get("lockerCode"));
			String lockId = f.getOrDefault("lockId", "");
			if (boxes == null || lockId.isEmpty()) {
				return eds("1", boxes == null ? "自提柜不存在" : "锁定编号为空");
			}
			JSONObject box = held(boxes, lockId);
			box = box != null ? box : free(boxes, f.getOrDefault("specCode", ""), "");
			if (box == null) {
				return eds("1", "该规格格口已满，请选择其他规格");
			}
			box.put("lockId", lockId);
			return eds("0", "已锁定格口" + box.getString("code"));
		});
	}

	/** New or changed shipment (with its "tasks") for a user, as the dispatch centre sends it. */
	public static synchronized void dispatch(String user, JSONObject shipment) throws Exception {
		long now = tick();
		String code = shipment.getString("shippingCode");
		JSONObject head = new JSONObject(shipment.toString());
		JSONArray tasks = (JSONArray) head.remove("tasks");
		put(SHIPMENTS, user + "/" + code, user, head, now);
		for (int i = 0; tasks != null && i < tasks.length(); i++) {
			JSONObject t = tasks.getJSONObject(i).put("shippingCode", code);
			t.put("bespokeNo", t.optString("bespokeNo", String.valueOf(i + 1)));
			put(TASKS, user + "/" + code + "/" + t.getString("postPkNo"), user, t, now);
		}
	}

	/** Withdraws one task, or with postPkNo null the whole shipment and its tasks. */
	public static synchronized void remove(String user, String shippingCode, String postPkNo) {
		long now = tick();
		String key = user + "/" + shippingCode;
		List<Rec> gone = new ArrayList<>();
		for (Map.Entry<String, Rec> e : TASKS.entrySet()) {
			if (e.getKey().equals(key + "/" + postPkNo) || postPkNo == null && e.getKey().startsWith(key + "/")) {
				gone.add(e.getValue());
			}
		}
		if (postPkNo == null && SHIPMENTS.containsKey(key)) {
			gone.add(SHIPMENTS.get(key));
		}
		for (Rec r : gone) {
			r.deleted = true;
			r.stamp = now;
		}
	}

	/** A copy of one task as the server holds it, with "close" (closeType, site, closeBillTime ...) once closed. */
	public static synchronized JSONObject task(String user, String shippingCode, String postPkNo) throws Exception {
		Rec r = TASKS.get(user + "/" + shippingCode + "/" + postPkNo);
		return r == null ? null : new JSONObject(r.data.toString()).put("close", r.close == null ? null : new JSONObject(r.close.toString()));
	}

	/** Copies (as task() gives them) of the tasks of the user's shipment, null when there is no such shipment (OldTaskServer). */
	static synchronized List<JSONObject> tasks(String user, String shippingCode) throws Exception {
		Rec s = SHIPMENTS.get(user + "/" + shippingCode);
		List<JSONObject> list = new ArrayList<>();
		for (Rec t : s == null || s.deleted ? new ArrayList<Rec>() : TASKS.values()) {
			if (t.user.equals(user) && !t.deleted && t.data.getString("shippingCode").equals(shippingCode)) {
				list.add(task(user, shippingCode, t.data.getString("postPkNo")));
			}
		}
		return s == null || s.deleted ? null : list;
	}

	/**
	 * Closes up to ten tasks of one shipment: A when all close, C when some were closed before (successPkNO lists the
	 * rest), B when a task is unknown or nothing is left to close. closeType "" moves the tasks to the pick-up point or
	 * locker "site"; a locker needs a compartment locked for the tasks' B2C order.
	 */
	private static JSONObject closeBill(Map<String, String> f) throws Exception {
		String user = f.getOrDefault("userId", ""), code = f.getOrDefault("shippingCode", ""), type = f.getOrDefault("closeType", "");
		String site = f.getOrDefault("site", "");
		List<Rec> open = new ArrayList<>();
		List<String> closed = new ArrayList<>(), done = new ArrayList<>();
		String[] nos = f.getOrDefault("postPkNo", "").split(";");
		if (nos.length > 10) {
			return closed("B", "一次最多销单10个交货单", "", "");
		} else if (!type.matches("000[1-4]|")) {
			return closed("B", "销单类型错误", "", "");
		} else if (type.isEmpty() && !SITES.containsKey(site)) {
			return closed("B", "自提点不存在", "", "");
		} else if ("0002".equals(type) && f.getOrDefault("closeNextTimeTime", "").trim().isEmpty()) {
			return closed("B", "改期时间为空", "", "");
		}
		for (String no : nos) {
			Rec r = TASKS.get(user + "/" + code + "/" + no);
			if (r == null || r.deleted) {
				return closed("B", "交货单" + no + "不存在", "", "");
			}
			if (r.close == null) {
				open.add(r);
				closed.add(no);
			} else {
				done.add(no);
			}
		}
		JSONArray boxes = lockerBoxes(site);
		if (open.isEmpty()) {
			return closed("B", "交货单" + String.join("、", done) + "已销单", "", "");
		} else if (type.isEmpty() && boxes != null && held(boxes, open.get(0).data.optString("btcOrderNo")) == null) {
			return closed("B", "未锁定自提柜格口", "", "");
		}
		long now = tick();
		for (Rec r : open) {
			r.close = new JSONObject().put("at", now).put("closeType", type).put("site", site).put("remark", f.getOrDefault("remark", ""))
					.put("closeNextTimeTime", f.getOrDefault("closeNextTimeTime", "")).put("closeBillTime", date(now))
					.put("regardNum", f.getOrDefault("regardNum", "")).put("regardSign", f.getOrDefault("regardSign", "")).put("recycleMark", f.getOrDefault("recycleMark", ""))
					.put("images", java.util.stream.Stream.of("1", "2", "3").filter(i -> !f.getOrDefault("closeRejectImage" + i, "").isEmpty()).count())
					.put("where", f.getOrDefault("closeLatitude", "") + "," + f.getOrDefault("closeLongitude", ""));
		}
		return done.isEmpty() ? closed("A", "销单成功", date(now), String.join(";", closed))
				: closed("C", "交货单" + String.join("、", done) + "已销单，其余销单成功", date(now), String.join(";", closed));
	}

	private static JSONObject closed(String code, String msg, String time, String pkNos) throws Exception {
		return new JSONObject().put("errorCode", code).put("errorMsg", msg).put("closeBillTime", time).put("successPkNO", pkNos);
	}

	private interface Answer {
		JSONObject answer(Map<String, String> form) throws Exception;
	}

	private static void route(String path, Answer answer) {
		StandInServer.route(path, (form, ex) -> {
			synchronized (DeliveryServer.class) {
				return answer.answer(form).toString();
			}
		});
	}

	private static String eds(String action) {
		return java.net.URI.create(StandInServer.setting("EDS_URL")).getPath() + action;
	}

	private static JSONObject eds(String subrc, String msg) throws Exception {
		return new JSONObject().put("eSubrc", subrc).put("eMessage", msg);
	}

	private static void put(Map<String, Rec> map, String key, String user, JSONObject data, long now) {
		Rec r = map.get(key);
		if (r == null || r.deleted || r.close != null) {
			map.put(key, new Rec(user, data, now));
		} else {
			r.data = data;
			r.stamp = now;
		}
	}

	private static boolean isTask(Rec r) {
		return r.data.has("postPkNo");
	}

	private static List<Rec> recs(String user) {
		List<Rec> list = new ArrayList<>();
		for (Rec r : TASKS.values()) {
			if (r.user.equals(user)) {
				list.add(r);
			}
		}
		for (Rec r : SHIPMENTS.values()) {
			if (r.user.equals(user)) {
				list.add(r);
			}
		}
		return list;
	}

	/** How a download after lastTime reports the record: A, U, D, or null when it has nothing to say. */
	private static String mark(Rec r, String last) {
		if (last.isEmpty() || !after(r.stamp, last)) {
			return last.isEmpty() && !r.deleted ? "A" : null;
		}
		return r.deleted ? (after(r.created, last) ? null : "D") : after(r.created, last) ? "A" : "U";
	}

	private static JSONObject wire(Rec r, JSONObject defaults) throws Exception {
		JSONObject o = new JSONObject(r.data.toString());
		for (Iterator<String> it = defaults.keys(); it.hasNext();) {
			String k = it.next();
			o.put(k, o.optString(k, defaults.getString(k)));
		}
		return o.put("updateDate", date(r.stamp)).put("userId", r.user);
	}

	/** Shipment head with its totals counted from its open tasks. */
	private static JSONObject shipment(Rec s, String mark) throws Exception {
		int goods = 0, back = 0, drag = 0, pos = 0, cash = 0, pkgs = 0;
		double value = 0;
		for (Rec t : recs(s.user)) {
			JSONObject d = t.data;
			if (isTask(t) && !t.deleted && t.close == null && d.getString("shippingCode").equals(s.data.getString("shippingCode"))) {
				goods += d.optInt("merchandiseCount", 1);
				back += d.optString("backCode").isEmpty() ? 0 : 1;
				drag += "P".equals(d.optString("consignmentType")) ? 1 : 0;
				pos += d.optString("payMentType").startsWith("02") ? 1 : 0;
				cash += d.optString("payMentType").startsWith("03") ? 1 : 0;
				value += d.optString("payMentType").startsWith("03") ? d.optDouble("arrears", 0) : 0;
				pkgs += d.has("boxes") ? d.getJSONArray("boxes").length() : 0;
			}
		}
		JSONObject o = wire(s, new JSONObject().put("shippingNo", "").put("oldExchangeOfNewBill", "0").put("mustCarryIntenertBill", "0"));
		return o.put("modifyType", mark).put("createTime", date(s.created)).put("shippingCollect", "交货单" + goods + "台")
				.put("mustSendMerchandise", String.valueOf(goods)).put("mustCallBackMerchandise", String.valueOf(back))
				.put("mustCarryDragBill", String.valueOf(drag)).put("movePosRepay", String.valueOf(pos)).put("cashRepay", String.valueOf(cash))
				.put("value", String.format("%.2f", value)).put("packageNum", String.valueOf(pkgs)).put("taiNum", String.valueOf(goods));
	}

	private static JSONArray lockerBoxes(String lockerCode) {
		JSONObject s = lockerCode == null ? null : SITES.get(lockerCode);
		return s == null || !"0".equals(s.optString("lockerType")) ? null : s.optJSONArray("boxes");
	}

	/** A compartment of the size held by lockId ("" = a free one, null = any). */
	private static JSONObject free(JSONArray boxes, String spec, String lockId) {
		for (int i = 0; i < boxes.length(); i++) {
			JSONObject b = boxes.optJSONObject(i);
			if (b.optString("spec").equals(spec) && (lockId == null || b.optString("lockId").equals(lockId))) {
				return b;
			}
		}
		return null;
	}

	private static JSONObject held(JSONArray boxes, String lockId) {
		for (int i = 0; i < boxes.length(); i++) {
			if (!lockId.isEmpty() && boxes.optJSONObject(i).optString("lockId").equals(lockId)) {
				return boxes.optJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject message(long at, String type, String msg) throws Exception {
		return new JSONObject().put("date", date(at)).put("type", type).put("msg", msg);
	}

	private static synchronized long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	private static boolean after(long at, String last) {
		return stamp(at).compareTo(last) > 0;
	}

	private static String stamp(long at) {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(at));
	}

	private static String date(long at) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(at));
	}
}
