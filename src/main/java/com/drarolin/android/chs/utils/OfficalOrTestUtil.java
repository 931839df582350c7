package com.drarolin.android.chs.utils;

public class OfficalOrTestUtil {
	
	//选择服务地址：0 与 1 各对应一个服务器
	private static int flag = 1;
	
	public static String getURL(){
		String str = null;
		if(flag == 0)
			str = "http://203.0.113.1:6060/lblsapp-service/";
		else
			str = "http://203.0.113.2/lblsapp-service/";
		return str;
	}
}
