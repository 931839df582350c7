/*
 * Wraps one private SharedPreferences file, chosen by name, with calls that read and write
 * strings.
 */
package com.drarolin.android.chs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 以用户账号为名称的SP
 */
public class SPUtil {

	private final SharedPreferences sp;

	private SPUtil(SharedPreferences sp) {
		this.sp = sp;
	}

	public static SPUtil make(Context context, String name) {
		// MODE_PRIVATE keeps the file to this app; the platform caches one SharedPreferences per
		// name, so repeated make calls share the same data.
		return new SPUtil(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public String getStringData(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public boolean setStringData(String key, String value) {
		// commit writes to disk before it returns and reports success, so it blocks the calling
		// thread.
		return sp.edit().putString(key, value).commit();
	}
}
