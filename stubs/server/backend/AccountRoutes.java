// Stand-in backend routes for sign-up: accounts, login, bound phones and SMS codes, kept in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

class AccountRoutes implements Backend.Area {

	/** Accounts by login account (the phone for those made by sign-up). */
	final Map<String, JsonObject> accounts = new ConcurrentHashMap<>();
	/** The last SMS code sent to each phone. */
	final Map<String, String> codes = new ConcurrentHashMap<>();
	private final Random random = new Random();

	@Override
	public void register(Backend b) {
		JsonObject data = b.data.getAsJsonObject("account");
		if (data != null && data.has("accounts")) {
			for (JsonElement e : data.getAsJsonArray("accounts")) {
				accounts.put(e.getAsJsonObject().get("account").getAsString(), e.getAsJsonObject().deepCopy());
			}
		}
		b.route("/user/checkPhone", r -> accounts.containsKey(r.p("phone")) ? fail(1, "该手机号已注册") : ok(null));
		b.route("/user/register", r -> {
			String phone = r.p("phone"), password = r.p("password");
			if (phone == null || phone.isEmpty() || accounts.containsKey(phone)) {
				return fail(1, "该手机号已注册");
			}
			if (password == null || password.length() < 6) {
				return fail(2, "密码长度过短");
			}
			JsonObject a = new JsonObject();
			a.addProperty("uid", b.ids.incrementAndGet());
			a.addProperty("kid", 0);
			a.addProperty("cid", 0);
			a.addProperty("role", r.i("role", 0));
			a.addProperty("relationship", 0);
			a.addProperty("account", phone);
			a.addProperty("password", password);
			a.addProperty("phone", phone);
			a.addProperty("bindingphone", phone);
			a.addProperty("realname", "");
			a.addProperty("nickname", phone);
			accounts.put(phone, a);
			return ok(publicInfo(a));
		});
		b.route("/user/login", r -> {
			JsonObject a = accounts.get(String.valueOf(r.p("account")));
			if (a == null) {
				return fail(1, "账号不存在");
			}
			if (!a.get("password").getAsString().equals(r.p("password"))) {
				return fail(2, "密码错误");
			}
			a.addProperty("clientid", r.p("clientid"));
			return ok(publicInfo(a));
		});
		b.route("/user/getUserInfoByAccount", r -> {
			JsonObject a = accounts.get(String.valueOf(r.p("account")));
			if (a == null) {
				return fail(1, "账号不存在");
			}
			JsonObject back = new JsonObject();
			for (String k : new String[] { "uid", "kid", "cid", "role", "bindingphone" }) {
				back.add(k, a.get(k));
			}
			return ok(back);
		});
		b.route("/user/checkPhoneNew", r -> {
			String phone = r.p("phone");
			if (phone == null || !phone.matches("1[3-9]\\d{9}")) {
				return fail(1, "手机号不正确");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			return ok(null);
		});
		b.route("/user/resetPassword", r -> {
			String phone = r.p("phone"), code = codes.get(String.valueOf(phone));
			if (code == null || !code.equals(r.p("phonecode"))) {
				return fail(1, "验证码错误");
			}
			if (r.p("password") == null || r.p("password").length() < 6) {
				return fail(2, "密码长度过短");
			}
			for (JsonObject a : accounts.values()) {
				if (phone.equals(a.get("bindingphone").getAsString())) {
					a.addProperty("password", r.p("password"));
					codes.remove(phone);
					return ok(null);
				}
			}
			return fail(3, "该手机号未绑定账号");
		});
		b.route("/user/updateClientId", r -> {
			JsonObject a = byUid(r.i("uid", -1));
			if (a == null) {
				return fail(1, "用户不存在");
			}
			a.addProperty("clientid", r.p("clientid"));
			return ok(null);
		});
	}

	/** The account with this uid, or null. */
	JsonObject byUid(int uid) {
		for (JsonObject a : accounts.values()) {
			if (a.get("uid").getAsInt() == uid) {
				return a;
			}
		}
		return null;
	}

	private static JsonObject publicInfo(JsonObject a) {
		JsonObject info = a.deepCopy();
		info.remove("password");
		info.remove("clientid");
		return info;
	}

	static String ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", "");
		o.add("data", data);
		return o.toString();
	}

	static String fail(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o.toString();
	}
}
