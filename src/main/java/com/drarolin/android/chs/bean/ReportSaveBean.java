/*
 * Response for a saved report. Its result holds a single record with the requester's identity,
 * contact and education details, report type, status and message, and the authorization photo. It
 * also carries two lists: certificates attached to the report and the goods bought for it.
 */
package com.drarolin.android.chs.bean;

import java.io.Serializable;
import java.util.List;

public class ReportSaveBean implements Serializable {
	
	public String code;
	public Res res;
	
	public class Res implements Serializable{
		
		public String msg;
		public Data data;
		
	}
	
	public class Data implements Serializable{
		public String id;
		public String memberId;
		public String name;  
		public String position;  
		public String reportType;  
		public String reportStatus;
		public String isRead;
		public String zxsqPhoto;
		public String createTime;
		public String idCard;
		public String mobile;
		public String school;
		public String learnType;
		public String admissionDate;
		public String graduationDate;
		public String education;
		public String reportMsg;
		
		public List<ReqCreditReportCertList> reqCreditReportCertList;
		/**
		 * The field name goodsInfoLlist is spelled this way, and any mapping done by name has to
		 * match it exactly.
		 */
		public List<GoodsInfo> goodsInfoLlist;
	}
	
	public class ReqCreditReportCertList  implements Serializable{
		public String id;
		public String certCode;
		public String certLevel;  
		public String certName;  
		public String publishingUnit;  
		/**
		 * reqReportId links a certificate to the report it was submitted with.
		 */
		public String reqReportId;
		public String createdTime;
	}
	
	public class GoodsInfo implements Serializable{
		public String id;
		public String goodsName;  
		public String goodsType;  
		public String goodsPrice;  
		public String goodsTotalPrice;
		public String discountPrice;
		
	}
	
}
