/*
 * Paged invoice record response: a code, then a result holding a message, a list of invoice
 * entries, paging counters and sort settings. Every nested class is an inner class, so serializing
 * one also serializes the enclosing object it belongs to.
 */
package com.drarolin.android.chs.bean;

import java.io.Serializable;
import java.util.List;

public class FapiaoRecordBean implements Serializable{
	
	public String code;
	public Res res;
	
	public class Res implements Serializable{
		
		public String msg;
		public List<Data> data;
		/**
		 * Paging counters: page size, page count, total record count and the current page.
		 */
		public Pager pager;
		public Order order;

	}
	
	public class Data implements Serializable{
		public String id;
		public String invoiceTitle;  
		public String invoiceStatus;  
		public String postcode;  
		public String contactName;
		public String contactPhone;
		public String address;
		public String invoicePrice;
		public String invoiceContent;
		public String createTime;
	}
	
	public class Pager implements Serializable{  
        public int pageSize;  
        public int pageCount;  
        public int recordCount;  
        public int page;  
          
    } 
	
	public class Order implements Serializable{  
        public String orderDirection;  
        public String orderField;  
          
    } 
	
}
