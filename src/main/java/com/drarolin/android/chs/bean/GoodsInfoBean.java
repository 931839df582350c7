/*
 * Paged goods list response: a code, then a result with a message, the goods entries (names,
 * types, unit, total and discount prices, and a single-item flag), plus paging counters and sort
 * settings. Data, Pager and Order are nested inside Res, not directly inside the outer class.
 */
package com.drarolin.android.chs.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsInfoBean implements Serializable{
	
	public String code;
	public Res res;
	
	public class Res implements Serializable{
		
		public String msg;
		public List<Data> data;
		public Pager pager;
		public Order order;
		
		public class Data implements Serializable{
			public String id;
			public String goodsName;  
			public String goodsType;  
			public String goodsPrice;  
			public String goodsTotalPrice;  
			public String discountPrice;  
			public String remark;
			public String isSingle;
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
	
}
