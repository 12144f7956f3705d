// Stand-in backend routes for red bags and wallet: red-bag events and rewards from the data file,
// the rewards the posts entered earn and the withdrawal applications kept in memory; balances computed from them.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RedbagRoutes implements Backend.Area {

	/** Red-bag events by id (data file). */
	final Map<Integer, JsonObject> events = new LinkedHashMap<>();
	/** Rewards (data file, then one per post entered): uid, id, title, price, state (0 checking, 1 granted, 2 refused), date, url. */
	final List<JsonObject> rewards = new ArrayList<>();
	/** Withdrawal applications: uid, id, price, state (0 checking, 1 done, 2 failed), date, account, phone. */
	final List<JsonObject> withdraws = new ArrayList<>();
	BigDecimal minimum = BigDecimal.ONE;
	String tip = "";

	@Override
	public void register(Backend b) {
		JsonObject data = b.data.getAsJsonObject("redbags");
		if (data.has("events")) {
			for (JsonElement e : data.getAsJsonArray("events")) {
				events.put(e.getAsJsonObject().get("eventid").getAsInt(), e.getAsJsonObject());
			}
		}
		if (data.has("rewards")) {
			for (JsonElement e : data.getAsJsonArray("rewards")) {
				JsonObject r = e.getAsJsonObject().deepCopy();
				r.addProperty("id", b.ids.incrementAndGet());
				rewards.add(r);
			}
		}
		if (data.has("minimum")) {
			minimum = new BigDecimal(data.get("minimum").getAsString());
		}
		if (data.has("tip")) {
			tip = data.get("tip").getAsString();
		}

		b.route("/reward/summary", r -> {
			int uid = r.i("uid", 0);
			JsonObject s = new JsonObject();
			s.addProperty("balance", balance(uid).toPlainString());
			s.addProperty("count", mine(rewards, uid).size());
			s.addProperty("tip", tip);
			s.addProperty("accounttype", "1");
			List<JsonObject> w = mine(withdraws, uid);
			s.addProperty("payaccount", w.isEmpty() ? "" : w.get(w.size() - 1).get("account").getAsString());
			s.addProperty("contract", w.isEmpty() ? "" : w.get(w.size() - 1).get("phone").getAsString());
			s.addProperty("withdraw", minimum.toPlainString());
			return ok("", s);
		});
		b.route("/reward/history", r -> page(mine(rewards, r.i("uid", 0)), r));
		b.route("/reward/extractRecord", r -> page(mine(withdraws, r.i("uid", 0)), r));
		b.route("/reward/extractApply", r -> {
			int uid = r.i("uid", 0);
			BigDecimal money;
			try {
				money = new BigDecimal(r.p("money"));
			} catch (RuntimeException e) {
				return fail("金额格式不正确");
			}
			if (uid == 0) {
				return fail("请先登录");
			} else if (r.p("account") == null || r.p("account").isEmpty()) {
				return fail("请填写支付宝账号");
			} else if (money.compareTo(minimum) < 0) {
				return fail("每笔提现至少为" + minimum.toPlainString() + "元");
			} else if (money.compareTo(balance(uid)) > 0) {
				return fail("余额不足");
			}
			JsonObject w = new JsonObject();
			w.addProperty("uid", uid);
			w.addProperty("id", b.ids.incrementAndGet());
			w.addProperty("price", money.toPlainString());
			w.addProperty("state", 0);
			w.addProperty("date", now());
			w.addProperty("account", r.p("account"));
			w.addProperty("phone", r.p("phone") == null ? "" : r.p("phone"));
			withdraws.add(w);
			return ok("提现申请已提交，" + money.toPlainString() + "元将在3个工作日内转入支付宝" + r.p("account"), null);
		});
		b.route("/event/createPost", r -> {
			int uid = r.i("uid", 0);
			JsonObject event = events.get(r.i("eventid", 0));
			if (event == null) {
				return fail("活动不存在");
			} else if (event.has("type") && event.get("type").getAsInt() != r.i("type", 0)) {
				return fail("作品类型与活动不符");
			} else if (empty(r.p("title")) || empty(r.p("content")) || empty(r.p("fileurl"))) {
				return fail("作品不完整");
			}
			int postid = b.ids.incrementAndGet();
			// the post earns the event's red bag, granted once the post is checked
			JsonObject reward = new JsonObject();
			reward.addProperty("uid", uid);
			reward.addProperty("id", b.ids.incrementAndGet());
			reward.addProperty("title", event.get("title").getAsString());
			reward.addProperty("price", event.get("price").getAsString());
			reward.addProperty("state", 0);
			reward.addProperty("date", now());
			if (event.has("url")) {
				reward.addProperty("url", event.get("url").getAsString());
			}
			rewards.add(reward);
			JsonObject d = new JsonObject();
			d.addProperty("postid", postid);
			d.addProperty("price", event.get("price").getAsString());
			return ok("", d);
		});
	}

	/** Granted rewards less the withdrawals not failed. */
	BigDecimal balance(int uid) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject r : mine(rewards, uid)) {
			if (r.get("state").getAsInt() == 1) {
				sum = sum.add(new BigDecimal(r.get("price").getAsString()));
			}
		}
		for (JsonObject w : mine(withdraws, uid)) {
			if (w.get("state").getAsInt() != 2) {
				sum = sum.subtract(new BigDecimal(w.get("price").getAsString()));
			}
		}
		return sum;
	}

	static List<JsonObject> mine(List<JsonObject> all, int uid) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject o : all) {
			if (o.get("uid").getAsInt() == uid) {
				list.add(o);
			}
		}
		return list;
	}

	/** Newest first, `size` a page; nextid -1 starts, the answer's nextid is the last id sent, 0 at the end. */
	static String page(List<JsonObject> list, Backend.Req r) {
		int size = r.i("size", 10);
		int nextid = r.i("nextid", -1);
		List<JsonObject> out = new ArrayList<>();
		boolean more = false;
		for (int i = list.size() - 1; i >= 0; i--) {
			JsonObject o = list.get(i);
			if (nextid > 0 && o.get("id").getAsInt() >= nextid) {
				continue;
			}
			if (out.size() == size) {
				more = true;
				break;
			}
			out.add(o);
		}
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", "");
		o.add("data", Backend.GSON.toJsonTree(out));
		o.addProperty("nextid", more ? out.get(out.size() - 1).get("id").getAsInt() : 0);
		return o.toString();
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	static String ok(String msg, JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", msg);
		o.add("data", data);
		return o.toString();
	}

	static String fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1);
		o.addProperty("msg", msg);
		return o.toString();
	}
}
