/*
 * Stand-in for the app's main server (http_prefix): log-on, log-off and password change against the
 * seed users, GPS points per device, and the version file (UPDATE_URL) from account.json. Part of
 * the stand-in back end started by StandInServer.
 */
package standin;

import com.mivaro.mobile.storage.utils.StringTools;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainServer {

	/** Seed users by user id; passwords change in memory. */
	static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();
	/** Users logged on and not yet logged off. */
	static final Set<String> ONLINE = ConcurrentHashMap.newKeySet();
	/** GPS points received, per device (imei). */
	public static final Map<String, List<JSONObject>> GPS = new ConcurrentHashMap<>();

	private MainServer() {
	}

	static String path(String action) {
		return URI.create(StandInServer.setting("http_prefix")).getPath() + action;
	}

	static void register() throws Exception {
		JSONArray users = StandInServer.seed().getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			USERS.put(users.getJSONObject(i).getJSONObject("userData").getString("userId"), users.getJSONObject(i));
		}
		StandInServer.route(path("appLoginAction.do"), (form, ex) -> {
			JSONObject user = USERS.get(StringTools.decrypt(form.get("userId")));
			if (user == null || !user.getString("password").equals(StringTools.decrypt(form.get("password")))) {
				return new JSONObject().put("returnCode", "E").put("returnMsg", "用户名或密码错误").toString();
			}
			ONLINE.add(user.getJSONObject("userData").getString("userId"));
			return new JSONObject().put("returnCode", "S").put("returnMsg", "登录成功")
					.put("uploadGPS", user.getString("uploadGPS")).put("userData", user.getJSONObject("userData"))
					.put("rightData", user.getJSONArray("rightData")).toString();
		});
		StandInServer.route(path("snAndroidStorageAppLogout.do"), (form, ex) -> ONLINE.remove(form.getOrDefault("userId", ""))
				? new JSONObject().put("returnCode", "S").put("returnMsg", "注销成功").toString()
				: new JSONObject().put("returnCode", "E").put("returnMsg", "用户未登录").toString());
		StandInServer.route(path("snAndroidStorageAppUserUpdatePwd.do"), (form, ex) -> {
			JSONObject user = USERS.get(StringTools.decrypt(form.getOrDefault("userId", "")));
			if (user == null || !user.getString("password").equals(StringTools.decrypt(form.getOrDefault("oldPassword", "")))) {
				return new JSONObject().put("returnCode", "E").put("returnMsg", "原密码错误").toString();
			}
			user.put("password", StringTools.decrypt(form.getOrDefault("newPassword", "")));
			return new JSONObject().put("returnCode", "S").put("returnMsg", "修改密码成功").toString();
		});
		StandInServer.route(path("snAndroidStorageGPSdata.do"), (form, ex) -> {
			try {
				Double.parseDouble(form.get("latitude"));
				Double.parseDouble(form.get("longitude"));
			} catch (RuntimeException e) {
				return new JSONObject().put("errorCode", "E").put("errorMsg", "坐标无效").toString();
			}
			GPS.computeIfAbsent(form.getOrDefault("imei", ""), k -> new CopyOnWriteArrayList<>()).add(new JSONObject(form));
			return new JSONObject().put("errorCode", "S").toString();
		});
		// The version file: the latest release and where to download it.
		URI update = URI.create(StandInServer.setting("UPDATE_URL"));
		JSONObject release = StandInServer.data("account.json").getJSONObject("release");
		StandInServer.route(update.getPath(), (form, ex) -> new JSONObject().put("version", release.getString("version"))
				.put("downloadAddr", update.resolve(release.getString("file")).toString()).toString());
	}
}
