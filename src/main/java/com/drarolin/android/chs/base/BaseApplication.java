/*
 * Sets up process-wide state at start: keeps the application context in a static field, installs
 * MyUncaughtExceptionHandler for all threads, and initialises xUtils for the view injection the
 * activities use.
 */
package com.drarolin.android.chs.base;

import android.app.Application;
import android.content.Context;

import com.drarolin.android.chs.managers.MyUncaughtExceptionHandler;

import org.xutils.x;

public class BaseApplication extends Application {

	public static Context mContext;
	//系统默认的异常处理器，主进程的异常交给它
	public static Thread.UncaughtExceptionHandler defaultUncaughtExceptionHandler;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		// Read before the replacement below, since afterwards getDefaultUncaughtExceptionHandler
		// would return the new handler.
		defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new MyUncaughtExceptionHandler());
		x.Ext.init(this);
	}
}
