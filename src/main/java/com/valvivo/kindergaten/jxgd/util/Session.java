/*
 * Holds one process-wide key-value map that screens use to pass objects to each other; getSession
 * creates the single instance lazily, and getSession, put and get are all synchronized.
 */
package com.valvivo.kindergaten.jxgd.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 界面之间传值的全局会话（键值表）
 */
public class Session {

	private static Session session;
	private final Map<String, Object> values = new HashMap<String, Object>();

	public static synchronized Session getSession() {
		if (session == null) {
			session = new Session();
		}
		return session;
	}

	public synchronized void put(String key, Object value) {
		values.put(key, value);
	}

	public synchronized Object get(String key) {
		return values.get(key);
	}
}
