package com.valvivo.kindergaten.jxgd.net;

/**
 * 应用服务器接口：各模块的请求
 */
public class AppServer {

	private static AppServer mInstance;

	public static AppServer getInstance() {
		if (mInstance == null) {
			mInstance = new AppServer();
		}
		return mInstance;
	}

	// ---- transport, account, sign-up (issue 3) ----

	// ---- home, messages, contacts, public accounts (issue 4) ----

	// ---- web albums, photos (issue 5) ----

	// ---- courses (issue 6) ----

	// ---- stories (issue 7) ----

	// ---- class videos (issue 8) ----

	// ---- red bags, wallet (issue 9) ----

	// ---- square (issue 10) ----

	// ---- error log, the rest (issue 11) ----

}
