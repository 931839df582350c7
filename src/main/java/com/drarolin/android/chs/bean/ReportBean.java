/*
 * Paged report list response. Its pager and order sort data sit directly on the outer object, next
 * to code and res, not inside Res. The result holds a message and report entries with name,
 * position, type, read flag, status and creation time.
 */
package com.drarolin.android.chs.bean;

import java.util.List;

public class ReportBean {
	
	public String code;
	public Res res;
	public Pager pager;  
	public Order order; 
	
	
	public class Res{
		public String msg;
		public List<Data> data;
	}
	
	public class Data{
		public String id;
		public String name;
		public String position;  
		public String reportType;  
		public String isRead;
		public String reportStatus;
		public String createTime;
	}
	
	public class Pager{  
        public int pageSize;  
        public int pageCount;  
        public int recordCount;  
        public int page;  
          
    } 
	
	public class Order{  
        
        public String orderDirection;  
        public String orderField;  
          
    } 
	
	public class ReqCreditReportCertList {
		public String certCode;
		public String certLevel;
		public String certName;
		public String publishingUnit;
		public String reqReportId;
	}
	
}
