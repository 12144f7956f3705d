// Stand-in backend routes for courses: picture-book courses from the data file (covers and
// pages from stubs/data/courses/), reading-guide comments kept in memory.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CourseRoutes implements Backend.Area {

	/** courses (id, grade, title, cover, guide_url, video_url, contents, adddate), ordered by id */
	private final List<JsonObject> courses = new ArrayList<>();
	/** reading-guide comments, oldest first */
	public final List<JsonObject> comments = new ArrayList<>();

	@Override
	public void register(Backend b) {
		JsonObject data = b.data.getAsJsonObject("courses");
		if (data != null && data.has("list")) {
			for (JsonElement e : data.getAsJsonArray("list")) {
				courses.add(e.getAsJsonObject().deepCopy());
			}
			courses.sort((x, y) -> x.get("id").getAsInt() - y.get("id").getAsInt());
		}
		b.route("/courses/", r -> {
			File f = new File("stubs/data/courses", r.path.substring("/courses/".length()));
			return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
		});
		// newest first, size a page; nextid -1 (or 0) starts at the top, else the ids below it; nextid 0: no more
		b.route("/book/getBookCourse", r -> {
			int grade = r.i("grade", 1), nextid = r.i("nextid", -1), size = Math.max(1, r.i("size", 10));
			JsonArray page = new JsonArray();
			boolean more = false;
			int last = 0;
			for (int i = courses.size() - 1; i >= 0; i--) {
				JsonObject c = courses.get(i);
				int id = c.get("id").getAsInt();
				if (c.get("grade").getAsInt() != grade || (nextid > 0 && id >= nextid)) {
					continue;
				}
				if (page.size() == size) {
					more = true;
					break;
				}
				page.add(c);
				last = id;
			}
			JsonObject o = ok(page);
			o.addProperty("nextid", more ? last : 0);
			return o.toString();
		});
		// a comment needs its guide and either words or an uploaded file
		b.route("/book/readguideCreatecomment", r -> {
			String contents = r.p("contents") == null ? "" : r.p("contents").trim();
			String fileurl = r.p("fileurl") == null ? "" : r.p("fileurl");
			if (r.i("readguideid", 0) <= 0) {
				return fail("阅读指导不存在");
			}
			if (contents.isEmpty() && fileurl.isEmpty()) {
				return fail("评论内容不能为空");
			}
			JsonObject c = new JsonObject();
			c.addProperty("commentid", b.ids.incrementAndGet());
			c.addProperty("readguideid", r.i("readguideid", 0));
			c.addProperty("uid", r.i("uid", 0));
			c.addProperty("contents", contents);
			c.addProperty("filetype", r.i("filetype", 1));
			c.addProperty("fileurl", fileurl);
			c.addProperty("filelength", r.p("filelength") == null ? "" : r.p("filelength"));
			c.addProperty("adddate", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			synchronized (comments) {
				comments.add(c);
			}
			return ok(c).toString();
		});
	}

	private static JsonObject ok(Object data) {
		return VideoRoutes.ok(data);
	}

	private static String fail(String msg) {
		return VideoRoutes.fail(msg);
	}
}
