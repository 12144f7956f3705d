/*
 * Wraps one Android SharedPreferences file for typed reads and writes. Each getInstance call
 * builds a new wrapper over the named file, or over the default file when no name is given, and
 * every setter writes its key right away.
 */
package com.valvivo.kindergaten.jxgd.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SharedPreferencesHelper {

	/** 应用的默认文件 */
	public static final String PREF_FILE = "jxgd_pref";
	/** 广场的文件（后接用户 uid） */
	public static final String PREF_SQUARE_FILE = "square_pref_";

	private SharedPreferences mPreferences;

	private SharedPreferencesHelper(Context context, String name) {
		// The file is opened through the application context, so any context passed in reaches the
		// same file for the same name, and MODE_PRIVATE keeps it readable by this app only.
		mPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static SharedPreferencesHelper getInstance(Context context) {
		return getInstance(context, PREF_FILE);
	}

	public static SharedPreferencesHelper getInstance(Context context, String name) {
		return new SharedPreferencesHelper(context, name);
	}

	public String getString(String key, String defValue) {
		return mPreferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		// commit writes synchronously and blocks the calling thread until the value is stored; the
		// other setters work the same way.
		mPreferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return mPreferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		mPreferences.edit().putInt(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return mPreferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		mPreferences.edit().putLong(key, value).commit();
	}

	public float getFloat(String key, float defValue) {
		return mPreferences.getFloat(key, defValue);
	}

	public void setFloat(String key, float value) {
		mPreferences.edit().putFloat(key, value).commit();
	}
}
