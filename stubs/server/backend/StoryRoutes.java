// Stand-in backend routes for story radio: stories from the data file, their audio and
// covers from stubs/data/stories/, collections and play counts kept in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class StoryRoutes implements Backend.Area {

	/** storyid -> story (title, contents, cover, url, adddate, length, playcnt, collectcnt, storyid) */
	private final Map<Integer, JsonObject> stories = new LinkedHashMap<>();
	/** uid -> collected story ids, in the order they were collected */
	private final Map<String, Set<Integer>> collections = new HashMap<>();

	@Override
	public void register(Backend b) {
		JsonObject data = b.data.getAsJsonObject("stories");
		if (data != null && data.has("list")) {
			for (JsonElement e : data.getAsJsonArray("list")) {
				JsonObject s = e.getAsJsonObject().deepCopy();
				s.addProperty("playcnt", s.has("playcnt") ? s.get("playcnt").getAsInt() : 0);
				s.addProperty("collectcnt", 0);
				stories.put(s.get("storyid").getAsInt(), s);
			}
		}
		b.route("/stories/", r -> {
			File f = new File("stubs/data/stories", r.path.substring("/stories/".length()));
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
		// type 1: all stories, type 2: the user's collection; iscollect is the user's own flag
		b.route("/story/getStorysByType", r -> {
			Set<Integer> mine = collected(r.p("uid"));
			List<JsonObject> list = new ArrayList<>();
			Iterable<Integer> ids = r.i("type", 1) == 2 ? mine : stories.keySet();
			for (int id : ids) {
				JsonObject s = stories.get(id).deepCopy();
				s.addProperty("iscollect", mine.contains(id) ? 1 : 0);
				list.add(s);
			}
			return ok(list);
		});
		// tag 1 collects, tag 0 cancels
		b.route("/story/collectionStory", r -> {
			JsonObject s = stories.get(r.i("storyid", 0));
			if (s == null) {
				return refuse("故事不存在");
			}
			Set<Integer> mine = collected(r.p("uid"));
			boolean changed = r.i("tag", 1) == 1 ? mine.add(r.i("storyid", 0)) : mine.remove(r.i("storyid", 0));
			if (!changed) {
				return refuse(r.i("tag", 1) == 1 ? "已经收藏过了" : "还没有收藏");
			}
			s.addProperty("collectcnt", s.get("collectcnt").getAsInt() + (r.i("tag", 1) == 1 ? 1 : -1));
			return ok(null);
		});
		b.route("/story/createPlay", r -> {
			JsonObject s = stories.get(r.i("storyid", 0));
			if (s == null) {
				return refuse("故事不存在");
			}
			s.addProperty("playcnt", s.get("playcnt").getAsInt() + 1);
			return ok(null);
		});
	}

	private Set<Integer> collected(String uid) {
		return collections.computeIfAbsent(String.valueOf(uid), k -> new LinkedHashSet<>());
	}

	private static String ok(Object data) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("code", 0);
		m.put("msg", "");
		m.put("data", data);
		return Backend.json(m);
	}

	private static String refuse(String msg) {
		return "{\"code\":1,\"msg\":" + Backend.json(msg) + ",\"data\":null}";
	}
}
