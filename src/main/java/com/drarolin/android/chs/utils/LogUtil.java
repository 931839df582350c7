/*
 * Writes non-empty messages to the Android error log under one fixed tag; null or empty text is
 * skipped, and setting isNeed to false silences both methods.
 */
package com.drarolin.android.chs.utils;

import android.text.TextUtils;
import android.util.Log;

/**
 * Log统一管理
 */
public class LogUtil {
	
	private static final boolean isNeed = true;
	private static final String TAG = "tag";
	
	public static void logE(String str){
		if(isNeed && !TextUtils.isEmpty(str)){
			Log.e(TAG, str);
		}
	}
	
	public static void logD(String str){
		if(isNeed && !TextUtils.isEmpty(str)){
			Log.e(TAG, str);
		}
	}
}
