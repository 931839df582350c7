package com.drarolin.android.chs.utils;

public class OfficalOrTestUtil {
	
	//选择服务地址：0 与 1 各对应一个服务器
	private static int flag = 1;
	
	public static String getURL(){
		// lbls.host (e.g. http://127.0.0.1:8123), when set, points the app at that server instead
		String host = System.getProperty("lbls.host");
		if (host != null)
			return host + "/lblsapp-service/";
		String str = null;
		if(flag == 0)
			str = "http://203.0.113.1:6060/lblsapp-service/";
		else
			str = "http://203.0.113.2/lblsapp-service/";
		return str;
	}
}
