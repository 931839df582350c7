/*
 * Shows short toasts for non-empty text, holding only the application context so that a toast
 * never keeps an activity alive.
 */
package com.drarolin.android.chs.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast统一管理
 */
public class ToastUtil {

	private final Context context;

	private ToastUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static ToastUtil getInstance(Context context) {
		// Makes a new instance on every call; nothing is cached.
		return new ToastUtil(context);
	}

	//给用户看的提示
	public void ToastForClient(String str) {
		if (!TextUtils.isEmpty(str)) {
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
	}

	//开发自己看的提示
	public void ToastForSelf(String str) {
		// Shows the text exactly as ToastForClient does.
		ToastForClient(str);
	}
}
