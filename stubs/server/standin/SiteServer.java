/*
 * Stand-in for the site server's (EDS_URL) lwms, deliveryOff and shelf endpoints. Part of the stand-in back end started by StandInServer.
 * Per site (seeded from site.json): packages expected, received, picked up (with delivery number and shelf); deliveries;
 * shelves; return shipments and their packages. Every answer is computed from that state.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SiteServer {

	/** A refused request: message and the sound the reply carries under key (alertMusic / voice). */
	private static final class Refused extends Exception {
		final String key, sound;

		Refused(String message, String key, String sound) {
			super(message);
			this.key = key;
			this.sound = sound;
		}
	}

	private interface Answer {
		Object answer(Site site, Map<String, String> form) throws Exception;
	}

	private static final class Site {
		final Map<String, JSONObject> packages = new TreeMap<>(), deliveries = new TreeMap<>(), shipments = new HashMap<>();
		final List<String> shelves = new ArrayList<>();
	}

	private static final Map<String, Site> SITES = new HashMap<>();

	private SiteServer() {
	}

	/** A copy of one package's state (state, shelf, ...), or null. */
	public static synchronized JSONObject pkg(String siteId, String packId) throws Exception {
		JSONObject p = SITES.get(siteId).packages.get(packId);
		return p == null ? null : new JSONObject(p.toString());
	}

	static void register() throws Exception {
		JSONObject sites = StandInServer.data("site.json").getJSONObject("sites");
		for (Iterator<String> ids = sites.keys(); ids.hasNext(); ) {
			String id = ids.next();
			JSONObject s = sites.getJSONObject(id);
			Site site = new Site();
			for (int i = 0; i < s.getJSONArray("shelves").length(); i++) {
				site.shelves.add(s.getJSONArray("shelves").getString(i));
			}
			for (JSONObject p : items(s.getJSONArray("packages"))) {
				site.packages.put(p.getString("packId"), p);
			}
			for (JSONObject b : items(s.getJSONArray("bulk"))) {
				for (long n = b.getLong("from"); n < b.getLong("from") + b.getInt("count"); n++) {
					String packId = String.format("%020d", n);
					site.packages.put(packId, new JSONObject(b.toString()).put("packId", packId).put("state", "expected"));
				}
			}
			for (JSONObject d : items(s.getJSONArray("deliveries"))) {
				site.deliveries.put(d.getString("deliveryno"), d);
			}
			for (JSONObject m : items(s.getJSONArray("shipments"))) {
				site.shipments.put(m.getString("shpmntNo"), m);
			}
			SITES.put(id, site);
		}

		// 在线接收：一次一个包裹
		lwms("lwms/p/executeLwmsEnterNow.action", (site, f) -> {
			JSONObject p = expected(site, f.get("packId"), "alertMusic");
			p.put("state", "received");
			return bean(p).put("message", "接收成功");
		});
		// 离线下载：未接收的包裹分页
		lwms("lwms/p/getOrderNotEnterList.action", (site, f) -> {
			List<JSONObject> open = new ArrayList<>();
			for (JSONObject p : site.packages.values()) {
				if ("expected".equals(p.getString("state"))) {
					open.add(p);
				}
			}
			int size = Integer.parseInt(f.get("pageSize")), from = (Integer.parseInt(f.get("currentPage")) - 1) * size;
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(open.size(), from + size); i++) {
				list.put(bean(open.get(i)));
			}
			return new JSONObject().put("message", "共" + open.size() + "个包裹").put("list", list);
		});
		// 下载后的下一步：所列包裹中仍待接收的
		lwms("lwms/p/getOrderNextStep.action", (site, f) -> {
			JSONArray list = new JSONArray();
			for (String id : f.get("packId").split(",")) {
				JSONObject p = site.packages.get(id);
				if (p != null && "expected".equals(p.getString("state"))) {
					list.put(bean(p));
				}
			}
			return new JSONObject().put("message", "").put("list", list);
		});
		// 离线上传：一批最多20个，全部可接收才接收
		lwms("lwms/p/executeLwmsEnter.action", (site, f) -> {
			String[] ids = f.get("packId").split(",");
			if (ids.length > 20) {
				throw new Refused("每次最多上传20个包裹", "alertMusic", "错误");
			}
			List<JSONObject> batch = new ArrayList<>();
			for (String id : ids) {
				batch.add(expected(site, id, "alertMusic"));
			}
			for (JSONObject p : batch) {
				p.put("state", "received");
			}
			return new JSONObject().put("message", "接收成功" + ids.length + "个包裹");
		});

		// 返库离站：校验运单，列出其包裹
		lwms("lwms/d/scanShpmntNoDepot.action", (site, f) -> {
			JSONObject m = shipment(site, f.get("shpmntNo"));
			JSONArray list = new JSONArray();
			for (JSONObject p : items(m.getJSONArray("packages"))) {
				list.put(depot(m, p));
			}
			return new JSONObject().put("message", "").put("depotStationList",
					new JSONObject().put("siteNextAttrib", m.getString("siteNextAttrib")).put("newDepotStationList", list));
		});
		lwms("lwms/d/scanPackageNoDepot.action", (site, f) -> {
			JSONObject m = shipment(site, f.get("shpmntNo"));
			String packageNo = f.get("packageNo");
			for (JSONObject other : site.shipments.values()) {
				for (JSONObject p : items(other.getJSONArray("packages"))) {
					if (!packageNo.equals(p.getString("packageNo"))) {
						continue;
					}
					if (other != m) {
						throw new Refused("包裹" + packageNo + "属于运单" + other.getString("shpmntNo"), "alertMusic", "错误");
					}
					if (p.optBoolean("scanned")) {
						throw new Refused("包裹" + packageNo + "已扫描", "alertMusic", "重复");
					}
					p.put("scanned", true);
					return new JSONObject().put("message", "").put("depotStationList", new JSONArray().put(depot(m, p)));
				}
			}
			throw new Refused("包裹" + packageNo + "不存在", "alertMusic", "错误");
		});
		lwms("lwms/d/submitDepotStation.action", (site, f) -> {
			JSONObject m = shipment(site, f.get("shpmntNo"));
			int scanned = 0;
			for (JSONObject p : items(m.getJSONArray("packages"))) {
				scanned += p.optBoolean("scanned") ? 1 : 0;
			}
			if (scanned == 0) {
				throw new Refused("运单" + m.getString("shpmntNo") + "未扫描包裹", "alertMusic", "错误");
			}
			m.put("left", true);
			return new JSONObject().put("message", "运单" + m.getString("shpmntNo") + "离站" + scanned + "个包裹");
		});

		// 提货出站：扫箱码取其交货单的全部包裹
		lwms("lwms-deliveryOff/p/addDispatch.action", (site, f) -> {
			JSONObject p = site.packages.get(f.get("packageno"));
			if (p == null || !p.has("deliveryno")) {
				throw new Refused("包裹" + f.get("packageno") + "不存在", "voice", "错误");
			}
			if ("picked".equals(p.getString("state"))) {
				throw new Refused("包裹" + f.get("packageno") + "已提货", "voice", "重复");
			}
			String inStation = !"received".equals(p.getString("state")) ? "0" : p.has("shelf") ? "2" : "1";
			JSONObject d = site.deliveries.get(p.getString("deliveryno"));
			JSONArray list = new JSONArray();
			for (JSONObject q : packagesOf(site, d)) {
				list.put(goods(d).put("PACKAGECUSTOMER", q.getString("packId")));
			}
			return new JSONObject().put("message", "").put("inStation", inStation)
					.put("voice", "0".equals(inStation) ? "未入站" : "2".equals(inStation) ? p.getString("shelf") : "在站").put("list", list);
		});
		lwms("lwms-deliveryOff/p/getNoPackagenoDeliveryno.action", (site, f) -> {
			JSONArray list = new JSONArray();
			for (JSONObject d : site.deliveries.values()) {
				if (!d.optBoolean("picked") && packagesOf(site, d).isEmpty()) {
					list.put(goods(d).put("PACKAGECUSTOMER", ""));
				}
			}
			return new JSONObject().put("message", "").put("list", list);
		});
		lwms("lwms-deliveryOff/p/deliveryOff.action", (site, f) -> {
			List<JSONObject> chosen = new ArrayList<>();
			for (String dno : f.get("dnos").split(",")) {
				JSONObject d = site.deliveries.get(dno);
				if (d == null || d.optBoolean("picked")) {
					throw new Refused("交货单" + dno + (d == null ? "不存在" : "已提货"), "voice", "错误");
				}
				for (JSONObject p : packagesOf(site, d)) {
					if (!"received".equals(p.getString("state"))) {
						throw new Refused("交货单" + dno + "有包裹未入站", "voice", "错误");
					}
				}
				chosen.add(d);
			}
			for (JSONObject d : chosen) {
				d.put("picked", true);
				for (JSONObject p : packagesOf(site, d)) {
					p.put("state", "picked").remove("shelf");
				}
			}
			return new JSONObject().put("list", new JSONObject().put("message", "提货成功,共" + chosen.size() + "单"));
		});

		// 上架：仓位校验，包裹放上仓位
		services("services/checkstore.action", (site, f) -> {
			shelf(site, f.get("store"));
			return "仓位" + f.get("store") + "校验成功";
		});
		services("services/upshelf.action", (site, f) -> {
			String store = shelf(site, f.get("store"));
			JSONObject p = site.packages.get(f.get("packId"));
			if (p == null || !"received".equals(p.getString("state"))) {
				throw new Refused("包裹" + f.get("packId") + (p == null ? "不存在" : "picked".equals(p.getString("state")) ? "已提货" : "未入站"), null, null);
			}
			if (store.equals(p.optString("shelf"))) {
				throw new Refused("包裹" + f.get("packId") + "已在仓位" + store, null, null);
			}
			p.put("shelf", store);
			return "包裹" + f.get("packId") + "上架到" + store;
		});
	}

	private static String path(String action) {
		return java.net.URI.create(StandInServer.setting("EDS_URL")).getPath() + action;
	}

	/** lwms answers: {"returnCode":"S",...} or {"returnCode":"E","message",sound}. */
	private static void lwms(String action, Answer answer) {
		StandInServer.route(path(action), (form, ex) -> {
			synchronized (SiteServer.class) {
				try {
					return ((JSONObject) answer.answer(site(form, "siteId"), form)).put("returnCode", "S").toString();
				} catch (Refused r) {
					JSONObject e = new JSONObject().put("returnCode", "E").put("message", r.getMessage());
					return (r.key == null ? e : e.put(r.key, r.sound)).toString();
				}
			}
		});
	}

	/** services answers: {"result":boolean,"message"}. */
	private static void services(String action, Answer answer) {
		StandInServer.route(path(action), (form, ex) -> {
			synchronized (SiteServer.class) {
				try {
					return new JSONObject().put("result", true).put("message", answer.answer(site(form, "ztdId"), form)).toString();
				} catch (Refused r) {
					return new JSONObject().put("result", false).put("message", r.getMessage()).toString();
				}
			}
		});
	}

	/** The site named by the form; a user id given must be a site worker's code (ztmdNo) at that site (zexId). */
	private static Site site(Map<String, String> form, String key) throws Exception {
		String siteId = form.get(key), userId = form.get("userId");
		Site site = SITES.get(siteId);
		if (site == null) {
			throw new Refused("站点" + siteId + "不存在", null, null);
		}
		if (userId != null) {
			for (JSONObject user : MainServer.USERS.values()) {
				JSONObject d = user.getJSONObject("userData");
				if (userId.equals(d.optString("ztmdNo")) && siteId.equals(d.optString("zexId"))) {
					return site;
				}
			}
			throw new Refused("用户" + userId + "不属于站点" + siteId, null, null);
		}
		return site;
	}

	/** A package that still waits to be received here. */
	private static JSONObject expected(Site site, String packId, String key) throws Exception {
		JSONObject p = site.packages.get(packId);
		if (p == null) {
			throw new Refused("包裹" + packId + "不存在", key, "错误");
		}
		if (!"expected".equals(p.getString("state"))) {
			throw new Refused("包裹" + packId + "已接收,请勿重复扫描", key, "重复");
		}
		return p;
	}

	private static JSONObject bean(JSONObject p) throws Exception {
		return new JSONObject().put("packId", p.getString("packId")).put("packagecustomer", p.getString("packId"))
				.put("shpmntno", p.getString("shpmntno")).put("packagetransp", p.optString("packagetransp"))
				.put("lineid", p.getString("lineid")).put("weight", p.getString("weight"))
				.put("enterStatus", "expected".equals(p.getString("state")) ? "0" : "1")
				.put("alertMsg", "请放入" + p.getString("lineid") + "线路").put("alertMusic", p.getString("lineid"));
	}

	/** A return shipment of this site that has not left yet. */
	private static JSONObject shipment(Site site, String shpmntNo) throws Exception {
		JSONObject m = site.shipments.get(shpmntNo);
		if (m == null || m.optBoolean("left")) {
			throw new Refused("运单" + shpmntNo + (m == null ? "不存在" : "已离站"), "alertMusic", "错误");
		}
		return m;
	}

	private static JSONObject depot(JSONObject m, JSONObject p) throws Exception {
		return new JSONObject().put("packageNo", p.getString("packageNo")).put("deliveryno", p.getString("deliveryno"))
				.put("orderChangeCode", p.getString("orderChangeCode"))
				.put("newShpmntNo", p.optBoolean("scanned") ? m.getString("shpmntNo") : "");
	}

	private static JSONObject goods(JSONObject d) throws Exception {
		return new JSONObject().put("DELIVERYNO", d.getString("deliveryno")).put("CUSTOMERNAME", d.getString("name"))
				.put("RNAME", d.getString("rname")).put("ADDRESS", d.getString("address")).put("DATEARRIVALPLANNED", d.getString("date"));
	}

	private static List<JSONObject> items(JSONArray array) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) {
			list.add(array.getJSONObject(i));
		}
		return list;
	}

	private static List<JSONObject> packagesOf(Site site, JSONObject d) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject p : site.packages.values()) {
			if (d.getString("deliveryno").equals(p.optString("deliveryno"))) {
				list.add(p);
			}
		}
		return list;
	}

	private static String shelf(Site site, String store) throws Exception {
		if (!site.shelves.contains(store)) {
			throw new Refused("仓位" + store + "不存在", null, null);
		}
		return store;
	}
}
