// Stand-in backend routes for home screen, messages, contacts, H5 bundle.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Messages, top news, version, contacts and public accounts come from the data file's "home" part;
 * the state kept is which messages each user has read and which public accounts each user has
 * subscribed to. The H5 bundle is zipped from the data file's files on request.
 */
class HomeRoutes implements Backend.Area {

	/** uid -> pmids marked read */
	final Map<Integer, Set<Integer>> read = new HashMap<>();
	/** uid -> (publicid -> subscription) changed by the user */
	final Map<Integer, Map<Integer, Integer>> booked = new HashMap<>();

	@Override
	public void register(Backend b) {
		JsonObject home = b.data.has("home") ? b.data.getAsJsonObject("home") : new JsonObject();
		b.route("/msg/getNewMessage", r -> ok(messages(home, r.i("uid", 0), false)));
		b.route("/msg/getConversationMessages", r -> ok(messages(home, r.i("uid", 0), true)));
		b.route("/msg/updateMessageStatus", r -> {
			Set<Integer> done = read.computeIfAbsent(r.i("uid", 0), k -> new HashSet<>());
			for (String pmid : r.p("pmids").split(",")) {
				done.add(Integer.parseInt(pmid.trim()));
			}
			return ok(null);
		});
		b.route("/pub/getTopNews", r -> {
			JsonArray news = new JsonArray();
			for (JsonElement e : array(home, "topnews")) {
				JsonObject n = e.getAsJsonObject();
				if ((!n.has("kid") || n.get("kid").getAsInt() == r.i("kid", 0)) && (!n.has("role") || n.get("role").getAsInt() == r.i("role", 0))) {
					news.add(n);
				}
			}
			return ok(news);
		});
		b.route("/pub/getVersionInfo", r -> home.has("version") ? ok(home.get("version")) : fail("没有版本信息"));
		b.route("/contacts/getContacts", r -> {
			JsonObject contacts = home.has("contacts") ? home.getAsJsonObject("contacts").deepCopy() : new JsonObject();
			contacts.add("publics", publics(home, r.i("uid", 0)));
			return ok(contacts);
		});
		b.route("/public/getPublics", r -> ok(publics(home, r.i("uid", 0))));
		b.route("/public/bookPublicAccount", r -> {
			int publicid = r.i("publicid", 0);
			int book = r.i("book", 0);
			for (JsonElement e : array(home, "publics")) {
				JsonObject p = e.getAsJsonObject();
				if (p.get("publicid").getAsInt() == publicid) {
					if (book == 0 && p.has("fixed") && p.get("fixed").getAsInt() == 1) {
						return fail("该公众号不能取消订阅");
					}
					booked.computeIfAbsent(r.i("uid", 0), k -> new HashMap<>()).put(publicid, book == 1 ? 1 : 0);
					return ok(null);
				}
			}
			return fail("公众号不存在");
		});
		// The H5 bundle: the version and the URL of its zip (sent bare, not in the code/msg/data envelope).
		b.route("/pub/geth5update", r -> {
			JsonObject h5 = home.has("h5") ? home.getAsJsonObject("h5") : new JsonObject();
			JsonObject answer = new JsonObject();
			answer.addProperty("version", h5.has("version") ? h5.get("version").getAsFloat() : 0f);
			answer.addProperty("url", "http://" + r.host + "/h5/" + r.p("module") + ".zip");
			return answer.toString();
		});
		b.route("/h5/", r -> {
			JsonObject files = home.has("h5") ? home.getAsJsonObject("h5").getAsJsonObject("files") : new JsonObject();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				for (Map.Entry<String, JsonElement> f : files.entrySet()) {
					zip.putNextEntry(new ZipEntry(f.getKey()));
					zip.write(f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
					zip.closeEntry();
				}
			}
			return bytes.toByteArray();
		});
	}

	/** The user's messages by kind: unread ones, or (history) the read public-account ones. */
	private JsonObject messages(JsonObject home, int uid, boolean history) {
		Set<Integer> done = read.getOrDefault(uid, new HashSet<>());
		JsonObject news = new JsonObject();
		for (String kind : new String[] { "friends", "publics", "systems" }) {
			news.add(kind, new JsonArray());
		}
		for (JsonElement e : array(home, "messages")) {
			JsonObject m = e.getAsJsonObject().deepCopy();
			boolean isRead = done.contains(m.get("pmid").getAsInt());
			String kind = m.remove("kind").getAsString();
			if (m.remove("to").getAsInt() == uid && (history ? isRead && kind.equals("publics") : !isRead)) {
				news.getAsJsonArray(kind).add(m);
			}
		}
		return news;
	}

	/** All public accounts with the user's subscription. */
	private JsonArray publics(JsonObject home, int uid) {
		Map<Integer, Integer> mine = booked.getOrDefault(uid, new HashMap<>());
		JsonArray publics = new JsonArray();
		for (JsonElement e : array(home, "publics")) {
			JsonObject p = e.getAsJsonObject().deepCopy();
			Integer sub = mine.get(p.get("publicid").getAsInt());
			if (sub != null) {
				p.addProperty("subscription", sub);
			}
			publics.add(p);
		}
		return publics;
	}

	private static JsonArray array(JsonObject home, String name) {
		return home.has(name) ? home.getAsJsonArray(name) : new JsonArray();
	}

	static String ok(JsonElement data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", "");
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
