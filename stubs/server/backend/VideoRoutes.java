// Stand-in backend routes for class videos and Qiniu uploads.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;

class VideoRoutes implements Backend.Area {

	static final int PAGE = 10;

	/** class videos, newest last; each holds cid, uid, videoid, filename, title, date, imgurl, videotype */
	final List<JsonObject> videos = new ArrayList<>();
	/** Qiniu: objects by key, blocks by ctx, tokens handed out */
	final Map<String, byte[]> objects = new ConcurrentHashMap<>();
	final Map<String, ByteArrayOutputStream> blocks = new ConcurrentHashMap<>();
	final Set<String> tokens = new HashSet<>();
	/** CC video id -> cover image url (videos on the CC cloud, from the data file) */
	final Map<String, String> ccCovers = new ConcurrentHashMap<>();

	@Override
	public void register(Backend b) {
		JsonObject data = b.data.getAsJsonObject("videos");
		if (data.has("list")) {
			for (JsonElement e : data.getAsJsonArray("list")) {
				add(e.getAsJsonObject().deepCopy(), b);
			}
		}
		if (data.has("cc")) {
			for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("cc").entrySet()) {
				ccCovers.put(e.getKey(), e.getValue().getAsString());
			}
		}
		b.route("/video/getVideos", r -> {
			int cid = r.i("cid", 0), nextid = r.i("nextid", -1);
			JsonArray page = new JsonArray();
			int last = 0;
			synchronized (videos) {
				for (int i = videos.size() - 1; i >= 0 && page.size() < PAGE; i--) {
					JsonObject v = videos.get(i);
					if (v.get("cid").getAsInt() == cid && (nextid <= 0 || v.get("id").getAsInt() < nextid)) {
						page.add(v);
						last = v.get("id").getAsInt();
					}
				}
				// nextid 0: no older video left
				boolean more = false;
				for (JsonObject v : videos) {
					more |= v.get("cid").getAsInt() == cid && v.get("id").getAsInt() < last;
				}
				JsonObject o = ok(page);
				o.addProperty("nextid", more ? last : 0);
				return o.toString();
			}
		});
		b.route("/video/createVideo", r -> {
			if (empty(r.p("filename")) || r.i("cid", 0) == 0) {
				return fail("视频参数错误");
			}
			JsonObject v = new JsonObject();
			v.addProperty("cid", r.i("cid", 0));
			v.addProperty("uid", r.i("uid", 0));
			v.addProperty("filename", r.p("filename"));
			v.addProperty("title", r.p("title") == null ? "" : r.p("title"));
			v.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
			v.addProperty("imgurl", "");
			// 3: uploaded to Qiniu (a url), 2: a CC video id
			v.addProperty("videotype", r.p("filename").startsWith("http") ? 3 : 2);
			add(v, b);
			return ok(v).toString();
		});
		b.route("/video/deleteVideo", r -> {
			JsonObject v = find(r);
			if (v == null) {
				return fail("视频不存在");
			}
			synchronized (videos) {
				videos.remove(v);
			}
			return ok(null).toString();
		});
		b.route("/video/updateVideoTitle", r -> {
			JsonObject v = find(r);
			if (v == null) {
				return fail("视频不存在");
			}
			v.addProperty("title", r.p("title"));
			return ok(v).toString();
		});
		b.route("/video/getCCVideoThumbnail", r -> {
			String cover = ccCovers.get(String.valueOf(r.p("videoid")));
			return cover == null ? fail("没有该视频") : ok(cover).toString();
		});
		b.route("/qiniu/getToken", r -> {
			JsonObject policy = new JsonObject();
			policy.addProperty("scope", "timetree");
			policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
			String p = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
			// Qiniu signs the encoded policy with HMAC-SHA1 under a secret key, but this stub uses
			// plain SHA-1 with no key, and the fixed "backend" sits where the access key goes.
			String token = "backend:" + Base64.getUrlEncoder().encodeToString(sha1(p.getBytes(StandardCharsets.UTF_8))) + ":" + p;
			synchronized (tokens) {
				tokens.add(token);
			}
			return ok(token).toString();
		});
		// Qiniu form upload: multipart token, key, file posted to the upload host's root
		b.route("/", r -> {
			if (!r.path.equals("/") || !r.files.containsKey("file")) {
				return null;
			}
			synchronized (tokens) {
				// Any token this stub handed out is accepted, and its deadline and scope are never
				// checked, whereas Qiniu checks a token's signature and deadline.
				if (!tokens.contains(r.p("token"))) {
					// answered with an error status and body, as the upload host refuses
					throw new SecurityException("bad token");
				}
			}
			return put(r.p("key"), r.files.get("file"));
		});
		// Qiniu block upload: mkblk starts a block with its first chunk, bput appends, mkfile joins the blocks
		b.route("/mkblk/", r -> chunk(String.valueOf(b.ids.incrementAndGet()), r.body));
		b.route("/bput/", r -> {
			// The chunk offset that follows the ctx in Qiniu's bput path is ignored here, so each
			// chunk is simply appended to the block.
			String ctx = r.path.split("/")[2];
			return blocks.containsKey(ctx) ? chunk(ctx, r.body) : null;
		});
		b.route("/mkfile/", r -> {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (String ctx : new String(r.body, StandardCharsets.UTF_8).split(",")) {
				ByteArrayOutputStream block = blocks.remove(ctx);
				if (block == null) {
					return "{\"error\":\"no such block\"}";
				}
				block.writeTo(all);
			}
			String[] parts = r.path.split("/");
			String key = null;
			for (int i = 0; i < parts.length - 1; i++) {
				if (parts[i].equals("key")) {
					key = new String(Base64.getUrlDecoder().decode(parts[i + 1]), StandardCharsets.UTF_8);
				}
			}
			return put(key, all.toByteArray());
		});
		// the media hosts serve the uploads by key; "?vframe/jpg/offset/N" gives the frame at second N
		b.route("/A-timetree/", r -> {
			byte[] video = objects.get(r.path.substring(1));
			if (video == null || r.query == null || !r.query.startsWith("vframe/jpg/offset/")) {
				return video;
			}
			return frame(video, r.query.substring("vframe/jpg/offset/".length()));
		});
	}

	private void add(JsonObject v, Backend b) {
		int id = b.ids.incrementAndGet();
		v.addProperty("id", id);
		v.addProperty("videoid", String.valueOf(id));
		synchronized (videos) {
			videos.add(v);
		}
	}

	private JsonObject find(Backend.Req r) {
		synchronized (videos) {
			for (JsonObject v : videos) {
				if (v.get("cid").getAsInt() == r.i("cid", 0) && v.get("videoid").getAsString().equals(r.p("videoid"))) {
					return v;
				}
			}
		}
		return null;
	}

	private String chunk(String ctx, byte[] data) {
		ByteArrayOutputStream block = blocks.computeIfAbsent(ctx, k -> new ByteArrayOutputStream());
		block.write(data, 0, data.length);
		CRC32 crc = new CRC32();
		crc.update(data);
		JsonObject o = new JsonObject();
		o.addProperty("ctx", ctx);
		// Qiniu fills in a checksum for each chunk, but this stub always returns it empty.
		o.addProperty("checksum", "");
		o.addProperty("crc32", crc.getValue());
		o.addProperty("offset", block.size());
		o.addProperty("host", "http://upload.qiniu.com");
		return o.toString();
	}

	private String put(String key, byte[] content) throws Exception {
		if (empty(key)) {
			return "{\"error\":\"no key\"}";
		}
		objects.put(key, content);
		JsonObject o = new JsonObject();
		o.addProperty("key", key);
		// Qiniu's hash is its etag, a prefix byte plus SHA-1 (for small files), so the plain SHA-1
		// of the whole content returned here never matches Qiniu's.
		o.addProperty("hash", Base64.getUrlEncoder().encodeToString(sha1(content)));
		return o.toString();
	}

	/** a JPEG frame of the video at the given second, cut by the system's ffmpeg */
	private static byte[] frame(byte[] video, String second) throws Exception {
		File in = File.createTempFile("vframe", ".mp4");
		try {
			Files.write(in.toPath(), video);
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-ss", second, "-i", in.getPath(), "-frames:v", "1", "-f", "mjpeg", "-")
					.redirectError(ProcessBuilder.Redirect.DISCARD).start();
			byte[] jpg = p.getInputStream().readAllBytes();
			return p.waitFor() == 0 && jpg.length > 0 ? jpg : null;
		} finally {
			in.delete();
		}
	}

	private static byte[] sha1(byte[] b) throws Exception {
		return MessageDigest.getInstance("SHA-1").digest(b);
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	static JsonObject ok(Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 0);
		o.addProperty("msg", "");
		o.add("data", Backend.GSON.toJsonTree(data));
		return o;
	}

	static String fail(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", 1);
		o.addProperty("msg", msg);
		return o.toString();
	}
}
