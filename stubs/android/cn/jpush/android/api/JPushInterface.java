package cn.jpush.android.api;

import android.content.Context;

/**
 * Plain stand-in for the JPush push service (not served here, and a push service is not rebuilt):
 * it accepts the calls the app makes and delivers no pushes.
 */
public class JPushInterface {

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return "";
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
