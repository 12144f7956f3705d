// Stand-in backend routes for core transport and error log.
package backend;

class CoreRoutes implements Backend.Area {

	@Override
	public void register(Backend b) {
		// the error log (multipart field "file"), kept and served back by its URL
		b.route("/log/uploadLogFile", r -> {
			byte[] log = r.files.get("file");
			if (log == null || log.length == 0) {
				return answer(1, "日志文件为空", null);
			}
			String url = b.store(r.host, r.fileNames.get("file"), log);
			return answer(0, "", url);
		});
	}

	private static String answer(int code, String msg, String data) {
		return "{\"code\":" + code + ",\"msg\":" + Backend.json(msg) + ",\"data\":" + Backend.json(data) + "}";
	}
}
