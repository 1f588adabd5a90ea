/*
 * Stand-in for the main server's QR-code payment endpoints: pay orders per B2C order id (seeded from pay.json, added by
 * order()), a payment address per QR code on this stand-in (requesting it is how the customer pays: its orders become
 * paid), and the payment status. Part of the stand-in back end started by StandInServer.
 */
package standin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayServer {

	/** Pay order lines (orderItemId, price, saleQty, cmmdtyName ...) per B2C order id. */
	private static final Map<String, JSONArray> ORDERS = new ConcurrentHashMap<>();
	private static final Set<String> PAID = ConcurrentHashMap.newKeySet();
	/** B2C order ids behind each QR code issued. */
	private static final Map<String, List<String>> CODES = new ConcurrentHashMap<>();

	private PayServer() {
	}

	static void register() throws Exception {
		JSONObject seed = StandInServer.data("pay.json").getJSONObject("orders");
		for (Iterator<String> it = seed.keys(); it.hasNext();) {
			String id = it.next();
			ORDERS.put(id, seed.getJSONArray(id));
		}
		StandInServer.route(MainServer.path("appGetScanPayInfo.do"), (f, ex) -> {
			JSONArray list = new JSONArray();
			for (String id : ids(f)) {
				JSONArray lines = ORDERS.getOrDefault(id, new JSONArray());
				for (int i = 0; i < lines.length(); i++) {
					list.put(new JSONObject(lines.getJSONObject(i).toString()).put("b2cOrderId", id).put("paymentStatus", PAID.contains(id) ? "01" : "00"));
				}
			}
			String refused = refused(f, list.length() == 0, "未查询到待支付订单");
			return (refused != null ? reply("E", refused) : reply("S", "查询成功").put("payOrderList", list)).toString();
		});
		StandInServer.route(MainServer.path("appGenerateQRCode.do"), (f, ex) -> {
			List<String> ids = ids(f), known = new ArrayList<>(ids);
			known.retainAll(ORDERS.keySet());
			boolean paid = ids.stream().anyMatch(PAID::contains);
			String refused = refused(f, known.size() < ids.size() || paid, paid ? "订单已支付" : "订单不存在");
			if (refused != null) {
				return reply("E", refused).toString();
			}
			String code = UUID.randomUUID().toString().replace("-", "");
			CODES.put(code, ids);
			return reply("S", "").put("quickResponseAddress", StandInServer.setting("http_prefix") + "scanPay.htm?code=" + code).toString();
		});
		// The customer's phone opens the QR address: the orders of that code are paid.
		StandInServer.route(MainServer.path("scanPay.htm"), (f, ex) -> {
			List<String> ids = CODES.get(f.getOrDefault("code", ""));
			if (ids == null) {
				throw new StandInServer.Status(404);
			}
			PAID.addAll(ids);
			return reply("S", "支付成功").put("b2cOrderIdList", String.join(";", ids)).toString();
		});
		StandInServer.route(MainServer.path("appGetPaymentStatus.do"), (f, ex) -> {
			List<String> paid = ids(f);
			paid.retainAll(PAID);
			String refused = refused(f, paid.isEmpty(), "订单未支付");
			return (refused != null ? reply("E", refused) : reply("S", "支付成功").put("b2cOrderIdList", String.join(";", paid))).toString();
		});
	}

	/** Adds (or replaces) the pay order lines of one B2C order. */
	public static void order(String b2cOrderId, JSONObject... lines) {
		ORDERS.put(b2cOrderId, new JSONArray(java.util.Arrays.asList(lines)));
		PAID.remove(b2cOrderId);
	}

	/** The B2C order ids of b2cOrderIdList ("B1,B2," or "B1;B2"). */
	private static List<String> ids(Map<String, String> f) {
		List<String> ids = new ArrayList<>();
		for (String id : f.getOrDefault("b2cOrderIdList", "").split("[,;]")) {
			if (!id.trim().isEmpty() && !ids.contains(id.trim())) {
				ids.add(id.trim());
			}
		}
		return ids;
	}

	private static String refused(Map<String, String> f, boolean none, String msg) {
		return !MainServer.USERS.containsKey(f.getOrDefault("userId", "")) ? "用户不存在" : ids(f).isEmpty() ? "B2C单号为空" : none ? msg : null;
	}

	private static JSONObject reply(String code, String msg) throws Exception {
		return new JSONObject().put("returnCode", code).put("returnMsg", msg);
	}
}
