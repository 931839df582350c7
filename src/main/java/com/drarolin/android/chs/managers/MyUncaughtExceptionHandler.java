/*
 * Logs each uncaught exception with its stack trace and whether it happened on the main thread and
 * in the main process. A main-process crash then goes to the default handler kept on
 * BaseApplication, and any other process ends at once.
 */
package com.drarolin.android.chs.managers;

import android.util.Log;

import com.drarolin.android.chs.base.BaseApplication;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * 设置未捕获异常
 */

public class MyUncaughtExceptionHandler  implements Thread.UncaughtExceptionHandler{
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        //打印一些基本信息


        StringBuffer sb = new StringBuffer();
        sb.append("是否在主线程中发生异常" + MainThreadManager.isInMainThread() + "\n");
        sb.append("是否在主进程中发生异常" + MainThreadManager.isMainProcess(BaseApplication.mContext) + "\n");

        String errorMessage = sb.toString() + writer.toString();
        Log.e("tag", "app发生异常：" + errorMessage);
        if (MainThreadManager.isMainProcess(BaseApplication.mContext)) {
            //主进程的异常交给系统默认的处理器
            BaseApplication.defaultUncaughtExceptionHandler.uncaughtException(thread, ex);
        } else {//处理其他进程发生的异常，直接使进程退出即可
            // Kills only this process by its own pid, so the crash ends here and skips the default
            // handler.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
