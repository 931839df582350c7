/*
 * Response for a member's base profile. It covers contact, identity and company details, the names
 * of uploaded photos, invitation data and authentication state. It also carries a nested account
 * with totals, report counts and a frozen flag and reason. All classes are Serializable inner
 * classes, so the profile can be passed whole between components.
 */
package com.drarolin.android.chs.bean;

import java.io.Serializable;

public class UserBaseInfoBean implements Serializable{
	
	public String code;
	public Res res;
	
	public class Res implements Serializable{
		
		public String msg;
		public Data data;
		
	}
	
	public class Data implements Serializable{
		
		public String id;
		public String mobile;
		public String loginName;  
		public String realName;  
		public String sex;  
		public String idCard;
		public String facePhoto;
		public String idCardPhoto;
		public String qyyyzzPhoto;
		public String qyrzsqPhoto;
		public String invitationCode;
		public String invitationCount;
		public String company;
		public String position;
		public String birthday;
		public String industry;
		public String isAuth;
		public MemberAccount memberAccount;
	}
	
	public class MemberAccount implements Serializable{
		public String id;
		public String totalAmount;
		public String totalBillingAmount;
		public String baseNumber;
		public String detailNumber;
		public String isFrozen;
		public String frozenCause;
	}
}
