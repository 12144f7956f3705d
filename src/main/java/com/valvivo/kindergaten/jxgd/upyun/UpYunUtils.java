/*
 * Builds the parts of an UpYun form upload: the endpoint for a bucket, a Base64 policy JSON
 * holding the bucket, an absolute expiry and the save-key, and a lowercase hex MD5 for signing.
 * makePolicy and signature are independent, and the caller combines them.
 */
package com.valvivo.kindergaten.jxgd.upyun;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

/**
 * 又拍云表单上传：上传地址、策略（policy）与签名（signature）
 */
public class UpYunUtils {

	/** 表单上传的接口地址，后接空间名 */
	public static final String API_HOST = "http://v0.api.upyun.example/";
	/** 策略的有效时长（秒），从生成时算起 */
	public static final long EXPIRATION = 10 * 60;

	/** 空间的表单上传地址 */
	public static String getUrl(String bucket) {
		return API_HOST + bucket;
	}

	/**
	 * 生成策略：空间、过期时刻（秒）和保存路径规则的 JSON，Base64 编码
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws UpYunException {
		// Empty strings are rejected the same way as nulls.
		if (saveKey == null || bucket == null || saveKey.length() == 0 || bucket.length() == 0) {
			throw new UpYunException("save-key and bucket are required");
		}
		try {
			JSONObject policy = new JSONObject();
			policy.put("bucket", bucket);
			// expiration is a duration in seconds added to the current Unix time, so passing
			// EXPIRATION gives now + 600.
			policy.put("expiration", System.currentTimeMillis() / 1000 + expiration);
			policy.put("save-key", saveKey);
			// NO_WRAP keeps the encoded policy on one line, so it goes out as a single form field.
			return Base64.encodeToString(policy.toString().getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (JSONException e) {
			throw new UpYunException("policy", e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new UpYunException("policy", e);
		}
	}

	/** 签名：小写十六进制的 MD5 */
	public static String signature(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns the signed byte into 0..255, so byte -1 prints as ff and each byte
				// always yields two digits.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 are required on every Java platform, so a failure is raised unchecked
			// instead of being returned.
			throw new IllegalStateException(e);
		}
	}
}
