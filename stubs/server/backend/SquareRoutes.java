// Stand-in backend routes for the square: posts, comments, likes, follows and themes kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

class SquareRoutes implements Backend.Area {

	static class Post {
		int postid, userid, file_type, themeid, istop, iselite;
		String title, contents, file_url, file_length, addtime, updatetime;
		final Set<Integer> likes = new LinkedHashSet<>();
		final List<Cmt> comments = new ArrayList<>();
	}

	static class Cmt {
		int commentid, userid, touserid;
		String contents, adddate, file_type, file_url, file_length;
	}

	private Backend b;
	private final Map<Integer, Post> posts = new LinkedHashMap<>();
	/** follower uid -> followed uids */
	private final Map<Integer, Set<Integer>> follows = new LinkedHashMap<>();

	@Override
	public void register(Backend b) {
		this.b = b;
		String p = "/post/";
		// UpYun form upload of the square's pictures and audio: the file is kept and its path answered
		b.route("/square", r -> {
			// Unlike UpYun's form upload, which rejects a request whose policy and signature do
			// not check out, this route reads only the multipart field "file" and ignores any
			// policy or signature sent with it. The path it answers is built from the shared id
			// counter and the sent file name, not from a save-key in a policy.
			if (!r.files.containsKey("file")) {
				return "{\"code\":400,\"message\":\"no file\"}";
			}
			String url = b.store("square-files.example", r.fileNames.get("file"), r.files.get("file"));
			JsonObject o = new JsonObject();
			o.addProperty("code", 200);
			o.addProperty("message", "ok");
			o.addProperty("url", url.substring(url.indexOf("/files/")));
			return o.toString();
		});
		b.route(p + "postGetlistBytime", r -> page(r, x -> true, Comparator.comparingInt((Post x) -> -x.istop).thenComparingInt(x -> -x.postid)));
		b.route(p + "postGetlistByhot", r -> page(r, x -> true, Comparator.comparingInt((Post x) -> -x.iselite)
				.thenComparingInt(x -> -(x.likes.size() + x.comments.size())).thenComparingInt(x -> -x.postid)));
		b.route(p + "postGetlistByme", r -> page(r, x -> x.userid == r.i("userid", 0), newest()));
		b.route(p + "postGetlistByuser", r -> page(r, x -> x.userid == r.i("cuserid", 0), newest()));
		b.route(p + "getPostList", r -> {
			int themeid = r.i("themeid", 0);
			JsonObject d = new JsonObject();
			JsonArray themes = new JsonArray();
			for (JsonElement t : themes()) {
				if (t.getAsJsonObject().get("themeid").getAsInt() == themeid) {
					themes.add(t);
				}
			}
			JsonObject pg = pageOf(r, x -> x.themeid == themeid, newest());
			d.add("theme", themes);
			d.add("post", pg.get("data"));
			pg.add("data", d);
			return pg.toString();
		});
		b.route(p + "postGetCollect", r -> {
			JsonArray a = new JsonArray();
			for (int cuid : follows.getOrDefault(r.i("userid", 0), Set.of())) {
				JsonObject u = user(cuid);
				u.addProperty("cuserid", cuid);
				u.addProperty("postcnt", posts.values().stream().filter(x -> x.userid == cuid).count());
				u.addProperty("collectcnt", follows.getOrDefault(cuid, Set.of()).size());
				u.addProperty("adddate", "");
				a.add(u);
			}
			return ok(a);
		});
		b.route(p + "postCreatecollectByuser", r -> {
			Set<Integer> set = follows.computeIfAbsent(r.i("userid", 0), k -> new LinkedHashSet<>());
			if (r.i("tag", 0) == 1) {
				set.add(r.i("cuserid", 0));
			} else {
				set.remove(r.i("cuserid", 0));
			}
			return ok(null);
		});
		b.route(p + "createPost", r -> {
			String title = r.p("title"), contents = r.p("contents");
			if ((title == null || title.isEmpty()) && (contents == null || contents.isEmpty())) {
				return fail(1, "内容不能为空");
			}
			Post x = new Post();
			x.postid = b.ids.incrementAndGet();
			x.userid = r.i("userid", 0);
			x.title = title;
			x.contents = contents;
			x.file_type = r.i("file_type", 1);
			x.file_url = r.p("file_url") == null ? "" : r.p("file_url");
			x.file_length = r.p("file_length") == null ? "0" : r.p("file_length");
			x.themeid = r.i("themeid", 0);
			x.addtime = x.updatetime = now();
			posts.put(x.postid, x);
			return fail(0, "发布成功");
		});
		b.route(p + "deletePost", r -> posts.remove(r.i("postid", 0)) == null ? fail(-1, "帖子已被删除") : ok(null));
		b.route(p + "isLike", r -> {
			Post x = posts.get(r.i("postid", 0));
			if (x == null) {
				return fail(-1, "帖子已被删除");
			}
			int uid = r.i("userid", 0);
			if (!x.likes.remove(uid)) {
				x.likes.add(uid);
			}
			return ok(null);
		});
		b.route(p + "createComment", r -> {
			Post x = posts.get(r.i("postid", 0));
			if (x == null) {
				return fail(-1, "帖子已被删除");
			}
			Cmt c = new Cmt();
			c.commentid = b.ids.incrementAndGet();
			c.userid = r.i("userid", 0);
			c.touserid = r.i("touserid", 0);
			c.contents = r.p("contents");
			c.file_type = r.p("file_type");
			c.file_url = r.p("file_url");
			c.file_length = r.p("file_length");
			c.adddate = x.updatetime = now();
			x.comments.add(c);
			return ok(comment(c));
		});
		b.route(p + "deleteComment", r -> {
			int id = r.i("commentid", 0);
			for (Post x : posts.values()) {
				if (x.comments.removeIf(c -> c.commentid == id)) {
					return ok(null);
				}
			}
			return fail(-1, "评论不存在");
		});
		b.route(p + "getPostDetailV2", r -> {
			Post x = posts.get(r.i("postid", 0));
			if (x == null) {
				return fail(-1, "帖子已被删除");
			}
			JsonObject d = new JsonObject();
			JsonArray one = new JsonArray();
			one.add(post(x, r.i("userid", 0)));
			JsonArray cs = new JsonArray();
			x.comments.forEach(c -> cs.add(comment(c)));
			JsonArray ls = new JsonArray();
			for (int uid : x.likes) {
				JsonObject u = user(uid);
				u.addProperty("userid", uid);
				ls.add(u);
			}
			d.add("post", one);
			d.add("comment", cs);
			d.add("like", ls);
			return ok(d);
		});
		b.route(p + "postReddot", r -> {
			String last = posts.values().stream().map(x -> x.updatetime).max(String::compareTo).orElse("");
			String elite = posts.values().stream().filter(x -> x.iselite == 1).map(x -> x.addtime).max(String::compareTo).orElse("");
			JsonObject o = new JsonObject();
			o.addProperty("hottag", !elite.isEmpty() && elite.compareTo(str(r.p("hotdate"))) > 0 ? 1 : 0);
			o.addProperty("timetag", !last.isEmpty() && last.compareTo(str(r.p("timedate"))) > 0 ? 1 : 0);
			JsonArray a = new JsonArray();
			a.add(o);
			return ok(a);
		});
	}

	private static Comparator<Post> newest() {
		return Comparator.comparingInt((Post x) -> -x.postid);
	}

	/** One page of fetchnum posts; nextid -1 is the first page, the answer's nextid is the next page's offset or 0 at the end. */
	private String page(Backend.Req r, Predicate<Post> filter, Comparator<Post> order) {
		return pageOf(r, filter, order).toString();
	}

	private JsonObject pageOf(Backend.Req r, Predicate<Post> filter, Comparator<Post> order) {
		List<Post> all = posts.values().stream().filter(filter).sorted(order).toList();
		int from = Math.max(r.i("nextid", -1), 0), n = r.i("fetchnum", 10);
		JsonArray a = new JsonArray();
		for (int i = from; i < Math.min(from + n, all.size()); i++) {
			a.add(post(all.get(i), r.i("userid", 0)));
		}
		JsonObject o = envelope(0, "");
		o.add("data", a);
		o.addProperty("nextid", from + n < all.size() ? from + n : 0);
		return o;
	}

	private JsonObject post(Post x, int uid) {
		JsonObject o = user(x.userid);
		o.addProperty("postid", x.postid);
		o.addProperty("userid", x.userid);
		o.addProperty("title", x.title);
		o.addProperty("theme", themeTitle(x.themeid));
		o.addProperty("contents", x.contents);
		o.addProperty("file_type", x.file_type);
		o.addProperty("file_url", x.file_url);
		o.addProperty("file_length", x.file_length);
		o.addProperty("addtime", x.addtime);
		o.addProperty("updatetime", x.updatetime);
		o.addProperty("likecnt", x.likes.size());
		o.addProperty("commentcnt", x.comments.size());
		o.addProperty("istop", x.istop);
		o.addProperty("iselite", x.iselite);
		o.addProperty("islike", x.likes.contains(uid) ? 1 : 0);
		o.addProperty("iscollect", follows.getOrDefault(uid, Set.of()).contains(x.userid) ? 1 : 0);
		o.addProperty("themeid", x.themeid);
		return o;
	}

	private JsonObject comment(Cmt c) {
		JsonObject o = user(c.userid);
		o.addProperty("commentid", c.commentid);
		o.addProperty("contents", c.contents);
		o.addProperty("userid", c.userid);
		o.addProperty("touserid", c.touserid);
		o.addProperty("adddate", c.adddate);
		o.addProperty("tonickname", c.touserid == 0 ? "" : user(c.touserid).get("nickname").getAsString());
		o.addProperty("file_type", c.file_type);
		o.addProperty("file_url", c.file_url);
		o.addProperty("file_length", c.file_length);
		return o;
	}

	/** nickname (the account's, where it has one) and headpic of a user */
	private JsonObject user(int uid) {
		JsonObject o = new JsonObject();
		JsonObject a = b.accounts.byUid(uid);
		boolean named = a != null && !a.get("nickname").getAsString().isEmpty();
		o.addProperty("nickname", named ? a.get("nickname").getAsString() : "用户" + uid);
		o.addProperty("headpic", "");
		return o;
	}

	private JsonArray themes() {
		JsonObject sq = b.data.getAsJsonObject("square");
		return sq != null && sq.has("themes") ? sq.getAsJsonArray("themes") : new JsonArray();
	}

	private String themeTitle(int themeid) {
		for (JsonElement t : themes()) {
			if (t.getAsJsonObject().get("themeid").getAsInt() == themeid) {
				return t.getAsJsonObject().get("title").getAsString();
			}
		}
		return "";
	}

	private static String str(String s) {
		return s == null ? "" : s;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static JsonObject envelope(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		return o;
	}

	private static String ok(JsonElement data) {
		JsonObject o = envelope(0, "");
		o.add("data", data);
		return o.toString();
	}

	private static String fail(int code, String msg) {
		return envelope(code, msg).toString();
	}
}
