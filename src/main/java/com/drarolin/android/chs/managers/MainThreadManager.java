/*
 * Answers two questions about where code runs: whether the current thread is the main thread, and
 * whether this process is the app's main process.
 */
package com.drarolin.android.chs.managers;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

/**
 * 判断当前线程、进程
 */
public class MainThreadManager {

    /**
     * Compares loopers, so a thread with no Looper gets null and counts as not main.
     */
    public static boolean isInMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // When the process list is unavailable, or this pid is not in it, the answer falls back to
        // true; only a null context or a different process name gives false.
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                // The main process carries the package name, so a process named like "pkg:remote"
                // gives false.
                return context.getPackageName().equals(info.processName);
            }
        }
        return true;
    }
}
