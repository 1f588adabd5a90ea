/*
 * Stand-in for the app's main server (http_prefix): log-on against the seed users. Part of the
 * stand-in back end started by StandInServer.
 */
package standin;

import com.mivaro.mobile.storage.utils.StringTools;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MainServer {

	/** Seed users by user id; passwords change in memory. */
	static final Map<String, JSONObject> USERS = new ConcurrentHashMap<>();

	private MainServer() {
	}

	static String path(String action) {
		return java.net.URI.create(StandInServer.setting("http_prefix")).getPath() + action;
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
			return new JSONObject().put("returnCode", "S").put("returnMsg", "登录成功")
					.put("uploadGPS", user.getString("uploadGPS")).put("userData", user.getJSONObject("userData"))
					.put("rightData", user.getJSONArray("rightData")).toString();
		});
	}
}
