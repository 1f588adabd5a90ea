/*
 * Stand-in for the site server's (EDS_URL) TMS endpoints: site receive, shipment leave-site, truck loading. Part of the stand-in back end started by StandInServer.
 * State seeded from tms.json: packages (site, status X on site / Y gone / "" on the way, scanStatus), shipments
 * (state open = loading, loaded = submitted, left = left the site) and truck schedules per site keyed by days from today.
 */
package standin;

import java.net.URI;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class TmsServer {

	private interface Answer {
		JSONObject answer(Map<String, String> form) throws Exception;
	}

	private static JSONObject packages, shipments, schedules;
	/** Schedule rows per site and date, copied from the seed when a date is first asked for. */
	private static final Map<String, JSONArray> DAYS = new HashMap<>();
	private static int created;

	private TmsServer() {
	}

	static void register() throws Exception {
		JSONObject seed = StandInServer.data("tms.json");
		packages = seed.getJSONObject("packages");
		shipments = seed.getJSONObject("shipments");
		schedules = seed.getJSONObject("schedules");
		route("lwms/p/executeLwmsXDEnterNow.action", TmsServer::receive);
		route("loadingoutForMobile/p/manage.action", TmsServer::leaveList);
		route("loadingoutForMobile/p/scanPackage.action", TmsServer::leaveScan);
		route("loadingoutForMobile/p/loadingOutCommit.action", TmsServer::leaveCommit);
		route("taskScheduling/p/queryTaskSchedulingListForMob.action", f -> {
			JSONArray rows = day(f.get("pickupstoreId"), f.get("zdtday"));
			return ok(rows.length() == 0 ? "当日无班车排班" : "").put("list", rows);
		});
		route("taskScheduling/p/createShpmntForMob.action", TmsServer::create);
		route("smzc/d/queryLoadItemInfoList.action", f -> {
			JSONObject s = shipment(f);
			return s == null ? err("装运不存在") : ok("").put("LIST", loadRows(s.getJSONArray("packages")));
		});
		route("smzc/d/wlscScanPakageNo.action", TmsServer::loadScan);
		route("smzc/d/executeWlscSmzcSubmit.action", f -> {
			JSONObject s = shipment(f);
			String why = s == null ? "装运不存在" : !"open".equals(s.getString("state")) ? "装运已提交"
					: s.getJSONArray("packages").length() == 0 ? "装运无包裹，无法提交" : null;
			if (why == null) {
				s.put("state", "loaded");
			}
			return new JSONObject().put("result", why == null).put("message", why == null ? "提交成功" : why);
		});
	}

	private static void route(String action, Answer a) {
		StandInServer.route(URI.create(StandInServer.setting("EDS_URL")).getPath() + action, (form, ex) -> {
			synchronized (TmsServer.class) {
				return a.answer(form).toString();
			}
		});
	}

	private static JSONObject ok(String msg) throws Exception {
		return new JSONObject().put("eSubrc", "S").put("eMessage", msg);
	}

	private static JSONObject err(String msg) throws Exception {
		return new JSONObject().put("eSubrc", "E").put("eMessage", msg);
	}

	/** The request's shipment when it belongs to the request's site. */
	private static JSONObject shipment(Map<String, String> f) throws Exception {
		JSONObject s = shipments.optJSONObject(f.get("shpmntno"));
		return s != null && s.getString("site").equals(f.get("pickupstoreId")) ? s : null;
	}

	private static int indexOf(JSONArray a, String id) throws Exception {
		for (int i = 0; i < a.length(); i++) {
			if (a.getString(i).equals(id)) {
				return i;
			}
		}
		return -1;
	}

	private static JSONObject receive(Map<String, String> f) throws Exception {
		String id = f.get("packId");
		JSONObject p = packages.optJSONObject(id);
		String why = p == null ? "箱码不存在" : !p.getString("site").equals(f.get("siteId")) ? "非本站包裹"
				: "X".equals(p.getString("status")) ? "重复收货" : null;
		JSONObject r = new JSONObject().put("packId", id);
		if (why != null) {
			return r.put("returnCode", "E").put("message", why).put("alertMusic", "重复收货".equals(why) ? "重复" : "错误");
		}
		p.put("status", "X");
		return r.put("returnCode", "S").put("message", "收货成功").put("alertMsg", "收货成功").put("alertMusic", "成功")
				.put("enterStatus", "1").put("packStatus", "X").put("shpmntno", p.optString("shpmntno"));
	}

	private static JSONObject leaveList(Map<String, String> f) throws Exception {
		JSONObject s = shipment(f);
		String state = s == null ? "" : s.getString("state");
		if (!"loaded".equals(state)) {
			return err(s == null ? "装运不存在" : "open".equals(state) ? "装运未完成装车" : "装运已离站");
		}
		JSONArray list = new JSONArray();
		JSONArray ids = s.getJSONArray("packages");
		for (int i = 0; i < ids.length(); i++) {
			String id = ids.getString(i);
			JSONObject p = packages.getJSONObject(id);
			list.put(new JSONObject().put("packageId", id).put("dnId", p.getString("dnId")).put("address", p.getString("address"))
					.put("status", p.getString("status")).put("scanStatus", p.optInt("scanStatus")));
		}
		return ok("").put("LIST", list);
	}

	private static JSONObject leaveScan(Map<String, String> f) throws Exception {
		JSONObject s = shipment(f);
		String id = f.get("packageId");
		int scan = packages.has(id) ? packages.getJSONObject(id).optInt("scanStatus") : 0;
		boolean revoke = "02".equals(f.get("funcCode"));
		String why = s == null || !"loaded".equals(s.getString("state")) ? "装运不可离站"
				: indexOf(s.getJSONArray("packages"), id) < 0 ? "箱码不属于该装运"
				: !revoke && scan == 1 ? "箱码已扫描" : revoke && scan != 1 ? "箱码未扫描，无法撤销" : null;
		if (why != null) {
			return err(why).put("alertMusic", "箱码已扫描".equals(why) ? "重复" : "错误");
		}
		packages.getJSONObject(id).put("scanStatus", revoke ? 2 : 1);
		if (!revoke) {
			packages.getJSONObject(id).put("status", "X");
		}
		return ok(revoke ? "撤销成功" : "扫描成功").put("alertMusic", revoke ? "撤销" : "成功");
	}

	private static JSONObject leaveCommit(Map<String, String> f) throws Exception {
		JSONObject s = shipment(f);
		if (s == null || !"loaded".equals(s.getString("state"))) {
			return err("装运不可离站");
		}
		JSONArray ids = s.getJSONArray("packages"), left = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			if (packages.getJSONObject(ids.getString(i)).optInt("scanStatus") == 1) {
				left.put(ids.getString(i));
				packages.getJSONObject(ids.getString(i)).put("status", "Y");
			}
		}
		if (left.length() == 0) {
			return err("没有已扫描的箱码，无法离站");
		}
		// packages not scanned stay on site, free for another shipment
		s.put("state", "left").put("packages", left);
		return ok("离站成功");
	}

	private static JSONArray day(String site, String zdtday) throws Exception {
		if (!DAYS.containsKey(site + zdtday)) {
			long offset = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(zdtday));
			JSONObject bySite = schedules.optJSONObject(site);
			JSONArray rows = bySite == null ? null : bySite.optJSONArray(String.valueOf(offset));
			DAYS.put(site + zdtday, new JSONArray(rows == null ? "[]" : rows.toString()));
		}
		return DAYS.get(site + zdtday);
	}

	private static JSONObject create(Map<String, String> f) throws Exception {
		JSONArray rows = day(f.get("pickupstoreId"), f.get("zdtday"));
		JSONObject row = null;
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("zdtseq").equals(f.get("zdtseq"))) {
				row = rows.getJSONObject(i);
			}
		}
		if (row == null) {
			return err("排班不存在");
		}
		if (row.getString("zvehtab").isEmpty()) {
			return err("班车未排班");
		}
		if (row.getString("shpmntno").isEmpty()) {
			String no = String.format("06%08d", ++created);
			shipments.put(no, new JSONObject().put("site", f.get("pickupstoreId")).put("state", "open").put("packages", new JSONArray()));
			row.put("shpmntno", no);
		}
		return ok("装运创建成功").put("shpmntno", row.getString("shpmntno"));
	}

	private static JSONArray loadRows(JSONArray ids) throws Exception {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = packages.getJSONObject(ids.getString(i));
			list.put(new JSONObject().put("packageid", ids.getString(i)).put("dnid", p.getString("dnId")).put("nextsite", p.getString("nextsite")));
		}
		return list;
	}

	private static JSONObject loadScan(Map<String, String> f) throws Exception {
		JSONObject s = shipment(f);
		String id = f.get("packageId");
		JSONObject p = packages.optJSONObject(id);
		boolean remove = "02".equals(f.get("funcCode"));
		String why = s == null ? "装运不存在" : !"open".equals(s.getString("state")) ? "装运已提交" : null;
		if (why == null && remove) {
			why = indexOf(s.getJSONArray("packages"), id) < 0 ? "箱码不在该装运中" : null;
		} else if (why == null) {
			boolean elsewhere = false;
			for (java.util.Iterator<String> no = shipments.keys(); no.hasNext();) {
				elsewhere |= indexOf(shipments.getJSONObject(no.next()).getJSONArray("packages"), id) >= 0;
			}
			why = p == null ? "箱码不存在" : !p.getString("site").equals(f.get("pickupstoreId")) ? "非本站包裹"
					: indexOf(s.getJSONArray("packages"), id) >= 0 ? "箱码已装车" : !"X".equals(p.getString("status")) ? "箱码不在站"
					: elsewhere ? "箱码已装其他装运" : null;
		}
		if (why != null) {
			return err(why).put("alertMusic", "箱码已装车".equals(why) ? "重复" : "错误");
		}
		if (remove) {
			s.getJSONArray("packages").remove(indexOf(s.getJSONArray("packages"), id));
			return ok("").put("message", "删除成功").put("LIST", new JSONArray());
		}
		s.getJSONArray("packages").put(id);
		return ok("装车成功").put("alertMusic", "成功").put("LIST", loadRows(new JSONArray().put(id)));
	}
}
