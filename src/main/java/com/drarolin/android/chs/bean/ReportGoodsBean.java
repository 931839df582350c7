/*
 * Response listing report goods, each with name, type, prices, remark and single-item flag.
 */
package com.drarolin.android.chs.bean;

import java.util.List;

public class ReportGoodsBean {
	
	public String code;
	public Res res;
	
	
	public class Res{
		public String msg;
		public List<Data> data;
	}
	
	public class Data{
		public String id;
		public String goodsName;  
		public String goodsType;  
		public String goodsPrice;  
		public String goodsTotalPrice;
		public String discountPrice;
		public String remark;
		public String isSingle;
	}
}
