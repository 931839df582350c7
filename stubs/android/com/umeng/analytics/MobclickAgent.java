package com.umeng.analytics;

import android.content.Context;

/**
 * Plain stand-in for the Umeng analytics service (not served here, and an analytics service is not
 * rebuilt): it accepts the page calls the app makes and records nothing.
 */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
