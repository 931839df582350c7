package com.drarolin.android.chs.utils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 解析服务器返回的JSON
 */
public class JsonUtil {

	/**
	 * The reply parsed into cls; null for an empty body, and for a body that is no JSON (an error
	 * page, a cut-off answer), so that callers treat both as no answer.
	 */
	public static <T> T fromJson(Gson gson, String json, Class<T> cls) {
		try {
			return gson.fromJson(json, cls);
		} catch (JsonSyntaxException e) {
			return null;
		}
	}
}
