/*
 * Response for a single order. Its result carries one order record with the same fields as an
 * entry in the order list, including its bought items, with no paging or sort data.
 */
package com.drarolin.android.chs.bean;

import java.util.List;

public class OrderInfoBean {
	public String code;
	public Res res;
	
	public class Res{
		public String msg;
		public Data data;
		
		public class Data{
			public String id;
			// '订单编号', 
			public String orderNo; 
			// '会员ID', 
			public String memberId;
			// '订单类型',
			public String orderType;
			// '订单支付状态',
			public String orderPayStatus;
			// '订单支付方式',
			public String orderPayType;
			//  '总费用',
			public String orderTotal;
			//  '支付流水号',
			public String orderPayNo;
			//  '创建时间',
			public String createTime;
			public List<OrderItemsList> orderItemsList;
			public class OrderItemsList{
				public String id;
		        // '商品ID',
		        public String goodsId;
		        public String goodsName;
		        // 购买数量
		        public String buyNumber;
		        // '购买单价',
		        public String buyPrice;
			}

		}
		
	}
}
