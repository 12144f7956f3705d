// Stand-in backend routes for web albums and photo uploads: classes and the UpYun form secrets come
// from the data file; albums and their photos are kept in memory; the UpYun form upload stores the file and
// serves it back. Album APIs are handed out as URLs in each answer's events (show, add, update, del).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class AlbumRoutes implements Backend.Area {

	static final String GW = "http://gateway.example";

	/** Classes by cid (data file): name. */
	final Map<Integer, String> classes = new LinkedHashMap<>();
	/** Albums by id: cid, name, photos (newest last). */
	final Map<Integer, JsonObject> albums = new LinkedHashMap<>();
	/** UpYun form API secret of each bucket (data file). */
	final Map<String, String> secrets = new LinkedHashMap<>();
	int pageSize = 10;
	Backend b;

	@Override
	public void register(Backend b) {
		this.b = b;
		JsonObject data = b.data.getAsJsonObject("albums");
		if (data.has("classes")) {
			for (JsonElement e : data.getAsJsonArray("classes")) {
				classes.put(e.getAsJsonObject().get("cid").getAsInt(), e.getAsJsonObject().get("name").getAsString());
			}
		}
		if (data.has("pageSize")) {
			pageSize = data.get("pageSize").getAsInt();
		}
		if (data.has("upyunSecrets")) {
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("upyunSecrets").entrySet()) {
				secrets.put(e.getKey(), e.getValue().getAsString());
				b.route("/" + e.getKey(), r -> upload(e.getKey(), r));
			}
		}

		// classes: module 2, each row opens the album list of its class
		b.route("/album/classes", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (Map.Entry<Integer, String> c : classes.entrySet()) {
				JsonObject row = new JsonObject();
				row.addProperty("albumid", c.getKey());
				row.addProperty("albumName", c.getValue());
				row.addProperty("photoCount", (int) albums.values().stream().filter(a -> a.get("cid").getAsInt() == c.getKey()).count());
				JsonArray events = new JsonArray();
				events.add(event("show", GW + "/album/list?cid=" + c.getKey(), c.getValue(), 1));
				row.add("events", events);
				rows.add(row);
			}
			return page("albums", rows, r.i("nextid", -1), null);
		});
		b.route("/album/list", r -> {
			int cid = r.i("cid", 0);
			List<JsonObject> rows = new ArrayList<>();
			for (Map.Entry<Integer, JsonObject> e : albums.entrySet()) {
				JsonObject a = e.getValue();
				if (a.get("cid").getAsInt() != cid) continue;
				int id = e.getKey();
				JsonArray photos = a.getAsJsonArray("photos");
				JsonObject row = new JsonObject();
				row.addProperty("albumid", id);
				row.addProperty("albumName", a.get("name").getAsString());
				row.addProperty("photoCount", photos.size());
				row.addProperty("albumCover", photos.size() == 0 ? "" : photos.get(photos.size() - 1).getAsJsonObject().get("filepath").getAsString());
				JsonArray events = new JsonArray();
				events.add(event("show", GW + "/album/photos?albumid=" + id, a.get("name").getAsString(), 0));
				events.add(event("update", GW + "/album/update?albumid=" + id, "修改标题", 0));
				events.add(event("del", GW + "/album/delete?albumid=" + id, "删除相册", 0));
				row.add("events", events);
				rows.add(0, row);
			}
			JsonArray events = new JsonArray();
			events.add(event("add", GW + "/album/create?cid=" + cid, "创建相册", 0));
			return page("albums", rows, r.i("nextid", -1), events);
		});
		b.route("/album/create", r -> {
			String title = r.p("title");
			if (title == null || title.trim().isEmpty()) return fail("相册名称不能为空");
			JsonObject a = new JsonObject();
			a.addProperty("cid", r.i("cid", 0));
			a.addProperty("name", title.trim());
			a.add("photos", new JsonArray());
			int id = b.ids.incrementAndGet();
			albums.put(id, a);
			return ok(id);
		});
		b.route("/album/update", r -> {
			JsonObject a = albums.get(r.i("albumid", 0));
			String title = r.p("title");
			if (a == null) return fail("相册不存在");
			if (title == null || title.trim().isEmpty()) return fail("相册名称不能为空");
			a.addProperty("name", title.trim());
			return ok(null);
		});
		b.route("/album/delete", r -> albums.remove(r.i("albumid", 0)) == null ? fail("相册不存在") : ok(null));
		b.route("/album/photos", r -> {
			int id = r.i("albumid", 0);
			JsonObject a = albums.get(id);
			if (a == null) return fail("相册不存在");
			List<JsonObject> rows = new ArrayList<>();
			for (JsonElement p : a.getAsJsonArray("photos")) rows.add(0, p.getAsJsonObject());
			JsonArray events = new JsonArray();
			events.add(event("add", GW + "/album/photo/add?albumid=" + id, "上传照片", 0));
			events.add(event("del", GW + "/album/photo/delete?albumid=" + id, "删除照片", 0));
			return page("photos", rows, r.i("nextid", -1), events);
		});
		b.route("/album/photo/add", r -> {
			JsonObject a = albums.get(r.i("albumid", 0));
			String images = r.p("images");
			if (a == null) return fail("相册不存在");
			if (images == null || images.isEmpty()) return fail("没有图片");
			for (String url : images.split(",")) {
				if (url.isEmpty()) continue;
				JsonObject p = new JsonObject();
				p.addProperty("photoid", b.ids.incrementAndGet());
				p.addProperty("title", r.p("desc") == null ? "" : r.p("desc"));
				p.addProperty("filepath", url);
				a.getAsJsonArray("photos").add(p);
			}
			return ok(a.getAsJsonArray("photos").size());
		});
		b.route("/album/photo/delete", r -> {
			JsonObject a = albums.get(r.i("albumid", 0));
			String ids = r.p("ids");
			if (a == null) return fail("相册不存在");
			if (ids == null || ids.isEmpty()) return fail("请选择相片");
			List<String> del = List.of(ids.split(","));
			JsonArray left = new JsonArray();
			for (JsonElement p : a.getAsJsonArray("photos")) {
				if (!del.contains(p.getAsJsonObject().get("photoid").getAsString())) left.add(p);
			}
			int removed = a.getAsJsonArray("photos").size() - left.size();
			a.add("photos", left);
			return removed == 0 ? fail("相片不存在") : ok(removed);
		});
	}

	/** One page of rows (newest first) after the row whose id is nextid (-1: from the start); nextid 0 marks the last page. */
	String page(String key, List<JsonObject> rows, int nextid, JsonArray events) {
		String idKey = key.equals("photos") ? "photoid" : "albumid";
		int start = 0;
		if (nextid > 0) {
			while (start < rows.size() && rows.get(start).get(idKey).getAsInt() != nextid) start++;
			start++;
		}
		JsonArray list = new JsonArray();
		for (int i = start; i < Math.min(rows.size(), start + pageSize); i++) list.add(rows.get(i));
		JsonObject data = new JsonObject();
		data.add(key, list);
		if (events != null) data.add("events", events);
		boolean more = start + pageSize < rows.size();
		data.addProperty("nextid", more ? rows.get(start + pageSize - 1).get(idKey).getAsInt() : 0);
		return ok(data);
	}

	/** UpYun form upload: checks the policy and its signature, stores the file under the policy's save-key. */
	Object upload(String bucket, Backend.Req r) throws Exception {
		String policy = r.p("policy");
		byte[] file = r.files.get("file");
		// a refused upload fails the request (the backend answers an exception with status 500)
		if (policy == null || file == null || !md5((policy + "&" + secrets.get(bucket)).getBytes(StandardCharsets.UTF_8)).equals(r.p("signature"))) {
			// UpYun answers a refused form upload with status 401 or 403 and a JSON code and
			// message. This stub answers with 500 instead.
			throw new IllegalArgumentException("401 Unauthorized: policy, signature or file");
		}
		JsonObject p = JsonParser.parseString(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8)).getAsJsonObject();
		if (!bucket.equals(p.get("bucket").getAsString()) || p.get("expiration").getAsLong() < System.currentTimeMillis() / 1000) {
			throw new IllegalArgumentException("403 Forbidden: policy bucket or expiration");
		}
		JsonObject answer = new JsonObject();
		String name = r.fileNames.get("file");
		LocalDate d = LocalDate.now();
		// Only {year}, {mon}, {day}, {filemd5} and {.suffix} are filled in. Any other UpYun
		// placeholder, such as {hour}, {random} or {filename}, stays as literal text in the key,
		// whereas UpYun replaces it.
		String key = p.get("save-key").getAsString().replace("{year}", "" + d.getYear())
				.replace("{mon}", String.format("%02d", d.getMonthValue())).replace("{day}", String.format("%02d", d.getDayOfMonth()))
				.replace("{filemd5}", md5(file)).replace("{.suffix}", name.contains(".") ? name.substring(name.lastIndexOf('.')) : "");
		String url = b.store(r.host, key.substring(1), file);
		// The answer holds only code, message and url, without the time and image size fields that
		// UpYun adds for images. Its url is cut to start at this backend's /files/ path rather
		// than being the saved key as UpYun gives it.
		answer.addProperty("code", 200);
		answer.addProperty("message", "ok");
		answer.addProperty("url", url.substring(url.indexOf("/files/")));
		return answer.toString();
	}

	static JsonObject event(String tag, String api, String title, int module) {
		JsonObject e = new JsonObject();
		e.addProperty("tag", tag);
		e.addProperty("api", api);
		e.addProperty("title", title);
		e.addProperty("module", module);
		return e;
	}

	static String md5(byte[] bytes) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
	}

	static String ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", "");
		o.add("data", Backend.GSON.toJsonTree(data));
		return o.toString();
	}

	static String fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1);
		o.addProperty("msg", msg);
		return o.toString();
	}
}
