/*
 * Response holding a code and a result with a message and one member record, including real-name
 * authentication state and invitation data.
 */
package com.drarolin.android.chs.bean;

public class CommonBean {
	
	public String code;
	public Res res;
	
	public class Res {
		
		public String msg;
		public Data data;
		
	}
	
	public class Data {
		public String id;  
		public String loginName;  
		public String realName;  
		public String isAuth; // 实名认证状态
		public String invitationCode;  
		public String invitationCount;  
	}
	
	
}
